package mediation;

/**
 * Listener of ad events, with a no-op for each. A load failure reported with its code and
 * message (or as an error) reaches the listener as an event too.
 */
public class AdListener {

    public void onAdLoaded(AdEvent event) {
    }

    public void onAdDisplayed(AdEvent event) {
    }

    public void onAdHidden(AdEvent event) {
    }

    public void onUserRewarded(AdEvent event) {
    }

    public void onError(int code, String message) {
        onAdLoadFailed(code, message);
    }

    public void onAdLoadFailed(int code, String message) {
        AdEvent event = new AdEvent();
        event.setStatus(code + " " + message);
        onAdLoadFailed(event);
    }

    public void onAdLoadFailed(AdEvent event) {
    }

    // A controller's request of an ad
    public void onAdRequested(AdEvent event) {
    }

    public void onAdClicked(AdEvent event) {
    }

    public void onAdDisplayFailed(AdEvent event) {
    }

    public void onAdReady(AdEvent event) {
    }

    public void onAdExpanded(AdEvent event) {
    }

    public void onAdRevenuePaid(AdEvent event) {
    }

    public void onReset(AdEvent event) {
    }
}
