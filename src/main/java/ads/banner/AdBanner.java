/*
 * Shows an AppLovin MAX banner, 320x50 dp or 300x250 dp when largeSize is set, inside a
 * transparent, non-focusable PopupWindow pinned to the top or bottom of the current activity's
 * content view. createAd must run first; it builds the view and a listener that updates the loaded
 * and loading flags and forwards each event to the shared AdListener. Until it runs, adView is
 * null and loadAd, requestAd and showAd do nothing. loadAd first runs an Amazon DTB bid and
 * attaches its response or error to the view before asking MAX to load. showAd only displays once
 * adLoaded is true, and auto-refresh runs only while the view has a parent.
 */
package ads.banner;

import ads.base.BaseAdController;
import app.device.AppContextHolder;
import app.device.DebugFlags;
import identity.DeviceIdProvider;
import mediation.AdEvent;
import mediation.AdListener;
import Keys.Strings;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class AdBanner extends BaseAdController {
    /**
     * Created by createAd; until then it is null and every method that touches it returns early.
     */
    private MaxAdView adView;
    /**
     * Built lazily by showAd on first display and reused on later calls; reset dismisses it
     * without discarding it.
     */
    private PopupWindow popupWindow;
    private boolean largeSize;

    /**
     * Set by requestAd and cleared by onAdLoaded or onAdLoadFailed, so loadAd will not start a
     * second request while one is in flight.
     */
    private boolean loading;
    /**
     * Holds the last loaded ad; displayed, hidden, load-failed and display-failed callbacks clear
     * it.
     */
    private MaxAd currentAd;
    /**
     * Sole gate for isReady and showAd; only onAdLoaded sets it, while reset and load failure
     * clear it.
     */
    private boolean adLoaded = false;
    /**
     * Mirrors whether the view had a parent at the last load or show, and updateAutoRefresh
     * applies it to the view.
     */
    private boolean autoRefresh;

    public AdBanner(String adUnitId, String bidId, String priceSlotId,
                    AdListener listener, boolean largeSize) {
        super(adUnitId, bidId, priceSlotId, listener);
        this.largeSize = largeSize;
    }

    /**
     * Reports an ad-requested event carrying this ad unit id; loadAd calls it right after each MAX
     * load request it starts.
     */
    private void sendEvent() {
        if (listener != null) {
            AdEvent event = new AdEvent();
            event.setEventType(Strings.get("", ""));
            event.setEventName(Strings.get("", ""));
            event.setAdUnitId(adUnitId);
            listener.onAdRequested(event);
        }
    }

    /**
     * The only place that calls MaxAdView.loadAd; it also marks a request as in flight.
     */
    private void requestAd() {
        if (adView != null) {
            adView.loadAd();
            loading = true;
        }
    }

    private boolean isAttached() {
        return adView != null && adView.getParent() != null;
    }

    private void updateAutoRefresh() {
        if (adView != null) {
            if (autoRefresh) {
                adView.startAutoRefresh();
            } else {
                adView.stopAutoRefresh();
            }
        }
    }

    /**
     * Drops the loaded state, detaches the view and asks for a new ad at once, then hides any
     * visible popup and notifies the listener. This path bypasses loadAd, so no bid is made and no
     * requested event is sent.
     */
    public void reset() {
        adLoaded = false;
        removeFromParent(adView);
        requestAd();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        if (listener != null) {
            AdEvent evt = new AdEvent();
            listener.onReset(evt);
        }
    }
    public boolean isLargeSize(){
        return this.largeSize;
    }

    @Override
    public void loadAd() {
        // Skip if createAd has not run yet or a request is already pending.
        if (adView == null || loading) return;

        // When bidding cannot run (loading disabled, ids missing or no device id), the MAX request
        // goes out without a bid.
        if (!shouldLoad || !hasRequiredIds() || !DeviceIdProvider.isAvailable()) {
            requestAd();
            sendEvent();
            return;
        }

        // The bid size always comes from the standard MAX banner format, even when largeSize makes
        // the view 300x250.
        AppLovinSdkUtils.Size maxSize = MaxAdFormat.BANNER.getSize();
        DTBAdSize dtbSize = new DTBAdSize(maxSize.getWidth(), maxSize.getHeight(), adUnitId);
        DTBAdRequest dtbRequest = new DTBAdRequest();
        dtbRequest.setSizes(dtbSize);

        // Success and failure both end in the same MAX request; only the object attached to the
        // view under the looked-up key differs.
        dtbRequest.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                adView.setLocalExtraParameter(Strings.get("", ""), adError);
                requestAd();
                sendEvent();
            }

            @Override
            public void onSuccess(DTBAdResponse response) {
                adView.setLocalExtraParameter(Strings.get("", ""), response);
                requestAd();
                sendEvent();
            }
        });
    }

    @Override
    public boolean isReady() {
        return adLoaded;
    }

    @Override
    protected void createAd() {
        adView = new MaxAdView(adUnitId, activity);
        // Sizes are converted from dp to pixels; at a density of 2.0, 320x50 dp becomes 640x100
        // px.
        int width = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 320); // 320x50 unless large
        int height = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 50);
        if (largeSize){
            width = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 300);
            height = AppLovinSdkUtils.dpToPx(AppContextHolder.getInstance().getContext(), 250);
        }

        // showAd reads these layout params back to size the popup.
        adView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        MaxAdViewAdListener listener = new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // A successful load clears the in-flight flag and the base class retry counter.
                // Auto-refresh is enabled only if the view is already on screen.
                adLoaded = true;
                currentAd = ad;
                loading = false;
                retryCount = 0;
                autoRefresh = isAttached();
                updateAutoRefresh();

                if (AdBanner.this.listener != null)
                    AdBanner.this.listener.onAdLoaded(buildEventDetailed(ad, false));
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (AdBanner.this.listener != null)
                    AdBanner.this.listener.onAdDisplayed(buildEventDetailed(ad, false));

                // The shown ad is no longer pending, so the reference is cleared.
                currentAd = null;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (AdBanner.this.listener != null)
                    AdBanner.this.listener.onAdHidden(buildEventDetailed(ad, false));

                currentAd = null;
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (AdBanner.this.listener != null)
                    AdBanner.this.listener.onAdClicked(buildEventDetailed(ad, false));
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Failure resets every load flag so a later loadAd is not blocked, and it hands
                // retry timing to the base class scheduleRetry.
                adLoaded = false;
                currentAd = null;
                loading = false;
                scheduleRetry();

                if (AdBanner.this.listener != null)
                    AdBanner.this.listener.onError(error.getCode(), error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                currentAd = null;
            }
        };

        adView.setListener(listener);
    }

    /**
     * Returns true only when the popup is actually shown. Position 1 means bottom and any other
     * value means top; offset is clamped to 0..screen height.
     */
    public boolean showAd(Activity activity, int position, int offset) {
        // Nothing to show yet, so start a load and let the caller try again later.
        if (!adLoaded) {
            loadAd();
            return false;
        }

        if (adView == null)
            return false;

        int width = adView.getLayoutParams().width;
        int height = adView.getLayoutParams().height;
        // Index 1 of the screen size is the height, which caps the vertical offset.
        int screenHeight = DebugFlags.getScreenSize()[1];

        // Adopt the caller's activity when none is stored or the stored one is finishing.
        if (this.activity == null || this.activity.isFinishing())
            this.activity = activity;

        // Also switch to the caller's activity when it differs from the stored one, compared by
        // hashCode.
        if (this.activity != null && activity != null
                && this.activity.hashCode() != activity.hashCode())
            this.activity = activity;

        // createPopup returns null for a missing or finishing activity, in which case this call
        // returns false and creation is tried again on the next call.
        if (popupWindow == null)
            popupWindow = createPopup(adView, width, height);

        // An already visible popup is not shown twice.
        if (popupWindow == null || popupWindow.isShowing())
            return false;

        // The view may still have a parent from an earlier show; Android rejects adding a view
        // that already has one, so it is detached first.
        removeFromParent(adView);

        ViewGroup rootView = this.activity
                .getWindow()
                .findViewById(android.R.id.content);

        // The y offset is measured from the chosen edge: with a screen height of 1920, an offset
        // of 2500 is clamped to 1920.
        popupWindow.showAtLocation(rootView,
                position == 1 ? Gravity.BOTTOM : Gravity.TOP,
                0,
                clampOffset(screenHeight, offset));
        // The view now has a parent, so auto-refresh starts.
        autoRefresh = isAttached();
        updateAutoRefresh();

        return true;
    }

    /**
     * The popup uses the application context and also stores itself in the field. It is not
     * focusable, so the activity keeps key input, and it ignores outside touches.
     */
    private PopupWindow createPopup(ViewGroup view, int width, int height) {
        if (activity == null || activity.isFinishing()) return null;

        popupWindow = new PopupWindow(AppContextHolder.getInstance().getContext());
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setWidth(width);
        popupWindow.setHeight(height);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);

        return popupWindow;
    }

    private void removeFromParent(MaxAdView child) {
        // Nothing to do if the view is missing or detached.
        if (child == null || child.getParent() == null)
            return;

        ViewGroup parent = (ViewGroup) child.getParent();
        int index = parent.indexOfChild(child);

        // A parent that does not list the child (index -1) is left unchanged.
        if (-1 != index) {
            parent.removeViewAt(index);
        }
    }

    // Keeps the offset within 0..max
    private int clampOffset(int max, int value) {
        // For example, with max 1920: -5 gives 0, 100 gives 100 and 2500 gives 1920.
        if (value < 0) return 0;
        return Math.min(value, max);
    }
}
