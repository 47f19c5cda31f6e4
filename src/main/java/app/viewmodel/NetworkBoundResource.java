/*
 * Turns one server call into a LiveData stream of DataState. The constructor posts LOADING, asks
 * the subclass for the call via createCall and observes it through a MediatorLiveData. The first
 * Resource emitted decides what follows. A successful response is mapped by its numeric state code
 * to success, error, loading or warning. A failed one becomes an error built from its Throwable.
 * Callers read the stream through asLiveData.
 */
package app.viewmodel;

import androidx.annotation.MainThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.sg.norsalor.coa.model.common.BaseResponseState;
import com.sg.norsalor.coa.model.common.DataBasedResponse;
import com.sg.norsalor.coa.model.common.ErrorMessage;
import com.sg.norsalor.coa.model.common.Resource;

import java.util.ArrayList;
import java.util.List;

public abstract class NetworkBoundResource<ResultType> {

    /**
     * Mediator that owns the posted states; the call's LiveData is attached to it only until its
     * first emission.
     */
    private MediatorLiveData result = new MediatorLiveData<DataState<ResultType>>();

    public NetworkBoundResource() {
        // setState runs from the constructor, and LiveData.setValue is only allowed on the main
        // thread, so the resource must be created there.
        setState(DataState.forLoading());
        observeSource();
    }

    private void observeSource() {
        final LiveData<Resource<DataBasedResponse<ResultType>>> source = createCall();
        result.addSource(source, new Observer<Object>() {
            @Override
            public void onChanged(Object o) {
                handleResource((Resource<DataBasedResponse<ResultType>>) o);
            }

            private void handleResource(Resource<DataBasedResponse<ResultType>> resource) {
                // Detaching on the first emission means each instance handles exactly one
                // Resource; any later emission from the call is not observed.
                result.removeSource(source);
                if (resource.isSuccess()) {
                    BaseResponseState dataState = BaseResponseState.valueOf
                            (resource.getData().getState());
                    // the response state is matched by its numeric code; unknown states are ignored
                    if (dataState != null) {
                        // Codes 0 to 3 map to success, error, loading and warning. Success passes
                        // the payload through processResult first, while error and warning wrap
                        // the response's error messages.
                        switch (dataState.getState()) {
                            case 0:
                                setState(DataState.forSuccess(processResult(resource.getData().getData
                                        ())));
                                break;
                            case 1:
                                setState(DataState.forError(new ServerErrorException
                                        (resource.getData().getError_messages())));
                                break;
                            case 2:
                                setState(DataState.forLoading());
                                break;
                            case 3:
                                setState(DataState.forWarning(new ServerErrorException
                                        (resource.getData().getError_messages())));
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A failed Resource is reported as a single ErrorMessage keyed "Throwable"
                    // whose only text is String.valueOf of the error, which is "null" when no
                    // error is set.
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
        // Compares by reference, and every factory call builds a new DataState, so each call here
        // ends up posting.
        if (result.getValue() != dataState) {
            result.setValue(dataState);
        }
    }

    public LiveData<DataState<ResultType>> asLiveData() {
        return result;
    }

    /**
     * Hook applied only to a success payload before it is wrapped; by default it returns the
     * payload unchanged.
     */
    protected ResultType processResult(ResultType item) {
        return item;
    }

    /**
     * Invoked once, from the base constructor, so it runs before any instance initializers of the
     * subclass.
     */
    protected abstract LiveData<Resource<DataBasedResponse<ResultType>>> createCall();
}
