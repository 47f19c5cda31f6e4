/*
 * Loads one order detail through OrderDetailSource each time reload is called. reload pushes
 * selectedId into idTrigger, switchMap passes it to loadDetail, and detailResult then emits
 * whatever the repository returns. assignmentId and itemId are read only at load time, so set them
 * before calling reload.
 */
package app.order2;

import app.viewmodel.DataState;
import app.viewmodel.OrderDetailSource;
import app.viewmodel.Status;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.sg.norsalor.coa.model.hisotry.OrderDetail;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class OrderDetailViewModel extends ViewModel {
    @NonNull
    private OrderDetailSource repository;
    private MutableLiveData<Long> idTrigger = new MutableLiveData<>();
    public LiveData<DataState<OrderDetail>> detailResult;
    public Long assignmentId;
    public Long itemId;
    public Long selectedId = null;
    public Status filter = null;
    public OrderDetail detail = null;

    public OrderDetailViewModel(@NotNull OrderDetailSource repository) {
        // switchMap drops the previous repository LiveData whenever idTrigger changes, so only the
        // latest request reaches observers. It runs only while detailResult has an active
        // observer.
        detailResult = Transformations.switchMap(idTrigger, (Function1<Long, LiveData<DataState<OrderDetail>>>) this::loadDetail);
        this.repository = repository;
    }

    private LiveData loadDetail(Long id) {
        // Returns a raw LiveData. The cast in the constructor's lambda gives it the
        // DataState<OrderDetail> type.
        return repository.getOrderDetail(assignmentId, itemId, id);
    }

    public void reload() {
        // setValue must run on the main thread. It emits even when selectedId is unchanged or
        // null, so calling reload again queries again with the same id.
        idTrigger.setValue(selectedId);
    }
}
