/*
 * Wraps a MaxInterstitialAd for the shared ad controller, with an optional DTB bid run before the
 * MAX load. loadAd sends a DTB request when shouldLoad is set, the base controller reports the
 * required ids and a device id is available. The response or error is then set as a local extra on
 * the MAX ad before loading it. Otherwise it loads straight from MAX. The listener callbacks
 * forward events, reset retryCount on success, close and display failure, and reload after each
 * close so one ad stays queued. createAd must run before loading or showing, since every path
 * returns early while interstitialAd is null.
 */
package ads.interstitial;

import Keys.Strings;
import ads.base.BaseAdController;
import identity.DeviceIdProvider;

import android.app.Activity;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize.DTBInterstitialAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import mediation.AdListener;

/**
 * مدیریت Interstitial با AppLovin MAX + هدربیدینگ اختیاری (DTB).
 * - استفاده از retry کنترلر پایه
 */
public class InterstitialAdapter extends BaseAdController {

    private MaxInterstitialAd interstitialAd;

    /**
     * Load failures are reported to the listener with the SDK error code and message before a
     * retry is scheduled.
     */
    private final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            if (listener != null) listener.onAdLoaded(buildEventDetailed(ad, false));
            retryCount = 0;
        }

        @Override
        public void onAdLoadFailed(String id, MaxError error) {
            if (listener != null) listener.onAdLoadFailed(error.getCode(), error.getMessage());
            scheduleRetry();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            if (listener != null) listener.onAdDisplayed(buildEventDetailed(ad, false));
            retryCount = 0;
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (listener != null) listener.onAdHidden(buildEventDetailed(ad, false));
            retryCount = 0;
            // Reloads right after the ad closes, so the next interstitial is fetched without
            // waiting for isReady.
            loadAd(); // تبلیغ بعدی
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (listener != null) listener.onAdClicked(buildEventDetailed(ad, false));
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A display failure is not forwarded; the counter is reset and a new ad is requested
            // at once.
            retryCount = 0;
            loadAd();
        }
    };

    public InterstitialAdapter(String adUnitId,
                               String bidId,
                               String priceSlotId,
                               AdListener listener) {
        super(adUnitId, bidId, priceSlotId, listener);
    }

    @Override
    public void loadAd() {
        if (interstitialAd == null) return;

        if (shouldLoad && hasRequiredIds() && DeviceIdProvider.isAvailable()) {
            // Cleared before the request is sent, and this class never sets it back, so later
            // loads skip bidding and go straight to MAX.
            shouldLoad = false;

            DTBAdRequest request = new DTBAdRequest();
            request.setSizes(new DTBInterstitialAdSize(adUnitId));
            request.loadAd(new DTBAdCallback() {
                @Override
                public void onFailure(com.amazon.device.ads.AdError adError) {
                    // The callback can arrive later, so the ad object is checked again before it
                    // is used.
                    if (interstitialAd != null) {
                        // A failed bid still goes to MAX, carrying the error as the local extra,
                        // so a DTB failure never blocks the load.
                        interstitialAd.setLocalExtraParameter(Strings.lookup("", ""), adError);
                        interstitialAd.loadAd();
                        // The request event fires only once MAX loading actually starts, after the
                        // bid has finished.
                        notifyRequested();
                    }
                }

                @Override
                public void onSuccess(DTBAdResponse adResponse) {
                    if (interstitialAd != null) {
                        interstitialAd.setLocalExtraParameter(Strings.lookup("", ""), adResponse);
                        interstitialAd.loadAd();
                        notifyRequested();
                    }
                }
            });
        } else {
            interstitialAd.loadAd();
            notifyRequested();
        }
    }

    @Override
    public boolean isReady() {
        boolean ready = (interstitialAd != null && interstitialAd.isReady());
        // Unlike the app-open adapter there is no guard here, so each false answer starts another
        // load.
        if (!ready) loadAd();
        return ready;
    }

    @Override
    protected void createAd() {
        // Uses the base controller's activity field, which has to be set before createAd runs.
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setListener(adListener);
        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                // Revenue events use buildEvent, while every other callback uses
                // buildEventDetailed.
                if (listener != null) listener.onAdRevenuePaid(buildEvent(ad));
            }
        });
    }

    @Override
    protected void showAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.showAd(activity);
        }
    }

    private void notifyRequested() {
        if (listener != null) {
            // Passes no ad and true, since no ad exists yet at request time.
            listener.onAdRequested(buildEventDetailed(null, true));
        }
    }
}
