// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.DistanceMatrixResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class DistanceMatrixResponse extends MapirResponse {
    public DistanceMatrixResponse(String body) {
        super(body);
    }

    public static DistanceMatrixResponse createDistanceMatrixResponse(String json) {
        return new DistanceMatrixResponse(json);
    }
}
