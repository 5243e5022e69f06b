/*
 * Keeps the application's Context in one shared instance, from which the SDK's preferences,
 * analytics and device lookups read it.
 */
package app.device;

import android.content.Context;

/** Holds the application's context for the SDK. */
public class AppContextHolder {
    private static final AppContextHolder instance = new AppContextHolder();
    private Context context;

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        // Stores the application context, not the one passed in, so an activity given here is not
        // held. A null argument throws.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
