package network;

import okhttp32.Request;

/** The answer to a network.Client request, given on the main looper. */
public interface Callback {
    void onSuccess(String response);

    void onFailure(Request request, int code, String message);
}
