// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.SearchResponse: keeps the JSON
// body of the answer (no server of this kind runs here).
package ir.zallenex.servicesdk.response;

import ir.zallenex.servicesdk.model.base.MapirResponse;

public class SearchResponse extends MapirResponse {
    public SearchResponse(String body) {
        super(body);
    }

    public static SearchResponse createSearchResponse(String json) {
        return new SearchResponse(json);
    }
}
