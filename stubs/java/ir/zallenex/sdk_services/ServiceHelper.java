// Stand-in for the Map.ir SDK's ir.zallenex.sdk_services.ServiceHelper (not on a public registry). Its
// routing is a web service, and no routing server runs here: each request is answered, on the main
// looper, through the SDK's own error path (HttpUtils.createError), never with a made-up route.
package ir.zallenex.sdk_services;

import android.os.Handler;
import android.os.Looper;

import ir.zallenex.sdk_common.MapirLatLng;
import ir.zallenex.servicesdk.HttpUtils;
import ir.zallenex.servicesdk.ResponseListener;
import ir.zallenex.servicesdk.response.RouteResponse;

import java.util.List;

public class ServiceHelper {
    private static final int SERVICE_UNAVAILABLE = 503;

    public void getRouteInfo(MapirLatLng origin, MapirLatLng destination, RouteMode mode,
                             ResponseListener<RouteResponse> listener) {
        failRoute(listener);
    }

    public void getMultipleRouteInfo(MapirLatLng origin, List<MapirLatLng> waypoints, RouteMode mode,
                                     ResponseListener<RouteResponse> listener) {
        failRoute(listener);
    }

    private static void failRoute(ResponseListener<RouteResponse> listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(HttpUtils.INSTANCE.createError(SERVICE_UNAVAILABLE, "routes")));
    }
}
