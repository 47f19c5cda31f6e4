// Stand-in for the Map.ir services SDK's ir.zallenex.servicesdk.response.StaticMapResponse: a static map
// picture decoded from the answer's byte stream.
package ir.zallenex.servicesdk.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.zallenex.servicesdk.model.base.MapirResponse;

import java.io.InputStream;

public class StaticMapResponse extends MapirResponse {
    private final InputStream stream;
    private final Bitmap bitmap;

    public StaticMapResponse(InputStream stream, Bitmap bitmap) {
        super(null);
        this.stream = stream;
        this.bitmap = bitmap;
    }

    public static StaticMapResponse createStaticMapResponse(InputStream stream) {
        return new StaticMapResponse(stream, BitmapFactory.decodeStream(stream));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
