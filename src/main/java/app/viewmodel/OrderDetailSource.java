/*
 * Exposes one order's detail as LiveData of DataState by wrapping the repository's getOrderDetail
 * call in a NetworkBoundResource. Each call to getOrderDetail starts a new request with the three
 * ids passed through unchanged. Its stream shows LOADING first, then success, error or warning.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;

import app.repository.VisitorApi;

import com.sg.norsalor.coa.model.common.DataBasedResponse;
import com.sg.norsalor.coa.model.common.Resource;
import com.sg.norsalor.coa.model.hisotry.OrderDetail;

public class OrderDetailSource extends RepositoryHolder {
    public OrderDetailSource(VisitorApi repository) {
        super(repository);
    }

    public final LiveData<DataState<OrderDetail>> getOrderDetail(Long locationId, Long orderId, Long tourId) {
        return new NetworkBoundResource<OrderDetail>() {
            @Override
            protected LiveData<Resource<DataBasedResponse<OrderDetail>>> createCall() {
                return repository.getOrderDetail(locationId, orderId, tourId);
            }
        }.asLiveData();
    }
}
