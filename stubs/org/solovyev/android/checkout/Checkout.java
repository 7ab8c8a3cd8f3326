package org.solovyev.android.checkout;

/**
 * Stand-in for the in-app billing library, whose store can't be had here. Billing requests go to
 * {@link #requests}, which answers every purchase as unpaid.
 */
public class Checkout {
    /** Where billing requests go; the store's stand-in ends each purchase unpaid. */
    public static BillingRequests requests = new BillingRequests() {
        @Override
        public void purchase(String product, String sku, String payload, PurchaseFlow purchaseFlow) {
            purchaseFlow.listener.onError(ResponseCodes.BILLING_UNAVAILABLE, new Exception("Billing is not available"));
        }
    };

    public interface Listener {
        void onReady(BillingRequests requests);
    }

    public static abstract class ListenerAdapter implements Listener {
        @Override
        public void onReady(BillingRequests requests) {
        }
    }

    public static ActivityCheckout forActivity(android.app.Activity activity) {
        return new ActivityCheckout(activity);
    }

    public void whenReady(Listener listener) {
        listener.onReady(requests);
    }
}
