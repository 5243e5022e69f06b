/*
 * Drives one MAX rewarded ad for the slot, optionally fronting its first load with a DTB video bid
 * request. createAd builds the ad object and attaches the event and revenue listeners. loadAd then
 * either loads it directly, or runs the bid request first and loads once that returns, whether it
 * succeeded or failed. The MAX callbacks forward events to the listener, reset or grow retryCount,
 * and reload after the ad is hidden or a load fails, so the slot keeps a load going without the
 * caller asking.
 */
package ads.rewarded;

import Keys.Strings;

import ads.base.BaseAdController;

import android.app.Activity;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import identity.DeviceIdProvider;

import mediation.AdListener;

public class RewardedAdWrapper extends BaseAdController {

    private MaxRewardedAd rewardedAd;

    public RewardedAdWrapper(String adUnitId, String bidId, String priceSlotId, AdListener listener) {
        super(adUnitId, bidId, priceSlotId, listener);
    }

    private final MaxRewardedAdListener rewardedListener = new MaxRewardedAdListener() {

        @Override
        public void onAdClicked(MaxAd ad) {
            if (listener != null) {
                listener.onAdClicked(buildEventDetailed(ad, false));
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError err) {
            // Display failure restarts the backoff at 1 s instead of continuing the previous
            // count.
            retryCount = 0;
            scheduleRetry();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (listener != null) {
                listener.onAdDisplayed(buildEventDetailed(ad, false));
            }
            
            // Reset here so a later load failure waits from 1 s again.
            retryCount = 0;
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (listener != null) {
                listener.onAdHidden(buildEventDetailed(ad, false));
            }
            retryCount = 0;
            // Reloads straight away so the next show has an ad ready.
            loadAd();
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError err) {
            if (listener != null) {
                listener.onAdLoadFailed(err.getCode(), err.getMessage());
            }
            // retryCount is not reset here, so repeated failures wait 1 s, 2 s, 4 s and so on up
            // to 256 s.
            scheduleRetry();
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            if (listener != null) {
                listener.onAdLoaded(buildEventDetailed(ad, false));
            }
            retryCount = 0;
        }


        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            if (listener != null) {
                listener.onUserRewarded(buildEventDetailed(ad, false));
            }
        }
    };

    @Override
    public void loadAd() {
        // Returns quietly until createAd has run through init.
        if (rewardedAd == null) return;

        // Falls back to a plain load when the one-time bid was already used, either id is missing,
        // or DeviceIdProvider reports no id.
        if (!shouldLoad || !hasRequiredIds() || !DeviceIdProvider.isAvailable()) {
            rewardedAd.loadAd();
            notifyBasicEvent();
            return;
        }

        // Cleared before the request is sent, so only the first qualifying load goes through the
        // bid request and later loads take the plain path.
        shouldLoad = false;
        DTBAdRequest dtbRequest = new DTBAdRequest();
        // A 320 by 480 video size tied to priceSlotId.
        DTBAdSize size = new DTBAdSize.DTBVideo(320, 480, priceSlotId);
        dtbRequest.setSizes(size);

        dtbRequest.loadAd(new DTBAdCallback() {
            public void onFailure(AdError adError) {
                if (rewardedAd != null) {
                    // The error is attached and the MAX load still runs, so a failed bid does not
                    // stop the ad from loading.
                    rewardedAd.setLocalExtraParameter(Strings.get("", ""), adError);
                    rewardedAd.loadAd();
                    notifyBasicEvent();
                }
            }

            public void onSuccess(DTBAdResponse response) {
                if (rewardedAd != null) {
                    // The bid response is handed to the MAX ad before loading so the load can use
                    // it.
                    rewardedAd.setLocalExtraParameter(Strings.get("", ""), response);
                    rewardedAd.loadAd();
                    notifyBasicEvent();
                }
            }
        });
    }

    @Override
    public boolean isReady() {
        // When not ready this starts a load, so polling this method also drives reloading.
        boolean ready = rewardedAd != null && rewardedAd.isReady();
        if (!ready) {
            loadAd();
        }
        return ready;
    }

    @Override
    protected void createAd() {
        // Needs the activity that init stores before calling createAd.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(rewardedListener);
        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (listener != null) {
                    listener.onAdRevenuePaid(buildEvent(ad));
                }
            }
        });
    }


    @Override
    protected void showAd(Activity activity) {
        if (rewardedAd != null) {
            rewardedAd.showAd(activity);
        }
    }

    /**
     * Sent after each MAX load starts; built as an init event, so it carries the configured ad
     * unit and no network or revenue details.
     */
    private void notifyBasicEvent() {
        if (listener != null) {
            listener.onAdRequested(buildEventDetailed(null, true));
        }
    }
}
