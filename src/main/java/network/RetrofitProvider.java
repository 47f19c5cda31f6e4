/*
 * Builds Retrofit instances for the server API from a single eagerly created instance. Each
 * createRetrofit call makes a new OkHttp client with timeouts, a token header and logging. The
 * Retrofit it returns turns LiveData return types into Resource streams and decodes bodies with
 * one of two Gson setups.
 */
package network;

import app.dispatch.HttpClient;
import app.json.GsonFactory;
import app.util.ServerSettings;
import auth.TokenProvider;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitProvider {

    private RetrofitProvider() {
    }

    private static final RetrofitProvider instance = new RetrofitProvider();

    public static RetrofitProvider getInstance() {
        return instance;
    }

    /**
     * Locale("fa").getLanguage() yields fa, so the base URL is the server host followed by /fa/;
     * Retrofit requires the trailing slash.
     */
    private String buildBaseUrl() {
        return ServerSettings.getCoaServerHost() +
                "/" +
                new Locale("fa").getLanguage() +
                "/";
    }

    public Retrofit createRetrofit(final TokenProvider tokenProvider, int converterSelector) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        clientBuilder.connectTimeout(HttpClient.DEFAULT_TIMEOUT, TimeUnit.SECONDS);
        clientBuilder.readTimeout(HttpClient.timeout, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(HttpClient.timeout, TimeUnit.SECONDS);
        // This interceptor is added before LoggingInterceptor, so the logged request already
        // carries this header. No header is added when tokenProvider or its token is null.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request().newBuilder();
                if (tokenProvider != null && tokenProvider.getToken() != null) {
                    requestBuilder.addHeader("Authorization", "JWT " + tokenProvider.getToken());
                }
                return chain.proceed(requestBuilder.build());
            }
        });
        clientBuilder.addInterceptor(new LoggingInterceptor());

        Gson gson;
        // A value of 0 selects the Gson from createAapGson, and any other value selects the one
        // from createCoaGson.
        if (converterSelector == 0) {
            gson = GsonFactory.createAapGson();
        } else {
            gson = GsonFactory.createCoaGson();
        }

        Retrofit retrofit = new Retrofit.Builder()
                .client(clientBuilder.build())
                .baseUrl(buildBaseUrl())
                .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                .addConverterFactory(ResourceConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit;
    }

}
