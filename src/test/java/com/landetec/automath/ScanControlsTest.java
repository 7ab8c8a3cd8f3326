/*
 * Robolectric tests for Scan's camera controls, run against a shadow camera: capture with
 * autofocus, the light, focus modes, a manual focus path through Camera2Controller, math, output
 * and multi modes, orientation lock, the options panel, crop dragging and the result dialog's
 * buttons. Setup registers camera 0 before building the activity, then calls surfaceCreated with
 * the activity's preview holder so scan.camera is opened. Each choice made in a dialog is checked
 * both in Scan's live fields and in getPrefs. dialog() returns whichever alert dialog was shown
 * last, so each test opens the matching menu before clicking an item by position.
 */
package com.landetec.automath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.SpannableString;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

@RunWith(RobolectricTestRunner.class)
public class ScanControlsTest {
    Scan scan;

    @Before
    public void startWithCamera() {
        // Without this camera entry the shadow has no device to open; the assertion below checks
        // that the open succeeded.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        scan = Robolectric.buildActivity(Scan.class).setup().get();
        scan.surfaceCreated(scan.previewHolder);
        assertNotNull(scan.camera);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captureButtonFocusesThenTakesThePicture() throws Exception {
        // A press only asks the camera to focus; no capture thread exists until the focus callback
        // reports success, and then exactly one is started.
        scan.findViewById(R.id.camera_capture).performClick();
        assertTrue(shadowOf(scan.camera).hasRequestedAutoFocus());
        assertTrue(scan.captureThreads.isEmpty());
        shadowOf(scan.camera).invokeAutoFocusCallback(true, scan.camera);
        assertEquals(1, scan.captureThreads.size());
        scan.captureThreads.get(0).join(60000);
        idle();
        assertTrue(scan.resultDialog.isShowing());

        long now = SystemClock.uptimeMillis();
        // A touch outside the dialog at (-50, -50) leaves it open, while the back key closes it.
        scan.resultDialog.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -50, -50, 0));
        assertTrue(scan.resultDialog.isShowing());
        scan.resultDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(scan.resultDialog.isShowing());
        scan.findViewById(R.id.camera_capture).performClick();
        scan.findViewById(R.id.camera_capture).performClick(); // second press while focusing
        // The two presses add exactly one capture thread, although no focus callback is delivered
        // in between.
        assertEquals(2, scan.captureThreads.size());
    }

    @Test
    public void lightTurnsOnAndOffOrIsUnsupported() {
        scan.findViewById(R.id.camera_light).performClick();
        // Without the flash system feature the press shows the unsupported toast and flashOn stays
        // false.
        assertEquals(scan.getString(R.string.light_unsupported), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.flashOn);

        shadowOf(scan.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Once the device reports a flash and supports the off and torch modes, each press flips
        // flashOn and sets the matching flash mode on the camera parameters.
        shadowOf(scan.camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        scan.findViewById(R.id.camera_light).performClick();
        assertTrue(scan.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, scan.camera.getParameters().getFlashMode());
        scan.findViewById(R.id.camera_light).performClick();
        assertFalse(scan.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, scan.camera.getParameters().getFlashMode());
    }

    @Test
    public void focusModeIsAppliedAndStored() {
        shadowOf(scan.camera.getParameters()).setSupportedFocusModes("auto", "macro");
        scan.Focus_modes(null);
        // With "auto" and "macro" supported, item 1 picks macro. The choice is both applied to the
        // camera and stored under "focus".
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("macro", scan.getPrefs().getString("focus", ""));
        assertEquals("macro", scan.camera.getParameters().getFocusMode());
    }

    @Test
    public void manualFocusSwitchesToCamera2AndBack() {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        // Describes a back-facing camera with the FULL hardware level.
        shadowOf(back).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        // 0x21 is the internal format of JPEG; no minimum focus distance, as on a fixed-focus lens
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder().addOutputSize(0x21, new Size(1920, 1080)).addOutputSize(new Size(1920, 1080)).build());
        // The characteristics are registered as camera id "0" with the Camera2 manager, so the
        // manual path has a device to find.
        shadowOf((CameraManager) scan.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        scan.Focus_modes(null);
        // Manual creates the Camera2Controller, stores "manual" and shows the manual focusing
        // control.
        shadowOf(dialog()).clickOnItem(0); // Manual
        assertNotNull(scan.manualFocus);
        assertEquals("manual", scan.getPrefs().getString("focus", ""));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.camera_manual_focusing).getVisibility());

        Camera2Controller controller = scan.manualFocus;
        controller.surfaceChanged(scan.previewHolder, 0, 1920, 1080); // chooses the camera
        controller.surfaceChanged(scan.previewHolder, 0, 1920, 1080); // opens it
        // Running the background looper delivers the camera-open callbacks, after which the
        // controller has built its preview request.
        shadowOf(scan.backgroundHandler.getLooper()).idle();
        assertNotNull(controller.previewRequest);
        StillRecorder session = new StillRecorder();
        // Replacing the controller's session with the recorder keeps capture requests in a list
        // instead of sending them to a device.
        controller.captureSession = session;
        scan.findViewById(R.id.camera_capture).performClick();
        // a partial result that leaves out the focus mode
        controller.captureCallback.onCaptureProgressed(session, controller.previewRequest, ShadowCaptureResult.newCaptureResult());
        // Exactly one still is requested even though the progress result carries no focus mode.
        assertEquals(1, session.stills.size());
        scan.Focus_modes(null);
        dialog().dismiss(); // closed without a choice, then opened again
        scan.Focus_modes(null);
        shadowOf(dialog()).clickOnItem(1); // Auto
        assertEquals(null, scan.manualFocus);
        assertEquals(View.GONE, scan.findViewById(R.id.camera_manual_focusing).getVisibility());
        // Leaving manual clears the controller, hides the control and stores an empty string; the
        // default of "x" proves the key was actually written.
        assertEquals("", scan.getPrefs().getString("focus", "x"));
    }

    /** Records the stills that the capture callback asks for. */
    static class StillRecorder extends CameraCaptureSession {
        /**
         * Requests in the order capture received them.
         */
        final List<CaptureRequest> stills = new ArrayList<>();
        /**
         * Returns the new list size as the sequence id, so the ids are 1, 2, 3 and so on. The
         * remaining overrides do nothing or return 0, null or false.
         */
        @Override public int capture(CaptureRequest request, CaptureCallback listener, Handler handler) { stills.add(request); return stills.size(); }
        @Override public CameraDevice getDevice() { return null; }
        @Override public void prepare(Surface surface) {}
        @Override public void prepare(int maxCount, Surface surface) {}
        @Override public void tearDown(Surface surface) {}
        @Override public void finalizeOutputConfigurations(List<OutputConfiguration> configs) {}
        @Override public int captureBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) { return 0; }
        @Override public int setRepeatingRequest(CaptureRequest request, CaptureCallback listener, Handler handler) { return 0; }
        @Override public int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) { return 0; }
        @Override public void stopRepeating() {}
        @Override public void abortCaptures() {}
        @Override public boolean isReprocessable() { return false; }
        @Override public Surface getInputSurface() { return null; }
        @Override public void close() {}
    }

    @Test
    public void mathAndMultiModesAreChosenAndStored() {
        scan.Math_modes(null);
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The popup's rows are found from the view tagged "checkbox": its parent's parent is the
        // container that holds one row per math mode.
        ViewGroup rows = (ViewGroup) popup.findViewWithTag("checkbox").getParent().getParent();
        rows.getChildAt(1).performClick();
        // Clicking row 1 sets mathMode to 1 and stores the same value under camera_math_mode.
        assertEquals(1, scan.mathMode);
        assertEquals(1, scan.getPrefs().getInt("camera_math_mode", 0));

        scan.Modes(null);
        View modes = scan.dialog.findViewById(R.id.popup_camera_mode_quick);
        ((View) modes.getParent()).performClick();
        assertTrue(((CheckBox) modes).isChecked());
        assertTrue(scan.multiMode);
        assertTrue(scan.getPrefs().getBoolean("camera_math_mode_multi", false));
    }

    @Test
    public void outputModesSetTheInsertion() {
        scan.Mode_outputs(null);
        // Output item 3 wraps recognised input as Solve( and ).
        shadowOf(dialog()).clickOnItem(3);
        assertEquals("Solve(", scan.insertPrefix);
        assertEquals(")", scan.insertSuffix);

        scan.Mode_outputs(null);
        shadowOf(dialog()).clickOnItem(7); // more functions
        // Item 7 opens the function list and sets Calculator.pendingMode to 1. Selecting a
        // function whose text is "factor" then sets the prefix to that text plus an opening
        // parenthesis.
        assertEquals(1, Calculator.pendingMode);
        TextView factor = new TextView(scan);
        factor.setText("factor");
        scan.Popup_functions_select(factor);
        assertEquals("factor(", scan.insertPrefix);

        scan.Mode_outputs(null);
        shadowOf(dialog()).clickOnItem(8); // custom
        // The custom item opens a dialog whose content holds the prefix field at child 0 and the
        // suffix field at child 1. The positive button applies both once the looper runs.
        LinearLayout fields = (LinearLayout) shadowOf(dialog()).getView();
        ((EditText) fields.getChildAt(0)).setText("N(");
        ((EditText) fields.getChildAt(1)).setText(",5)");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("N(", scan.insertPrefix);
        assertEquals(",5)", scan.insertSuffix);
    }

    @Test
    public void orientationLockOptionsPanelAndCrop() {
        ImageButton lock = (ImageButton) scan.findViewById(R.id.camera_orientation_lock);
        lock.performClick();
        // The first press tags the button with 1 and locks the orientation; the second press
        // unlocks it again.
        assertEquals(1, lock.getTag());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, scan.getRequestedOrientation());
        lock.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, scan.getRequestedOrientation());

        // The options panel is child 0 of the options button's parent, and the press makes it
        // visible.
        View panel = ((LinearLayout) scan.findViewById(R.id.camera_options).getParent()).getChildAt(0);
        scan.findViewById(R.id.camera_options).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The crop overlay is child 1 of the preview's parent. cropWidth is static, so its
        // starting value is read first.
        ScanCrop crop = (ScanCrop) ((ViewGroup) scan.findViewById(R.id.camera_preview).getParent()).getChildAt(1);
        int width = ScanCrop.cropWidth;
        long now = SystemClock.uptimeMillis();
        crop.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        crop.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 80, 120, 0));
        // Dragging left by 20 pixels, from x 100 to 80, narrows the crop by 20.
        assertEquals(width - 20, ScanCrop.cropWidth);
        crop.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, -5000, 120, 0));
        // A drag far past the edge stops at the minimum width of 30.
        assertEquals(30, ScanCrop.cropWidth);
    }

    @Test
    public void resultDialogButtonsReachTheirScreens() {
        scan.lastInput = "x==2";
        scan.Result("x==2", new SpannableString("x = 2"));
        scan.resultView.findViewById(R.id.camera_result_edit).performClick();
        Intent edit = shadowOf(scan).getNextStartedActivity();
        assertEquals(Calculator.class.getName(), edit.getComponent().getClassName());
        // Edit opens Calculator with the input passed as "x=2", one equals sign where lastInput
        // has two, and closes the result dialog.
        assertEquals("x=2", edit.getStringExtra("input"));
        assertFalse(scan.resultDialog.isShowing());

        scan.Result("x==2", new SpannableString("x = 2"));
        scan.resultView.findViewById(R.id.camera_result_steps).performClick();
        assertEquals(Calculator.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        scan.Result("x==2", new SpannableString("x = 2"));
        scan.resultView.findViewById(R.id.camera_result_tutor).performClick();
        Intent tutor = shadowOf(scan).getNextStartedActivity();
        assertEquals(Tutor.class.getName(), tutor.getComponent().getClassName());
        // Tutor is opened with the path of the saved image.jpg as its image extra.
        assertTrue(tutor.getStringExtra("image").endsWith("/image.jpg"));

        scan.resultView.findViewById(R.id.camera_result_feedback).performClick();
        assertNotNull(dialog());

        scan.resultView.findViewById(R.id.camera_result_image).performClick();
        shadowOf(dialog()).clickOnItem(1);
        // Item 1 of the image menu shows a toast saying no answer could be acquired to share.
        assertEquals("Unable to acquire an answer to share", ShadowToast.getTextOfLatestToast());

        assertTrue(scan.resultDialog.isShowing());
        scan.resultDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(scan.resultDialog.isShowing());
        // Closing the dialog with back leaves the camera previewing again.
        assertTrue(shadowOf(scan.camera).isPreviewing());

        scan.Result("x==2", new SpannableString("x = 2"));
        View page = scan.resultView.findViewById(R.id.camera_result_webview);
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // A tap on the page reaches Calculator only after the main looper has run for a second, so
        // the launch is handled by delayed work rather than inside the touch event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Calculator.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
    }
}
