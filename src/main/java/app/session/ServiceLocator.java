/*
 * Provides one shared ServerSession, created lazily as a ServerApi. Every lookup pushes the
 * current effective server host into it, and the other accessors return that same instance.
 */
package app.session;

import app.api.ServerApi;
import app.util.ServerSettings;

public class ServiceLocator extends app.sales.ServiceLocator {
    private static ServerSession instance;

    /**
     * Because the host is applied on every call and not only at creation, a changed server setting
     * reaches the existing instance at its next lookup.
     */
    public static ServerSession getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }

        String effectiveHost = ServerSettings.getEffectiveServerHost();
        instance.setSessionId(effectiveHost);

        return instance;
    }

    public static ServerSession getServerSession() {
        return getInstance();
    }

    public static ServerSession getCommunicationService() {
        return getInstance();
    }
}
