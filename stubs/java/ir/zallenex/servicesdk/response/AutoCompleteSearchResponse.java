// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.AutoCompleteSearchResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class AutoCompleteSearchResponse extends MapirResponse {
    public AutoCompleteSearchResponse(String body) {
        super(body);
    }

    public static AutoCompleteSearchResponse createAutoCompleteSearchResponse(String json) {
        return new AutoCompleteSearchResponse(json);
    }
}
