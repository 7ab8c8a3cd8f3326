package com.landetec.automath;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.squareup.okhttp.OkHttpClient;

import java.util.UUID;

/**
 * Base of Scan, Graphing, Calculator and Tutor: preferences, messages, popups, the MathJax page,
 * the progress dialog and the app's web API client.
 */
public class BaseActivity extends Activity {
    /**
     * Address of the app's web API. The system property "automath.api" points it elsewhere, such
     * as the stand-in server of stubs/ on this machine.
     */
    static String api = System.getProperty("automath.api", "http://api.example/a/");

    OkHttpClient httpClient = new OkHttpClient();
    ProgressDialog pendingDialog;
    Dialog dialog;

    public SharedPreferences getPrefs() {
        return getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    /** A per-install id, made on first use and kept in the preferences (Context has its own getDeviceId()). */
    public String getAppDeviceId() {
        String id = getPrefs().getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            getPrefs().edit().putString("device_id", id).apply();
        }
        return id;
    }

    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setNeutralButton(R.string.ok, null).show();
    }

    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    public void showErrorMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void showErrorMessageRes(int resId) {
        showErrorMessage(getString(resId));
    }

    public View inflateView(int layoutId) {
        return getLayoutInflater().inflate(layoutId, null);
    }

    /** A full-window dialog holding the view; it is shown at once. */
    public Dialog createOverlayDialog(View view) {
        Dialog overlay = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        overlay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        overlay.setContentView(view);
        overlay.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        overlay.show();
        return overlay;
    }

    /** Shows the layout as a popup that dismissDialog() closes. */
    public View showPopupView(int layoutId) {
        dismissDialog();
        View view = inflateView(layoutId);
        dialog = createOverlayDialog(view);
        return view;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void renderMath(WebView webView) {
        renderMathWithContent(webView, "", "");
    }

    /** A MathJax 2 page; the TeX stands in the element of id "m", which later javascript updates. */
    public void renderMathWithContent(WebView webView, String tex, String html) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadDataWithBaseURL("file:///android_asset/", "<html><head>"
                + "<script type='text/x-mathjax-config'>MathJax.Hub.Config({messageStyle:'none'});</script>"
                + "<script src='mathjax/MathJax.js?config=TeX-AMS_HTML'></script></head>"
                + "<body style='text-align:center;'><div id='m'>$$" + tex + "$$</div>" + html + "</body></html>",
                "text/html", "utf-8", null);
    }

    public void Orientation_lock(boolean locked) {
        setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /** Ad stand-in: no ad service is part of the app, the place stays empty. */
    public void Ad_banner(View view) {
    }

    /** Ad stand-in: no ad service is part of the app. */
    public void loadInterstitialAd(String unitId) {
    }

    /** Analytics stand-in: events go to the log. */
    public void trackEvent(String category, String action, String label) {
        Log.i("automath.track", category + "/" + action + "/" + label);
    }

    public void trackEventWithoutLabel(String category, String action) {
        trackEvent(category, action, null);
    }

    /** Shows the progress dialog, which closes by itself after 30 s. */
    public void showInfoDialog() {
        runOnUiThread(new ProgressDialogRunnable(this));
        new Handler(Looper.getMainLooper()).postDelayed(new CancelTimerTask(this), 30000);
    }

    /** Hides the progress dialog. */
    public void hideInfoDialog() {
        new CancelTimerTask(this).run();
    }

    public void hideKeyboard() {
        View focused = getCurrentFocus();
        if (focused != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
