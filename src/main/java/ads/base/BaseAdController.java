/*
 * Holds the shared state and the load, retry and event logic for an ad slot whose concrete
 * subclass wraps one MAX ad object. Callers run init once with an activity, which creates the ad
 * and then loads it. Later they show it through showAdAt, which records the placement that events
 * built from then on carry. Subclasses report outcomes through the listener and call scheduleRetry
 * after failures, which re-runs loadAd after a growing delay.
 */
package ads.base;

import Keys.Strings;

import app.device.DebugFlags;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;

import mediation.AdEvent;
import mediation.AdListener;

public abstract class BaseAdController {

    protected AdListener listener;
    protected Activity activity;

    /**
     * Starts true; a subclass may clear it to take a one-time path on the first load.
     */
    protected boolean shouldLoad;
    protected String adUnitId;
    protected String bidId;
    protected String priceSlotId;
    protected String placement;
    protected MaxAd loadedAd;

    protected int retryCount;

    /**
     * Posted by scheduleRetry; the same Runnable is reused, so each retry simply calls loadAd
     * again.
     */
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            loadAd();
        }
    };

    public BaseAdController(String adUnitId, String bidId, String priceSlotId, AdListener listener) {
        shouldLoad = true;
        this.adUnitId = adUnitId;
        this.bidId = bidId;
        this.priceSlotId = priceSlotId;
        this.listener = listener;
    }

    protected abstract void createAd();

    public abstract void loadAd();

    public abstract boolean isReady();

    protected void showAd(Activity activity) {

    }

    /**
     * True only when both bidId and priceSlotId are non-empty; TextUtils treats null as empty.
     */
    protected boolean hasRequiredIds() {
        if(TextUtils.isEmpty(bidId)) {
            return false;
        }
        return !TextUtils.isEmpty(priceSlotId);
    }

    /**
     * Order matters: createAd may need the activity just stored, and loadAd works on the object
     * createAd made.
     */
    public void init(Activity activity) {
        this.activity = activity;
        createAd();
        loadAd();
    }

    protected void scheduleRetry() {
        if (retryCount > 8) {
            retryCount = 8;
        }
        // 1000 ms times 2 to the retryCount: 0 gives 1 s and 3 gives 8 s; since counts above 8 are
        // clamped first, the wait tops out at 256 s.
        long delay = (1000 * (int) Math.pow(2, retryCount));
        DebugFlags.handler.postDelayed(retryTask, delay);
        retryCount++;
    }

    public void showAdAt(Activity activity, String placement) {
        // Stored before showing so events built during the show carry this placement.
        this.placement = placement;
        showAd(activity);
    }

    protected AdEvent buildEvent(MaxAd ad) {
       return buildEventDetailed(ad, false); 
    }

    
    /**
     * With a null ad the configured adUnitId is used; for an init event or a null ad, network
     * name, network placement, revenue and MAX placement stay unset.
     */
    protected AdEvent buildEventDetailed(MaxAd ad, boolean isInitEvent) {
        AdEvent event = new AdEvent();
        event.setEventType(Strings.get("", ""));
        event.setPlacement(placement);
        event.setStatus(Strings.get("", ""));

        if (ad != null) {
            event.setAdUnitId(ad.getAdUnitId());
        } else {
            event.setAdUnitId(adUnitId);
        }

        if (!isInitEvent && ad != null) {
            event.setNetworkPlacement(ad.getNetworkPlacement());
            event.setNetworkName(ad.getNetworkName());
            event.setRevenue(ad.getRevenue());
            event.setMaxPlacement(ad.getPlacement());
        }

        return event;
    }


}
