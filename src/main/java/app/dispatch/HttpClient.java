/*
 * Sends GET and JSON POST requests through one shared OkHttpClient and returns each body in a
 * ResponseInfo, logging request, status and result to Timber and NetworkLogger. The client and its
 * timeout are static: getClient builds the client lazily through HttpClientFactory, and
 * resetClient or a changed timeout discards it so the next call rebuilds it. get and postJson
 * prefix the path with the instance's baseUrl, while postJsonWithToken uses
 * ServerSettings.getCoaServerHost and a token header. Non-200 replies become exceptions in the two
 * status checks before any body is read, and transport failures are mapped by exception type to
 * CommunicationException codes.
 */
package app.dispatch;

import app.ui.helpers.AppUtils;
import app.logging.NetworkLogger;
import app.sales.ServiceLocator;
import app.session.HttpClientFactory;
import app.util.ServerSettings;

import com.sg.norsalor.cl.http.CommunicationException;
import com.sg.norsalor.cl.http.exception.ServerBizException;
import com.sg.norsalor.processor.model.ResponseInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.CookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import timber.log.Timber;

public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();

    /**
     * Shared by every instance and thread; null until getClient first builds it and again after
     * resetClient.
     */
    private static OkHttpClient client;
    private static CookieJar cookieJar = null;
    /**
     * Captured once when the instance is created, so a later server-host change reaches an
     * existing instance only through setBaseUrl; postJsonWithToken does not use it.
     */
    private String baseUrl = ServerSettings.getEffectiveServerHost();

    public final static Integer DEFAULT_TIMEOUT = Integer.valueOf(45);
    /**
     * Starts at DEFAULT_TIMEOUT; setTimeout compares against it to decide whether the client must
     * be rebuilt.
     */
    public static Integer timeout = Integer.valueOf(DEFAULT_TIMEOUT);

    public HttpClient() {
        // Read on every construction; a missing setting (null) leaves the shared timeout
        // untouched.
        Long maxServerResponseWaitingTime =
                ServiceLocator.getSettingService().getSettingLong("HANDHELD_MAX_SERVER_RESPONSE_WAITING_TIME");

        if (null != maxServerResponseWaitingTime) {
            // The static field is shared by every instance, so constructing any HttpClient changes
            // the timeout for all, rebuilding an existing client when the value differs.
            setTimeout(maxServerResponseWaitingTime);
        }
    }

    /**
     * Runs before the body is read, so on failure the body is never consumed; the response is
     * closed first to release its connection. A 500 becomes ServerBizException, any other non-200
     * status a CommunicationException.
     */
    private void checkStatus(final int status, final Response response) throws CommunicationException, ServerBizException {
        if (status != HttpURLConnection.HTTP_OK) {
            response.close();
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                final String message = response.header("ERROR_MESSAGE");
                // ERROR_MESSAGE is decoded with AppUtils.decodeBase64; without the header the
                // HTTP reason phrase of the network response is used.
                if (message != null) {
                    throw new ServerBizException(AppUtils.decodeBase64(message));
                } else {
                    throw new ServerBizException(response.networkResponse().message());
                }
            } else {
                // For example 404 and 503 both end here with the same fixed code, with nothing to
                // tell them apart.
                throw new CommunicationException(2131886557);
            }
        }
    }

    /**
     * Used by the POST methods. On 500 the ERROR_CODE header is parsed as an int and ERROR_MESSAGE
     * decoded with AppUtils.decodeBase64; EXTRA_CODE is added only when present and non-empty.
     * Example: ERROR_CODE 12 and EXTRA_CODE 3 give ServerBizException(12, 3, message), while an
     * empty EXTRA_CODE gives ServerBizException(12, message).
     */
    private void checkStatusWithErrorCodes(final int status, final Response response) throws CommunicationException, ServerBizException {
        if (status != HttpURLConnection.HTTP_OK) {
            response.close();
            if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                final String message = response.header("ERROR_MESSAGE");
                final String errorCode = response.header("ERROR_CODE");
                final String extraCode = response.header("EXTRA_CODE");
                if (extraCode != null && !extraCode.equals("") && errorCode != null) {
                    throw new ServerBizException(Integer.parseInt(errorCode), Integer.parseInt(extraCode), AppUtils.decodeBase64(message));
                } else {
                    throw new ServerBizException(Integer.parseInt(errorCode), AppUtils.decodeBase64(message));
                }
            } else {
                throw new CommunicationException(2131886557);
            }
        }
    }

    /**
     * Drops the cached client and resets the factory's trust store so the next getClient builds
     * afresh; a request already holding the old client in a local keeps using it.
     */
    public static void resetClient() {
        client = null;
        HttpClientFactory.resetTrustStore();
    }

    public static CookieJar getCookieJar() {
        // Without an assigned jar this asks getClient, which builds the client if none exists yet.
        return (cookieJar != null ? cookieJar : getClient().cookieJar());
    }

    public static OkHttpClient getClient() {
        // The assignment inside the expression caches the newly built client for later calls.
        return (client != null ? client : (client = new HttpClientFactory().createClient()));
    }

    /**
     * The parameter shadows the static field, hence the HttpClient.timeout qualifier below.
     * Example: with timeout 45, setTimeout(60L) stores 60 and resets the client, while
     * setTimeout(45L) or setTimeout(null) does nothing. intValue keeps only the low 32 bits, so a
     * Long beyond the int range wraps.
     */
    public static void setTimeout(Long timeout) {
        if (timeout == null) {
            timeout = Long.valueOf(45L);
        }

        if (!HttpClient.timeout.equals(timeout.intValue())) {
            HttpClient.timeout = timeout.intValue();
            HttpClient.resetClient();
        }
    }

    public ResponseInfo get(String url) throws CommunicationException, ServerBizException {
        final OkHttpClient currentClient = getClient();
        final String result;
        // -1 means no response arrived yet, which lets the IOException clause tell a failed
        // connection from a failed body read.
        int status = -1;
        String urlString = "";

        final Request request = new Request.Builder().url(baseUrl + url).header("User-Agent", "OkHttp/Android").build();
        Timber.i("calling : [" + request.url() + "]");
        NetworkLogger.getInstance().logRequest(request.url().toString());

        try {
            // execute is synchronous and blocks the calling thread until a response or a timeout.
            final Response response = currentClient.newCall(request).execute();
            final ResponseBody responseBody = response.body();

            status = response.code();
            // Must come before the body is read: a non-200 reply throws here and never reaches
            // string().
            checkStatus(status, response);

            // string() reads the whole body into memory and closes it.
            urlString = responseBody.string();
            result = urlString;

            NetworkLogger.getInstance().logResponseStatus(String.valueOf(status));
            Timber.i("Status:[" + responseBody + "]");
            Timber.i("Result of conversation: [" + result + "]");

            NetworkLogger.getInstance().logResult(result);

            // The success flag is always true here, because checkStatus has already thrown for
            // every other status.
            return new ResponseInfo(result, status == HttpURLConnection.HTTP_OK, status);
        } catch (final SocketTimeoutException cause) {
            NetworkLogger.getInstance().logError(cause.getMessage());
            Timber.e(cause, "There was an socket timeout error");
            throw new CommunicationException(2131888930, cause);
        } catch (final SocketException cause) {
            NetworkLogger.getInstance().logError(cause.getMessage());
            if (!cause.getMessage().contains("ECONNRESET")) {
                Timber.e(cause, "There was a socket error");
                throw new CommunicationException(2131886498, cause);
            }
            // A reset connection is reported as a timeout
            Timber.e(cause, "There was an socket timeout error");
            throw new CommunicationException(2131888930, cause);
        } catch (final InterruptedIOException cause) {
            NetworkLogger.getInstance().logError(cause.getMessage());
            Timber.e(cause, "There was an socket timeout error");

            throw new CommunicationException(2131888930, cause);
        } catch (final ProtocolException cause) {
            NetworkLogger.getInstance().logError(cause.getMessage());
            Timber.e(cause, "There was a protocol based error");
            throw new CommunicationException(2131886354, cause);
        } catch (final SSLHandshakeException cause) {
            NetworkLogger.getInstance().logError(cause.getMessage());
            Timber.e(cause, "There was a SSL error");
            throw new CommunicationException(2131886499, cause);
        } catch (final IOException e) {
            // An IOException after a 200 status, such as while reading the body, is also reported
            // as an IO error.
            if (status != HttpURLConnection.HTTP_OK) {
                Timber.e(e, "There was an IO Stream related error");
                NetworkLogger.getInstance().logError(e.getMessage());
                throw new CommunicationException(2131886498, e);
            }

            Timber.e(e, "There was an IO Stream related error");
            NetworkLogger.getInstance().logError(e.getMessage());
            throw new CommunicationException(2131886498, e);
        } catch (Throwable throwable) {
            NetworkLogger.getInstance().logError(throwable.getMessage());
            if (throwable instanceof ServerBizException) {
                Timber.e(throwable, "There was a server business error");
                throw ((ServerBizException) throwable);
            } else {
                Timber.e(throwable, "There was a communication error");
                throw new CommunicationException(2131886557, throwable);
            }
        }
    }

    /**
     * Declares no checked exceptions, yet failures still reach the caller: the outer catch passes
     * the original throwable through rethrow.
     */
    public ResponseInfo postJson(String url, String info) {
        try {
            // The string is encoded with the charset named in the media type, UTF-8.
            final RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), info);

            final OkHttpClient currentClient = getClient();

            // Unlike get, no User-Agent header is set.
            final Request request = new Request.Builder().url(baseUrl + url).post(body).build();
            Timber.i("calling : [" + request.url() + "]");
            Timber.i("using data : " + info);
            NetworkLogger.getInstance().logRequestWithData(request.url().toString(), info);

            final String result;
            int status = -1;
            String urlString = "";

            try {
                final Response response = currentClient.newCall(request).execute();

                status = response.code();
                // Uses the error-code variant, so a 500 carries ERROR_CODE and EXTRA_CODE into the
                // ServerBizException.
                checkStatusWithErrorCodes(status, response);

                urlString = response.body().string();
                result = urlString;

                NetworkLogger.getInstance().logResponseStatus(String.valueOf(status));
                NetworkLogger.getInstance().logResult(result);
                Timber.i("Result of conversation: [" + result + "]");

                return new ResponseInfo(result, status == HttpURLConnection.HTTP_OK, status);
            } catch (final SocketTimeoutException cause) {
                NetworkLogger.getInstance().logError(cause.getMessage());
                Timber.e(cause, "There was an socket timeout error");
                throw new CommunicationException(2131888930, cause);
            } catch (final SocketException cause) {
                NetworkLogger.getInstance().logError(cause.getMessage());
                if (!cause.getMessage().contains("ECONNRESET")) {
                    Timber.e(cause, "There was a socket error");
                    throw new CommunicationException(2131886498, cause);
                }
                // A reset connection is reported as a timeout
                Timber.e(cause, "There was an socket timeout error");
                throw new CommunicationException(2131888930, cause);
            } catch (final InterruptedIOException cause) {
                NetworkLogger.getInstance().logError(cause.getMessage());
                Timber.e(cause, "There was an socket timeout error");

                throw new CommunicationException(2131888930, cause);
            } catch (final ProtocolException cause) {
                NetworkLogger.getInstance().logError(cause.getMessage());
                Timber.e(cause, "There was a protocol based error.");
                throw new CommunicationException(2131886354, cause);
            } catch (final IOException e) {

                NetworkLogger.getInstance().logError(e.getMessage());
                if (status != HttpURLConnection.HTTP_OK) {
                    Timber.e(e, "There was an IO Stream related error.");
                    throw new CommunicationException(2131886498, e);
                }
                // As in get, a read failure after 200 is reported as an IO error.
                Timber.e(e, "There was an IO Stream related error.");
                throw new CommunicationException(2131886498, e);
            } catch (Throwable throwable) {
                NetworkLogger.getInstance().logError(throwable.getMessage());
                if (throwable instanceof ServerBizException) {
                    Timber.e(throwable, "There was a server business error");
                    throw ((ServerBizException) throwable);
                } else {
                    Timber.e(throwable, "There was a communication error");
                    throw new CommunicationException(2131886557, throwable);
                }
            }
        } catch (Throwable throwable) {
            // rethrow never returns; it is declared to return RuntimeException only so that this
            // throw statement satisfies the compiler.
            throw rethrow(throwable);
        }
    }

    /**
     * Ignores baseUrl: the path is appended to ServerSettings.getCoaServerHost() and the token is
     * sent as a JWT Authorization header. Error statuses go through checkStatusWithErrorCodes as
     * in postJson.
     */
    public ResponseInfo postJsonWithToken(String url, String token, String info) {
        try {
            final OkHttpClient currentClient = getClient();
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), info);
            final String result;
            int status = -1;
            url = ServerSettings.getCoaServerHost() + url;
            final Request request = new Request.Builder().url(url).post(body).addHeader("Authorization", "JWT " + token).build();
            NetworkLogger.getInstance().logRequestWithData(request.url().toString(), info);


            try {
                final Response response = currentClient.newCall(request).execute();
                status = response.code();
                checkStatusWithErrorCodes(status, response);

                result = response.body().string();
                NetworkLogger.getInstance().logResponseStatus(String.valueOf(status));
                NetworkLogger.getInstance().logResult(result);

                return new ResponseInfo(result, status == HttpURLConnection.HTTP_OK, status);
            } catch (final SocketException cause) {
                NetworkLogger.getInstance().logError(cause.getMessage());
                // A reset connection is only logged here and execution leaves the try, ending at
                // the null return below.
                if (!cause.getMessage().contains("ECONNRESET")) {
                    Timber.e(cause, "There was a socket error");
                    throw new CommunicationException(2131886498, cause);
                }
            } catch (final InterruptedIOException cause) {
                NetworkLogger.getInstance().logError(cause.getMessage());
            } catch (final ProtocolException cause) {
                NetworkLogger.getInstance().logError(cause.getMessage());
                Timber.e(cause, "There was a protocol based error.");
                throw new CommunicationException(2131886354, cause);
            } catch (final IOException e) {
                NetworkLogger.getInstance().logError(e.getMessage());
                if (status != HttpURLConnection.HTTP_OK) {
                    Timber.e(e, "There was an IO Stream related error.");
                    throw new CommunicationException(2131886498, e);
                }
                // As in get, a read failure after 200 is reported as an IO error.
                Timber.e(e, "There was an IO Stream related error.");
                throw new CommunicationException(2131886498, e);
            } catch (Throwable throwable) {
                NetworkLogger.getInstance().logError(throwable.getMessage());
                if (throwable instanceof ServerBizException) {
                    Timber.e(throwable, "There was a server business error");
                    throw ((ServerBizException) throwable);
                } else {
                    Timber.e(throwable, "There was a communication error");
                    throw new CommunicationException(2131886557, throwable);
                }
            }
            // Reached only after an ECONNRESET SocketException or an InterruptedIOException,
            // timeouts included, was logged; the caller then gets null rather than an exception.
            return null;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * Changes the prefix for get and postJson on this instance only; other instances and
     * postJsonWithToken are unaffected.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    // Rethrows any throwable without declaring it as checked
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at run time and the original object is
        // thrown; at call sites T is inferred as RuntimeException, so nothing must be declared.
        throw (T) thrown;
    }
}
