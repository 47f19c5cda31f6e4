// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.ReverseGeoCodeResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class ReverseGeoCodeResponse extends MapirResponse {
    public ReverseGeoCodeResponse(String body) {
        super(body);
    }

    public static ReverseGeoCodeResponse createReverseGeoCodeResponse(String json) {
        return new ReverseGeoCodeResponse(json);
    }
}
