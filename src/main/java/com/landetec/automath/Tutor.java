/*
 * Lets a user send a picture of a problem to a tutor and follow the answer. A picture from the
 * camera or gallery arrives in onActivityResult, which saves it to one private file and either
 * shows it as the problem or uploads it to the open question. Every API call goes through
 * postMultipartWithParams, which appends the device and push ids and hands the reply to a
 * StringCallback such as PriceLoader or QuestionAskCallback. Checkout is started in onCreate
 * before any purchase can use it and stopped in onDestroy.
 */
package com.landetec.automath;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.tapjoy.Tapjoy;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tutor screen: a pictured problem is asked of a tutor over the app's web API, paid with
 * answer points or a card; the question's messages, uploads, rating and live sessions.
 */
public class Tutor extends BaseActivity {
    /**
     * Answer points shown for the device; 0 until a reply sets it.
     */
    int points = 0;
    /**
     * Fallback price labels for the two answer types, used before any credit reply.
     */
    String shortPrice = "$0.99";
    String mediumPrice = "$2.99";
    /** The device's referral code, from PriceLoader. */
    String referralCode = "";
    /**
     * Whether the short and medium answers are paid with points instead of money.
     */
    boolean shortFree = false;
    boolean mediumFree = false;
    /** True once a card is on file: the API accepted one or names a card price. */
    boolean cardOnFile = false;
    /**
     * Push registration id, sent as gcm_id with every API call; empty until one is stored.
     */
    String gcmId = "";
    /**
     * Path of the problem picture; ask refuses to send unless a file exists at this path.
     */
    String imagePath;
    /**
     * Id of the question whose message popup is open; uploads made while it is open go to this
     * question.
     */
    String questionId;
    /**
     * Backing list for adapter; SimpleAdapter reads the message and timestamp keys of each map.
     */
    List<Map<String, String>> items;
    SimpleAdapter adapter;
    /**
     * Billing checkout tied to this activity's lifecycle: started in onCreate, stopped in
     * onDestroy.
     */
    ActivityCheckout activeCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutor);

        findViewById(R.id.tutor_take_picture).setOnClickListener(new TakePictureListener(this));
        findViewById(R.id.tutor_choose_picture).setOnClickListener(new ChoosePictureListener(this));
        // The starting picture can come from the launching intent's image extra; a missing extra
        // leaves imagePath null.
        showImage(getIntent().getStringExtra("image"));

        // Checkout is started here so that later purchases can call createPurchaseFlow on it.
        activeCheckout = Checkout.forActivity(this);
        activeCheckout.start();
        Tapjoy.connect(getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", null, new TapjoyConnectListener(this));

        gcmId = getPrefs().getString("gcm", "");
        // Registers for push again when there is no stored id or the stored app version differs
        // from the installed versionCode, so each new build gets a fresh id.
        if (gcmId.isEmpty() || getPrefs().getInt("gcm_app_version", 0) != getAppVersion(this)) {
            new GcmRegisterTask(this, new NoopCallback(this)).execute();
        }

        // Loads points and prices as soon as the screen opens.
        Credit_load();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("question") != null) {
            // Posted to the main handler, so the question opens only after onCreate has finished
            // and the layout is in place.
            new Handler().post(new QuestionRunnable(this, extras));
        }
    }

    @Override
    protected void onDestroy() {
        // Checkout is stopped before the superclass tears the activity down.
        activeCheckout.stop();
        super.onDestroy();
    }

    /**
     * Returns 0 when the package lookup throws; 0 is also the default read for a missing
     * gcm_app_version preference.
     */
    static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    void showImage(String path) {
        // imagePath is set even for null, which clears it while the old bitmap stays on screen.
        imagePath = path;
        if (path != null) {
            ((ImageView) findViewById(R.id.tutor_image)).setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }

    //
    // The app's web API
    //

    HashMap<String, Object> mapOf(Object... keysAndValues) {
        // Reads the arguments as key/value pairs: mapOf("type", 2) gives {type=2}. A trailing key
        // without a value is dropped, and a key that is not a String throws ClassCastException.
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Each value becomes text through String.valueOf, so 2 is sent as "2" and null as "null".
     */
    MultipartBuilder buildMultipartForm(Map<String, Object> fields) {
        MultipartBuilder form = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            form.addFormDataPart(field.getKey(), String.valueOf(field.getValue()));
        }
        return form;
    }

    void postRequest(String name, StringCallback callback) {
        // A bare form with empty options, so no loading dialog is shown.
        postMultipartWithParams(name, callback, new MultipartBuilder().type(MultipartBuilder.FORM), new HashMap<String, Object>());
    }

    void postRequestWithOptions(String name, StringCallback callback, MultipartBuilder form, Map<String, Object> options) {
        postMultipartWithParams(name, callback, form, options);
    }

    /** Posts the form, naming the device, to the API; the reply's body goes to the callback on the UI thread. */
    void postMultipartWithParams(String name, StringCallback callback, MultipartBuilder form, Map<String, Object> options) {
        // Only a Boolean TRUE under "loading" shows the info dialog; any other value or a missing
        // key does not. ApiCallback receives the same flag along with the callback.
        boolean loading = Boolean.TRUE.equals(options.get("loading"));
        if (loading) {
            showInfoDialog();
        }
        // device_id and gcm_id are appended after the caller's fields on every request, so callers
        // need not add them; a null gcmId is sent as an empty string.
        form.addPart(Headers.of("Content-Disposition", "form-data; name=\"device_id\""), RequestBody.create(null, getAppDeviceId()));
        form.addPart(Headers.of("Content-Disposition", "form-data; name=\"gcm_id\""), RequestBody.create(null, gcmId == null ? "" : gcmId));
        // The call runs asynchronously, and name is appended to the base api URL: "credit" posts
        // to api + "credit".
        httpClient.newCall(new Request.Builder().url(api + name).post(form.build()).build()).enqueue(new ApiCallback(this, callback, loading));
    }

    //
    // Points and prices
    //

    public void Credit_load() {
        postRequest("credit", new PriceLoader(this));
    }

    void redeemPoints(int amount) {
        // amount is sent as a form field, and the loading dialog shows while the redeem call runs.
        postMultipartWithParams("points_redeem", new PointsRedeemCallback(this, amount), buildMultipartForm(mapOf("amount", amount)), new LoadingParamsMap(this));
    }

    /** The offer wall, where answer points are earned. */
    void showOfferWall() {
        if (!Tapjoy.isConnected()) { // tried again once the offer wall's service is connected
            // The delay is one second, and nothing is shown while waiting.
            new Handler().postDelayed(new TutorRefreshRunnable(this), 1000);
            return;
        }
        // The info dialog stays up while the placement's content is requested;
        // TapjoyPlacementListener receives the outcome.
        showInfoDialog();
        Tapjoy.getPlacement("offerwall", new TapjoyPlacementListener(this)).requestContent();
    }

    void purchase(String sku) {
        // The purchase flow is registered before whenReady, so it is in place by the time the
        // ready callback runs for sku.
        activeCheckout.createPurchaseFlow(new PurchaseFlowListener(this, new PurchaseSubmitHandler(this, sku)));
        activeCheckout.whenReady(new PurchaseListener(this, sku));
    }

    void trackPurchase(String productId, String name, String category, double price, String sku, String source) {
        // Packs the details into one label: id p, sku s, price 0.99 and source menu give
        // "p/s/0.99/menu". name is not part of it.
        trackEvent("purchase", category, productId + "/" + sku + "/" + price + "/" + source);
    }

    /** The card form, after the API's tutoring price. */
    void requestTutoringPrice(boolean showCardPrompt, String description) {
        // showCardPrompt and description are carried to PaymentDialogCallback, which handles the
        // tutoring_price reply.
        postRequest("tutoring_price", new PaymentDialogCallback(this, showCardPrompt, description));
    }

    /** Live tutoring: a device with no card on file adds one first. */
    void prepareTutoring() {
        // With a card on file, the price is fetched for a live session; without one, the card form
        // opens first with showCardPrompt true.
        if (cardOnFile) {
            postRequest("tutoring_price", new LiveTutorCallback(this));
        } else {
            requestTutoringPrice(true, null);
        }
    }

    //
    // Questions
    //

    public void Ask_short(View view) {
        // Layout click handlers: type 1 asks for the short answer and type 2 for the answer with
        // steps.
        ask(1);
    }

    public void Ask_medium(View view) {
        ask(2);
    }

    public void Live(View view) {
        prepareTutoring();
    }

    /**
     * Sends the picture as a question: 1 the short answer, 2 the answer with steps. The API pays
     * it with points where the device has enough (PriceLoader shows it "FREE"), else with the card.
     */
    void ask(int type) {
        // Checks both that a path is set and that the file is still there before building the
        // upload.
        if (imagePath == null || !new File(imagePath).exists()) {
            showMessage("Please take or choose a picture of the problem first.");
            return;
        }
        // type is sent as a text field and the picture as an image/jpeg part named image.jpg.
        MultipartBuilder form = buildMultipartForm(mapOf("type", type));
        form.addFormDataPart("image", "image.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new File(imagePath)));
        postMultipartWithParams("question_ask", new QuestionAskCallback(this), form, new LoadingParamsMap(this));
    }

    boolean isNumeric(String text) {
        // True only for one or more ASCII digits: "42" is numeric, but "", "-1" and "4.2" are not.
        return text != null && text.matches("\\d+");
    }

    /** The question's messages, in a list that uploads and replies add to. */
    void showQuestion(String id) {
        // A null id opens nothing and keeps the previous questionId.
        if (id == null) {
            return;
        }
        questionId = id;
        View view = showPopupView(R.layout.tutor_question);
        // A new list and adapter are made each time, so messages from a previous question are not
        // kept.
        items = new ArrayList<Map<String, String>>();
        adapter = new SimpleAdapter(this, items, android.R.layout.simple_list_item_2, new String[]{"message", "timestamp"}, new int[]{android.R.id.text1, android.R.id.text2});
        ((ListView) view.findViewById(R.id.tutor_messages)).setAdapter(adapter);
        view.findViewById(R.id.tutor_question_upload).setOnClickListener(new ImageSourceClickListener(this));
        view.findViewById(R.id.tutor_question_refresh).setOnClickListener(new QuestionViewListener(this));
        view.findViewById(R.id.tutor_question_rate).setOnClickListener(new QuestionViewListener(this));
        loadMessages();
    }

    void loadMessages() {
        // Empty options, so reloading messages shows no loading dialog.
        postRequestWithOptions("question_messages", new MessagesCallback(this), buildMultipartForm(mapOf("id_question", questionId)), new HashMap<String, Object>());
    }

    void showRating() {
        View view = inflateView(R.layout.tutor_rate);
        Dialog rating = createOverlayDialog(view);
        // The submit listener is given the current questionId at this point, so it rates the
        // question open when the rating dialog was shown.
        view.findViewById(R.id.tutor_rating_submit).setOnClickListener(new RatingSubmitListener(this, view, rating, questionId));
    }

    //
    // Pictures
    //

    void openCamera(int requestCode) {
        // The camera result comes back to onActivityResult with this request code.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
    }

    void openGallery() {
        // Gallery picks use request code 2; onActivityResult handles both codes the same way.
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Every picture overwrites the same tutor.jpg in the app's private storage.
        File file = new File(getFilesDir(), "tutor.jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            // A content URI is copied in 8 KB chunks. Without one, the camera's thumbnail bitmap
            // in the data extra is written as a JPEG at quality 90.
            if (data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
            } else {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            out.close();
        } catch (Exception e) {
            // Any failure while reading or writing ends here, and the file is neither shown nor
            // uploaded.
            showErrorMessage("Unable to acquire image");
            return;
        }
        // While a question popup is open, the picture is uploaded to that question; otherwise it
        // becomes the new problem picture.
        if (adapter != null && questionId != null && dialog != null && dialog.isShowing()) {
            MultipartBuilder form = buildMultipartForm(mapOf("id_question", questionId));
            form.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            postMultipartWithParams("question_upload", new UploadResultListener(this), form, new LoadingParamsMap(this));
        } else {
            showImage(file.getPath());
        }
    }

    //
    // Dialogs
    //

    void showMessageWithCallback(String message, ResultCallback callback) {
        // Only OK reaches the callback; Cancel just closes the dialog.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new DialogButtonListener(callback, null)).setNegativeButton(R.string.cancel, null).show();
    }

    void showInputDialog(String title, ResultCallback callback) {
        EditText field = new EditText(this);
        // The EditText goes to the OK listener, so the typed text can be read when OK is clicked.
        new AlertDialog.Builder(this).setTitle(title).setView(field).setPositiveButton(R.string.ok, new DialogButtonListener(callback, field)).setNegativeButton(R.string.cancel, null).show();
    }

    void showConfirmDialog(String message, BooleanCallback callback) {
        // OK and Cancel each get their own ConfirmListener around the same callback.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, new ConfirmListener(callback)).setNegativeButton(R.string.cancel, new ConfirmListener(callback)).show();
    }

    void showTitledItemsDialog(String title, String[] items, ResultCallback callback) {
        // The chosen item reaches the callback through DialogChoiceListener.
        new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogChoiceListener(this, callback)).show();
    }

    void showThemedItemsDialog(String title, String subtitle, String[] items, ResultCallback callback, Map<String, Object> options) {
        TextView heading = new TextView(this);
        heading.setPadding(30, 30, 30, 10);
        heading.setText(title + "\n" + subtitle);
        // options must hold an Integer under "theme"; a missing key makes the unboxing throw a
        // NullPointerException.
        new AlertDialog.Builder(this, (Integer) options.get("theme")).setCustomTitle(heading).setItems(items, new DialogChoiceListener(this, callback)).show();
    }

    void shareText(String text) {
        // Opens the system chooser over a plain-text send intent.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), "Share"));
    }
}
