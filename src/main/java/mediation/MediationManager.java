package mediation;

/** Another name of {@link AppLovinAdapterManager}. */
public class MediationManager {

    public static AppLovinAdapterManager getInstance() {
        return AppLovinAdapterManager.getInstance();
    }
}
