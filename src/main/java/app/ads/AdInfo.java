package app.ads;

import identity.DeviceIdProvider;

/** The device's advertising id, as {@link DeviceIdProvider} keeps it. */
public class AdInfo {
    public static String adId = DeviceIdProvider.getDeviceId();
}
