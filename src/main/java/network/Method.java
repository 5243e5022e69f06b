package network;

/** The paths of the SDK's server. */
public enum Method {
    // Billing: products, orders, verification, sync and reports.
    ENDPOINT("/sdk"),
    // Registration of the device.
    DEVICE("/device");

    final String path;

    Method(String path) {
        this.path = path;
    }
}
