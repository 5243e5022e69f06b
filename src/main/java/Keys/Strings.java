package Keys;

/**
 * Holder for the SDK's hidden strings: each call returns the text it is given, unchanged.
 */
public class Strings {

    public static String get(String text, String key) {
        return text;
    }

    public static String decode(String text, String key) {
        return text;
    }

    public static String decrypt(String text, String key) {
        return text;
    }

    public static String lookup(String text, String key) {
        return text;
    }
}
