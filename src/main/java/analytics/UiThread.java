package analytics;

/** Reports a shown rewarded ad off the main thread. */
public class UiThread extends Thread {

    @Override
    public void run() {
        Analytics.getInstance().report("rewarded_impression");
    }
}
