/*
 * Drives the Tutor activity under Robolectric against an ApiServer bound to a free local port,
 * with a new server for each test, so each test starts with no devices, points or questions on
 * record. Each step triggers an action and then pumps the main looper through await until Tutor
 * shows or holds the expected state: prices, answer points, the open question id and its list of
 * messages. The tests cover asking with redeemed points, replies, uploads and rating inside an
 * open question, a live session after a card is accepted, and opening Tutor on an existing
 * question id.
 */
package com.landetec.automath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.stripe.android.model.Token;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class TutorTest {
    ApiServer server;

    @Before
    public void startApi() throws Exception {
        // Port 0 makes the system choose a free port, which port() reads back; the static
        // BaseActivity.api is pointed at this test's server before any Tutor is built.
        server = new ApiServer(0);
        BaseActivity.api = "http://127.0.0.1:" + server.port() + "/a/";
    }

    @After
    public void stopApi() {
        server.stop();
    }

    /**
     * Polls up to 200 times, 25 ms apart (about 5 seconds), idling the main looper after each
     * sleep so callbacks posted by the HTTP requests get to run; if the condition is still false
     * when the loop ends, the final assertTrue fails the test.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Returns an empty string when no alert dialog exists or it has no message, so callers can use
     * startsWith and equals without a null check.
     */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || shadowOf(dialog).getMessage() == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Returns only once the tutor_credit view is visible, so each test begins after that view has
     * been shown.
     */
    static Tutor start(Intent intent) throws Exception {
        final Tutor tutor = Robolectric.buildActivity(Tutor.class, intent).setup().get();
        await(() -> tutor.findViewById(R.id.tutor_credit).getVisibility() == View.VISIBLE);
        return tutor;
    }

    /**
     * Writes a 40x40 JPEG into the app's files directory and passes its path as the image extra;
     * the server refuses question_ask with "No picture was sent" when the form has no image field.
     */
    static Tutor startWithPicture() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return start(new Intent(RuntimeEnvironment.getApplication(), Tutor.class).putExtra("image", picture.getPath()));
    }

    static String text(Tutor tutor, int id) {
        return ((TextView) tutor.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPricesAndAsksOnlyWithPointsOrCard() throws Exception {
        final Tutor tutor = startWithPicture();
        // The registration id from the GoogleCloudMessaging class here always starts with
        // "local-", so this waits until Tutor has stored it together with app version 1.
        await(() -> tutor.getPrefs().getString("gcm", "").startsWith("local-") && tutor.getPrefs().getInt("gcm_app_version", -1) == 1);
        assertEquals("$0.99", text(tutor, R.id.tutor_ask_question_short_price));
        assertEquals("$2.99", text(tutor, R.id.tutor_ask_question_medium_price));
        // The new device has fewer than the 100 points a short question costs and no card, so
        // question_ask answers with the refusal that appears here as an alert message.
        tutor.Ask_short(null);
        await(() -> message().startsWith("Not enough answer points"));

        // points_redeem adds the amount on the server; with 100 points the short question is shown
        // as FREE.
        tutor.redeemPoints(100);
        await(() -> tutor.points == 100 && "FREE".equals(text(tutor, R.id.tutor_ask_question_short_price)));
        tutor.Ask_short(null);
        // The server numbers questions from 1 in creation order and opens each one with a single
        // message.
        await(() -> "1".equals(tutor.questionId) && tutor.items != null && tutor.items.size() == 1);
        // The successful question_ask subtracted 100, leaving 100 - 100 = 0.
        await(() -> tutor.points == 0);
    }

    @Test
    public void questionShowsRepliesUploadsAndRating() throws Exception {
        final Tutor tutor = startWithPicture();
        // 1000 points cover the 500 a medium question costs.
        tutor.redeemPoints(1000);
        await(() -> tutor.mediumFree);
        tutor.Ask_medium(null);
        await(() -> tutor.items != null && tutor.items.size() == 1);

        String id = tutor.questionId;
        // Posts as the tutor through Tutor's own request helper; the server's tutor_reply appends
        // the text to this question with tutor set to 1.
        tutor.postRequestWithOptions("tutor_reply", new NoopCallback(tutor), tutor.buildMultipartForm(tutor.mapOf("id_question", id, "message", "The answer is 42")), tutor.mapOf());
        tutor.dialog.findViewById(R.id.tutor_question_refresh).performClick();
        await(() -> tutor.items.size() == 2 && "The answer is 42".equals(tutor.items.get(1).get("message")));

        tutor.dialog.findViewById(R.id.tutor_question_upload).performClick();
        // Chooses the first entry of the upload dialog; the bitmap is then returned in the data
        // extra as the result of an image-capture intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent photo = new Intent();
        photo.putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        shadowOf(tutor).receiveResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Tutor.RESULT_OK, photo);
        await(() -> tutor.items.size() == 3 && "Uploaded file sent to tutor".equals(tutor.items.get(2).get("message")));

        tutor.dialog.findViewById(R.id.tutor_question_rate).performClick();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        View rating = rate.findViewById(R.id.tutor_rating_submit);
        // Submitting before a rating is chosen must give an alert asking for a rating.
        rating.performClick();
        assertEquals("Please choose a rating. Your rating helps improve tutor quality.", message());
        ((Spinner) rate.findViewById(R.id.tutor_rating)).setSelection(5);
        rating.performClick();
        await(() -> "Thanks for rating the tutor".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        tutor.dialog.onBackPressed(); // the question's view is closed: a new picture goes with the next question
        shadowOf(tutor).receiveResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Tutor.RESULT_OK, photo);
        // With no question open, the photo is expected to become the next question's picture,
        // tutor.jpg, and the closed question's three items stay unchanged.
        assertTrue(tutor.imagePath.endsWith("tutor.jpg"));
        assertEquals(3, tutor.items.size());
        tutor.Ask_medium(null);
        // A new question gets a different id, and the list restarts with its single opening
        // message.
        await(() -> !id.equals(tutor.questionId) && tutor.items.size() == 1);
    }

    @Test
    public void liveSessionAfterConfirmationOpensItsQuestion() throws Exception {
        final Tutor tutor = startWithPicture();
        tutor.Live(null);
        await(() -> tutor.dialog != null && tutor.dialog.findViewById(R.id.payment_submit) != null);

        View.OnClickListener submit = shadowOf((View) tutor.dialog.findViewById(R.id.payment_submit)).getOnClickListener();
        // The Stripe class here always fails createToken, so the test wraps the submit listener in
        // a StripeTokenCallback and reports a token itself; the server's customer endpoint then
        // records a card.
        new StripeTokenCallback((PaymentSubmitListener) submit).onSuccess(new Token("tok_test")); // the card accepted
        // tutoring_price reports 15 minutes while the device's free session is unused.
        await(() -> message().startsWith("Connect to a live tutor? You have 15 minutes"));
        // Once a card is on record, credit includes question_1_price 2.39; against the 2.99 medium
        // price that is 2.39 / 2.99 ≈ 0.80, shown as 20% Off.
        await(() -> "$2.39".equals(text(tutor, R.id.tutor_ask_question_medium_price)));
        assertEquals("20% Off", text(tutor, R.id.tutor_ask_question_medium_price_save));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming calls question_session_start, which uses up the free session and opens a
        // question whose first message is "Live tutoring session started".
        await(() -> tutor.questionId != null && tutor.items != null && tutor.items.size() == 1);
        assertEquals("Live tutoring session started", tutor.items.get(0).get("message"));
    }

    @Test
    public void openedWithAQuestionShowsIt() throws Exception {
        // A first Tutor asks a question so that a real question id exists to open.
        Tutor asker = startWithPicture();
        asker.redeemPoints(100);
        await(() -> asker.shortFree);
        asker.Ask_short(null);
        await(() -> asker.questionId != null);

        // question_messages answers only for the device that asked, so this second Tutor must send
        // the same device id for the message list to load.
        final Tutor tutor = start(new Intent(RuntimeEnvironment.getApplication(), Tutor.class).putExtra("question", asker.questionId));
        await(() -> tutor.items != null && tutor.items.size() == 1);
        assertEquals("Question sent to tutor", tutor.items.get(0).get("message"));
    }
}
