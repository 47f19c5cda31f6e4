/*
 * Follows the same single-shot pattern as NetworkBoundResource, but for calls whose Resource holds
 * the payload directly with no server state code. LOADING is posted at construction. The first
 * emission then becomes success with the processed payload, or an error built from its Throwable.
 * asLiveData is final, so subclasses only supply createCall and, optionally, processResult.
 */
package app.viewmodel;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.sg.norsalor.coa.model.common.ErrorMessage;
import com.sg.norsalor.coa.model.common.Resource;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkResource<ResultType> {
    private MediatorLiveData result = new MediatorLiveData<DataState<ResultType>>();

    public NetworkResource() {
        setState(DataState.forLoading());
        observeSource();
    }

    private void observeSource() {
        final LiveData<Resource<ResultType>> source = createCall();
        result.addSource(source, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleResource((Resource<ResultType>) o);
            }

            public void handleResource(Resource<ResultType> resource) {
                // Removing the source here limits each instance to its first Resource.
                result.removeSource(source);
                // There is no state code to inspect, so any successful Resource becomes SUCCESS;
                // this class never posts a warning.
                if (resource.isSuccess()) {
                    setState(DataState.forSuccess(processResult(resource.getData())));
                } else {
                    List<String> message = new ArrayList<>();
                    message.add(String.valueOf(resource.getError()));
                    List<ErrorMessage> errorMessages = new ArrayList<>();
                    errorMessages.add(new ErrorMessage("Throwable", message));
                    setState(DataState.forError(new ServerErrorException(errorMessages)));
                }
            }
        });
    }

    @MainThread
    private void setState(DataState dataState) {
        if (result.getValue() != dataState) {
            result.setValue(dataState);
        }
    }

    public final LiveData<DataState<ResultType>> asLiveData() {
        return result;
    }

    protected ResultType processResult(ResultType item) {
        return item;
    }

    protected abstract LiveData<Resource<ResultType>> createCall();
}
