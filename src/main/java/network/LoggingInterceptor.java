/*
 * Logs each outgoing request and its response body both to the Android log and to XmlLogger, then
 * passes the request on unchanged. RetrofitProvider adds it after the token interceptor, so the
 * Authorization header it sees already carries the token. The header is replaced only in the copy
 * that is logged, and the request actually sent keeps it.
 */
package network;

import android.util.Log;

import app.logging.XmlLogger;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public final class LoggingInterceptor implements Interceptor {

    private String readRequestBody(Request request) {
        String reqString = "no Body";
        try {
            Request copy = request.newBuilder().build();

            Buffer buffer = new Buffer();
            RequestBody body = copy.body();
            if (body != null) {
                body.writeTo(buffer);
            }
            // A request without a body leaves the buffer empty, so this yields an empty string;
            // "no Body" appears only when writing or reading the body throws.
            reqString = buffer.readUtf8();
        } catch (Exception e) {
            // an unreadable body is logged as "no Body"
        }
        return reqString;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // the token must not end up in the logs
        Headers loggedHeaders = request.headers();
        if (loggedHeaders.get("Authorization") != null) {
            // set replaces every Authorization value with one placeholder in a new Headers object,
            // leaving the request's own headers untouched.
            loggedHeaders = loggedHeaders.newBuilder().set("Authorization", "<redacted>").build();
        }

        Log.i("HttpLogger:", "REQUEST URL      => " + request.url());
        XmlLogger.getInstance().log("HttpLogger:REQUEST URL      => " + request.url(), null);
        Log.i("HttpLogger:", "REQUEST METHOD   => " + request.method());
        XmlLogger.getInstance().log("HttpLogger:REQUEST METHOD   => " + request.method(), null);
        Log.i("HttpLogger:", "REQUEST HEADER   => " + loggedHeaders);
        XmlLogger.getInstance().log("HttpLogger:REQUEST HEADER   => " + loggedHeaders, null);
        String bodyMessage = "REQUEST BODY     => " + readRequestBody(request);
        Log.i("HttpLogger:", bodyMessage);
        XmlLogger.getInstance().log("HttpLogger:" + bodyMessage, null);

        Response response = chain.proceed(request);

        ResponseBody responseBodyBfr = response.body();
        if (responseBodyBfr != null) {
            // string() consumes the response body, so the response is rebuilt with a fresh body
            // made from the same bytes; returning the original would hand Retrofit a body that has
            // already been read.
            String responseBodyAfr = responseBodyBfr.string();
            if (responseBodyAfr != null) {
                response = response.newBuilder()
                        .body(ResponseBody.create(responseBodyBfr.contentType(), responseBodyAfr.getBytes()))
                        .build();
                Log.i("HttpLogger:", "RESPONSE BODY    => " + responseBodyAfr);
                XmlLogger.getInstance().log("HttpLogger:RESPONSE BODY    => " + responseBodyAfr, null);
            }
        }

        return response;
    }

}
