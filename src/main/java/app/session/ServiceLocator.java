package app.session;

import app.api.ServerApi;
import app.util.ServerSettings;

public class ServiceLocator {
    private static ServerSession instance;

    public static ServerSession getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }

        String effectiveHost = ServerSettings.getEffectiveServerHost();
        instance.setSessionId(effectiveHost);

        return instance;
    }
}
