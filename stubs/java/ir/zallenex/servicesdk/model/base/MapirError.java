// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.model.base.MapirError: a failed call's
// message and HTTP status.
package ir.zallenex.servicesdk.model.base;

public class MapirError {
    private final String message;
    private final int code;

    public MapirError(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}
