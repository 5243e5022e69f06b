package app.devicereport;

/** Told the user id and token the SDK's server gave this device. */
public interface ConfigListener {
    void onConfigLoaded(long uid, String token);
}
