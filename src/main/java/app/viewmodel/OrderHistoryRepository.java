/*
 * Provides a paged, filterable order history. A data source factory built from the repository and
 * the type, state and tour filters feeds a LivePagedListBuilder, whose PagedList LiveData is
 * handed to callers. Filter changes are stored on the factory, and the current source is then
 * invalidated. Network status, retry and the emptiness check all consult the source the factory
 * published most recently.
 */
package app.viewmodel;

import app.order.ui.OrderDataSourceFactory;
import app.order.ui.OrderPagingSource;
import app.repository.VisitorApi;

import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.lifecycle.Transformations;

import com.sg.norsalor.coa.model.hisotry.Order;
import com.sg.norsalor.coa.model.hisotry.OrderHistoryFilterData;

public class OrderHistoryRepository extends RepositoryHolder {

    private OrderDataSourceFactory sourceFactory;
    private LiveData<PagedList<Order>> pagedList;

    public OrderHistoryRepository(VisitorApi repository, Long filterTypeId, Long filterStateId, Long filterTourId) {
        super(repository);

        // Loads 5 items first, then pages of 10 with no placeholders, so with full pages the list
        // grows 5, 15, 25 and so on.
        int INITIAL_SIZE = 5;
        int PAGE_SIZE = 10;
        PagedList.Config pagingConfig = new PagedList.Config.Builder()
                .setInitialLoadSizeHint(INITIAL_SIZE)
                .setPageSize(PAGE_SIZE)
                .setEnablePlaceholders(false)
                .build();

        // Starts with no filter data; setFilter or applyFilter supplies one later.
        OrderHistoryFilterData filterData = null;
        sourceFactory = new OrderDataSourceFactory(repository, filterTypeId, filterStateId, filterTourId, filterData);
        pagedList = new LivePagedListBuilder<>(sourceFactory, pagingConfig).build();
    }

    private void invalidateDataSource() {
        if (sourceFactory.getSourceLiveData().getValue() != null) {
            sourceFactory.getSourceLiveData().getValue().invalidate();
        }
    }

    /**
     * The filter is stored before invalidation, so the factory already holds it when the paging
     * library asks for a replacement source.
     */
    public void setFilter(OrderHistoryFilterData filterData) {
        applyFilter(filterData);
        invalidateDataSource();
    }

    public LiveData<PagedList<Order>> getPagedList() {
        return pagedList;
    }

    /**
     * Each call builds a new switchMap LiveData that follows the state of whichever source the
     * factory last published.
     */
    public LiveData<Status> getNetworkState() {
        return Transformations.switchMap(sourceFactory.getSourceLiveData(),
                OrderPagingSource::getState2);
    }

    /**
     * Returns true both before any list has been delivered and when the loaded list has no items.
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
     * Only stores the filter; the list is not reloaded until the current source is invalidated, as
     * setFilter does.
     */
    public void applyFilter(OrderHistoryFilterData filterData) {
        sourceFactory.setFilterData(filterData);
    }
}
