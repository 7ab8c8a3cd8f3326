/*
 * Runs a camera screen that photographs a math problem, passes the JPEG bytes to a background
 * recognition thread, and shows the recognized input and its evaluated result in an overlay dialog
 * rendered in a WebView. Two camera paths share the screen. One is the legacy
 * android.hardware.Camera held in camera, with this activity as the preview surface callback. The
 * other is the manualFocus controller, which is registered as the surface callback instead, and
 * most camera methods check camera first and manualFocus second. A capture flows from
 * triggerCapture, through an optional autofocus, to takePicture and then handlePictureData,
 * guarded by the shared capturing, pendingCapture and flashOn flags. Native OCR libraries are
 * loaded in onCreate, with fallbacks that extract the .so files from the APK.
 */
package com.landetec.automath;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.GestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landetec.automath.helper.VerticalSeekBar;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import launch.monitor.core.LaunchMonitor;

/**
 * Acts as the SurfaceHolder callback only on the legacy camera path; setManualFocus swaps this
 * activity out for manualFocus and back.
 */
public class Scan extends BaseActivity implements SurfaceHolder.Callback {
    SurfaceView previewSurface;
    SurfaceHolder previewHolder;
    Camera camera;
    /**
     * Never reset, so the chosen size persists across reopened cameras and each
     * configureAndStartPreview only replaces it with a strictly larger qualifying size.
     */
    Camera.Size chosenPreviewSize = null;
    Size viewSize;

    /**
     * Empty means the camera's default focus mode is kept; "manual" selects the controller path at
     * startup; any other value is a legacy Camera focus mode string applied in
     * configureAndStartPreview.
     */
    String focusMode = null;
    /**
     * Dialog labels built on the first Focus_modes call and reused afterwards; null until then.
     */
    List<String> focusModes = null;

    /**
     * Index of the row chosen in the math-mode popup; the value 1 adds the elementary-level
     * warning in Result.
     */
    int mathMode = 0;
    /**
     * When true the preview restarts right after each shot, so several recognitions can run while
     * the user keeps shooting.
     */
    boolean multiMode = false;

    /**
     * Label from the Mode_outputs list or a function name, set together with the prefix and suffix
     * by setInsertion.
     */
    String outputMode = "";
    String insertPrefix = "";
    String insertSuffix = "";

    boolean flashOn = false;
    boolean soundEnabled = true;

    /**
     * True from a trigger until the shot is handled or cancelled; while true, a new trigger is
     * ignored unless a capture is pending.
     */
    boolean capturing = false;
    /**
     * True while waiting for autofocus, so a second tap in that time takes the picture at once.
     */
    boolean pendingCapture = false;
    /**
     * Single slot holding the SoundPool id of the shutter sound loaded in onCreate.
     */
    int[] soundIds = new int[1];

    static int screenWidth;
    static int screenHeight;
    static float screenDensity;

    static DisplayMetrics displayMetrics;

    Dialog resultDialog = null;
    View resultView = null;

    /**
     * Together with lastInput, replayed by Result(View) to reopen the most recent result.
     */
    Spanned spannedResult;
    String lastInput = "";

    AudioManager audioManager;
    SoundPool soundPool;
    /**
     * Slot index equals the capture's number. Cancelled slots are set to null rather than removed,
     * so later indexes stay valid.
     */
    List<Thread> captureThreads = Collections.synchronizedList(new ArrayList<Thread>());

    /**
     * Cleared before each autofocus request in triggerCapture.
     */
    boolean autoFocusing = false;

    /**
     * Non-null only while the manual focus path is active; created and cleared in setManualFocus.
     */
    public Camera2Controller manualFocus = null;

    private HandlerThread backgroundThread;
    Handler backgroundHandler;

    /**
     * Called from onResume and paired with stopBackgroundThread in onPause, so a fresh looper
     * exists for each resumed session.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quit ends the looper and join waits for the thread to finish. The fields are cleared only
     * when join is not interrupted.
     */
    private void stopBackgroundThread() {
        backgroundThread.quit();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passed as the JPEG callback to camera.takePicture.
     */
    Camera.PictureCallback pictureCallback = new ScanPictureCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any WebView is created, so it comes before setContentView inflates
        // the answer view.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }

        setContentView(R.layout.camera);
        // Loads the native libraries before any capture can call the native Recognize method.
        loadNativeLibraries(this);

        findViewById(R.id.camera_light).setOnClickListener(new LightClickListener(this));

        // Calculator
        findViewById(R.id.camera_calculator).setOnClickListener(new CalculatorClickListener(this));

        // Take Picture
        findViewById(R.id.camera_capture).setOnClickListener(new ScanActionClickListener(this));

        // Help
        findViewById(R.id.camera_help).setOnClickListener(new HelpClickListener(this));

        // Tutor
        findViewById(R.id.camera_tutor).setOnClickListener(new TutorClickListener(this));

        // Open help automatically first time
        SharedPreferences sharedPrefs = getPrefs();
        // Help opens on every launch until the "intro18" preference becomes true.
        if (!sharedPrefs.getBoolean("intro18", false))
            startActivity(new Intent(Scan.this, Help.class));

        focusMode = sharedPrefs.getString("focus", "");
        mathMode = sharedPrefs.getInt("camera_math_mode", 0);
        multiMode = sharedPrefs.getBoolean("camera_math_mode_multi", false);

        previewSurface = (SurfaceView) findViewById(R.id.camera_preview);
        previewHolder = previewSurface.getHolder();
        // The manual path is used only when the device passes hasCamera2Support and "manual" was
        // stored. Otherwise this activity becomes the surface callback, and surfaceCreated opens
        // the legacy camera.
        if (hasCamera2Support() && focusMode.equals("manual")) {
            setManualFocus(true);
        } else {
            previewHolder.addCallback(this);
        }

        // Before Honeycomb, a camera preview surface had to be of push-buffer type.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
            previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // One stream at most, on the music stream, so the shutter sound plays at media volume.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        soundIds[0] = soundPool.load(this, R.raw.camera, 1);


        // ANSWER VIEW
        final WebView answering = (WebView) findViewById(R.id.answering);
        renderMath(answering);

        // RESULT VIEW
        resultView = inflateView(R.layout.camera_result);
        // The dialog is built up front and hidden, so Result can take its redisplay branch and
        // just call show().
        resultDialog = createOverlayDialog(resultView);

        resultDialog.setOnDismissListener(new ScanDismissListener(this));

        resultDialog.setOnKeyListener(new BackKeyListener(this));

        final WebView camera_result_webview = (WebView)resultView.findViewById(R.id.camera_result_webview);
        // The tag "1" marks the WebView as already rendered; Result checks the same tag to choose
        // between a full render and a JavaScript update.
        if (camera_result_webview.getTag() == null) {
            camera_result_webview.setTag("1");
            renderMathWithContent(camera_result_webview, "0", "<div id='warnings' style='color:#f00;margin-top:20px;font-size:75%;text-align:center;'></div>");
        }

        // hide keeps the dialog instance alive for later show() calls, unlike dismiss.
        resultDialog.hide();

        LaunchMonitor.with(this).monitor();
        LaunchMonitor.check(this);
        loadInterstitialAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The background thread is restarted on each resume because onPause stops it.
        startBackgroundThread();

        // Making the surface visible again recreates it, which triggers surfaceCreated and reopens
        // the camera.
        previewSurface.setVisibility(View.VISIBLE);

        // Clears a capture flag left set by an interrupted shot, so the capture button works
        // again.
        capturing = false;
    }

    @Override
    protected void onPause() {
        // Hiding the SurfaceView destroys its surface, so surfaceDestroyed stops the preview
        // before the camera is released.
        previewSurface.setVisibility(View.GONE);

        releaseCamera();
        // After the camera is released the light cannot stay on, so the flag and icon are reset to
        // off.
        resetFlashIcon();

        stopBackgroundThread();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Released here because the pool is created in onCreate and is reused across pause and
        // resume.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the rotation in degrees to pass to setDisplayOrientation. Back camera with sensor
     * orientation 90 and display ROTATION_90: (90-90+360)%360 = 0. Front camera with orientation
     * 270 and ROTATION_0: (360-270%360)%360 = 90. The front case adds the two angles and negates
     * the sum to compensate for mirroring.
     */
    public static int computeDisplayOrientation(android.app.Activity activity, int cameraId) {
        Camera.CameraInfo info=new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation=activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees=0;

        switch (rotation) {
            case Surface.ROTATION_90: degrees=90; break;
            case Surface.ROTATION_180: degrees=180; break;
            case Surface.ROTATION_270: degrees=270; break;
        }

        return(info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT ?
               (360-(info.orientation+degrees)%360)%360 :
               (info.orientation-degrees+360)%360);
    }

    /**
     * Sets the correct rotation of a given camera for the current
     * device-orientation.
     *
     * @param activity The parent-activity that contains the preview surface.
     * @param cameraId The id of the camera that is used.
     * @param toSet The camera to set the orientation on.
     */
    public static void setCameraDisplayOrientation(android.app.Activity activity, int cameraId,
            android.hardware.Camera toSet) {

        if (toSet != null) {
            // Before API 14, setDisplayOrientation could not be called while the preview was
            // running, so the preview is stopped and restarted around it.
            if (Build.VERSION.SDK_INT < 14) toSet.stopPreview(); // Stop the camera preview.
            toSet.setDisplayOrientation(computeDisplayOrientation(activity, cameraId));
            if (Build.VERSION.SDK_INT < 14) try {toSet.startPreview();} catch(Exception ex) {} // Start the camera preview.
        }
    }

    /**
     * Takes one of three branches: the legacy camera, the manual controller, or an error message
     * when neither is open. The outer catch also covers failures in the off branch.
     */
    public void setFlashlight(boolean enabled) {
        try {
            int resId = R.drawable.light_on;

            ImageView camera_light_icon = (ImageView) findViewById(R.id.camera_light_icon);

            if (camera != null) {
                if (enabled) {
                    try {
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            Camera.Parameters p = camera.getParameters();

                            List<String> flashModes = p.getSupportedFlashModes();
                            if (flashModes != null) {
                                String mode = Camera.Parameters.FLASH_MODE_TORCH;

                                // Torch is preferred and FLASH_MODE_ON is the fallback. If neither
                                // is listed, the mode goes back to torch, so the result is ON only
                                // when ON is listed and torch is not.
                                if (!flashModes.contains(mode)) { // Prefer torch, then on
                                    mode = Camera.Parameters.FLASH_MODE_ON;
                                    if (!flashModes.contains(mode))
                                        mode = Camera.Parameters.FLASH_MODE_TORCH;
                                }

                                camera_light_icon.setImageResource(resId);

                                p.setFlashMode(mode);
                                camera.setParameters(p);

                                flashOn = true;
                            } else { // Flash modes unknown; try torch anyway.
                                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                camera.setParameters(p);

                                camera.startPreview();

                                flashOn = true;

                                camera_light_icon.setImageResource(resId);
                            }
                        } else {
                            // Without the flash hardware feature, the icon stays unchanged and the
                            // flag is forced off.
                            showErrorMessageRes(R.string.light_unsupported);

                            flashOn = false;
                        }
                    } catch (Exception ex) { // Camera failed
                        ex.printStackTrace();

                        showErrorMessageRes(R.string.light_unsupported);

                        flashOn = false;
                    }
                } else {
                    Camera.Parameters p = camera.getParameters();

                    // Switching off always shows the plain light icon.
                    resId = R.drawable.light;
                    camera_light_icon.setImageResource(resId);

                    p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(p);

                    flashOn = false;
                }
            } else if (manualFocus != null) {
                // On the manual path the light change goes to the controller as capture
                // parameters; the icon and flag follow the requested state.
                manualFocus.applyCaptureParams(new LightParamsMap(this, enabled));

                resId = enabled ? resId : R.drawable.light;
                camera_light_icon.setImageResource(resId);
                flashOn = enabled;
            } else {
                showMessageRes(R.string.error_camera);

                flashOn = false;
            }
        } catch (Exception ex2) {
            showMessageRes(R.string.error_camera);
        }
    }

    /**
     * Toggles the first child of the clicked view's parent, which must be a LinearLayout or the
     * cast throws.
     */
    public void Camera_option_seekbar(View view) {
        View layout = ((LinearLayout)view.getParent()).getChildAt(0);
        layout.setVisibility(layout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    public void Modes(View view) {
        // The checkbox starts from multiMode, so the popup reflects the current setting.
        View popup = showPopupView(R.layout.popup_camera_modes);

        ((CheckBox)popup.findViewById(R.id.popup_camera_mode_quick)).setChecked(multiMode);

        popup.setOnClickListener(new ModesPopupClickListener(this));
    }

    /**
     * Flips the checkbox inside the clicked view and stores the new value under the key that
     * onCreate reads back. Turning it off also hides both multi-mode indicators.
     */
    public void Mode_quick(View view) {
        CheckBox cb = (CheckBox)view.findViewById(R.id.popup_camera_mode_quick);
        cb.setChecked(!cb.isChecked());
        multiMode = cb.isChecked();
        getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE).edit().putBoolean("camera_math_mode_multi", multiMode).apply();

        if (!multiMode) {
            findViewById(R.id.camera_loading_multi).setVisibility(View.GONE);
            findViewById(R.id.camera_loading_multi_answer).setVisibility(View.GONE);
        }
    }

    /**
     * Each row of the popup's first child is tagged with its index, and the row whose index equals
     * mathMode has its "checkbox"-tagged CheckBox checked.
     */
    public void Math_modes(View view) {
        dismissDialog();

        View main = getLayoutInflater().inflate(R.layout.popup_camera_mode_math, null);
        ViewGroup modeList = (ViewGroup)(((ViewGroup)main.getRootView()).getChildAt(0));

        final Dialog popup = createOverlayDialog(main);

        // Counts down over the children; with three rows it visits 2, 1, 0.
        for (int i = modeList.getChildCount(); i-- != 0;) {
            View child = modeList.getChildAt(i);

            child.setTag(i);
            if (mathMode == i)
                ((CheckBox)child.findViewWithTag("checkbox")).setChecked(true);
            child.setOnClickListener(new MathModeClickListener(this, popup));
        }
    }

    /**
     * True if some camera is back-facing at FULL hardware level, or if any camera, of any facing,
     * is at LIMITED level, because && binds tighter than ||. Before Lollipop, or on any exception,
     * the result is false.
     */
    public boolean hasCamera2Support() {
        boolean supported = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                String[] ids = cameraManager.getCameraIdList();

                for (String id : ids) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                    if ((characteristics.get(CameraCharacteristics.LENS_FACING)
                             == CameraCharacteristics.LENS_FACING_BACK
                         &&
                         characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                             == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                        || characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                                == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED) {
                        supported = true;
                        break;
                    }
                }
            } catch (Exception e) { }
        }

        return supported;
    }

    /**
     * The labels are built once. On the manual path they are "Manual" and "Auto". Otherwise
     * "Manual" comes first on camera2 devices, followed by the camera's supported modes, and the
     * current mode's index is shifted to match. Example: supported [auto, macro], current macro,
     * camera2 present gives [Manual, auto, macro] with index 2.
     */
    public void Focus_modes(View view) {
        try {
            dismissDialog();

            int currentMode = -1;
            boolean isManualFocus = false;
            if (focusModes == null) {
                if (manualFocus != null) {
                    focusModes = new ArrayList();
                    focusModes.add("Manual");
                    focusModes.add("Auto");
                    isManualFocus = true;
                } else {
                    focusModes = new ArrayList();
                    Camera.Parameters p = camera.getParameters();
                    String value = p.getFocusMode();
                    int i = 0;
                    if (hasCamera2Support()) {
                        focusModes.add("Manual");
                        i++;
                    }
                    for (String mode : p.getSupportedFocusModes()) {
                        focusModes.add(mode);
                        if (mode.equals(value)) currentMode = i;
                        i++;
                    }
                }
            } else {
                // Later opens look up the stored mode in the cached list; -1 leaves no item
                // checked.
                currentMode = focusModes.indexOf(focusMode);
            }

            // On the manual path the first item is always preselected. A null camera on the legacy
            // path throws and ends in the error message.
            new AlertDialog.Builder(this).setSingleChoiceItems(
                focusModes.toArray(new CharSequence[focusModes.size()]),
                (manualFocus != null ? 0 : currentMode),
                new FocusModeChoiceListener(this, isManualFocus)).setInverseBackgroundForced(true).show();
        } catch (Exception e) {
            showErrorMessageRes(R.string.error_focus_modes);
        }
    }

    /**
     * The current mode is found by label. Empty maps to 0 ("none"), and a value not in the list
     * maps to 7. For example, a function name "sin" set by insertFunction gives -1, which becomes
     * 7.
     */
    public void Mode_outputs(View view) {
        dismissDialog();

        final List<String> modes = new ArrayList<String>(Arrays.asList(new String[]{
                                                                           getString(R.string.none),
                                                                           getString(R.string.numeric_value),
                                                                           getString(R.string.fractional_value),
                                                                           getString(R.string.solve),
                                                                           getString(R.string.factor),
                                                                           getString(R.string.expand),
                                                                           getString(R.string.simplify),
                                                                           getString(R.string.more_functions),
                                                                           getString(R.string.custom)
                                                                       }));

        int currentMode = outputMode.isEmpty() ? 0 : modes.indexOf(outputMode);

        new AlertDialog.Builder(this).setSingleChoiceItems(modes.toArray(new CharSequence[modes.size()]), currentMode == -1 ? 7 : currentMode, new OutputModeChoiceListener(this, modes)).show();
    }

    /**
     * For "sin" this stores the name with prefix "sin(" and suffix ")".
     */
    void insertFunction(String name) {
        setInsertion(name, name + "(", ")");
    }

    void setInsertion(String name, String before, String after) {
        outputMode = name;
        insertPrefix = before;
        insertSuffix = after;
    }

    /**
     * Enabling creates the controller, releases the legacy camera, shows the focus slider and
     * hides zoom. Toggling the surface from GONE to VISIBLE recreates it, so the newly added
     * callback receives surfaceCreated. Disabling needs manualFocus to be non-null. Both branches
     * persist the "focus" preference that onCreate reads.
     */
    public void setManualFocus(boolean enabled) {
        if (enabled) {
            manualFocus = new Camera2Controller(this);

            releaseCamera();

            findViewById(R.id.camera_manual_focusing).setVisibility(View.VISIBLE);
            ((VerticalSeekBar)findViewById(R.id.camera_manual_focus)).setOnSeekBarChangeListener(new ManualFocusSeekListener(this));
            findViewById(R.id.camera_manual_zoom).setVisibility(View.GONE);

            previewHolder.removeCallback(this);
            previewSurface.setVisibility(View.GONE);
            previewHolder.addCallback(manualFocus);
            previewSurface.setVisibility(View.VISIBLE);

            getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE).edit().putString("focus", "manual").apply();
        } else {
            findViewById(R.id.camera_manual_focusing).setVisibility(View.GONE);

            // Tells the controller its surface is gone before it is detached and the field is
            // cleared.
            manualFocus.surfaceDestroyed(previewHolder);
            previewHolder.removeCallback(manualFocus);
            previewSurface.setVisibility(View.GONE);
            previewHolder.addCallback(this);
            previewSurface.setVisibility(View.VISIBLE);

            manualFocus = null;

            getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE).edit().putString("focus", "").apply();
        }
    }

    public void resetFlashIcon() {
        flashOn = false;
        ImageView camera_light_icon = (ImageView) findViewById(R.id.camera_light_icon);
        // Tag "0" marks the icon as off.
        camera_light_icon.setTag("0");
        camera_light_icon.setImageResource(R.drawable.light);
    }

    /**
     * Persists the mode, then startPreview reopens the camera so configureAndStartPreview applies
     * the new focus mode.
     */
    public void setFocusMode(String mode) {
        focusMode = mode;
        getSharedPreferences(getPackageName(), android.content.Context.MODE_PRIVATE).edit().putString("focus", mode).apply();
        startPreview();
    }

    /**
     * The button's tag holds 1 when locked and 0 when unlocked. toString parsing works whether the
     * tag is a String or an Integer. A tag of 0 locks, shows the rotate_lock icon and the message,
     * and stores 1; a tag of 1 unlocks. dismissResult reads the same tag.
     */
    public void Orientation_lock(View view) {
        ImageButton locked = ((ImageButton)view);
        final int lockValue = Integer.parseInt(locked.getTag().toString());
        locked.setTag(lockValue == 1 ? 0 : 1);
        locked.setImageResource(lockValue == 1 ? R.drawable.rotate : R.drawable.rotate_lock);
        Orientation_lock(lockValue != 1);
        if (lockValue != 1)
            showErrorMessageRes(R.string.orientation_locked);
    }

    /**
     * Runs each time the surface appears, including after onResume makes it visible again.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        // Create and configure camera
        startPreview();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Only stops the preview; releasing the camera is left to onPause and openCamera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null)
            camera.stopPreview();
    }


    //
    // Camera functions
    //

    void startPreview() {
        // On failure the error is shown only on the legacy path, not while the manual controller
        // is in use.
        if (openCamera()) { // Open the camera.
            configureAndStartPreview();
        } else if (manualFocus == null) {
            showMessageRes(R.string.error_camera);
        }
    }

    /**
     * Any held camera is released first, so this instance reopens cleanly. Camera.open() returns
     * null when there is no back-facing camera, and that case also gives false.
     */
    boolean openCamera() {
        try {
            if (camera != null) {
                releaseCamera();
            }

            camera = Camera.open();

            return camera != null;
        } catch (Exception ex) {
            return false;
        }
    }

    void configureAndStartPreview() {
        if (camera == null) return;

        try {
            // Cancelling autofocus may throw on a camera that was never focused, so failures are
            // ignored.
            camera.cancelAutoFocus(); // Disable auto focus while changing params
        } catch (Exception ex) {}

        // Set camera parameters
        Camera.Parameters params = camera.getParameters();
        List<Camera.Size> pSizes = params.getSupportedPreviewSizes();
        List<Camera.Size> iSizes = params.getSupportedPictureSizes();

        // Find highest resolution up to 1920x1080 usable for both preview and picture
        for (Camera.Size pSize : pSizes) {
            if (iSizes.contains(pSize)) {
                if ((chosenPreviewSize == null || (pSize.width * pSize.height) > (chosenPreviewSize.width * chosenPreviewSize.height)) &&
                                pSize.width <= 1920 && pSize.height <= 1080) {
                    chosenPreviewSize = pSize;
                }
            }
        }

        // Set preview and picture size to highest res
        try {
            if (chosenPreviewSize != null) {
                params.setPreviewSize(chosenPreviewSize.width, chosenPreviewSize.height);
                params.setPictureSize(chosenPreviewSize.width, chosenPreviewSize.height);
            }

            // A null or empty focusMode leaves the camera's current focus mode unchanged.
            if (focusMode != null && !focusMode.isEmpty())
            	params.setFocusMode(focusMode);

            // A rejected parameter set is only logged, and the preview is still started.
            camera.setParameters(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Computes the orientation for camera id 0.
        setCameraDisplayOrientation(this, 0, camera);

        // Start the preview
        try {
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (Exception ex) {
            showMessageRes(R.string.error_camera_preview);
            ex.printStackTrace();
        }
    }

    /**
     * Clearing the field lets openCamera, triggerCapture and setFlashlight treat the camera as
     * closed.
     */
    void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    /**
     * Fixed-focus modes (infinity, edof, fixed, and continuous-video from Ice Cream Sandwich on)
     * shoot at once. Other modes request autofocus and mark the capture as pending. A second tap
     * while the capture is pending shoots immediately. A tap while capturing with nothing pending
     * is ignored. With only the manual controller, the controller's precapture is triggered.
     */
    void triggerCapture() {
        if (camera != null) {
            if (!capturing) {
                try {
                    capturing = true;
                    if (focusMode != null
                        && ((focusMode.equals("continuous-video") && Build.VERSION.SDK_INT
                            >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        || focusMode.equals("infinity")
                        || focusMode.equals("edof")
                        || focusMode.equals("fixed"))) {
                        takePicture();
                    } else {
                        autoFocusing = false;
                        pendingCapture = true;
                        camera.autoFocus(new CaptureAutoFocusCallback(this));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (pendingCapture) { // Double click
                pendingCapture = false;
                takePicture();
            }
        } else if (manualFocus != null) {
            manualFocus.triggerPrecapture();
        }
    }

    void takePicture() {
        try {
            // Shoots only when a capture was started by triggerCapture.
            if (capturing) {
                if (soundEnabled)
                    soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
                // The system stream stays muted until handlePictureData or the failure path below
                // unmutes it.
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                System.gc();
                camera.takePicture(null, null, pictureCallback);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On failure the flag is cleared so the next tap can start a new capture.
            capturing = false;
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        }
    }

    /**
     * Multi mode restarts the preview right away and clears capturing so shooting can continue.
     * Single mode shows the loading view and leaves the preview stopped until the result is
     * dismissed or cancelled. In every case a recognition thread is added under the next slot
     * index.
     */
    void handlePictureData(final byte[] data) {
        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        if (multiMode) { // Restart preview immediately
            if (camera != null) {
                try {
                    camera.startPreview();
                    camera.cancelAutoFocus();
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            } else if (manualFocus != null){
                manualFocus.resumePreview();
            }
            findViewById(R.id.camera_loading_multi).setVisibility(View.VISIBLE);
            findViewById(R.id.camera_loading_multi_answer).setVisibility(View.GONE);

            capturing = false;
        } else {
            findViewById(R.id.camera_loading).setVisibility(View.VISIBLE);

            // The preview, which takePicture stops, is restarted so the torch can be switched off,
            // then stopped again. flashOn is set back to true afterwards so dismissResult and
            // Camera_capture_cancel turn the light back on.
            if (flashOn) { // Turn off the flash while processing, remembering it was on
                if (camera != null) {
                    try {
                        camera.startPreview();
                        camera.cancelAutoFocus();
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }

                    setFlashlight(false);
                    camera.stopPreview();
                    flashOn = true;
                } else if (manualFocus != null){
                    manualFocus.applyCaptureParams(new LightParamsMap(this, false));
                }
            }
        }

        // The index is the list size before adding. With two earlier captures the new thread goes
        // to slot 2, and its task receives 2.
        final int countNumber = captureThreads.size();
        captureThreads.add(new Thread(new RecognitionTask(this, countNumber, data)));
        captureThreads.get(countNumber).start();
    }

    /**
     * A slot counts as active until it is set to null.
     */
    public synchronized boolean hasActiveCapture() {
        for (int i = captureThreads.size(); i-- != 0;) {
            if (captureThreads.get(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the most recent capture.
     */
    public synchronized void Camera_capture_cancel(View view) {
        Camera_capture_cancel(-1);
    }

    /**
     * An index of -1 means the last slot. On an empty list that becomes -1, get throws, and the
     * error is only logged. The slot is interrupted and nulled, not removed. In single mode the
     * preview resumes, a remembered light is switched back on, and capturing is cleared. Multi
     * mode leaves the preview alone because it is already running.
     */
    public synchronized void Camera_capture_cancel(int i) {
        if (i == -1) {
            i = captureThreads.size() - 1;
        }
        try {
            Thread thread = captureThreads.get(i);
            if (thread != null) {
                thread.interrupt();
                captureThreads.set(i, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (!multiMode) {
            findViewById(R.id.camera_loading).setVisibility(View.GONE);
            if (camera != null) {
                try {
                    camera.startPreview();
                    camera.cancelAutoFocus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (manualFocus != null){
                manualFocus.resumePreview();
            }
            if (flashOn)
                setFlashlight(true);

            capturing = false;
        }
    }

    /* Reopen last result (when multi) */
    public void Result(View view) {
        Result(lastInput, spannedResult);
    }

    /**
     * Acts only while the dialog is showing. The preview resumes on whichever path is open, or the
     * camera is reopened if neither is. The light is restored and capturing cleared. Orientation
     * is unlocked again only if the lock button's tag is 0, undoing the lock that Result applies.
     */
    public void dismissResult() {
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.hide();
            if (camera != null) {
                try {
                    camera.startPreview();
                    camera.cancelAutoFocus();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (manualFocus != null){
                manualFocus.resumePreview();
            } else {
                startPreview();
            }

            if (flashOn) {
                setFlashlight(true);
            }
            capturing = false;

            if (Integer.parseInt(findViewById(R.id.camera_orientation_lock).getTag().toString()) == 0) // Orientation wasn't locked
                Orientation_lock(false);

            findViewById(R.id.camera_loading).setVisibility(View.GONE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    final void Result(final String input, final Spanned spanned) {
        // Get image
        Bitmap image = BitmapFactory.decodeFile(getFilesDir().toString() + "/image.jpg");

        if (resultDialog == null) { // New
        	resultView = inflateView(R.layout.camera_result);
            resultDialog = createOverlayDialog(resultView);

            resultDialog.setOnDismissListener(new ScanDismissListener(this));

            resultDialog.setOnKeyListener(new BackKeyListener(this));
        } else { // Redisplay
            resultDialog.show();
        }

        Ad_banner(resultView.findViewById(R.id.camera_result_ad));

        final View result_subtitle = resultView.findViewById(R.id.camera_result_subtitle);
        result_subtitle.setVisibility(View.GONE);
        resultView.findViewById(R.id.camera_result_subtitle_reward).setVisibility(View.GONE);
        resultView.findViewById(R.id.camera_result_subtitle_text).setVisibility(View.GONE);

        // Create fancy TeX text
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String TeX = "";
         // A null spanned means no result. Empty input shows "try again". Otherwise the message
         // and the raw input are shown, using toTeX output or, when that is empty, \text with
         // closing braces escaped, so "x+}" becomes \text{x+\}}. The help subtitle is shown in
         // both cases.
         if (spanned == null) {
            if (input.equals("")) { // No input
                final String try_again = getString(R.string.try_again);
                ssb.append(try_again);
                TeX = "\\text{" + try_again + "}";
            } else {
                final String try_again_or_edit = getString(R.string.try_again_or_edit);
                ssb.append(try_again_or_edit).append("\n\n").append(input);
                final String invalidTeX = Calculator.texUtilities.toTeX(input);
                TeX = "\\text{" + try_again_or_edit + "} \\\\\\\\\\ " + (invalidTeX.isEmpty() ? "\\text{" + input.replace("}", "\\}") + "}" : invalidTeX);
            }
            // Show help
            result_subtitle.setVisibility(View.VISIBLE);
            TextView t = (TextView)resultView.findViewById(R.id.camera_result_subtitle_text);
            t.setVisibility(View.VISIBLE);
            t.setText("Need Help Getting an Answer?");
            result_subtitle.setOnClickListener(new TutorImageClickListener(this));
        } else {
            ssb.append(spanned);
            // Each input line is evaluated and formatted separately, and a line that throws is
            // skipped. "2+2\nx=1" gives two formatted lines joined by line-break separators.
            final String[] equations = input.split("\n");

            // One TeX line per equation
            for (final String line : equations) {
                try {
                    TeX += Calculator.formatResult(this, line, Calculator.evaluate(line)) + " \\\\\\ \\\\\\ ";
                } catch (final Exception e) { }
            }

            try {
                // The request is sent only when the first two characters of the locale are "en".
                // It posts device id, locale and version code as multipart form fields, and the
                // call is asynchronous. Any exception here, such as a locale shorter than two
                // characters, is swallowed so the result still shows.
                if ("en".equals(getResources().getConfiguration().locale.toString().substring(0, 2))) {
                    final Request request = new Request.Builder()
                        .url(api + "points")
                        .post(new MultipartBuilder().type(MultipartBuilder.FORM)
                            .addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"device_id\""),
                                RequestBody.create(null, getAppDeviceId()))
                            .addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"locale\""),
                                RequestBody.create(null, getResources().getConfiguration().locale.toString()))
                            .addPart(
                                Headers.of("Content-Disposition", "form-data; name=\"version\""),
                                RequestBody.create(null, String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)))
                            .build()).build();
                    httpClient.newCall(request).enqueue(new RewardCallback(this, result_subtitle, new TutorClickListener(this)));
                }
            } catch (Exception ex) {
            }
        }

        // Add warnings
        String warnings = "";
        // The warning text is injected only in the JavaScript update branch below.
        if (mathMode == 1)
            warnings += getString(R.string.result_warning_elementary) + "<br/><br/>";

        // Set text
        final WebView camera_result_webview = (WebView)resultView.findViewById(R.id.camera_result_webview);

        // Scrolling
        final GestureDetector detector = new GestureDetector(this, new TapCalculatorListener(this, input));
        // Touches on the result WebView go through the gesture detector, whose listener holds the
        // input.
        camera_result_webview.setOnTouchListener(new WebViewTouchListener(this, camera_result_webview, detector));

        // An untagged WebView is fully rendered with HTML-encoded TeX. A tagged one is updated
        // through JavaScript: warnings first, then the first math element is set to '...' and then
        // to the new TeX. Backslashes are doubled before quotes and newlines are escaped, so
        // \frac{1}{2} is written as \\frac{1}{2} in the script and read back unchanged.
        if (camera_result_webview.getTag() == null) { // New
            camera_result_webview.setTag("1");
            renderMathWithContent(camera_result_webview, TextUtils.htmlEncode(TeX), "<div id='warnings' style='color:#f00;margin-top:20px;font-size:75%;text-align:center;'></div>");
        } else { // Old
            camera_result_webview.loadUrl("javascript:" + (!warnings.isEmpty() ? "document.getElementById('warnings').innerHTML=\"" + warnings.replace("\"", "\\\"") + "\";" : "") + "MathJax.Hub.Queue(['Text',MathJax.Hub.getAllJax('m')[0],'...'],['Text',MathJax.Hub.getAllJax('m')[0],\"" + TeX.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"]);");
        }

        // Set image
        final ImageView camera_result_image = (ImageView)resultView.findViewById(R.id.camera_result_image);
        camera_result_image.setImageBitmap(image);
        // Tapping the image opens the share dialog.
        camera_result_image.setOnClickListener(new ShareDialogClickListener(this));

        // Edit equation
        resultView.findViewById(R.id.camera_result_edit).setOnClickListener(new CalculateClickListener(this, input));

        // Steps
        resultView.findViewById(R.id.camera_result_steps).setOnClickListener(new CalculateExpressionClickListener(this, input));

        // Feedback
        resultView.findViewById(R.id.camera_result_feedback).setOnClickListener(new WrongAnswerClickListener(this, ssb, image));

        // Tutor
        resultView.findViewById(R.id.camera_result_tutor).setOnClickListener(new TutorImageClickListener(this));

        // Orientation stays locked while the result is shown; dismissResult unlocks it when the
        // lock button's tag is 0.
        Orientation_lock(true);
    }

    /**
     * Bound at runtime to one of the libraries loaded in loadNativeLibraries; calling it before
     * they load throws UnsatisfiedLinkError.
     */
    public static native byte[] Recognize(byte[] data, String language, int passes, boolean whitelist, int dpi, int dx, int dy, int width, int height, float scalingFactor, boolean checkSum);

    void copyTessData(String dataPath, String file, boolean force) {
        // Copy file for tesseract
        final File f = new File(dataPath + "/tessdata/" + file);
        if (force && f.exists()) {
            if (!f.delete())
                Log.w("com.landetec.automath.Camera", "Asset_copy: File not Deleted");
        }
        if (!f.exists() || force) {
            try (final InputStream in = getAssets().open("tessdata/" + file);
                 final OutputStream out = new FileOutputStream(dataPath + "/tessdata/" + file)) {

                final byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (IOException ex) {
                ex.printStackTrace();

                runOnUiThread(new CopyErrorRunnable(this));
            }
        }
    }

    /**
     * The labels are built in the same order as resInfo, so a clicked position maps to the same
     * ResolveInfo in both the adapter and the click listener.
     */
    public static void showAppChooser(final BaseActivity c, final Intent share, final String mimeType) {
        // Get intent apps
        final PackageManager packageManager = c.getPackageManager();
        final List<ResolveInfo> resInfo = packageManager.queryIntentActivities(share, 0);

        // Set app choices
        final String appList[] = new String[resInfo.size()];

        for (int i = 0; i < resInfo.size(); i++) {
            appList[i] = resInfo.get(i).loadLabel(packageManager).toString();
        }

        new AlertDialog.Builder(c)
        .setAdapter(new AppListAdapter(c, android.R.layout.select_dialog_item, android.R.id.text1, appList, resInfo, packageManager, c),
                new ShareTargetClickListener(resInfo, share, c, mimeType, packageManager)).show();
    }

    /**
     * Saves the query before launching Calculator with it as the "input" extra.
     */
    void openCalculator(String query) {
    	Calculator.saveInput(this, query);

        startActivity(new Intent(this, Calculator.class).putExtra("input", query));
    }

    /**
     * If Calculator's pendingMode is 1, the chosen function becomes the insertion for later
     * results. Otherwise it wraps the last input and opens the calculator, so "sqrt" with
     * lastInput "2" opens "sqrt(2)".
     */
    public void Popup_functions_select(View view) {
        if (Calculator.functionsDialog != null) Calculator.functionsDialog.dismiss();
        if (Calculator.pendingMode == 1) {
            setInsertion(Calculator.getFunctionName(view), Calculator.getFunctionName(view) + "(", ")");
        } else {
            openCalculator(Calculator.getFunctionName(view) + "(" + lastInput + ")");
        }
    }

    /**
     * Attempts to load native tesseract/leptonica libraries or falls back to
     * extracting them from the apk if loading failed.
     * 
     * @param context The activity via which to get/set the directory.
     */

    public void loadNativeLibraries(Context context) {
        // Each library goes through the same fallback chain; a failure shows a reinstall message
        // but does not stop the next library from loading.
        loadNativeLibrary("lept", context);
        loadNativeLibrary("tess", context);
        loadNativeLibrary("native", context); // Own libs
    }

    /**
     * Tries three places in turn: the system library path, then a copy extracted into the app data
     * directory, then a copy in the cache directory. Each stale copy is deleted before extraction.
     * The entry name uses the primary ABI, so "tess" on arm64-v8a becomes
     * lib/arm64-v8a/libtess.so. If the entry is missing, nothing is written, System.load throws,
     * and the next fallback runs.
     */
    public void loadNativeLibrary(String libName, Context context) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError | Exception e) {
            // Try private application storage
            final String libFileName = "lib" + libName + ".so";
            try {
                // Get private directory
                final PackageManager manager = context.getPackageManager();
                final PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                final String dataDir = info.applicationInfo.dataDir;
                final String localLibPath = dataDir + File.separator + libFileName;

                new File(localLibPath).delete();
                extractLibrary(context.getApplicationInfo().sourceDir, "lib/" + Build.CPU_ABI + "/" + libFileName, dataDir);
                System.load(localLibPath);
            } catch (UnsatisfiedLinkError | Exception e1) {
                // Try cache directory as a final fallback
                try {
                    final String dataDir = context.getCacheDir().toString();
                    final String localLibPath = dataDir + File.separator + libFileName;

                    // Install from apk file as the private directory failed
                    new File(localLibPath).delete();
                    extractLibrary(context.getApplicationInfo().sourceDir, "lib/" + Build.CPU_ABI + "/" + libFileName, dataDir);

                    System.load(localLibPath);
                } catch (UnsatisfiedLinkError | Exception e2) {
                    showMessage(getString(R.string.reinstall_app));
                }
            }
        }
    }

    /**
     * Unpacks a given file from the apk archive and stores
     * it into the given destination directory.
     *
     * @param apk The path the apk archiv.
     * @param prefix The name of the archive entry to extract.
     * @param outDir The output directory.
     * @throws IOException Throws when extraction failed.
     */
    public void extractLibrary(String apk, String prefix, String outDir) throws IOException {
        // Walks the APK's entries in order until one matches prefix exactly. It writes only that
        // entry, under its last path segment, into outDir, then stops. With no match, nothing is
        // written and no exception is thrown.
        final byte[] buf = new byte[4096];
        final ZipInputStream files = new ZipInputStream(new FileInputStream(apk));

        ZipEntry ze = files.getNextEntry();
        while (ze != null) {
            if (!ze.isDirectory() && prefix.equals(ze.getName()) ) {
                // Remove whole path or subdirectories
                final String entryName = ze.getName();
                final int pos = entryName.lastIndexOf(File.separator);
                final String outputFileName = pos > -1 ?
                                              entryName.substring((pos + 1), entryName.length()) : entryName;
                final OutputStream out = new BufferedOutputStream(new FileOutputStream(outDir + File.separator + outputFileName));
                int count;
                // Reading from the ZipInputStream returns -1 at the end of the current entry, so
                // only this entry's bytes are copied.
                while ((count = files.read(buf)) != -1) {
                    out.write(buf, 0, count);
                }
                out.close();
                break;
            }
            files.closeEntry();
            ze = files.getNextEntry();
        }
        files.close();
    }
}
