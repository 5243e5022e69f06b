/*
 * A single process-wide monitor that turns a system broadcast into a connected or disconnected
 * flag for one listener. register attaches a receiver to the application context, and each
 * broadcast queries ConnectivityManager for the active network. The result is passed to whichever
 * listener was set last. Events flow only after register is called, and setListener may be called
 * before or after that.
 */
package net.ixrino;

import app.device.AppContextHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

public class NetworkMonitor {

    public interface NetworkListener {
        void onConnectivityChanged(boolean isConnected);
    }

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile NetworkMonitor instance;
    /**
     * Holds only one listener; setListener replaces it, and null stops delivery without
     * unregistering.
     */
    private NetworkListener listener = null;

    private NetworkMonitor() {}

    public void register() {
        IntentFilter intentFilter = new IntentFilter(Keys.Strings.lookup("", ""));
        // Each call registers a new receiver instance, so calling register twice delivers every
        // change twice.
        ContextCompat.registerReceiver(
                AppContextHolder.getInstance().getContext(),
                new ConnectivityReceiver(),
                intentFilter,
                ContextCompat.RECEIVER_EXPORTED
        );
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Keys.Strings.lookup("", ""));
            NetworkInfo activeInfo = cm.getActiveNetworkInfo();
            // With no active network this is false, and a network that is still connecting already
            // counts as connected.
            boolean isConnected = activeInfo != null && activeInfo.isConnectedOrConnecting();

            if (listener != null) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    }
}
