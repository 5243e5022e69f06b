package api;

/** A server response: its code (0 is success), message and what it carries. */
public class ApiResponse<T> {
    public int code;
    public String message;
    public T payload;
}
