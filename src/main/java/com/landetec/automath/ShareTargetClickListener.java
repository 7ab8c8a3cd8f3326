package com.landetec.automath;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Starts the share intent in the app the user picked from the chooser list, and records which one
 * was picked. The which index points into resolveInfos, so the list must be in the same order as
 * the items shown in the dialog.
 */
final class ShareTargetClickListener implements DialogInterface.OnClickListener {
    final List resolveInfos;
    final Intent intent;
    final BaseActivity activity;
    final String mimeType;
    final PackageManager packageManager;

    ShareTargetClickListener(List resolveInfos, Intent intent, BaseActivity activity, String mimeType, PackageManager packageManager) {
        this.resolveInfos = resolveInfos;
        this.intent = intent;
        this.activity = activity;
        this.mimeType = mimeType;
        this.packageManager = packageManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityInfo activityInfo = ((ResolveInfo) resolveInfos.get(which)).activityInfo;

        // Naming the exact package and activity makes the intent go straight to the chosen target
        // rather than to the system resolver.
        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        // The event label is the target's display name, and the action is the intent's MIME type,
        // such as "image".
        activity.trackEvent("share", mimeType, ((ResolveInfo) resolveInfos.get(which)).loadLabel(packageManager).toString());
        activity.startActivity(intent);
    }
}
