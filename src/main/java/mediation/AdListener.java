package mediation;

/**
 * Listener of ad events, with a no-op for each. The layers name one event differently
 * (controllers: displayed, hidden, rewarded; wrappers: started, closed, completed), so each
 * of those names relays to its other name: an event reaches a listener under the name that
 * the listener overrides. A listener that overrides neither name ignores the event.
 */
public class AdListener {
    private boolean relaying;

    private void relay(Runnable other) {
        if (relaying) {
            return;
        }
        relaying = true;
        try {
            other.run();
        } finally {
            relaying = false;
        }
    }

    public void onAdLoaded(AdEvent event) {
    }

    public void onLoaded(AdEvent event) {
        onAdLoaded(event);
    }

    public void onAdDisplayed(AdEvent event) {
        relay(() -> onAdStarted(event));
    }

    public void onAdStarted(AdEvent event) {
        relay(() -> onAdDisplayed(event));
    }

    public void onAdHidden(AdEvent event) {
        relay(() -> onAdClosed(event));
    }

    public void onAdClosed(AdEvent event) {
        relay(() -> onAdHidden(event));
    }

    public void onUserRewarded(AdEvent event) {
        relay(() -> onAdCompleted(event));
    }

    public void onAdCompleted(AdEvent event) {
        relay(() -> onUserRewarded(event));
    }

    public void onError(int code, String message) {
        relay(() -> onAdLoadFailed(code, message));
    }

    public void onAdLoadFailed(int code, String message) {
        relay(() -> {
            AdEvent event = new AdEvent();
            event.setStatus(code + " " + message);
            onAdLoadFailed(event);
        });
    }

    public void onAdLoadFailed(AdEvent event) {
    }

    // A controller's request of an ad
    public void onAdEvent(AdEvent event) {
        onAdRequested(event);
    }

    public void onBasicEvent(AdEvent event) {
        onAdRequested(event);
    }

    public void onSend(AdEvent event) {
        onAdRequested(event);
    }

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
