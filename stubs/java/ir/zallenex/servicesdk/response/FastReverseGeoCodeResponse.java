// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.FastReverseGeoCodeResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class FastReverseGeoCodeResponse extends MapirResponse {
    public FastReverseGeoCodeResponse(String body) {
        super(body);
    }

    public static FastReverseGeoCodeResponse createFastReverseGeoCodeResponse(String json) {
        return new FastReverseGeoCodeResponse(json);
    }
}
