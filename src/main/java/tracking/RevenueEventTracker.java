package tracking;

import app.analytics.AdjustEventTracker;

/** Another name of {@link AdjustEventTracker}. */
public class RevenueEventTracker extends AdjustEventTracker {
}
