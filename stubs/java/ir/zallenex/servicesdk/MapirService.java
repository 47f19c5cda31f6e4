// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.MapirService (not on a public registry).
// Keeps the context and the API key that the app initialises it with; its web services have no server here.
package ir.zallenex.servicesdk;

import android.content.Context;

public class MapirService {
    private static Context context;
    private static String apiKey;

    public static void init(Context context, String apiKey) {
        MapirService.context = context.getApplicationContext();
        MapirService.apiKey = apiKey;
    }

    public static Context getContext() {
        return context;
    }

    public static String getApiKey() {
        return apiKey;
    }
}
