/*
 * Loads order history page by page from VisitorApi.listCustomerOrders for the paging library,
 * filtered by status and track ids. loadInitial requests page 1 and loadAfter requests the key it
 * is given. The state code in each response decides whether results reach the callback and which
 * Status is posted to stateLiveData. After an error state, an unsuccessful HTTP response or a call
 * failure, the failed load is stored in retryAction, so retry can repeat it with the same params
 * and callback.
 */
package app.order.ui;

import androidx.paging.PageKeyedDataSource;

import app.repository.VisitorApi;
import app.viewmodel.Status;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sg.norsalor.coa.model.common.BasePagingResponse;
import com.sg.norsalor.coa.model.common.BaseResponseState;
import com.sg.norsalor.coa.model.common.DataBasedResponse;
import com.sg.norsalor.coa.model.hisotry.Order;
import com.sg.norsalor.coa.model.hisotry.OrderHistoryFilterData;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderPagingSource extends PageKeyedDataSource<Integer, Order> {
    private VisitorApi api;
    private Long trackFilterId;
    private Long statusFilterId;
    private OrderHistoryFilterData filterData;

    /**
     * Receives LOADING, SUCCESS, ERROR or WARNING as loads progress; observers reach it through
     * getState2.
     */
    private MutableLiveData<Status> stateLiveData;
    /**
     * Holds the last failed load; while it is still null, retry does nothing.
     */
    private Runnable retryAction = null;

    /**
     * dateFilterId is accepted but not used by this source.
     */
    public OrderPagingSource(
            VisitorApi api,
            Long dateFilterId,
            Long trackFilterId,
            Long statusFilterId,
            OrderHistoryFilterData filterData) {
        this.stateLiveData = new MutableLiveData<>();
        this.api = api;
        this.trackFilterId = trackFilterId;
        this.statusFilterId = statusFilterId;
        this.filterData = filterData;
    }

    /**
     * @return LiveData of Status.
     */
    public MutableLiveData<Status> getState2() {
        return stateLiveData;
    }

    /**
     * postValue lets Retrofit callbacks and paging threads update the state from any thread.
     */
    private void postState(Status state) {
        stateLiveData.postValue(state);
    }

    /**
     * Retry in case of any failed thing.
     */
    public void retry() {
        if (retryAction != null)
            retryAction.run();
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Order> callback) {
        postState(Status.LOADING);
        // Page numbering starts at 1, and the first request always asks for page 1; the requested
        // load size is not passed to the API.
        api.listCustomerOrders(statusFilterId, 1, trackFilterId).enqueue(new Callback<DataBasedResponse<BasePagingResponse<Order>>>() {
            @Override
            public void onResponse(Call<DataBasedResponse<BasePagingResponse<Order>>> call, Response<DataBasedResponse<BasePagingResponse<Order>>> response) {
                if (response.isSuccessful()) {
                    // The body's state value is mapped to a BaseResponseState. A null mapping, or
                    // a code outside 0 to 3, posts nothing, so the state stays at LOADING.
                    BaseResponseState state = BaseResponseState.valueOf(response.body().getState());
                    if (state != null) {
                        switch (state.getState()) {
                            case 0:
                                // next only signals whether more pages exist. If it is non-null,
                                // key 2 is handed on for loadAfter; if it is null, paging ends
                                // after this page.
                                Integer loadParamKey = response.body().getData().getNext() != null ? 2 : null;
                                List<Order> data = new ArrayList<>();
                                // Null results become an empty list so the callback always
                                // receives a list.
                                data = response.body().getData().getResults() != null ? response.body().getData().getResults() : data;
                                // The previous key is null, which tells the paging library there
                                // are no pages before page 1.
                                callback.onResult(data, null, loadParamKey);

                                postState(Status.SUCCESS);
                                break;
                            case 1:
                                postState(Status.ERROR);
                                // Retry repeats the whole initial load with the original params
                                // and callback.
                                retryAction = () -> retryFromStateError(params, callback);
                                break;
                            case 2:
                                // State 2 posts LOADING but delivers no data and sets no retry, so
                                // the callback is not called for this response.
                                postState(Status.LOADING);
                                break;
                            case 3:
                                // State 3 posts WARNING without delivering data or setting a
                                // retry.
                                postState(Status.WARNING);
                                break;
                        }
                    }
                } else {
                    // A non-2xx HTTP response is treated as an error that can be retried.
                    postState(Status.ERROR);
                    retryAction = () -> retryFromResponseError(params, callback);
                }
            }

            private void retryFromResponseError(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Order> callback) {
                loadInitial(params, callback);
            }

            private void retryFromStateError(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, Order> callback) {
                loadInitial(params, callback);
            }

            @Override
            public void onFailure(Call<DataBasedResponse<BasePagingResponse<Order>>> call, Throwable t) {
                // Call failures, such as network or conversion errors in Retrofit, are handled
                // like error responses and can be retried.
                postState(Status.ERROR);
                retryAction = () -> retryFromFailure(params, callback);
            }

            private void retryFromFailure(LoadInitialParams params, LoadInitialCallback callback) {
                loadInitial(params, callback);
            }
        });
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Order> callback) {
        postState(Status.LOADING);
        // params.key is the page number handed on by the previous load.
        api.listCustomerOrders(statusFilterId, params.key, trackFilterId).enqueue(new Callback<DataBasedResponse<BasePagingResponse<Order>>>() {
            @Override
            public void onResponse(Call<DataBasedResponse<BasePagingResponse<Order>>> call, Response<DataBasedResponse<BasePagingResponse<Order>>> response) {
                if (response.isSuccessful()) {
                    BaseResponseState state = BaseResponseState.valueOf(response.body().getState());
                    if (state != null) {
                        switch (state.getState()) {
                            case 0:
                                // The next key advances by one: key 2 with next set gives 3, and a
                                // null next stops further loadAfter calls.
                                Integer loadParamKey = response.body().getData().getNext() != null ? params.key + 1 : null;
                                // As in the initial load, null results are passed as an empty list.
                                List<Order> results = response.body().getData().getResults();
                                callback.onResult(results != null ? results : new ArrayList<Order>(), loadParamKey);

                                postState(Status.SUCCESS);
                                break;
                            case 1:
                                postState(Status.ERROR);
                                // Retry asks again for this same page, using its original key and
                                // callback.
                                retryAction = () -> retryFromStateError(params, callback);
                                break;
                            case 2:
                                postState(Status.LOADING);
                                break;
                            case 3:
                                postState(Status.WARNING);
                                break;
                        }
                    }
                } else {
                    postState(Status.ERROR);
                    retryAction = () -> retryFromResponseError(params, callback);
                }
            }

            private void retryFromResponseError(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Order> callback) {
                loadAfter(params, callback);
            }

            private void retryFromStateError(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Order> callback) {
                loadAfter(params, callback);
            }

            @Override
            public void onFailure(Call<DataBasedResponse<BasePagingResponse<Order>>> call, Throwable t) {
                postState(Status.ERROR);
                retryAction = () -> retryFromFailure(params, callback);
            }

            private void retryFromFailure(LoadParams params, LoadCallback callback) {
                loadAfter(params, callback);
            }
        });
    }

    /**
     * Left empty: loadInitial passes null as the previous key, so the paging library never asks
     * for earlier pages.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, Order> callback) {

    }
}
