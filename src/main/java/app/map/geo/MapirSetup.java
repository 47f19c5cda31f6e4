/*
 * Starts the Mapir map SDK and service SDK with a single token read from settings.
 */
package app.map.geo;

import android.content.Context;

import androidx.annotation.Nullable;

import app.sales.ServiceLocator;
import ir.zallenex.sdk_map.Mapir;
import ir.zallenex.servicesdk.MapirService;

public class MapirSetup {

    @Nullable
    private static String getApiToken() {
        String token = ServiceLocator.getSettingsService().getSettingString("MAP_API_TOKEN_KEY");
        // A null, empty or whitespace-only setting counts as absent.
        return (token == null || token.trim().isEmpty()) ? null : token;
    }

    public static boolean isConfigured() {
        return getApiToken() != null;
    }

    public static void init(Context context) {
        String token = getApiToken();
        // With no token, neither SDK is started and init returns without error; callers can check
        // isConfigured first.
        if (token == null) return;
        Mapir.init(context, token);
        MapirService.init(context, token);
    }
}
