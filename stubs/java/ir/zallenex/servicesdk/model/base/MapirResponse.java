// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.model.base.MapirResponse: the base of its
// responses, keeping the body the server answered with.
package ir.zallenex.servicesdk.model.base;

public abstract class MapirResponse {
    protected final String body;

    protected MapirResponse(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
