package app.visitor;

import androidx.paging.DataSource;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersFilterData;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomersSortData;

import app.repository.VisitorApi;

/**
 * Paging data source factory: each create() call builds a fresh VisitorCustomerDataSource from the
 * current repository, ids, filter and sort.
 */
public class VisitorCustomerDataSourceFactory extends DataSource.Factory<Integer, VisitorCustomer> {

    private VisitorApi repository;
    private Long tourId;
    private MutableLiveData<VisitorCustomerDataSource> sourceLiveData = new MutableLiveData<>();
    private VisitorCustomersFilterData filterData;
    private VisitorCustomersSortData sortData;
    private Long userId;

    public VisitorCustomerDataSourceFactory(VisitorApi repository, Long userId, Long tourId, VisitorCustomersFilterData filterData,
                                            VisitorCustomersSortData sortData) {
        this.repository = repository;
        this.userId = userId;
        this.tourId = tourId;
        this.filterData = filterData;
        this.sortData = sortData;
    }

    @NonNull
    @Override
    public DataSource<Integer, VisitorCustomer> create() {
        // The filter and sort read here are whatever was last set, so a setter only takes effect
        // on the next source built.
        VisitorCustomerDataSource streamDataSource = new VisitorCustomerDataSource(repository, userId, tourId, filterData, sortData);
        // postValue, not setValue, because create() may run off the main thread; observers see the new
        // source later.
        sourceLiveData.postValue(streamDataSource);
        return streamDataSource;
    }

    public MutableLiveData<VisitorCustomerDataSource> getSourceLiveData() {
        return sourceLiveData;
    }

    /**
     * Does not rebuild the current source; callers must invalidate it so create() runs again.
     */
    public void setFilterData(VisitorCustomersFilterData filterData) {
        this.filterData = filterData;
    }

    public void setSortData(VisitorCustomersSortData sortData) {
        this.sortData = sortData;
    }
}
