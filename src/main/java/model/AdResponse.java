package model;

import java.util.List;

/** The product list from the SDK's server: line items (in-app) and bidders (subscriptions). */
public class AdResponse {

    public static class AdInfo {
        public List<LineItem> lineItems;
        public List<Bidder> bidders;
    }

    public static class LineItem {
        public long id;
        public NetworkInfo info;
    }

    public static class Bidder {
        public long id;
        public NetworkInfo info;
    }

    public static class NetworkInfo {
        public String name;
    }
}
