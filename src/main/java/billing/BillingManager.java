/*
 * Wraps a Play BillingClient in a lazily created singleton. It connects with up to five delayed
 * retries and then picks a PlayPurchaseProcessor or LegacyPurchaseProcessor, depending on a
 * feature check. When DeviceReporter reports a loaded config, it fetches SKU lists from the
 * server, asks the processor for product details, and asks the server for stored in-app and
 * subscription purchases; the results reach a PurchaseCallback as JSON strings. Each new purchase
 * is sent to the server for verification. A successful reply resyncs that purchase kind and, when
 * the result is paid and not a test, logs events and reports revenue. Subscription expiry times
 * are kept in maps and a set, and a repeating handler task resyncs purchases once a pending expiry
 * has passed.
 */
package billing;

import ads.parse.AdResponseParser;
import analytics.AnalyticsTracker;
import analytics.ClickReporter;
import analytics.InstallReporter;
import app.device.AppContextHolder;
import app.device.DebugFlags;
import app.device.DeviceInfo;
import app.device.Logger;
import app.devicereport.ConfigListener;
import app.devicereport.DeviceReporter;
import app.install.TimeTracker;
import network.Callback;
import network.Client;
import network.Method;
import model.AdEvent;
import model.AdInfo;
import model.AdResponse;
import model.SkuItem;
import purchase.PurchaseCallback;
import strings.STR;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp32.Headers;
import okhttp32.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BillingManager
 * <p>
 * Handles all interactions with Google Play Billing, including:
 * <ul>
 *   <li>Connecting to the billing service</li>
 *   <li>Querying product details</li>
 *   <li>Processing purchases</li>
 *   <li>Verifying purchases on the server</li>
 *   <li>Tracking subscription expiry</li>
 *   <li>Reporting purchase events</li>
 * </ul>
 */
public class BillingManager {

    /**
     * Double-checked locking singleton: volatile makes the fully built instance visible to threads
     * that read it without taking the lock.
     */
    private static volatile BillingManager instance = null;

    /**
     * Log tag shared by most Logger calls in this class.
     */
    private static final String TAG = STR.get("", "");

    /**
     * Receives every JSON result and stays null until setPurchaseCallback is called.
     * handlePurchaseUpdate checks it for null, but handlePurchaseList calls it directly, so it has
     * to be set before server purchase lists arrive.
     */
    private PurchaseCallback purchaseCallback;

    // 重连次数
    private int retryCount = 0;

    // 连接状态
    private boolean connecting = false;

    // 购买事件监听器
    private final PurchaseListener purchaseListener = new PurchaseListener() {
        @Override
        public void onPurchase(final Purchase purchase) {
            // The work is reposted to DebugFlags.handler, so JSON parsing, map reads and the
            // verify request run on that handler's thread and not on the billing callback's
            // thread.
            DebugFlags.handler.post(new Runnable() {
                @Override
                public void run() {
                    // processor is assigned only in the successful setup callback. Until then no
                    // type, price or currency lookup is possible, so the purchase is dropped.
                    if (null == processor) {
                        return;
                    }

                    String orderId = null;
                    String sku = null;

                    try {
                        // The order id and SKU are read from the purchase's raw JSON. If parsing
                        // throws, both stay null and the two empty checks below drop the purchase
                        // with a warning.
                        JSONObject inAppJson = new JSONObject(purchase.getOriginalJson());
                        orderId = inAppJson.optString(STR.get("", ""), "");
                        sku = inAppJson.optString(STR.get("", ""), "");
                    } catch (Exception ignored) {
                    }

                    if (TextUtils.isEmpty(orderId)) {
                        Logger.warn(STR.get("", ""), STR.get("", ""));
                        return;
                    }
                    if (TextUtils.isEmpty(sku)) {
                        Logger.warn(STR.get("", ""), STR.get("", ""));
                        return;
                    }

                    // A purchase takes the subscription path only if the processor classes the SKU
                    // as a subscription and the SKU is also in the server-provided subscription
                    // set. Otherwise it must be in the in-app set, so a SKU found in neither set
                    // is ignored without a log.
                    if (processor.isSubscription(sku) && subscriptionSkus.contains(sku)) {
                        Logger.debug(STR.get("", ""), STR.get("", ""));
                        // 订阅仍在有效期内时忽略，否则提交到服务器校验
                        if (!isNotExpired(sku)) {
                            // isNotExpired returns false only when a stored expiry for this SKU
                            // still lies in the future, so this return skips a purchase whose
                            // known subscription period is still running.
                            Logger.debug(STR.get("", ""), STR.get("", ""));
                            return;
                        }
                        AdInfo ad = new AdInfo();
                        AdInfo.Detail detail = new AdInfo.Detail();
                        if (!TextUtils.isEmpty(sku)) {
                            // Play prices are in micros, so dividing by one million gives the
                            // currency amount. For example, 4990000 micros becomes 4.99.
                            detail.price = (processor.getPriceMicros(sku)) / (1000.0 * 1000.0);
                            detail.currency = processor.getCurrency(sku);
                        }
                        detail.orderId = orderId;
                        detail.sku = sku;
                        ad.detail = detail;
                        // Subscriptions are serialised as AdInfo and in-app items as AdEvent. The
                        // boolean tells sendVerifyRequest which kind header value to send and
                        // which purchase kind to resync after a successful reply.
                        sendVerifyRequest(false, ad.toJson());
                    } else if (inAppSkus.contains(sku)) {
                        Logger.debug(STR.get("", ""), STR.get("", ""));
                        AdEvent.Detail detail = new AdEvent.Detail();
                        if (!TextUtils.isEmpty(sku)) {
                            detail.price = (processor.getPriceMicros(sku)) / (1000.0 * 1000.0);
                            detail.currency = processor.getCurrency(sku);
                        }
                        detail.orderId = orderId;
                        detail.sku = sku;
                        AdEvent ad = new AdEvent();
                        ad.detail = detail;
                        sendVerifyRequest(true, ad.toJson());
                    }
                }
            });
        }
    };

    // 购买处理器
    private PurchaseProcessor processor;
    // 查询购买事件监听器
    private final QueryListener queryListener = new QueryListener() {
        @Override
        public void onQueryResult(final BillingResult billingResult, final boolean inAPP, final String[] skus) {
            // Reposted so that handlePurchaseUpdate, the ready flags and the call into
            // purchaseCallback all run on DebugFlags.handler.
            DebugFlags.handler.post(new Runnable() {
                @Override
                public void run() {
                    // handlePurchaseUpdate runs first and itself returns early on a non-OK code. A
                    // failed query therefore produces only the log line below and leaves
                    // purchasesQueried or subscriptionsReported unset.
                    handlePurchaseUpdate(billingResult, inAPP, skus);
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Logger.info(STR.get("", ""), STR.get("", "") + inAPP + STR.get("", "")
                                + billingResult.getResponseCode() + STR.get("", "")
                                + billingResult.getDebugMessage());
                    }
                }
            });
        }
    };

    /**
     * Receives purchase results from BillingClient and hands them to the processor, which reports
     * single purchases back through purchaseListener. Results that arrive before a processor
     * exists are dropped.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener =
            new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult,
                                               List<Purchase> purchases) {
                    if (null != processor) {
                        processor.onPurchasesUpdated(billingResult, purchases);
                    }
                }
            };

    /**
     * Filled from the server's SKU config in loadSkuLists: line items become in-app SKUs and
     * bidders become subscription SKUs. Entries are only ever added, never cleared, so a later
     * config adds to the SKUs of earlier ones.
     */
    private final Set<String> inAppSkus = new HashSet<>();
    private final Set<String> subscriptionSkus = new HashSet<>();

    // SKU -> OrderId
    private final Map<String, String> orderIds = new HashMap<>();
    // Token -> OrderId
    private final Map<String, String> purchaseTokens = new HashMap<>();

    // 过期时间
    private final Map<String, Long> expiryTimes = new HashMap<>();

    // 待检查的过期时间
    private final Set<Long> pendingExpiries = new HashSet<>();
    /**
     * Delay both for the first check after a subscription list arrives and for each repost inside
     * checkExpirations. The task therefore runs every 15 seconds while pending expiries remain.
     */
    private final long checkIntervalMs = 15 * 1000L; // 定期检查过期时间(15秒)

    // 过期检查任务
    private final Runnable expiryCheckTask = new Runnable() {
        @Override
        public void run() {
            // The same Runnable instance is posted every time, which lets scheduleExpiryCheck
            // cancel an outstanding run with removeCallbacks before posting a new one.
            checkExpirations();
        }
    };
    /**
     * Parsed server SKU configuration. It stays null until fetchSkuConfig succeeds, and
     * loadSkuLists does nothing while it is null.
     */
    private AdResponse.AdInfo skuLists;
    /**
     * Runs when DeviceReporter has a user id and token and is the only entry point that starts the
     * SKU fetch and the two server purchase syncs. fetchSkuConfig uses the uid and token passed
     * here, while syncPurchases reads them again from DeviceInfo.
     */
    private ConfigListener configListener = new ConfigListener() {
        @Override
        public void onConfigLoaded(long uid, String token) {
            Logger.warn(STR.get("", ""), STR.get("", ""));
            fetchSkuConfig(uid, token);

            // 查询内购
            syncPurchases(true);

            // 查询订阅
            syncPurchases(false);
        }
    };
    /**
     * Stays null if building it threw in the constructor; most uses check for that first.
     */
    private BillingClient billingClient;
    /**
     * Set by handlePurchaseUpdate after an OK in-app details result, and the next flag after an OK
     * subscription result. isReady needs both, and neither flag is reset anywhere in this class.
     */
    private boolean purchasesQueried;
    private boolean subscriptionsReported;

    // Private constructor to prevent instantiation
    private BillingManager() {
        // Initialize billing client
        try {
            // The context comes from AppContextHolder, so that holder needs a context before the
            // first getInstance call. If the build fails, billingClient stays null and
            // connectBillingClient does nothing.
            billingClient = BillingClient.newBuilder(AppContextHolder.getInstance().getContext())
                    .enablePendingPurchases()
                    .setListener(purchasesUpdatedListener)
                    .build();
        } catch (Exception e) {
            // Construction continues after a failure: the config listener is still registered and
            // the connect call returns at once because the client is null.
            e.printStackTrace();
        }

        // Register for configuration updates
        DeviceReporter.getInstance().addListener(configListener);

        // Connect to billing service
        connectBillingClient();
    }

    /**
     * Returns true when no expiry is stored for the SKU or the stored time has already passed, as
     * judged by isExpiredAt against the system clock. While the expiry still lies ahead it returns
     * false and also queues that time through trackExpiry. Example: a stored expiry of now plus
     * 60000 ms gives false and adds a recheck.
     */
    private boolean isNotExpired(String sku) {
        // The emptiness test only skips the map lookup; a missing key gives the same result of
        // true.
        if (!expiryTimes.isEmpty()) {
            Long expiredAtMs = expiryTimes.get(sku);
            if (expiredAtMs != null) {
                return isExpiredAt(sku, expiredAtMs);
            }
        }
        return true;
    }

    /**
     * 检查待处理的过期时间，有过期时重新查询购买
     */
    private void checkExpirations() {
        try {
            // With nothing pending the method returns without reposting itself. This ends the
            // periodic loop until scheduleExpiryCheck is called again.
            if (pendingExpiries.size() == 0) {
                return;
            }
            boolean hasExpiration = false;
            // The iterator's remove drops entries during the loop. Every expiry earlier than
            // TimeTracker's current time is removed, and a single resync below covers all of them.
            Iterator<Long> iterator = pendingExpiries.iterator();
            while (iterator.hasNext()) {
                Long expiry = iterator.next();
                if (expiry < TimeTracker.getInstance().now()) {
                    hasExpiration = true;
                    iterator.remove();
                }
            }
            if (hasExpiration) {
                // queryPurchases has the processor sync both in-app and subscription purchases
                // with the billing client; it does nothing while the client is not ready.
                queryPurchases();
            }
            // 继续定期检查
            DebugFlags.handler.postDelayed(expiryCheckTask, checkIntervalMs);
        } catch (Exception e) {
            // An exception also skips the repost above, so the periodic check stops until it is
            // scheduled again.
            e.printStackTrace();
        }
    }

    /**
     * Check if the billing feature is supported
     */
    private boolean isBillingFeatureSupported() {
        // Uses billingClient without a null check, so callers need a built client. The result
        // chooses between the Play and Legacy processor at setup and between the two type strings
        // that loadSkuLists passes to sendSkus.
        return billingClient.isFeatureSupported(STR.get("", ""))
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Called after the SKU config has been parsed. It fills both SKU sets, then asks the processor
     * for details of each non-empty set, and the results come back through queryListener into
     * handlePurchaseUpdate.
     */
    private void loadSkuLists() {
        if (skuLists == null) {
            return;
        }
        if (skuLists.lineItems != null && skuLists.lineItems.size() > 0) {
            for (AdResponse.LineItem skuList : skuLists.lineItems) {
                if (skuList.info != null && skuList.info.name != null) {
                    inAppSkus.add(skuList.info.name);
                }
            }
        }
        if (skuLists.bidders != null && skuLists.bidders.size() > 0) {
            for (AdResponse.Bidder subscription : skuLists.bidders) {
                if (subscription.info != null && subscription.info.name != null) {
                    subscriptionSkus.add(subscription.info.name);
                }
            }
        }

        // The same feature check that chose the processor also picks the type string passed for
        // each set.
        boolean supported = isBillingFeatureSupported();

        if (!inAppSkus.isEmpty()) {
            sendSkus(supported ? STR.get("", "") : STR.get("", ""),
                    inAppSkus);
        }

        if (!subscriptionSkus.isEmpty()) {
            sendSkus(supported ? STR.get("", "") : STR.get("", ""),
                    subscriptionSkus);
        }
    }

    /**
     * Query existing purchases
     */
    private void queryPurchases() {
        // Skipped when the client is missing or not connected. processor is not null-checked here;
        // it is assigned in the setup callback that follows a successful connection.
        if (billingClient != null && billingClient.isReady()) {
            processor.sync(true);
            processor.sync(false);
        }
    }

    /**
     * Connect to billing service
     */
    private void connectBillingClient() {
        // The connecting flag prevents overlapping startConnection calls while one is still
        // pending. Both listener callbacks clear it.
        if (billingClient != null && !connecting) {
            connecting = true;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    connecting = false;
                    int responseCode = billingResult.getResponseCode();
                    Logger.info(STR.get("", ""), STR.get("", "") + responseCode);
                    // On a non-OK setup result, connecting is cleared but no retry is scheduled
                    // and processor keeps whatever value it had before.
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        // A successful setup creates a new processor, replacing any earlier one
                        // after a reconnect. It also resets retryCount, so later disconnects get a
                        // fresh five attempts.
                        if (isBillingFeatureSupported()) {
                            processor =
                                    new PlayPurchaseProcessor(billingClient, purchaseListener, queryListener);
                        } else {
                            Logger.info(STR.get("", ""), STR.get("", ""));
                            processor =
                                    new LegacyPurchaseProcessor(billingClient, purchaseListener, queryListener);
                        }

                        retryCount = 0;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connecting = false;
                    // Try to reconnect
                    if (retryCount < 5) {
                        // Reconnects 5 seconds after a disconnect, up to five times. The count
                        // resets only on a successful setup, so after five failed attempts only
                        // reconnectIfNeeded or sendSkus can start a new connection.
                        DebugFlags.handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                connectBillingClient();
                            }
                        }, 5 * 1000);
                        retryCount++;
                    }
                }
            });
        }
    }

    /**
     * Set up periodic expiration check
     */
    private void scheduleExpiryCheck() {
        // Removing first keeps at most one pending run of the task, however often subscription
        // lists arrive.
        DebugFlags.handler.removeCallbacks(expiryCheckTask);
        DebugFlags.handler.postDelayed(expiryCheckTask, checkIntervalMs);
    }

    /**
     * Check if the billing service is ready
     *
     * @return true if ready
     */
    public boolean isReady() {
        // Ready means a processor exists, the client is connected, and both the in-app and the
        // subscription detail queries have returned OK at least once.
        boolean ready = false;

        if (processor != null && billingClient != null) {
            // Check if connected to billing service
            boolean connected = billingClient.isReady();

            // Check if initial data has been loaded
            boolean initialized = purchasesQueried && subscriptionsReported;
            ready = processor != null && connected && initialized;
            Logger.debug(TAG, STR.get("", "") + ready + STR.get("", "") + connected +
                    STR.get("", "") + purchasesQueried + STR.get("", "") + subscriptionsReported);
        }

        return ready;
    }

    /**
     * Public hook that restarts the connection when a client exists but is not connected.
     * connectBillingClient ignores the call while an attempt is already in progress.
     */
    public void reconnectIfNeeded() {
        if (null != billingClient && !billingClient.isReady()) {
            Logger.info(TAG, STR.get("", ""));
            connectBillingClient();
        }
    }

    /**
     * Disconnect billing connection
     */
    public void disconnect() {
        // Ends only the client connection. processor and the ready flags are left as they are, and
        // a later reconnectIfNeeded opens a new connection.
        if (billingClient != null) {
            Logger.info(TAG, STR.get("", ""));
            billingClient.endConnection();
        }
    }

    /**
     * Returns true when expiredAt is strictly before the current system time. Otherwise it returns
     * false and passes the time to trackExpiry. Example: with now at 1000, an expiredAt of 1000
     * returns false and is queued.
     */
    private boolean isExpiredAt(String sku, long expiredAt) {
        long currentTime = System.currentTimeMillis();
        if (expiredAt >= currentTime) {
            trackExpiry(sku, expiredAt);
            return false;
        }
        return true;
    }

    /**
     * Type label used for subscription entries in events and product JSON; getInAppType supplies
     * the in-app counterpart.
     */
    private String getSubsType() {
        return STR.get("", "");
    }

    /**
     * Runs after handlePurchaseResponse has accepted a paid, non-test result, and reads the data
     * object itself from the full response. The SKU must pass isNotExpired, and the order id must
     * be non-empty and start with a fixed prefix, before any revenue is reported.
     */
    private void handleVerifyResponse(boolean inApp, JSONObject json) {
        JSONObject data = json.optJSONObject(STR.get("", ""));
        if (data == null) {
            return;
        }
        String sku = data.optString(STR.get("", ""));
        final String orderId = data.optString(STR.get("", ""));
        try {
            if (null == processor) {
                return;
            }
            if (TextUtils.isEmpty(sku)) {
                return;
            }

            if (isNotExpired(sku)) {
                if (TextUtils.isEmpty(orderId)) {
                    return;
                }

                if (!orderId.startsWith(STR.get("", ""))) {
                    return;
                }

                // The amount is divided by one million, as micros values are elsewhere.
                // AdListener.convert then turns the amount in the SKU's currency into USD.
                // Example: 990000 becomes 0.99 before conversion.
                final long mockPrice = processor.getPriceAmount(sku);
                final double price = mockPrice / (1000.0 * 1000.0);
                final double priceInUSD = AdListener.convert(processor.getCurrency(sku), price);

                // A price of zero or less skips all three reports. InstallReporter receives the
                // raw amount and currency, while the click and analytics reports receive the USD
                // value.
                if (price > 0) {
                    if (!TextUtils.isEmpty(orderId)) {
                        new ClickReporter().report(inApp, priceInUSD, orderId);
                    }
                    new InstallReporter().report(sku, orderId, processor.getPriceAmount(sku), processor.getCurrency(sku));
                    if (!TextUtils.isEmpty(orderId)) {
                        new AnalyticsTracker().logPurchase(inApp, priceInUSD);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Track expiry time in memory map
     */
    private void trackExpiry(String sku, long expiryTime) {
        // Only expiries that are not before TimeTracker's current time are queued for
        // checkExpirations; an earlier one is just logged. Equal times collapse in the set, so two
        // subscriptions ending at the same millisecond trigger a single resync.
        synchronized (pendingExpiries) {
            // 有效订阅
            if (expiryTime >= TimeTracker.getInstance().now()) {
                pendingExpiries.add(expiryTime);
                Logger.info(TAG, STR.get("", "") + sku);
            } else {
                Logger.info(TAG, STR.get("", "") + sku);
            }
        }
    }

    /**
     * Posts the purchase JSON, passed in as token, to the server with the user id, the auth token
     * and a header for the kind. It needs DeviceInfo to return a user id other than -1 and a
     * non-empty token; otherwise it only logs the values.
     */
    private void sendVerifyRequest(final boolean inApp,
                                 final String token) {
        long uid = DeviceInfo.getUserId();
        String key = DeviceInfo.getToken();
        if (uid != -1 && !TextUtils.isEmpty(key)) {
            Headers.Builder hb = new Headers.Builder();
            hb.add(STR.get("", ""), String.valueOf(uid));
            hb.add(STR.get("", ""), key);
            hb.add(STR.get("", ""), inApp ? STR.get("", "") : STR.get("", ""));
            hb.add(STR.get("", ""), STR.get("", ""));

            Headers headers = hb.build();

            // The body is checked after the headers are built. An empty body is logged and no
            // request is sent.
            if (TextUtils.isEmpty(token)) {
                Logger.warn(TAG, STR.get("", ""));
                return;
            }

            // Send verification request
            Client.getInstance().send(
                    Method.ENDPOINT,
                    token,
                    headers,
                    new Callback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                if (TextUtils.isEmpty(response)) {
                                    return;
                                }
                                JSONObject json = new JSONObject(response);
                                // Any non-zero error code in the reply ends handling with a
                                // warning. On success, the server resync for this kind runs before
                                // handlePurchaseResponse, and any parse error is swallowed.
                                long err = json.optLong(STR.get("", ""));
                                if (0 != err) {
                                    final String errMsg = json.optString(STR.get("", ""));
                                    Logger.warn(STR.get("", ""), errMsg);
                                    return;
                                }
                                Logger.warn(STR.get("", ""), STR.get("", "") + inApp);
                                syncPurchases(inApp);
                                handlePurchaseResponse(inApp, json);
                            } catch (Exception ignore) {
                            }
                        }

                        @Override
                        public void onFailure(Request request, int code, String message) {
                            Logger.warn(STR.get("", ""), STR.get("", "") + code +
                                    STR.get("", "") + message);
                        }
                    });
        } else {
            Logger.warn(TAG, STR.get("", "") + uid + STR.get("", "") +
                    key);
        }
    }

    /**
     * Acts only when data carries a paid value of 1. A result flagged as test is logged but
     * neither logs the VERIFIED event nor reaches handleVerifyResponse.
     */
    private void handlePurchaseResponse(boolean inAPP,
                                        final JSONObject response) {
        try {
            JSONObject data = response.optJSONObject(STR.get("", ""));
            if (data == null) {
                return;
            }
            long paid = data.optLong(STR.get("", ""));
            if (paid == 1) {
                boolean test = data.optBoolean(STR.get("", ""));
                Logger.warn(TAG, STR.get("", "") + test);

                final String orderId = data.optString(STR.get("", ""));
                final long installedAt = data.optLong(STR.get("", ""));
                // The field name for the subscription or item id depends on the purchase kind.
                final String subKey = inAPP ? STR.get("", "") : STR.get("", "");
                final String subId = data.optString(subKey);
                data.optInt(STR.get("", ""));

                final boolean isInApp = inAPP;

                Logger.warn(TAG, STR.get("", "") + isInApp +
                        STR.get("", "") + test +
                        STR.get("", "") + installedAt);

                if (!test) {
                    // Price and currency come from the processor, with the amount divided by one
                    // million as elsewhere; the same value fills both price arguments of the
                    // event.
                    AdListener.logEvent(AdListener.VERIFIED,
                            null,
                            orderId,
                            isInApp ? getInAppType() : getSubsType(),
                            installedAt,
                            subId,
                            processor.getPriceAmount(orderId) / (1000.0 * 1000.0),
                            processor.getCurrency(orderId),
                            processor.getPriceAmount(orderId) / (1000.0 * 1000.0),
                            null,
                            null);
                    // Receives the full response and not data, because handleVerifyResponse reads
                    // the data object again itself.
                    handleVerifyResponse(isInApp, response);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The first call builds the client, registers the config listener and starts connecting, so it
     * has to come after AppContextHolder has a context.
     */
    public static BillingManager getInstance() {
        if (null == instance) {
            synchronized (BillingManager.class) {
                if (null == instance) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends the order id to the server as a numeric field. The id must parse as a long; otherwise
     * the NumberFormatException is swallowed and nothing is sent or removed. Example: "12345" is
     * sent as 12345.
     */
    public void reportPurchase(final String orderId) {
        Logger.warn(TAG, STR.get("", "") + orderId);
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        try {
            JSONObject params = new JSONObject();
            long paidTime = Long.parseLong(orderId);
            params.put(STR.get("", ""), paidTime);

            // remove order
            removeOrder(orderId);

            // removeOrder has already run by this point, so the local mapping change and the
            // REMOVED event happen even when missing credentials stop the request.
            long uid = DeviceInfo.getUserId();
            String key = DeviceInfo.getToken();

            if (uid != -1 && !TextUtils.isEmpty(key)) {
                Headers.Builder hb = new Headers.Builder();
                hb.add(STR.get("", ""), String.valueOf(uid));
                hb.add(STR.get("", ""), key);
                hb.add(STR.get("", ""), STR.get("", ""));
                hb.add(STR.get("", ""), STR.get("", ""));

                Headers headers = hb.build();

                Client.getInstance().send(
                        Method.ENDPOINT,
                        params.toString(),
                        headers,
                        new Callback() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    long err = json.optLong(STR.get("", ""));
                                    if (0 != err) {
                                        final String errMsg = json.optString(STR.get("", ""));
                                        Logger.warn(STR.get("", ""), STR.get("", "") + errMsg);
                                        return;
                                    }
                                    Logger.warn(STR.get("", ""), STR.get("", ""));
                                } catch (Exception ignore) {
                                }
                            }

                            @Override
                            public void onFailure(Request request,
                                                  int code,
                                                  String message) {
                                Logger.warn(STR.get("", ""), STR.get("", "") + code +
                                        STR.get("", "") + message);

                            }
                        });
            } else {
                Logger.warn(TAG, STR.get("", "") + uid + STR.get("", "") +
                        key);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Asks the server for stored purchases of one kind and passes the reply's array to
     * handlePurchaseList. It runs on config load for both kinds and after each successful
     * verification for the verified kind.
     */
    private void syncPurchases(final boolean inApp) {
        long uid = DeviceInfo.getUserId();
        String key = DeviceInfo.getToken();
        if (uid != -1 && !TextUtils.isEmpty(key)) {
            Headers.Builder hb = new Headers.Builder();
            hb.add(STR.get("", ""), String.valueOf(uid));
            hb.add(STR.get("", ""), key);
            hb.add(STR.get("", ""), inApp ? STR.get("aMOMMA==\n", "") : STR.get("", ""));
            hb.add(STR.get("", ""), STR.get("", ""));
            Headers headers = hb.build();
            Client.getInstance().send(
                    Method.ENDPOINT,
                    headers,
                    new Callback() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject json = new JSONObject(response);
                                long err = json.optLong(STR.get("", ""));
                                if (0 != err) {
                                    final String errMsg = json.optString(STR.get("", ""));
                                    Logger.warn(STR.get("", ""), STR.get("", "") + errMsg);
                                    return;
                                }
                                Logger.warn(STR.get("", ""), STR.get("", ""));
                                handlePurchaseList(inApp,
                                        json.optJSONArray(STR.get("", "")));
                            } catch (Exception ignore) {
                            }
                        }

                        @Override
                        public void onFailure(Request request, int code, String message) {
                            Logger.warn(STR.get("", ""), STR.get("", "") + code +
                                    STR.get("", "") + message);
                        }
                    });
        } else {
            Logger.warn(TAG, STR.get("", "") + uid + STR.get("", "") +
                    key);
        }
    }

    /**
     * Turns the server's purchase list into JSON for purchaseCallback. In-app items need paid
     * equal to 1 and go to onPurchasesRestored. Every subscription item goes to onPurchasesLoaded
     * and also records its expiry. Each kept item updates orderIds and purchaseTokens and logs a
     * RECEIVED event. A null or empty array does nothing, which includes no expiry scheduling.
     */
    private void handlePurchaseList(boolean inApp,
                                    JSONArray purchases) {
        if (purchases != null && purchases.length() > 0) {
            JSONArray result = new JSONArray();
            if (inApp) {
                for (int i = 0; i < purchases.length(); i++) {
                    final JSONObject item = purchases.optJSONObject(i);
                    if (item != null) {
                        long paid = item.optLong(STR.get("", ""));
                        if (paid == 1) {
                            try {
                                JSONObject jsonItem = new JSONObject();
                                final String sku = item.optString(STR.get("", ""));
                                // The server stores the order id as a number, and it is turned
                                // into a decimal string here. A missing field gives "0" because
                                // optLong falls back to zero.
                                final String orderId = "" + item.optLong(STR.get("", ""));
                                final String token = item.optString(STR.get("", ""));
                                jsonItem.put(STR.get("", ""), sku);
                                jsonItem.put(STR.get("", ""), orderId);
                                jsonItem.put(STR.get("", ""), token);
                                jsonItem.put(STR.get("", ""), item.optString(STR.get("", "")));
                                // A nested object is Base64 encoded without line breaks. If that
                                // object is missing, optJSONObject returns null, the toString call
                                // throws, and the catch drops only this item.
                                jsonItem.put(STR.get("", ""),
                                        Base64.encodeToString(item.optJSONObject(STR.get("", "")).toString().getBytes(), Base64.NO_WRAP));
                                result.put(jsonItem);
                                // Later entries with the same SKU overwrite earlier ones in
                                // orderIds, so only the last order per SKU is kept there, while
                                // purchaseTokens is keyed by token.
                                orderIds.put(sku, orderId);
                                purchaseTokens.put(token, orderId);
                                AdListener.logEvent(AdListener.RECEIVED,
                                        null,
                                        sku,
                                        STR.get("", ""),
                                        item.optLong(STR.get("", "")),
                                        token,
                                        processor.getPriceMicros(sku) / (1000.0 * 1000.0),
                                        processor.getCurrency(sku),
                                        0.0,
                                        null,
                                        null);
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
                Logger.debug(TAG, STR.get("", "") + result.length());
                if (result.length() > 0) {
                    purchaseCallback.onPurchasesRestored(result.toString());
                }
            } else {
                for (int i = 0; i < purchases.length(); i++) {
                    final JSONObject item = purchases.optJSONObject(i);
                    if (item != null) {
                        try {
                            JSONObject jsonItem = new JSONObject();
                            final String sku = item.optString(STR.get("", ""));
                            final String orderId = "" + item.optLong(STR.get("", ""));
                            final String token = item.optString(STR.get("", ""));
                            jsonItem.put(STR.get("", ""), sku);
                            jsonItem.put(STR.get("", ""), orderId);
                            jsonItem.put(STR.get("", ""), token);
                            jsonItem.put(STR.get("", ""), item.optLong(STR.get("", "")));
                            jsonItem.put(STR.get("", ""), item.optString(STR.get("", "")));
                            jsonItem.put(STR.get("", ""),
                                    Base64.encodeToString(item.optJSONObject(STR.get("", "")).toString().getBytes(), Base64.NO_WRAP));
                            result.put(jsonItem);
                            orderIds.put(sku, orderId);
                            purchaseTokens.put(token, orderId);
                            // The stored expiry feeds isNotExpired. The following isExpiredAt call
                            // queues it for rechecking when it still lies in the future.
                            long expiredAt = item.optLong(STR.get("", ""));
                            expiryTimes.put(sku, expiredAt);
                            isExpiredAt(sku, item.optLong(STR.get("", "")));
                            AdListener.logEvent(AdListener.RECEIVED,
                                    null,
                                    sku,
                                    STR.get("", ""),
                                    item.optLong(STR.get("", "")),
                                    token,
                                    processor.getPriceMicros(sku) / (1000.0 * 1000.0),
                                    processor.getCurrency(sku),
                                    0.0,
                                    null,
                                    null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Expiry scheduling below runs for any non-empty subscription reply, even when
                // every item failed to parse.
                Logger.debug(TAG, STR.get("", "") + result.length());
                if (result.length() > 0) {
                    purchaseCallback.onPurchasesLoaded(result.toString());
                }

                // 定期检查订阅过期
                scheduleExpiryCheck();
            }
        }
    }

    /**
     * Fetches the SKU config with the uid and token from the config callback. On success it parses
     * the config, fills the SKU sets, queries details and resyncs purchases with the billing
     * client. A failure is only logged and never retried.
     */
    private void fetchSkuConfig(long uid, String key) {
        Headers.Builder hb = new Headers.Builder();
        hb.add(STR.get("", ""), String.valueOf(uid));
        hb.add(STR.get("", ""), key);
        hb.add(STR.get("", ""), STR.get("", ""));
        hb.add(STR.get("", ""), STR.get("", ""));

        Headers headers = hb.build();

        Client.getInstance().send(
                Method.ENDPOINT,
                headers,
                new Callback() {
                    @Override
                    public void onSuccess(String response) {
                        // The parsed result replaces skuLists, but loadSkuLists adds to the SKU
                        // sets and does not replace them.
                        skuLists = new AdResponseParser().parseAdResponse(response);
                        loadSkuLists();
                        queryPurchases();
                        Logger.info(STR.get("", ""), STR.get("", "") + response);
                    }

                    @Override
                    public void onFailure(Request request,
                                          int code,
                                          String message) {
                        Logger.info(STR.get("", ""), STR.get("", "") + message);
                    }
                });
    }

    /**
     * Send SKU list for query
     */
    public void sendSkus(final String skuType,
                         final Set<String> skus) {
        // Needs a client and a processor. If the client is not connected, it starts a connection
        // and drops this request, so the query has to be made again after setup; loadSkuLists
        // calls this once per config fetch.
        if (null == billingClient) {
            return;
        }

        if (null == processor) {
            return;
        }

        if (!billingClient.isReady()) {
            connectBillingClient();
            return;
        }

        processor.queryDetails(skuType, skus);
    }

    private String getInAppType() {
        return STR.get("", "");
    }

    /**
     * Handle purchase updates
     */
    private void handlePurchaseUpdate(BillingResult billingResult, boolean inAPP, String[] skus) {
        // Builds product-detail JSON for purchaseCallback from the queried SKUs. It returns early
        // for an empty array, no processor or a non-OK result, so the ready flags are set only
        // after a successful query.
        if (skus == null || skus.length == 0) {
            return;
        }

        if (null == processor) {
            return;
        }

        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }

        JSONArray result = new JSONArray();

        // In-app entries carry seven fields and go to onPurchasesUpdated. Subscription entries
        // also carry the offer list from parseSkuList and go to onPurchasesQueried. An entry that
        // throws while being built is skipped.
        if (inAPP) {
            purchasesQueried = true;
            Logger.error(TAG, STR.get("", ""));
            for (int i = 0; i < skus.length; i++) {
                String sku = skus[i];
                if (!TextUtils.isEmpty(sku)) {
                    try {
                        JSONObject item = new JSONObject();
                        item.put(STR.get("", ""), sku);
                        item.put(STR.get("", ""), processor.getTitle(sku));
                        item.put(STR.get("", ""), processor.getPriceMicros(sku));
                        item.put(STR.get("", ""), processor.getDescription(sku));
                        item.put(STR.get("", ""), processor.getPriceAmount(sku));
                        item.put(STR.get("", ""), getInAppType());
                        item.put(STR.get("", ""), processor.getCurrency(sku));
                        result.put(item);
                    } catch (Exception ignore) {
                    }
                }
            }
            if (null != purchaseCallback) {
                purchaseCallback.onPurchasesUpdated(result.toString());
            }
        } else {
            subscriptionsReported = true;
            Logger.error(TAG, STR.get("", ""));
            for (int i = 0; i < skus.length; i++) {
                String sku = skus[i];
                if (!TextUtils.isEmpty(sku)) {
                    try {
                        JSONObject item = new JSONObject();
                        item.put(STR.get("", ""), sku);
                        item.put(STR.get("", ""), processor.getTitle(sku));
                        item.put(STR.get("", ""), processor.getPriceMicros(sku));
                        item.put(STR.get("", ""), processor.getDescription(sku));
                        item.put(STR.get("", ""), processor.getPriceAmount(sku));
                        item.put(STR.get("", ""), getSubsType());
                        item.put(STR.get("", ""), processor.getCurrency(sku));
                        item.put(STR.get("", ""), parseSkuList(processor.getOfferDetails(sku)));
                        result.put(item);
                    } catch (Exception ignore) {
                    }
                }
            }
            if (null != purchaseCallback) {
                purchaseCallback.onPurchasesQueried(result.toString());
            }
        }
    }

    /**
     * Maps each offer-details object to a SkuItem. The token field is stored in type, the offer in
     * label and the free-trial count in expiry. A null entry makes optString throw, which the
     * caller's catch turns into skipping that SKU's whole entry.
     */
    private List<SkuItem> parseSkuList(JSONArray offerDetails) {
        List<SkuItem> result = new ArrayList<>();
        if (offerDetails != null && offerDetails.length() > 0) {
            for (int i = 0; i < offerDetails.length(); i++) {
                SkuItem item = new SkuItem();
                final JSONObject entry = offerDetails.optJSONObject(i);
                final String sku = entry.optString(STR.get("", ""));
                final String title = entry.optString(STR.get("", ""));
                final String description = entry.optString(STR.get("", ""));
                final long priceMicros = entry.optLong(STR.get("", ""));
                final String currency = entry.optString(STR.get("", ""));
                final String token = entry.optString(STR.get("", ""));
                final long freeTrialDays = entry.optLong(STR.get("", ""));
                final String offer = entry.optString(STR.get("", ""));
                item.sku = sku;
                item.title = title;
                item.description = description;
                item.priceMicros = priceMicros;
                item.currency = currency;
                item.type = token;
                item.label = offer;
                item.expiry = freeTrialDays;
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Replaces any earlier callback. Each result goes to whichever callback is set at the moment
     * it arrives.
     */
    public void setPurchaseCallback(PurchaseCallback callback) {
        this.purchaseCallback = callback;
    }

    /**
     * Launch purchase flow
     *
     * @param activity           activity
     * @param sku                SKU
     * @param offerToken         token
     * @param accountId          account ID
     * @param obfuscatedAccount  obfuscated account
     * @param obfuscatedProfile  obfuscated profile
     */
    public void launchPurchaseFlow(final Activity activity,
                                   final String sku,
                                   final String offerToken,
                                   final String accountId,
                                   final String obfuscatedAccount,
                                   final String obfuscatedProfile) {
        // Launching needs a user id, an auth token and a processor. The server is asked first for
        // a receipt number, and only its reply starts the billing flow with that receipt.
        final long uid = DeviceInfo.getUserId();
        final String key = DeviceInfo.getToken();
        if (uid == -1 || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, STR.get("", "") + uid +
                    STR.get("", "") + key);
            return;
        }

        if (null == processor) {
            return;
        }

        final boolean isSubscription = processor.isSubscription(sku);
        Headers.Builder hb = new Headers.Builder();
        hb.add(STR.get("", ""), String.valueOf(uid));
        hb.add(STR.get("", ""), key);
        hb.add(STR.get("", ""), isSubscription ? STR.get("", "") : STR.get("", ""));
        hb.add(STR.get("", ""), STR.get("", ""));
        Headers headers = hb.build();

        // buildPayload returns null only if building the JSON throws. accountId is included only
        // when it is non-empty.
        String params = buildPayload(sku, accountId);
        if (TextUtils.isEmpty(params)) {
            Logger.warn(TAG, STR.get("", ""));
            return;
        }
        // Log start purchase event
        AdListener.logEvent(AdListener.PURCHASE_START,
                null,
                sku,
                isSubscription ? STR.get("", "") : STR.get("", ""),
                -1,
                null,
                -1,
                null,
                0.0,
                null,
                null);

        Client.getInstance().send(
                Method.ENDPOINT,
                params,
                headers,
                new Callback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject json = new JSONObject(response);
                            // A non-zero error or a missing receipt object ends handling silently,
                            // with no billing flow and no event.
                            int err = json.optInt(STR.get("", ""));
                            if (0 != err) {
                                return;
                            }
                            JSONObject receiptObj = json.optJSONObject(STR.get("", ""));
                            if (null == receiptObj) {
                                return;
                            }

                            // The receipt number is logged with PURCHASE_CONFIRMED and passed to
                            // launchFlow. processor is checked again because this reply arrives
                            // later than the first check.
                            long receipt = receiptObj.optLong(STR.get("", ""));
                            // pay start
                            AdListener.logEvent(AdListener.PURCHASE_CONFIRMED,
                                    null,
                                    sku,
                                    isSubscription ? STR.get("", "") : STR.get("", ""),
                                    receipt,
                                    null,
                                    -1,
                                    null,
                                    0.0,
                                    null,
                                    null);

                            if (null != processor) {
                                processor.launchFlow(activity, sku, offerToken, receipt, obfuscatedAccount, obfuscatedProfile);
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    @Override
                    public void onFailure(Request request, int code, String message) {
                        Logger.warn(STR.get("", ""), STR.get("", "") + code +
                                STR.get("", "") + message);
                    }
                });
    }

    private String buildPayload(String sku,
                                String accountId) {
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put(STR.get("", ""), sku);
            if (!TextUtils.isEmpty(accountId)) {
                jsonRequest.put(STR.get("", ""), accountId);
            }
            return jsonRequest.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 移除订单信息
     */
    private void removeOrder(String orderId) {
        // Finds the token and the SKU whose stored order id equals orderId, taking the first match
        // in hash order. It then logs a REMOVED event and drops that SKU from orderIds.
        if (null == processor) {
            return;
        }

        String token = "";
        for (Map.Entry<String, String> entry : purchaseTokens.entrySet()) {
            if (orderId.equals(entry.getValue())) {
                token = entry.getKey();
                break;
            }
        }
        String sku = "";
        for (Map.Entry<String, String> entry : orderIds.entrySet()) {
            if (orderId.equals(entry.getValue())) {
                sku = entry.getKey();
                AdListener.logEvent(AdListener.REMOVED,
                        null,
                        sku,
                        STR.get("", ""),
                        Long.parseLong(orderId),
                        token,
                        processor.getPriceMicros(sku) / (1000.0 * 1000.0),
                        processor.getCurrency(sku),
                        0.0,
                        null,
                        null);
                break;
            }
        }
        // When no SKU matched, nothing is removed and no event is logged.
        if (!TextUtils.isEmpty(sku)) {
            orderIds.remove(sku);
        }
    }
}
