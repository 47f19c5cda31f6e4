// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.PlaqueReverseGeoCodeResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class PlaqueReverseGeoCodeResponse extends MapirResponse {
    public PlaqueReverseGeoCodeResponse(String body) {
        super(body);
    }

    public static PlaqueReverseGeoCodeResponse createPlaqueReverseGeoCodeResponse(String json) {
        return new PlaqueReverseGeoCodeResponse(json);
    }
}
