/*
 * Reconnects the listener's fetcher with the application context when the handler runs it.
 */
package app.install;

class RetryRunnable implements java.lang.Runnable {

    final ReferrerStateListener listener;

    RetryRunnable(ReferrerStateListener listener) { this.listener = listener; }

    @Override
    public void run() {
        listener.fetcher.connect(listener.context.getApplicationContext());
    }
}
