/*
 * Handles the save-or-share choice for the image at image.jpg in Scan's files directory. Both
 * options copy it into the media store through MediaStore.Images.Media.insertImage. Save reports
 * success only when a URI comes back. Share sends the new URI with promotional text to an app
 * picked through Scan.showAppChooser and logs a share event.
 */
package com.landetec.automath;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

class ShareItemClickListener implements DialogInterface.OnClickListener {
    final ShareDialogClickListener owner;

    ShareItemClickListener(ShareDialogClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                try {
                    // A null URI means nothing was stored, so no message is shown in that case.
                    if (MediaStore.Images.Media.insertImage(owner.scan.getContentResolver(),
                            owner.scan.getFilesDir().toString() + "/image.jpg",
                            "automath-" + System.currentTimeMillis(),
                            null) != null) {
                        owner.scan.showMessageRes(R.string.image_saved);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    owner.scan.showErrorMessage("Unable to acquire image");
                }
                break;
            case 1:
                try {
                    // Any exception, including one while storing or parsing the image URI, lands
                    // in the catch block and shows an error instead of the chooser.
                    Scan.showAppChooser(owner.scan,
                            new Intent(Intent.ACTION_SEND).setType("*/*")
                                    .putExtra(Intent.EXTRA_TEXT, "I solved this math question by taking a photo with the Automath app! (www.solver.example)")
                                    .putExtra(Intent.EXTRA_STREAM,
                                            Uri.parse(MediaStore.Images.Media.insertImage(owner.scan.getContentResolver(),
                                                    owner.scan.getFilesDir().toString() + "/image.jpg",
                                                    "automath_equation",
                                                    null)))
                            , "image");
                    // The event is logged only after the chooser call returns without throwing.
                    owner.scan.trackEventWithoutLabel("share", "image");
                } catch (Exception e) {
                    e.printStackTrace();
                    owner.scan.showErrorMessage("Unable to acquire an answer to share");
                }
                break;
            default: break;
        }
    }
}
