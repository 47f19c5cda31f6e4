/*
 * Pages visitor customers from VisitorApi.listCustomers for the two ids, filter and sort given at
 * construction. Page numbers are the keys and start at 1. loadInitial fetches page 1 and loadAfter
 * fetches the key's page. Each serializes filter and sort to JSON before calling the API, and
 * loading only moves forward. Every request posts LOADING and then SUCCESS or ERROR to loadState.
 * A failed request stores a retryAction, which retry() runs again with the same params and
 * callback.
 */
package app.visitor;

import app.json.GsonFactory;
import app.repository.VisitorApi;
import app.viewmodel.Status;

import androidx.paging.PageKeyedDataSource;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.sg.norsalor.coa.model.common.BasePagingResponse;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersFilterData;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortData;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisitorCustomerDataSource extends PageKeyedDataSource<Integer, VisitorCustomer> {
    private VisitorApi api;
    private Long secondId;
    private VisitorCustomersFilterData filterData;
    private VisitorCustomersSortData sortData;
    private MutableLiveData<Status> loadState;
    /**
     * Null until a request fails; afterwards it holds the most recently failed load.
     */
    private Runnable retryAction = null;
    private Long firstId;

    public VisitorCustomerDataSource(VisitorApi api, Long firstId, Long secondId, VisitorCustomersFilterData filter, VisitorCustomersSortData sort) {
        // Created in the constructor so observers can subscribe before the first load starts.
        this.loadState = new MutableLiveData<>();
        this.api = api;
        this.firstId = firstId;
        this.secondId = secondId;
        this.filterData = filter;
        this.sortData = sort;
    }

    /**
     * Left empty because loadInitial always passes a null previous key, so the paging library
     * never asks for an earlier page.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, VisitorCustomer> callback) {
    }

    @Override
    public void loadAfter(@NonNull LoadParams<Integer> params, @NonNull LoadCallback<Integer, VisitorCustomer> callback) {
        Gson gson = GsonFactory.createCoaGson();
        String filterString = gson.toJson(filterData);
        String sortString = gson.toJson(sortData);
        // Gson writes a missing value as the literal "null"; send no parameter instead.
        if (filterString.equalsIgnoreCase("null")) {
            filterString = null;
        }
        if (sortString.equalsIgnoreCase("null")) {
            sortString = null;
        }
        postLoadState(Status.LOADING);
        api.listCustomers(firstId, secondId, params.key.intValue(), filterString, sortString).enqueue(new Callback<BasePagingResponse<VisitorCustomer>>() {
            @Override
            public void onResponse(Call<BasePagingResponse<VisitorCustomer>> call, Response<BasePagingResponse<VisitorCustomer>> response) {
                if (response.isSuccessful()) {
                    // The next key is the current key plus one while the server reports a next
                    // page, so page 3 with next set leads to key 4. A null next ends paging.
                    Integer nextKey = response.body().getNext() != null ? params.key.intValue() + 1 : null;
                    callback.onResult(response.body().getResults(), nextKey);
                    VisitorCustomerDataSource.this.postLoadState(Status.SUCCESS);
                } else {
                    VisitorCustomerDataSource.this.postLoadState(Status.ERROR);
                    // The retry reuses the original params and callback, so the retried page lands
                    // in the same place in the list.
                    retryAction = () -> loadAfter(params, callback);
                }
            }

            @Override
            public void onFailure(Call<BasePagingResponse<VisitorCustomer>> call, Throwable t) {
                VisitorCustomerDataSource.this.postLoadState(Status.ERROR);
                retryAction = () -> loadAfter(params, callback);
            }
        });
    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Integer> params, @NonNull LoadInitialCallback<Integer, VisitorCustomer> callback) {
        Gson gson = GsonFactory.createCoaGson();
        String filterString = gson.toJson(filterData);
        String sortString = gson.toJson(sortData);
        if (filterString.equalsIgnoreCase("null")) {
            filterString = null;
        }
        if (sortString.equalsIgnoreCase("null")) {
            sortString = null;
        }
        postLoadState(Status.LOADING);
        api.listCustomers(firstId, secondId, 1, filterString, sortString).enqueue(new Callback<BasePagingResponse<VisitorCustomer>>() {
            @Override
            public void onResponse(Call<BasePagingResponse<VisitorCustomer>> call, Response<BasePagingResponse<VisitorCustomer>> response) {
                if (response.isSuccessful()) {
                    // Page 1 is always the first request, so the next key is 2 when more exist.
                    // The null previous key ends loading backwards.
                    Integer next = response.body().getNext() != null ? 2 : null;
                    callback.onResult(response.body().getResults(), null, next);
                    VisitorCustomerDataSource.this.postLoadState(Status.SUCCESS);
                } else {
                    VisitorCustomerDataSource.this.postLoadState(Status.ERROR);
                    retryAction = () -> loadInitial(params, callback);
                }
            }

            @Override
            public void onFailure(Call<BasePagingResponse<VisitorCustomer>> call, Throwable t) {
                VisitorCustomerDataSource.this.postLoadState(Status.ERROR);
                retryAction = () -> loadInitial(params, callback);
            }
        });
    }

    private void postLoadState(Status state) {
        // postValue works from Retrofit's callback thread. States posted before the main thread
        // runs are merged, and only the last one is delivered.
        loadState.postValue(state);
    }

    public MutableLiveData<Status> getLoadState() {
        return loadState;
    }

    /**
     * Does nothing when no request has failed.
     */
    public void retry() {
        if (retryAction != null) {
            retryAction.run();
        }
    }
}
