/*
 * Builds a new OrderPagingSource from the stored API and filter values each time the paging
 * library asks for a data source. It publishes the newest source through sourceLiveData so
 * observers can reach that source's state and retry. setFilterData only affects sources created
 * after the call, because each existing source keeps the filter it was built with.
 */
package app.order.ui;

import androidx.paging.DataSource;

import app.repository.VisitorApi;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.sg.norsalor.coa.model.hisotry.Order;
import com.sg.norsalor.coa.model.hisotry.OrderHistoryFilterData;

public class OrderDataSourceFactory extends DataSource.Factory<Integer, Order> {
    private VisitorApi api;
    private Long dateFilterId;
    private Long trackFilterId;
    private Long statusFilterId;
    private OrderHistoryFilterData filterData;

    private MutableLiveData<OrderPagingSource> sourceLiveData;

    public OrderDataSourceFactory(VisitorApi api, Long dateFilterId, Long trackFilterId, Long statusFilterId, OrderHistoryFilterData filterData) {
        this.sourceLiveData = new MutableLiveData<>();
        this.api = api;
        this.dateFilterId = dateFilterId;
        this.trackFilterId = trackFilterId;
        this.statusFilterId = statusFilterId;
        this.filterData = filterData;
    }

    @NonNull
    @Override
    public DataSource<Integer, Order> create() {
        OrderPagingSource source = new OrderPagingSource(api, dateFilterId, trackFilterId, statusFilterId, filterData);
        // postValue delivers the source to observers on the main thread, so this works from
        // whatever thread the paging library calls create on.
        sourceLiveData.postValue(source);
        return source;
    }

    /**
     * @return LiveData of OrderPagingSource.
     */
    public MutableLiveData<OrderPagingSource> getSourceLiveData() {
        return sourceLiveData;
    }

    /**
     * @param filterData OrderHistoryFilterData.
     */
    public void setFilterData(OrderHistoryFilterData filterData) {
        this.filterData = filterData;
    }

}
