/*
 * Base for capped ad wrappers. It keeps a show count stored under each subclass's storage key,
 * restores it at construction, increments it through recordShow, and compares it with a max count
 * set separately.
 */
package app.ads.wrapper;

import android.app.Activity;
import app.device.Logger;
import app.device.Prefs;
import Keys.Strings;
import mediation.AdListener;

public abstract class FrequencyCappedAd {
    /**
     * Starts at 0 until setMaxCount is called, so isCapReached reports the cap as reached even
     * when the count is 0; -1 turns the cap off.
     */
    private int maxCount;
    protected int showCount;
    protected AdListener listener;

    abstract String getStorageKey();

    public abstract String getAdId();

    public FrequencyCappedAd(AdListener l) {
        listener = l;
        // This calls the subclass's getStorageKey before the subclass's own field initializers
        // run, so that key must not depend on subclass fields.
        showCount = restoreShowCount();
    }

    private int restoreShowCount() {
        return Prefs.getInt(getStorageKey(), 0);
    }

    public void recordShow() {
        showCount++;
        Prefs.putInt(getStorageKey(), showCount);
    }

    public abstract boolean isReady();

    // A max count of -1 means there is no cap
    public boolean isCapReached() {
        // For example, max 3 with count 3 gives true, while max -1 with count 10 gives false.
        boolean maxCountReached = showCount >= maxCount && maxCount != -1;
        Logger.log(Strings.get("", ""), Strings.get("", "") + getAdId() + Strings.get("", "") + maxCountReached + Strings.get("", "") + showCount + Strings.get("", "") + maxCount);
        return maxCountReached;
    }

    public abstract void show(Activity act, String tag);

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
