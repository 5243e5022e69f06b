package app.model;

public class ParsedData {

    /** A parsed config handed to RemoteConfig.applyResult. */
    public static class PayloadInfo {
        public ConfigPayload payload;
    }
}
