/*
 * Turns a Retrofit call into LiveData that receives one Resource. adapt enqueues the call
 * asynchronously and returns the still-empty LiveData at once. The callback later posts either the
 * success body or an error.
 */
package network;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.sg.norsalor.coa.model.common.Resource;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public final class LiveDataCallAdapter<R> implements CallAdapter<R, LiveData<Resource<R>>> {
    private final Type bodyType;

    LiveDataCallAdapter(Type bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    public Type responseType() {
        return bodyType;
    }

    @Override
    public LiveData<Resource<R>> adapt(final Call<R> call) {
        MutableLiveData<Resource<R>> liveData = new MutableLiveData<>();
        call.enqueue(new ResourceCallback<>(liveData));
        return liveData;
    }

    private static class ResourceCallback<T> implements Callback<T> {
        private final MutableLiveData<Resource<T>> liveData;

        ResourceCallback(MutableLiveData<Resource<T>> liveData) {
            this.liveData = liveData;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // A canceled call posts nothing, so observers of the returned LiveData never receive a
            // value from it.
            if (call.isCanceled()) return;

            if (response.isSuccessful()) {
                liveData.postValue(Resource.success(response.body()));
            } else {
                // Non-2xx responses, such as a 404, become an error Resource that carries an
                // HttpException built from the response, rather than a success with a null body.
                liveData.postValue(Resource.error(new HttpException(response)));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable throwable) {
            if (call.isCanceled()) return;
            liveData.postValue(Resource.error(throwable));
        }
    }
}
