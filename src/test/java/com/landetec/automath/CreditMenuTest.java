/*
 * Robolectric tests of the tutor screen's credit menu against a local API server: earning,
 * referring, rating, buying points, entering referral codes and the card form. Each test starts a
 * fresh server on a free port, points BaseActivity.api at it before the tutor screen starts, and
 * stops the server afterwards. Helpers click a menu item by index and confirm the latest dialog,
 * running the main looper so replies are handled.
 */
package com.landetec.automath;

import static com.landetec.automath.TutorTest.await;
import static com.landetec.automath.TutorTest.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.PurchaseFlow;

import java.time.Duration;

import apistub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CreditMenuTest {
    ApiServer server;
    Tutor tutor;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server take any free port.
        server = new ApiServer(0);
        BaseActivity.api = "http://127.0.0.1:" + server.port() + "/a/";
        // api is set first, because the screen posts its credit request while it starts.
        tutor = TutorTest.startWithPicture();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Item indexes used in these tests: 0 earn, 1 refer, 2 rate, 3 buy, 4 card, 5 referral code, 6
     * refresh.
     */
    AlertDialog menu(int item) {
        tutor.findViewById(R.id.tutor_credit).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        return menu;
    }

    void ok(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Any given text fills the dialog's EditText before OK is pressed; null just presses OK.
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void menuShowsPointsEarnReferAndRefresh() throws Exception {
        AlertDialog menu = menu(0);
        // A new device starts at 0 points, and the server reports no offers.
        assertTrue(((TextView) shadowOf(menu).getCustomTitleView()).getText().toString().startsWith("Answer Points: 0"));
        assertEquals("No Offers available. Please check back later.", message());

        menu(1);
        ok(null);
        Intent share = shadowOf(tutor).getNextStartedActivity();
        String code = tutor.referralCode;
        assertTrue(code.startsWith("AM"));
        // The share goes through a chooser, so the text is inside the wrapped intent.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("referral code " + code));

        menu(6);
        // Advancing 1.5 s of looper time lets delayed work run; the menu then comes back as a new
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getCustomTitleView()).getText().toString().startsWith("Answer Points:"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != menu);
    }

    @Test
    public void rateCreditsOnceAndReferralCodesCreditNewDevices() throws Exception {
        menu(2);
        assertEquals("market://details?id=com.landetec.automath", shadowOf(tutor).getNextStartedActivity().getDataString());
        // Rating credits 100 points once; a second try is refused.
        await(() -> tutor.points == 100);
        menu(2);
        await(() -> "Already rated".equals(message()));

        String otherCode = tutor.referralCode;
        String first = tutor.getAppDeviceId();
        // Changing device_id makes the app appear to the server as a new device.
        tutor.getPrefs().edit().putString("device_id", "another-device").apply();
        tutor.Credit_load();
        await(() -> tutor.points == 0);
        menu(5);
        ok("WRONG");
        await(() -> "Invalid referral code".equals(message()));
        menu(5);
        ok(otherCode);
        await(() -> tutor.points == 100);
        tutor.getPrefs().edit().putString("device_id", first).apply();
        tutor.Credit_load();
        // Traced: the first device had 100 points from rating and gets 100 more for the referral,
        // giving 200.
        await(() -> tutor.points == 200); // the code's owner is paid for the friend
    }

    @Test
    public void buyingEndsUnpaidUnlessTheStorePays() throws Exception {
        menu(3);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        await(() -> message().startsWith("Purchase not completed"));
        // Points are reloaded after a short pause and still read 0, so the failed purchase
        // credited nothing.
        Thread.sleep(300);
        tutor.Credit_load();
        await(() -> tutor.points == 0);

        BillingRequests unpaid = Checkout.requests;
        // The static billing requests are replaced by ones whose purchase succeeds at once with a
        // signed purchase of the sku.
        Checkout.requests = new BillingRequests() { // the store's answer for a paid purchase
            @Override
            public void purchase(String product, String sku, String payload, PurchaseFlow flow) {
                flow.listener.onSuccess(new Purchase(sku, "{\"productId\":\"" + sku + "\"}", "signature"));
            }
        };
        try {
            menu(3);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            // The first product credits 550 points.
            await(() -> tutor.points == 550);
            assertEquals("Answer Points Credited!", message());
        } finally {
            // Restored in finally, so later tests see the unpaid purchase behaviour again.
            Checkout.requests = unpaid;
        }
    }

    @Test
    public void cardFormChecksTheCardAndEndsUnpaid() throws Exception {
        menu(4);
        await(() -> tutor.dialog != null && tutor.dialog.findViewById(R.id.payment_submit) != null);
        EditText number = (EditText) tutor.dialog.findViewById(R.id.payment_number);
        EditText cvc = (EditText) tutor.dialog.findViewById(R.id.payment_cvc);
        Spinner year = (Spinner) tutor.dialog.findViewById(R.id.payment_year);
        // This number fails the card check, while the one ending in 2 passes. Spinner position 0
        // gives an invalid expiry date and position 20 a valid one.
        number.setText("4242424242424241");
        cvc.setText("123");
        year.setSelection(20);
        tutor.dialog.findViewById(R.id.payment_submit).performClick();
        assertEquals("The card number that you entered is invalid", message());
        number.setText("4242424242424242");
        year.setSelection(0);
        tutor.dialog.findViewById(R.id.payment_submit).performClick();
        assertEquals("The expiration date that you entered is invalid", message());
        year.setSelection(20);
        // A two-digit CVC is rejected.
        cvc.setText("12");
        tutor.dialog.findViewById(R.id.payment_submit).performClick();
        assertEquals("The CVC code that you entered is invalid", message());
        cvc.setText("123");
        tutor.dialog.findViewById(R.id.payment_submit).performClick();
        // A card that passes every local check still ends unpaid, and no card is recorded as on
        // file.
        assertEquals("Payment Invalid", message());
        assertTrue(!tutor.cardOnFile);
    }
}
