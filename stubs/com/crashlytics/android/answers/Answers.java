// Stand-in for Crashlytics' Answers (com.crashlytics.sdk.android:answers): these machines can't
// have it; it sends no event.
package com.crashlytics.android.answers;

/**
 * Takes the app's events and drops them.
 */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
    }

    public void logInvite(InviteEvent event) {
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }

    public void logStartCheckout(StartCheckoutEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }

    public void logAddToCart(AddToCartEvent event) {
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }
}
