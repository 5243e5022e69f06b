package purchase;

/** Handed in by the game: the billing results, each as a JSON list. */
public interface PurchaseCallback {
    // in-app products with their prices
    void onPurchasesUpdated(String json);

    // subscriptions with their prices and offers
    void onPurchasesQueried(String json);

    // paid in-app purchases the server knows of
    void onPurchasesRestored(String json);

    // subscriptions the server knows of
    void onPurchasesLoaded(String json);
}
