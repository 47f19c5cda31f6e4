/*
 * Holds the order history filter that the screen edits in place, and forwards list, state,
 * emptiness and retry requests to OrderHistoryRepository. search passes the filter to setFilter,
 * while loadMore passes the same filter to applyFilter.
 */
package app.order.ui;

import androidx.paging.PagedList;

import app.viewmodel.OrderHistoryRepository;
import app.viewmodel.Status;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.sg.norsalor.coa.model.hisotry.Order;
import com.sg.norsalor.coa.model.hisotry.OrderHistoryFilterData;

public class OrderHistoryViewModel extends ViewModel {
    /**
     * Public and mutable; changes made to it take effect at the next search or loadMore call.
     */
    public OrderHistoryFilterData filterData = new OrderHistoryFilterData();

    @NonNull
    private OrderHistoryRepository repository;

    /**
     * @param repository OrderHistoryRepository.
     */
    public OrderHistoryViewModel(OrderHistoryRepository repository) {
        this.repository = repository;
    }

    public void search() {
        repository.setFilter(filterData);
    }

    /**
     * @return LiveData of PagedList of Order.
     */
    public LiveData<PagedList<Order>> getOrders() {
        return repository.getPagedList();
    }

    /**
     * @return LiveData of Status.
     */
    public LiveData<Status> getState() {
        return repository.getNetworkState();
    }

    public boolean isListEmpty() {
        return repository.isListEmpty();
    }

    public void retry() {
        repository.retry();
    }

    public void loadMore() {
        repository.applyFilter(this.filterData);
    }
}
