package analytics;

/** Another name of {@link Analytics}. */
public class Reporter {

    public static Analytics getInstance() {
        return Analytics.getInstance();
    }
}
