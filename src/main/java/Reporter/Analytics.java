package Reporter;

/** Another name of {@link analytics.Analytics}. */
public class Analytics {

    public static analytics.Analytics getInstance() {
        return analytics.Analytics.getInstance();
    }
}
