package mediation;

import static core.Logs.logged;
import static org.robolectric.Shadows.shadowOf;

import ads.base.BaseAdController;
import app.config.RemoteConfigManager;
import app.install.ActivityStack;
import app.sdk.SdkConfig;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

/**
 * Puts ad controllers into AppLovinAdapterManager as its loadAdapters does, each under its own id
 * and with the proxy that loadAdapters gives its kind. (From the extras, the hidden keys give all
 * five adapters one id, so only the app-open adapter is left.)
 */
public final class Adapters {

    // The game's Unity target is on, the next activity is the app's first, and mediation starts with
    // the game's extras: from them the hidden keys leave one adapter, the app-open one "open-1".
    public static void startMediation() {
        SdkConfig.getInstance().setUnityTarget("Game", "OnAd");
        SdkConfig.getInstance().setEnabled(true);
        ActivityStack.getInstance().finishAllActivities();
        RemoteConfigManager.getInstance().reportWithExtras(Collections.singletonMap("", "open-1"));
    }

    // Messages that reached the game.
    public static long toGame() {
        return logged("Unity", "Game.OnAd");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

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
