/*
 * Sends GET or POST requests to the address read from a system property, with the Method's path
 * appended. Each request runs on a new daemon thread through HttpURLConnection, with 10-second
 * connect and read timeouts. The status and body, or an exception's message, are then posted to
 * DebugFlags.handler, where a 2xx status goes to onSuccess and any other to onFailure.
 */
package network;

import app.device.DebugFlags;
import app.device.Logger;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import okhttp32.Headers;
import okhttp32.Request;

/**
 * HTTP to the SDK's server, whose address is the system property sdk.server.url (the address that
 * server.SdkServer prints). A request runs on its own thread; its answer comes back on the main
 * looper. Headers without a name are left out.
 */
public class Client {
    public static final String SERVER_URL = "sdk.server.url";
    private static final String TAG = "Client";
    private static final Client instance = new Client();

    public static Client getInstance() {
        return instance;
    }

    // GET
    public void send(Method method, Headers headers, Callback callback) {
        execute(new Request("GET", url(method), headers, null), callback);
    }

    // POST of a JSON body
    public void send(Method method, String body, Headers headers, Callback callback) {
        execute(new Request("POST", url(method), headers, body), callback);
    }

    private static String url(Method method) {
        // The property is read each time a request is built, so a value set later applies to later
        // sends. An empty or unset value gives a null URL, which execute turns into a failure.
        String server = System.getProperty(SERVER_URL);
        return TextUtils.isEmpty(server) ? null : server + method.path;
    }

    private void execute(final Request request, final Callback callback) {
        Logger.debug(TAG, request.method + " " + request.url + (request.body == null ? "" : " " + request.body));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when anything throws before a status is read, so the callback gets
                // onFailure with -1 and the exception's message.
                int code = -1;
                String text;
                try {
                    // With the property unset, the callback receives code -1 and the text "no
                    // server address: set sdk.server.url".
                    if (request.url == null) {
                        throw new IllegalStateException("no server address: set " + SERVER_URL);
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod(request.method);
                    for (int i = 0; request.headers != null && i < request.headers.size(); i++) {
                        // A header whose value is null is skipped as well, not only one with an
                        // empty name.
                        if (!TextUtils.isEmpty(request.headers.name(i)) && request.headers.value(i) != null) {
                            connection.addRequestProperty(request.headers.name(i), request.headers.value(i));
                        }
                    }
                    // Only a request with a body writes output; its Content-Type is set to JSON
                    // and the text is sent as UTF-8.
                    if (request.body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(request.body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    // A status of 400 or above is read from the error stream, so an error body
                    // still reaches onFailure as text; when getErrorStream returns null, read
                    // gives "".
                    text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
                } catch (Exception e) {
                    text = String.valueOf(e.getMessage());
                }
                answer(request, code, text, callback);
            }
        });
        // As a daemon, a pending request does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void answer(final Request request, final int code, final String text, final Callback callback) {
        // Posting runs the callback on the handler's thread, never on the worker thread.
        DebugFlags.handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, code + " " + text + " <- " + request.method + " " + request.url);
                if (code >= 200 && code < 300) {
                    callback.onSuccess(text);
                } else {
                    callback.onFailure(request, code, text);
                }
            }
        });
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops when read returns 0 or -1. The bytes are decoded as UTF-8 only once
            // all are gathered, so a character split across two buffers stays whole.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
