// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.RouteResponse: the routes of a
// routing answer, read from its JSON body ({"routes":[{"geometry","distance","duration"}]}).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;
import ir.zallenex.servicesdk.model.inner.RouteItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RouteResponse extends MapirResponse {
    private final List<RouteItem> routes;

    public RouteResponse(String body, List<RouteItem> routes) {
        super(body);
        this.routes = routes;
    }

    public static RouteResponse createRouteResponse(String json) {
        List<RouteItem> routes = new ArrayList<>();
        try {
            JSONArray items = new JSONObject(json).optJSONArray("routes");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                routes.add(new RouteItem(item.optString("geometry"), item.optDouble("distance"), item.optDouble("duration")));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("routes: unreadable answer", e);
        }
        return new RouteResponse(json, routes);
    }

    public List<RouteItem> getRoutes() {
        return routes;
    }
}
