/*
 * Picks the call adapter for service methods that return LiveData. Any other return type yields
 * null, so Retrofit asks the next factory. LiveData<Response<X>> goes to
 * ResponseLiveDataCallAdapter, and any other parameterized LiveData goes to LiveDataCallAdapter.
 */
package network;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class LiveDataCallAdapterFactory extends CallAdapter.Factory {
    private LiveDataCallAdapterFactory() {
    }

    public static LiveDataCallAdapterFactory create() {
        return new LiveDataCallAdapterFactory();
    }

    @Override
    public @Nullable CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // only LiveData return types are handled, and they must be parameterized
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }

        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("Response must be parametrized" + " as LiveData<Resource> or LiveData<? extends Resource>");
        }

        ParameterizedType parameterizedType = (ParameterizedType)returnType;
        // For LiveData<Resource<User>> this is Resource<User>, which becomes the response type
        // that ResourceConverterFactory later unwraps to User; a wildcard such as ? extends
        // Resource resolves to its upper bound.
        Type observableType = getParameterUpperBound(0, parameterizedType);
        Class<?> rawObservableType = getRawType(observableType);
        if (rawObservableType == Response.class) {
            if (!(observableType instanceof ParameterizedType)) {
                throw new IllegalStateException("Response must be parametrized" + " as LiveData<Response<Resource>> or LiveData<Response<? extends Resource>>");
            }
            // The whole Response<X> type is passed on as the response type, because
            // ResourceConverterFactory also strips a Response wrapper.
            return new ResponseLiveDataCallAdapter<>(observableType);
        }

        return new LiveDataCallAdapter<>(getParameterUpperBound(0, parameterizedType));
    }
}
