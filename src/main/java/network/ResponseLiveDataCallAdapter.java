/*
 * Adapts a call for LiveData<Response<...>> return types. The call is enqueued and the LiveData is
 * returned straight away. The outcome is later posted wrapped in a Resource and then in a
 * successful Response.
 */
package network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sg.norsalor.coa.model.common.Resource;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;

public final class ResponseLiveDataCallAdapter<R> implements CallAdapter<R, LiveData<Resource<Response<R>>>> {
    private final Type bodyType;

    ResponseLiveDataCallAdapter(Type bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    public Type responseType() {
        return bodyType;
    }

    @Override
    public LiveData<Resource<Response<R>>> adapt(final Call<R> call) {
        // raw type: the callback posts Response<Resource<T>> values
        MutableLiveData liveData = new MutableLiveData<>();
        call.enqueue(new ResponseCallback<>(liveData));
        return liveData;
    }

    private static class ResponseCallback<T> implements Callback<T> {
        private final MutableLiveData<Response<Resource<T>>> liveData;

        ResponseCallback(MutableLiveData<Response<Resource<T>>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (call.isCanceled()) return;

            // Every answer that reaches onResponse is posted as a success Resource of the body,
            // whatever its HTTP status; for a non-2xx status, body() is null.
            liveData.postValue(Response.success(Resource.success(response.body())));
        }

        @Override
        public void onFailure(Call<T> call, Throwable throwable) {
            if (call.isCanceled()) return;
            // Network or conversion failures become an error Resource that is still wrapped in
            // Response.success.
            liveData.postValue(Response.success(Resource.error(throwable)));
        }
    }
}
