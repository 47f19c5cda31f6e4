/*
 * Static accessors over the setting service for the server hosts, the support email and the flag
 * that prefers the local host. Each call goes to ServiceLocator.getSettingService with a fixed
 * key. getEffectiveServerHost combines these values into the host to connect to.
 */
package app.util;

import app.sales.ServiceLocator;

import com.sg.norsalor.business.exception.BusinessException;

public class ServerSettings {

    public static String getAdministrationServerHost() {
        return ServiceLocator.getSettingService().getSettingString("ADMINISTRATION_SERVER_HOST");
    }

    public static String getCoaServerHost() {
        return ServiceLocator.getSettingService().getSettingString("COA_SERVER_HOST");
    }

    public static String getLocalServerHost() {
        return ServiceLocator.getSettingService().getSettingString("LOCAL_SERVER_HOST");
    }

    /**
     * The preferred host is used unless it is null or empty, and then the other one is returned as
     * is. With the flag on and an empty local host, the server host is returned; with the flag off
     * and no server host, the local host is returned. The result can be null if both are missing.
     */
    public static String getEffectiveServerHost() {
        String serverHost = getServerHost();
        String localServerHost = getLocalServerHost();
        if (ServerSettings.isUseLocalServerHost()) {
            if (localServerHost != null && !localServerHost.isEmpty()) {
                return localServerHost;
            } else {
                return serverHost;
            }
        } else {
            if (serverHost != null && !serverHost.isEmpty()) {
                return serverHost;
            } else {
                return localServerHost;
            }
        }
    }

    public static String getServerHost() {
        return ServiceLocator.getSettingService().getSettingString("SERVER_HOST");
    }

    public static String getSupportEmail() {
        return ServiceLocator.getSettingService().getSettingString("SUPPORT_EMAIL");
    }

    public static void setAdministrationServerHost(String adminServerHost) throws BusinessException {
        ServiceLocator.getSettingService().setSettingString("ADMINISTRATION_SERVER_HOST", adminServerHost);
    }

    public static void setLocalServerHost(String serverHost) throws BusinessException {
        ServiceLocator.getSettingService().setSettingString("LOCAL_SERVER_HOST", serverHost);
    }

    public static void setServerHost(String serverHost) throws BusinessException {
        ServiceLocator.getSettingService().setSettingString("SERVER_HOST", serverHost);
    }

    public static void setSupportEmail(String email) throws BusinessException {
        ServiceLocator.getSettingService().setSettingString("SUPPORT_EMAIL", email);
    }

    /**
     * Stored with setSettingFlag and read back by isUseLocalServerHost with getSettingBoolean
     * under the same key.
     */
    public static void setUseLocalServerHost(boolean well) throws BusinessException {
        ServiceLocator.getSettingService().setSettingFlag("USE_LOCAL_SERVER_HOST", well);
    }

    public static boolean isUseLocalServerHost() {
        try {
            return ServiceLocator.getSettingService().getSettingBoolean("USE_LOCAL_SERVER_HOST");
        } catch (BusinessException ex) {
            return false;
        }
    }
}
