package analytics;

/** Another name of {@link Analytics}. */
public class AdInfo {

    public static Analytics getInstance() {
        return Analytics.getInstance();
    }
}
