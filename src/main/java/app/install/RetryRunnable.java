package app.install;

class RetryRunnable implements java.lang.Runnable {

    final ReferrerStateListener listener;

    RetryRunnable(ReferrerStateListener l) { listener = l; }

    @Override
    public void run() {
        listener.fetcher.connect(listener.context.getApplicationContext());
    }
}
