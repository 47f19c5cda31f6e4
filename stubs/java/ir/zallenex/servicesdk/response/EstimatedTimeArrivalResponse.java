// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.EstimatedTimeArrivalResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class EstimatedTimeArrivalResponse extends MapirResponse {
    public EstimatedTimeArrivalResponse(String body) {
        super(body);
    }

    public static EstimatedTimeArrivalResponse createEstimatedTimeArrivalResponse(String json) {
        return new EstimatedTimeArrivalResponse(json);
    }
}
