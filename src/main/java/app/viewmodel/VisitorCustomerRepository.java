/*
 * Serves visitor-facing data: a paged customer list that can be filtered and sorted, plus
 * single-shot calls for login, brands and follow-ups. Calls returning DataBasedResponse are
 * wrapped in NetworkBoundResource, so the server's state code decides the outcome. getFollowUp
 * uses NetworkResource, because its Resource carries the detail directly. Each single-shot method
 * starts a new request on every call, and the paged list is built once, in the constructor.
 */
package app.viewmodel;

import app.repository.VisitorApi;
import app.visitor.VisitorCustomerDataSource;
import app.visitor.VisitorCustomerDataSourceFactory;

import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.lifecycle.Transformations;

import com.sg.norsalor.coa.model.common.DataBasedResponse;
import com.sg.norsalor.coa.model.common.Resource;
import com.sg.norsalor.coa.model.hisotry.Brand;
import com.sg.norsalor.coa.model.followup.FollowUpDetail;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersFilterData;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortData;
import com.sg.norsalor.coa.model.visitorlogin.VisitorLoginRequest;
import com.sg.norsalor.coa.model.visitorlogin.VisitorLoginResponse;

import java.util.ArrayList;

public class VisitorCustomerRepository extends RepositoryHolder {

    private VisitorCustomerDataSourceFactory sourceFactory;
    private LiveData<PagedList<VisitorCustomer>> pagedList;

    public VisitorCustomerRepository(VisitorApi repository, Long filterTypeId, Long filterStateId) {
        super(repository);

        // Loads 5 items first, then pages of 10, without placeholders, so with full pages the list
        // reaches 5, 15, 25.
        int INITIAL_SIZE = 5;
        int PAGE_SIZE = 10;
        PagedList.Config pagingConfig = new PagedList.Config.Builder()
                .setInitialLoadSizeHint(INITIAL_SIZE)
                .setPageSize(PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build();

        // Filter and sort both start null until setFilter or applyFilter supplies them.
        VisitorCustomersFilterData visitorCustomersFilterData = null;
        VisitorCustomersSortData visitorCustomersSortData = null;
        sourceFactory = new VisitorCustomerDataSourceFactory(repository, filterTypeId, filterStateId, visitorCustomersFilterData, visitorCustomersSortData);
        pagedList = new LivePagedListBuilder<>(sourceFactory, pagingConfig).build();
    }

    /**
     * Emits LOADING, then the login response or the server's error or warning messages.
     */
    public final LiveData<DataState<VisitorLoginResponse>> login
            (VisitorLoginRequest visitorLoginRequest) {
        return new NetworkBoundResource<VisitorLoginResponse>() {
            @Override
            protected LiveData<Resource<DataBasedResponse<VisitorLoginResponse>>> createCall() {
                return repository.login(visitorLoginRequest);
            }
        }.asLiveData();
    }

    /**
     * Sends the follow-up detail through repository.saveFollowUp and yields the Integer the server
     * returns.
     */
    public LiveData<DataState<Integer>> getFollowUpCount(FollowUpDetail followUpDetail) {
        return new NetworkBoundResource<Integer>() {
            @Override
            protected LiveData<Resource<DataBasedResponse<Integer>>> createCall() {
                return repository.saveFollowUp(followUpDetail);
            }
        }.asLiveData();
    }

    /**
     * Issues repository.deleteFollowUp for the location and yields the returned Integer.
     */
    public LiveData<DataState<Integer>> getCount(Long locationId) {
        return new NetworkBoundResource<Integer>() {
            @Override
            protected LiveData<Resource<DataBasedResponse<Integer>>> createCall() {
                return repository.deleteFollowUp(locationId);
            }
        }.asLiveData();
    }

    /**
     * Lists brands for the given code, delivered as an ArrayList inside the DataState.
     */
    public LiveData<DataState<ArrayList<Brand>>> getVisitorBrands(String code) {
        return new NetworkBoundResource<ArrayList<Brand>>() {
            @Override
            protected LiveData<Resource<DataBasedResponse<ArrayList<Brand>>>> createCall() {
                return repository.listBrands(code);
            }
        }.asLiveData();
    }

    /**
     * Skipped while the factory has not yet published a source.
     */
    private void invalidateDataSource() {
        if (sourceFactory.getSourceLiveData().getValue() != null) {
            sourceFactory.getSourceLiveData().getValue().invalidate();
        }
    }

    /**
     * Filter and sort are both stored before invalidation, so the factory holds them when a
     * replacement source is requested.
     */
    public void setFilter(VisitorCustomersFilterData filterData, VisitorCustomersSortData sortData) {
        applyFilter(filterData, sortData);
        invalidateDataSource();
    }

    /**
     * Runs through NetworkResource, so any successful Resource becomes SUCCESS with the detail as
     * its data.
     */
    public final LiveData<DataState<FollowUpDetail>> getFollowUp(Long locationId) {
        return new NetworkResource<FollowUpDetail>() {
            @Override
            protected LiveData<Resource<FollowUpDetail>> createCall() {
                return repository.getFollowUp(locationId);
            }
        }.asLiveData();
    }

    public LiveData<PagedList<VisitorCustomer>> getPagedList() {
        return pagedList;
    }

    /**
     * Each call builds a new switchMap LiveData that follows the load state of the factory's
     * current source.
     */
    public LiveData<Status> getNetworkState() {
        return Transformations.switchMap(sourceFactory.getSourceLiveData(),
                VisitorCustomerDataSource::getLoadState);
    }

    /**
     * Returns true before any list has been delivered, as well as when the loaded list is empty.
     */
    public boolean isListEmpty() {
        if (pagedList.getValue() != null)
            return pagedList.getValue().isEmpty();
        return true;
    }

    /**
     * Does nothing until the factory has published a source.
     */
    public void retry() {
        if (sourceFactory.getSourceLiveData().getValue() != null)
            sourceFactory.getSourceLiveData().getValue().retry();
    }

    /**
     * Updates the factory only; the list reloads only after invalidation, which setFilter
     * performs.
     */
    public void applyFilter(VisitorCustomersFilterData filterData, VisitorCustomersSortData sortData) {
        sourceFactory.setFilterData(filterData);
        sourceFactory.setSortData(sortData);

    }

}
