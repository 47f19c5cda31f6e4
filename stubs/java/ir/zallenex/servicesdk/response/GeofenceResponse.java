// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.GeofenceResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class GeofenceResponse extends MapirResponse {
    public GeofenceResponse(String body) {
        super(body);
    }

    public static GeofenceResponse createGeofenceResponse(String json) {
        return new GeofenceResponse(json);
    }
}
