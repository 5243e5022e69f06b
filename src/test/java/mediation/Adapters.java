package mediation;

import ads.base.BaseAdController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Puts ad controllers into AppLovinAdapterManager as its loadAdapters does, each under its own id
 * and with the proxy that loadAdapters gives its kind. (From the extras, the hidden keys give all
 * five adapters one id, so only the app-open adapter is left.)
 */
public final class Adapters {

    public static AdListener proxy(String name) throws Exception {
        Field field = AppLovinAdapterManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return (AdListener) field.get(AppLovinAdapterManager.getInstance());
    }

    @SuppressWarnings("unchecked")
    public static void put(String id, BaseAdController controller) throws Exception {
        Field field = AppLovinAdapterManager.class.getDeclaredField("adapters");
        field.setAccessible(true);
        ((Map<String, BaseAdController>) field.get(AppLovinAdapterManager.getInstance())).put(id, controller);
    }
}
