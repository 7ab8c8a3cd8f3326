/*
 * Runs a camera screen that photographs written math, starts a worker thread for each picture and
 * shows the recognized result in a popup with share, copy, save and calculator actions. onCreate
 * loads the native libraries, wires the buttons and restores the focus and mode preferences.
 * Surface creation then reaches configurePreview, which opens the camera, picks a size and starts
 * the preview. Capture requests go through autoFocusAndCapture and takePicture, and processPicture
 * receives the picture bytes and starts a CaptureThreadRunnable. The fields camera, capturing,
 * focusPending, flashOn and captureThreads are shared across these steps; when manual focus is on,
 * a ManualFocusController takes over the surface and camera stays null.
 */
package com.landetec.automath;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landetec.automath.helper.VerticalSeekBar;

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

public class Camera extends BaseActivity implements SurfaceHolder.Callback {
	/**
	 * Largest size chosen by configurePreview; it is kept across calls, so later comparisons start
	 * from the size picked before.
	 */
	private android.hardware.Camera.Size bestPreviewSize = null;
	Size previewSize;
	Handler backgroundHandler;
	private HandlerThread backgroundThread;
	android.hardware.Camera camera; // camera controller
	SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	private String focusMode = null;
	/**
	 * Labels shown by Focus_modes, built once and then reused; null until the picker first opens.
	 */
	List focusModes = null;
	/**
	 * Index of the selected math mode, matched against child positions in Math_modes and checked
	 * for 1 in Result.
	 */
	int mathMode = 0;
	boolean multiMode = false; // multiple mode capture
	String outputMode = "", outputUnit = "", outputNote = "";
	/**
	 * capturing blocks a new capture until it is reset; focusPending marks an autofocus request
	 * still waiting, so a repeated press can take the picture at once.
	 */
	boolean flashOn = false, soundEnabled = true, capturing = false, focusPending = false;
	private AudioManager audioManager; // used to mute system sounds during capture
	int[] soundIds = new int[1];
	SoundPool soundPool; // sound loader for camera button
	PopupWindow dialog = null;
	Spanned resultSpanned;
	String ImageString = "";
	/**
	 * Each worker's list position is its thread id; cancelled entries are set to null rather than
	 * removed, so ids stay stable and the list only grows.
	 */
	List<Thread> captureThreads = Collections.synchronizedList(new ArrayList<Thread>());
	static int screenWidth, screenHeight;
	static float screenDensity;
	static DisplayMetrics displayMetrics;
	PictureCallback pictureCallback = new PictureCallbackImpl(this); // to read data from each camera picture
	/**
	 * Non-null only while manual focus is on; in that mode capture, preview and flash go through
	 * this controller.
	 */
	ManualFocusController manualFocus = null; // for controlling the Manual Focus function
	
	public static native byte[] Recognize(byte[] arr, String lang, int mode,  boolean okeng, int x, int y, int w, 
			int h, int thresh, float rotation, boolean invert); // native OCR recognition
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		// Libraries are loaded before any view or preview setup; each falls back to extracting
		// from the APK when the normal load fails.
		loadNativeLibrary("lept", this); // load Leptonica library
		loadNativeLibrary("tess", this); // load Tesseract library
		loadNativeLibrary("native", this); // load native library
			
		//set onClick listeners to the different components in the camera interface
		findViewById(R.id.camera_flash_button).setOnClickListener(new FlashClickListener(this));
		findViewById(R.id.camera_settings).setOnClickListener(new OptionSeekbarClickListener(this));
		findViewById(R.id.camera_capture).setOnClickListener(new CaptureClickListener(this));
		findViewById(R.id.camera_multi).setOnClickListener(new ModesClickListener(this));
		findViewById(R.id.camera_rotation).setOnClickListener(new OrientationClickListener(this));
		
		//launch Help activity on first usage
		SharedPreferences sp = getAppPreferences();
		// The Help screen opens on every start until the flag "intro18" is true in the app
		// preferences; nothing here sets it.
		if (!sp.getBoolean("intro18", false))
			startActivity(new Intent(this, Help.class));

		// The empty default makes configurePreview leave the camera's own focus mode unchanged.
		focusMode = sp.getString("focus", "");
		mathMode = sp.getInt("camera_math_mode", 0);
		multiMode = sp.getBoolean("camera_math_mode_multi", false);

		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		// Only one object is registered as surface callback: the manual controller for saved
		// manual focus on a matching device, or this activity otherwise.
		if (isNexusDevice() && focusMode.equals("manual")) {
			// manual focus selected on a supported Nexus device: use the manual focus controller
			setManualFocus(true);
		} else
			surfaceHolder.addCallback(this);
		
		// deprecated setting, but required on Android versions prior to 3.0
		if (Build.VERSION.SDK_INT < 11)
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The shutter sound id goes into soundIds[0], which takePicture plays.
		soundIds[0] = soundPool.load(this, R.raw.shutter, 1);
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh handler thread is made on each resume because onPause quits and joins the
		// previous one.
		backgroundThread = new HandlerThread("CameraBackground");
	    backgroundThread.start();
	    backgroundHandler = new Handler(backgroundThread.getLooper());
		surfaceView.setVisibility(View.VISIBLE);
		// Clears a capture left in progress when the activity was paused, so the next press can
		// start one.
		capturing = false;
	}

	@Override
	protected void onPause() {
		// The surface is hidden and the camera released before the thread shuts down, so no
		// preview keeps running on a released camera.
		surfaceView.setVisibility(View.GONE);
		releaseCamera();
		resetFlashButton();
		backgroundThread.quit();
		try {
            // The handler fields are nulled only after join returns; an interrupt leaves them set.
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		super.onPause();
	}
	@Override
	public void onBackPressed(){
			super.onBackPressed();
	}
	/**
	 * Returns the clockwise rotation for setDisplayOrientation. For a back camera mounted at 90
	 * with the display at ROTATION_90, (90 - 90 + 360) % 360 gives 0; for a front camera at 270
	 * with ROTATION_0, 270 % 360 = 270 and then (360 - 270) % 360 gives 90, offsetting the
	 * mirrored front image.
	 */
	public static int displayRotation(Activity activity, int cameraId) { // preview rotation matching the device's current screen orientation
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(cameraId, info);
		int degrees = 0, result = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
		} else {
			// Adding 360 keeps the value non-negative before the modulo: orientation 0 with 270
			// degrees gives 90, not -270.
			result = (info.orientation - degrees + 360) % 360;
		}
		return result;
	}
	
	/**
	 * Does nothing while no camera is open. Turning on checks the flash feature and supported
	 * modes; success colors the button and sets flashOn, while any failure on that path falls
	 * through to the toast and leaves flashOn false.
	 */
	public final void setFlash(boolean on) // used to turn the light on the back of the device on or off
	{
		if (camera != null) try {
			View overlay = findViewById(R.id.camera_flash_button);
			if (on) {
				try {
					if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) { // check for pre-existing light or flash
						Parameters params = camera.getParameters();
						List<String> flashModes = params.getSupportedFlashModes();
						if (flashModes != null) {
							String flashMode = null; // initialize mode variable
							// Torch is used whenever supported; FLASH_MODE_ON is chosen only when
							// torch is missing and ON is listed.
							if (!flashModes.contains(Parameters.FLASH_MODE_TORCH) && flashModes.contains(Parameters.FLASH_MODE_ON)) 
								flashMode = Parameters.FLASH_MODE_ON;
							else
								// default to torch mode
								flashMode = Parameters.FLASH_MODE_TORCH;
							overlay.setBackgroundColor(getResources().getColor(R.color.capture_overlay_on));
							params.setFlashMode(flashMode);//set flash mode
							camera.setParameters(params);
							flashOn = true;
							// The early return skips the flashOn = false below, which runs after
							// both the failed-on path and the off path.
							return;
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				showToast(R.string.camera_api_flash);//send flash error
			} else {
				// turn off flash
				overlay.setBackgroundColor(getResources().getColor(R.color.capture_overlay_off));
				Parameters params = camera.getParameters();
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
			}
			flashOn = false;
		} catch (Exception ex) {
			// An exception from getParameters or setParameters ends here and leaves flashOn as it
			// was.
			showError(R.string.camera_api_open);//error accessing the camera
		}
	}
	
	//seekbars onClick listeners
	public void Camera_option_seekbar(View viewer) { // toggle options seekbar visibility
		// Toggles the first child of the clicked view's parent, so the settings panel must be that
		// first child in the layout.
		View settings = ((LinearLayout) viewer.getParent()).getChildAt(0);
		settings.setVisibility(settings.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}
	public void Modes(View viewer) {
		View dialog = showLayoutDialog(R.layout.w_camera_capture_multi);
		((CheckBox) dialog.findViewById(R.id.capture_multi_checkbox)).setChecked(multiMode);
		dialog.setOnClickListener(new ModeQuickClickListener(this));
	}
	public void Mode_quick(View viewer) {
		CheckBox checkbox = (CheckBox) viewer.findViewById(R.id.capture_multi_checkbox); // toggle click
		checkbox.setChecked(!checkbox.isChecked()); // set value
		multiMode = checkbox.isChecked(); // update multiMode variable
		// Written to the same key onCreate reads, so the choice survives restarts.
		getSharedPreferences(getPackageName(), 0).edit().putBoolean("camera_math_mode_multi", multiMode).apply(); // update preferences
		// Turning multi mode off hides the thumbnail strip and its progress view; turning it on
		// shows nothing until processPicture reveals the thumbnails.
		if (multiMode == false) { // hide thumbnail display
			findViewById(R.id.scroll_thumbnails).setVisibility(View.GONE);
			findViewById(R.id.capture_multi_progress).setVisibility(View.GONE);
		}
	}
			
	public void Math_modes(View viewer) { // math modes picker
		clearToasts();
		final View dialog_modes = getLayoutInflater().inflate(R.layout.w_camera_capture_modes, null);
		ViewGroup modes = (ViewGroup) ((ViewGroup) dialog_modes.getRootView()).getChildAt(0);
		final Dialog dialog = createDialog(dialog_modes);
		// Walks children from last to first and tags each button with its position; with three
		// buttons the tags are 2, 1, 0 and the one equal to mathMode is checked. Every child must
		// hold a view tagged "checkbox".
		for (int index = modes.getChildCount(); index-- != 0;) {
			View modeButton = modes.getChildAt(index);
			modeButton.setTag(index); // set tag to mode number
			if (mathMode == index)
				((CheckBox) modeButton.findViewWithTag("checkbox")).setChecked(true); // set currently selected button
			modeButton.setOnClickListener(new MathModeClickListener(this, dialog));
		}
	}
	public void Result(View viewer) {// show result popup
		Result(ImageString, resultSpanned);
	}
	public static boolean isNexusDevice() { // return true if Android 5.0 (API 21) or above and on a Nexus device
		// Exact model string match; any other model or an API below 21 gives false, which keeps
		// the manual focus option out of the picker.
		return Build.VERSION.SDK_INT >= 21 && (Build.MODEL.equals("Nexus 5") || Build.MODEL.equals("Nexus 6") || Build.MODEL.equals("Nexus 9"));
	}
	public void Focus_modes(View optionsPanel) { // focus modes picker
		try {
			clearToasts();
			String focusMode = "";
			int currentIndex = -1, index = 1;
			// The label list is built only on first use and kept in focusModes for later calls.
			if (focusModes == null) { // generate options list
				AlertDialog.Builder dialog;
				if (manualFocus != null) { // already manually selected
					focusModes = new ArrayList<String>();
					// With manual focus active only these two fixed labels are offered, and
					// "Manual" is preselected at 0.
					focusModes.add("Manual");
					focusModes.add("Auto");
					dialog = new AlertDialog.Builder(this).setSingleChoiceItems((CharSequence[]) focusModes.toArray(new CharSequence[focusModes.size()]), 0, new FocusModeSelectListener(this, true));
				} else {
					focusModes = new ArrayList<String>();
					Parameters args = camera.getParameters();
					focusMode = args.getFocusMode();
					// On a matching device the manual label takes position 0, so camera modes
					// start at index 1; otherwise they start at 0. With supported modes auto and
					// macro, macro current, on a Nexus the list is Manual (Experimental), auto,
					// macro and currentIndex becomes 2.
					if (isNexusDevice()) // add manual focus mode for Google Nexus devices
						focusModes.add("Manual (Experimental)");
					else
						index = 0;
					for (String mode : args.getSupportedFocusModes()) {
						focusModes.add(mode);
						if (mode.equals(focusMode))
							currentIndex = index;
						index++;
					}
					dialog = new AlertDialog.Builder(this).setSingleChoiceItems((CharSequence[]) focusModes.toArray(new CharSequence[focusModes.size()]), currentIndex, new FocusModeSelectListener(this, false));
				}
				dialog.setInverseBackgroundForced(true).show();
			} else {
				// focus modes list already generated
				currentIndex = focusModes.indexOf(this.focusMode);
				new AlertDialog.Builder(this).setSingleChoiceItems((CharSequence[]) focusModes.toArray(new CharSequence[focusModes.size()]), manualFocus != null ? 0 : currentIndex, new FocusModeSelectListener(this, false)).setInverseBackgroundForced(true).show();
			}
		} catch (Exception ex) {
			// Any failure, including a null camera while manual focus is off, ends here as a
			// toast.
			showToast(R.string.camera_api_focus);
		}
	}
	public void Mode_outputs(View optionsPanel) { // output modes picker
		clearToasts();
		List<String> outputModes = new ArrayList<String>(Arrays.asList(new String[] {
			   getString(R.string.camera_output_evaluate),
			   getString(R.string.camera_output_derivative),
			   getString(R.string.camera_output_plot),
			   getString(R.string.camera_output_solve),
			   getString(R.string.camera_output_expand),
			   getString(R.string.camera_output_factor),
			   getString(R.string.camera_output_none),
			   getString(R.string.camera_output_integral),
			   getString(R.string.camera_output_substitute)
		}));
		// An empty outputMode preselects the first entry; a mode not in the list gives -1, which
		// the next line maps to position 7.
		int index = outputMode.isEmpty() ? 0 : outputModes.indexOf(outputMode);
		// The listener gets the same list so it can turn the chosen position back into a label.
		new AlertDialog.Builder(this).setSingleChoiceItems((CharSequence[]) outputModes.toArray(new CharSequence[outputModes.size()]), index == -1 ? 7 : index, new OutputModeSelectListener(this, outputModes)).show();
	}
	/**
	 * Takes a name plus the text to put before and after it; Popup_functions_select passes "f("
	 * and ")" for a function f.
	 */
	final void setOutputSettings(String outputMode, String outputUnit, String outputNote) { // output modes updater
		this.outputMode = outputMode;
		this.outputUnit = outputUnit;
		this.outputNote = outputNote;
	}
	public final void setManualFocus(boolean enabled) { // toggle manual focus mode for Google Nexus devices
		if (enabled) {
			// Enabling releases the activity's camera and moves the surface callback from this
			// activity to the controller.
			manualFocus = new ManualFocusController(this);
			releaseCamera();
			findViewById(R.id.manual_focus_slider).setVisibility(View.VISIBLE);
			((VerticalSeekBar) findViewById(R.id.focus_vertical_seekbar)).setOnSeekBarChangeListener(new ManualFocusSeekBarListener(this));
			findViewById(R.id.auto_focus_button).setVisibility(View.GONE);
			// Callbacks are swapped while the surface view is hidden, and showing it again lets
			// surface events reach the newly added callback.
			surfaceHolder.removeCallback(this);
			surfaceView.setVisibility(View.GONE);
			surfaceHolder.addCallback(manualFocus);
			surfaceView.setVisibility(View.VISIBLE);
			getSharedPreferences(getPackageName(), 0).edit().putString("focus", "manual").apply(); // save
		} else {
			findViewById(R.id.manual_focus_slider).setVisibility(View.GONE);
			// The controller is told its surface is gone before it is unregistered; the activity
			// becomes the callback again, so the next surface creation reopens the camera via
			// configurePreview.
			manualFocus.surfaceDestroyed(surfaceHolder);
			surfaceHolder.removeCallback(manualFocus);
			surfaceView.setVisibility(View.GONE);
			surfaceHolder.addCallback(this);
			surfaceView.setVisibility(View.VISIBLE);
			manualFocus = null; //remove Manual Focus function
			// Clearing the saved value makes the next start use the activity's own camera path.
			getSharedPreferences(getPackageName(), 0).edit().putString("focus", "").apply(); // save
		}
	}
	
	public final void resetFlashButton() { // turn the flash button off
		flashOn = false;
		View overlay = findViewById(R.id.camera_flash_button);
		overlay.setTag("0");
		overlay.setBackgroundColor(getResources().getColor(R.color.capture_overlay_off));
	}
	 
	public final void setFocusMode(String focusMode) { // update focus mode variable and preferences table
		this.focusMode = focusMode;
		getSharedPreferences(getPackageName(), 0).edit().putString("focus", focusMode).apply(); // save
		// Applying a mode reopens the camera through configurePreview, which sets the saved mode
		// on it.
		configurePreview();
	}
	 
	public void Orientation_lock(View optionsPanel) { // toggle orientation lock on button click
		ImageButton orientation = (ImageButton) optionsPanel;
		// Tag 1 means locked: pressing when locked sets tag 0, shows the landscape icon and
		// unlocks; pressing otherwise sets tag 1, locks and shows a help toast.
		int currentMode = Integer.parseInt(orientation.getTag().toString());
		orientation.setTag(currentMode == 1 ? 0 : 1);
		orientation.setImageResource(currentMode == 1 ? R.drawable.button_orientation_landscape : R.drawable.button_orientation_portrait);
		Orientation_lock(currentMode == 1 ? false : true); // disable rotation if previously active
		if (currentMode != 1) // notify user if orientation locking enabled
			showToast(R.string.camera_capture_orientation_help);
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) { // on preview surface creation
		configurePreview();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only stops the preview; the camera itself is released in onPause or before the next
		// open.
		if (camera != null)
			camera.stopPreview();
	}
	 
	/**
	 * Runs on each surface creation and each focus change, reopening the camera every time.
	 */
	final void configurePreview() {
		if (openCamera()) {
			if (camera != null) {
				try {
					camera.cancelAutoFocus(); 
				} catch (Exception s) {
				}
				Parameters params = camera.getParameters();
				List<android.hardware.Camera.Size> sizePhoto = params.getSupportedPreviewSizes();
				List<android.hardware.Camera.Size> sizePreview = params.getSupportedPictureSizes();
				// Keeps the largest preview size also in the picture list, at most 1920 wide and
				// 1080 high. With 1280x720, 1920x1080 and 3840x2160 in both lists, 3840x2160 fails
				// the cap and 1920x1080 wins with 2,073,600 pixels against 921,600.
				for (android.hardware.Camera.Size size : sizePhoto) 
					if (sizePreview.contains(size) && (bestPreviewSize == null || size.width * size.height > bestPreviewSize.width * bestPreviewSize.height)) 
						if (size.width <= 1920 && size.height <= 1080) // restrict to 1080p maximum
							bestPreviewSize = size;
				try {
					if (bestPreviewSize != null) {
						// Preview and picture get the same size, so the captured image matches the
						// preview frame.
						params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height); // update
						params.setPictureSize(bestPreviewSize.width, bestPreviewSize.height); // resolution
					}
					if (focusMode != null && !focusMode.isEmpty())
						params.setFocusMode(focusMode); // update focus mode
					// Unsupported size or focus values make setParameters throw; that is caught so
					// the preview still starts with the camera's current settings.
					camera.setParameters(params);
				} catch (Exception ex) {
					ex.printStackTrace();
				} // prevent FORCE CLOSE errors
				if (camera != null) {
					// Below API 14 the orientation cannot change while the preview runs, so it is
					// stopped and restarted around the call.
					if (Build.VERSION.SDK_INT < 14)
						camera.stopPreview();
					// Camera id 0 supplies the mounting angle and facing used by displayRotation.
					camera.setDisplayOrientation(displayRotation(this, 0)); // rotate the preview image accordingly
					if (Build.VERSION.SDK_INT < 14)
						camera.startPreview();
				}
				try {
					// The holder is attached before starting the preview; a failure shows an error
					// but keeps the camera open.
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
				} catch (Exception ex) {
					showError(R.string.camera_api_display);
					ex.printStackTrace();
				}
			}
		} else if (manualFocus == null)
			showError(R.string.camera_api_open);
	}
	 
	/**
	 * Returns true only when open() gave a camera; an existing camera is released first, and any
	 * exception yields false.
	 */
	private boolean openCamera() {
		boolean success = false;
		try {
			if (camera != null)
				releaseCamera();
			camera = android.hardware.Camera.open();
			if (camera != null)
				success = true; // success!
		} catch (Exception ex) {
			 
		}
		return success;
	}
	 
	private void releaseCamera() {
		if (camera != null) {
			// Preview is stopped and its callback cleared before release; nulling the field tells
			// other methods no camera is open.
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}
	/**
	 * While idle, sets capturing and either shoots at once for modes that need no autofocus
	 * (continuous video on API 14+, infinity, EDOF, fixed) or starts autofocus with focusPending
	 * set. A call while capturing with focusPending still true clears it and shoots without
	 * waiting for focus. With no camera, capture goes to the manual controller.
	 */
	final void autoFocusAndCapture() {
		if (camera != null) {
			if (!capturing) try {
				capturing = true;
				if (focusMode != null && (focusMode.equals(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) && Build.VERSION.SDK_INT >= 14 || focusMode.equals(Parameters.FOCUS_MODE_INFINITY) || focusMode.equals(Parameters.FOCUS_MODE_EDOF) || focusMode.equals(Parameters.FOCUS_MODE_FIXED)))
					takePicture();
				else {
					focusPending = true;
					camera.autoFocus(new AutoFocusCallbackImpl(this));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} 
			else if (focusPending) {
				focusPending = false;
				takePicture();
			}
		} else if (manualFocus != null) { // using manual focus controller
			manualFocus.capture();
		}
	}
	 
	final void takePicture() {
		try {
			if (capturing) { //if camera is capturing
				if (soundEnabled)
					soundPool.play(soundIds[0], 1, 1, 1, 0, 1); // play sound
				// The system stream stays muted until processPicture or the failure path below
				// unmutes it.
				audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true); // mute system sounds before capture
				System.gc(); // prevent FORCE CLOSE errors
				// Only the JPEG callback is given, so pictureCallback receives compressed image
				// bytes.
				camera.takePicture(null, null, pictureCallback); // pass data captured to the PictureCallback class
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed capture resets capturing and unmutes, so the next press can retry.
			capturing = false;
			audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		}
	}
	/**
	 * Processes the captured image and decides what to do with it
	 *
	 */
	final void processPicture(byte[] data) {
		
		audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false); // unmute system sounds post capture
		// In multi mode the preview restarts and capturing is reset right away, so another picture
		// can be taken while earlier ones are still processed.
		if (multiMode) {
			if (camera != null) { // restart preview to be ready to take another image
				try {
					camera.startPreview();
					camera.cancelAutoFocus();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (manualFocus != null) { //help manual focus show the preview
				manualFocus.resumePreview();
			}
			findViewById(R.id.scroll_thumbnails).setVisibility(View.VISIBLE); // display thumbnail display
			findViewById(R.id.capture_multi_progress).setVisibility(View.GONE);
			capturing = false;
		} else {
			// Single mode shows the processing view and leaves capturing true until
			// Camera_capture_cancel resets it.
			findViewById(R.id.process_car).setVisibility(View.VISIBLE);
			if(flashOn) {
				if (camera != null) { // Restart preview after flash to get another image
					try {
					camera.startPreview();
					camera.cancelAutoFocus();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// setFlash(false) clears flashOn, so it is set back to true once the preview
				// stops; Camera_capture_cancel reads it to turn the flash back on.
				setFlash(false);
				camera.stopPreview();
				flashOn = true; // Indicates that the flash would be on when preview restarts
			} else if (manualFocus != null) { // Manual Focus Mode with flash
				manualFocus.disableFlash(new FlashRetryRunnable(this));
			}}
		}
		//start processing in thread
		int numberOfThreads = captureThreads.size();
		captureThreads.add(new Thread(new CaptureThreadRunnable(this, numberOfThreads, data)));
		captureThreads.get(numberOfThreads).start();
	}
	/**
	 * Returns true if any entry is non-null; entries become null on cancel, and an empty list
	 * gives false.
	 */
	public final synchronized boolean hasRunningCaptures() {
		int size = captureThreads.size();
		while (size-- != 0) // backwards
			if (captureThreads.get(size) != null)
				return true;
		return false;
	}
	public synchronized void Camera_capture_cancel(View detailsPanel) { // cancel most recent image capture
		Camera_capture_cancel(-1);
	}
	public synchronized void Camera_capture_cancel(int threadID) { // cancel image processing
		// -1 selects the last index; on an empty list that stays -1, get throws, the exception is
		// printed and the UI reset below still runs.
		if (threadID == -1)
			threadID = captureThreads.size() - 1;
		try {
			Thread task = captureThreads.get(threadID);
			if (task != null) {
				task.interrupt();
				// The slot is nulled, not removed, so other threads keep their ids.
				captureThreads.set(threadID, null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// In single mode cancelling also hides the processing view, restarts the preview, restores
		// the flash if flashOn was kept, and ends the capture; multi mode leaves the preview as it
		// is.
		if (!multiMode) {
			findViewById(R.id.process_car).setVisibility(View.GONE);
			if (camera != null) { //Restart preview to be ready to take another image
				try {
					camera.startPreview();
					camera.cancelAutoFocus();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if(flashOn)
					setFlash(true);
			} 
			capturing = false;
		}
	}
	// show image capture result popup after processing is completed
	/**
	 * Displays the results.
	 *
	 */
	final void Result(final String text, Spanned spanned) { // show result popup
		// Reads image.jpg from the app files folder; decodeFile gives null when it is missing,
		// leaving the preview image empty.
		Bitmap bitmap = BitmapFactory.decodeFile(getFilesDir().toString() + "/image.jpg");
		SpannableStringBuilder recch = new SpannableStringBuilder();
		// A spanned result is shown as given; otherwise plain text gets a heading, or a no-result
		// message when text is empty.
		if (spanned == null) {
			if (text.equals(""))
				recch.append(getString(R.string.camera_result_null));
			else
				recch.append(getString(R.string.camera_result)).append("\n\n").append(text);
		} else
			recch.append(spanned);
		View popup = getLayoutInflater().inflate(R.layout.w_camera_capture_result, null);
		// Both sizes are -1, MATCH_PARENT, so the popup fills the window.
		dialog = new PopupWindow(popup, -1, -1, true);
		dialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.showAtLocation(findViewById(R.id.relcam), Gravity.CENTER, 0, 0);
		dialog.setOnDismissListener(new ResultDismissListener(this));
		((ImageView) popup.findViewById(R.id.preview_image)).setImageBitmap(bitmap);
		TextView result = ((TextView) popup.findViewById(R.id.textView1));
		result.setText(recch);
		// Math mode 1 gets its own warning; other modes get the general warning only for
		// plain-text results.
		if (mathMode == 1)
			result.append(Html.fromHtml("<br/><br/><br/><font color='#ff0000'>" + getString(R.string.camera_warning_moodl) + "</font>"));
		else if (spanned == null)
			result.append(Html.fromHtml("<br/><br/><br/><font color='#ff0000'>" + getString(R.string.camera_warning) + "</font>"));
		popup.findViewById(R.id.recog_share_button).setOnClickListener(new ResultShareClickListener(this));
		// Copy, save and report work on the raw text, while add takes the formatted text and the
		// bitmap.
		popup.findViewById(R.id.recog_copy_button).setOnClickListener(new ResultCopyClickListener(this, text));
		popup.findViewById(R.id.RSve).setOnClickListener(new ResultSaveClickListener(this, text));
		popup.findViewById(R.id.RRprt).setOnClickListener(new ResultReportClickListener(this, text));
		popup.findViewById(R.id.RAppend).setOnClickListener(new ResultAddClickListener(this, recch, bitmap));
		popup.findViewById(R.id.RBack).setOnClickListener(new ResultBackClickListener(this));
		popup.findViewById(R.id.rP).setOnClickListener(new ResultRetakeClickListener(this));
		popup.findViewById(R.id.rH).setOnClickListener(new ResultHomeClickListener(this));
	}
	final void copyTessData(String datapath, String lang, boolean okeng) {
		// Copies only when the file is absent, so an earlier copy is reused; the tessdata folder
		// must already exist under datapath for FileOutputStream to open.
		if (!new File(datapath + "/tessdata/" + lang).exists()) { // skip if file already exists
			AssetManager assetManager = getAssets();
			try (InputStream in = assetManager.open("tessdata/" + lang);
					OutputStream out = new FileOutputStream(datapath + "/tessdata/" + lang)) {
				// try-with-resources closes both streams even on error; failures are printed and
				// reported on the UI thread.
				byte[] buf = new byte[1024]; // transfer bytes
				int len;
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len); // write to file
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new CopyTessDataErrorRunnable(this));
			}
		}
	}
	public static void showAppChooser(final BaseActivity context, final Intent share, final String address) { // displays chooser dialog
		PackageManager pm = context.getPackageManager();
		// Lists every activity that can handle the share intent; names[i] is the label of entry i,
		// and both lists reach the adapter and click listener in that order.
		List<ResolveInfo> targetedShareIntents = pm.queryIntentActivities(share, 0);
		String[] names = new String[targetedShareIntents.size()]; // get app names and labels
		for (int i = 0; i < targetedShareIntents.size(); i++) // initialize arrays
			names[i] = targetedShareIntents.get(i).loadLabel(pm).toString();
		new AlertDialog.Builder(context).setAdapter(new AppChooserAdapter(context, android.R.layout.select_dialog_item, android.R.id.text1, names, targetedShareIntents, pm, context), new AppChooserClickListener(targetedShareIntents, share, context, address, pm)).show();
	}
	public void Popup_functions_select(View funcptv) {	
		if (Calculator.functionsPopup != null) {
			Calculator.functionsPopup.dismiss();
		}
		// Mode 1 stores the function as an output wrapper, so "sin" gives outputMode "sin",
		// outputUnit "sin(" and outputNote ")"; other modes apply it to the recognized text at
		// once, such as "sin(x+1)" for ImageString "x+1", and open the calculator with that input.
		if (Calculator.functionMode == 1) {
			setOutputSettings(Calculator.getFunctionName(funcptv), Calculator.getFunctionName(funcptv) + "(", ")");
		} else {
			String input = Calculator.getFunctionName(funcptv) + "(" + ImageString + ")";
			Calculator.Solve(this, input);
			startActivity(new Intent(this, Calculator.class).putExtra("input", input));
		}
	}
	/**
	 * Tries three ways in order, returning at the first success: the normal library path, a copy
	 * extracted from the APK into the app data folder, then a copy in the external cache folder.
	 * An error is shown only when all three fail.
	 */
	private void loadNativeLibrary(String libName, Context c) {
		try {
			System.loadLibrary(libName);
			return;
		} catch (UnsatisfiedLinkError | Exception e) {
		}
		String libFileName = "lib" + libName + ".so";
		try {
			String dataDir = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).applicationInfo.dataDir;
			String destination = dataDir + File.separator + libFileName;
			// The old copy is deleted before extraction so a leftover file is not loaded.
			new File(destination).delete();
			String source = c.getApplicationInfo().sourceDir;
			// The entry path uses the device's primary ABI, such as lib/armeabi-v7a/libtess.so.
			extractLibrary(source, "lib/" + Build.CPU_ABI + "/" + libFileName, dataDir);
			System.load(destination);
			return;
		} catch (UnsatisfiedLinkError | Exception e) {
		}
		try {
			// getExternalCacheDir can be null when external storage is unavailable; the resulting
			// exception is caught and leads to the error below.
			String destination = c.getExternalCacheDir().toString();
			destination += (File.separator + libFileName);
			new File(destination).delete();
			String source = c.getApplicationInfo().sourceDir;
			// Passes the folder part of destination, so the extracted file lands exactly at
			// destination.
			extractLibrary(source, "lib/" + Build.CPU_ABI + "/" + libFileName, destination.substring(0, destination.lastIndexOf(File.separator)));
			System.load(destination);
			return;
		} catch (UnsatisfiedLinkError | Exception e) { 
		}
		showError(getString(R.string.camera_api_native));
	}
	/**
	 * Scans the zip entries for an exact name match and writes the first match under its base name
	 * into destinationFolder; with no match nothing is written and the caller's load fails.
	 */
	private static void extractLibrary(String apkFilePath, String nativeLibName, String destinationFolder) throws IOException {
		ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(apkFilePath));
		ZipEntry zipEntry = zipInputStream.getNextEntry();
		while (zipEntry != null) {
			if (!zipEntry.isDirectory() && nativeLibName.equals(zipEntry.getName())) {
				String name = zipEntry.getName();
				// Cuts the folder path, so lib/x86/libnative.so is written as libnative.so.
				int position = name.lastIndexOf(File.separator);
				if (position >= 0)
					name = name.substring(position + 1, name.length());
				BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(destinationFolder + File.separator + name));
				byte[] buffer = new byte[4096];
				int len;
				while ((len = zipInputStream.read(buffer)) != -1)
					fos.write(buffer, 0, len);
				fos.close();
				break;
			}
			zipInputStream.closeEntry();
			zipEntry = zipInputStream.getNextEntry();
		}
		zipInputStream.close();
	}
}
