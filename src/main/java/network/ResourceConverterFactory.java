/*
 * Strips Resource wrappers from response types before handing them to the next converter, which in
 * RetrofitProvider is the Gson one registered after it. For example, Resource<List<Order>> and
 * Response<Resource<List<Order>>> are both converted as List<Order>. Any other type is passed
 * through unchanged.
 */
package network;

import androidx.annotation.Nullable;

import com.sg.norsalor.coa.model.common.Resource;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class ResourceConverterFactory extends Converter.Factory {
    private ResourceConverterFactory() {
    }

    public static ResourceConverterFactory create() {
        return new ResourceConverterFactory();
    }

    @Override
    public @Nullable
    Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof ParameterizedType) {
            ParameterizedType parametrizedType = (ParameterizedType) type;
            if (parametrizedType.getRawType() == Response.class) {
                Type actualType = parametrizedType.getActualTypeArguments()[0];
                // A non-parameterized argument, as in Response<String>, leaves parametrizedType as
                // Response, which fails the Resource check below and falls through with the
                // original type.
                if (actualType instanceof ParameterizedType) {
                    parametrizedType = (ParameterizedType) actualType;
                }
            }
            if (parametrizedType.getRawType() == Resource.class) {
                Type bodyType = parametrizedType.getActualTypeArguments()[0];
                return retrofit.nextResponseBodyConverter(this, bodyType, annotations);
            }
        }
        return retrofit.nextResponseBodyConverter(this, type, annotations);
    }
}
