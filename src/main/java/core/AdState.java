/*
 * Forwards ad lifecycle events to the game through the one MessageSender given at construction.
 * Each method passes its argument unchanged as the payload, under an event name of its own.
 * Banner, interstitial, rewarded and unrewarded shows each report displayed, hidden and clicked,
 * and a rewarded show also reports a granted reward.
 */
package core;

import messaging.MessageSender;

/** Ad events for the game, each sent as a message named after the event. */
public class AdState {
    /**
     * Set once in the constructor; no method here reads the boolean that sendMessage returns.
     */
    private final MessageSender sender;

    public AdState(MessageSender sender) {
        this.sender = sender;
    }

    public void onBannerDisplayed(String ad) {
        sender.sendMessage("onBannerDisplayed", ad);
    }

    public void onBannerHidden(String ad) {
        sender.sendMessage("onBannerHidden", ad);
    }

    public void onBannerClicked(String ad) {
        sender.sendMessage("onBannerClicked", ad);
    }

    public void onInterstitialDisplayed(String ad) {
        sender.sendMessage("onInterstitialDisplayed", ad);
    }

    public void onInterstitialHidden(String ad) {
        sender.sendMessage("onInterstitialHidden", ad);
    }

    public void onInterstitialClicked(String ad) {
        sender.sendMessage("onInterstitialClicked", ad);
    }

    public void onRewardedDisplayed(String ad) {
        sender.sendMessage("onRewardedDisplayed", ad);
    }

    public void onRewardedHidden(String ad) {
        sender.sendMessage("onRewardedHidden", ad);
    }

    public void onRewardedClicked(String ad) {
        sender.sendMessage("onRewardedClicked", ad);
    }

    /**
     * This is the one event outside the displayed, hidden and clicked pattern; AdControllersTest
     * expects it between displayed and hidden when a rewarded ad is shown.
     */
    public void onRewardGranted(String ad) {
        sender.sendMessage("onRewardGranted", ad);
    }

    public void onUnrewardedDisplayed(String ad) {
        sender.sendMessage("onUnrewardedDisplayed", ad);
    }

    public void onUnrewardedHidden(String ad) {
        sender.sendMessage("onUnrewardedHidden", ad);
    }

    public void onUnrewardedClicked(String ad) {
        sender.sendMessage("onUnrewardedClicked", ad);
    }
}
