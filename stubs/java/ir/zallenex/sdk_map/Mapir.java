// Stand-in for the Map.ir map SDK's ir.zallenex.sdk_map.Mapir (not on a public registry). Its maps are
// drawn by Mapbox (served, mapbox-android-sdk 9.2.0), which this initialises; the API key is kept.
package ir.zallenex.sdk_map;

import android.content.Context;

import com.mapbox.mapboxsdk.Mapbox;

public class Mapir {
    private static String apiKey;

    public static void init(Context context, String apiKey) {
        Mapir.apiKey = apiKey;
        Mapbox.getInstance(context.getApplicationContext(), null);
    }

    public static String getApiKey() {
        return apiKey;
    }
}
