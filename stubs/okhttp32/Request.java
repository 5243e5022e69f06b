// Stand-in for okhttp32.Request, the maker's repackaged OkHttp (not the vendor's code): one HTTP
// request of network.Client (method, address, headers and the body of a POST).
package okhttp32;

public final class Request {
    public final String method;
    public final String url;
    public final Headers headers;
    public final String body;

    public Request(String method, String url, Headers headers, String body) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.body = body;
    }
}
