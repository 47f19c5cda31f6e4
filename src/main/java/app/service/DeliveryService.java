/*
 * Lookups and saving of delivery entries held as AutoCompleteItemData, plus helpers that map order
 * lines and products to delivery keys.
 */
package app.service;

import app.model2.AutoCompleteItemData;
import app.sales.order.OrderLine;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

public interface DeliveryService extends BaseService {

    List<AutoCompleteItemData> listDeliveries(boolean activeOnly) throws BusinessException;

    List<AutoCompleteItemData> listDeliveriesByCode(String[] code) throws BusinessException;

    AutoCompleteItemData findDeliveryByProduct(long productId);

    /**
     * findDelivery takes the delivery's own _id instead of a product id, and only findDelivery is
     * documented to return null.
     */
    @Nullable
    AutoCompleteItemData findDelivery(long id);

    @NonNull
    LongSparseArray<Long> mapProductIdsToDeliverySrvPks(List<OrderLine> orderDetails);

    @Nullable
    Long findDeliveryProductId(long deliveryId);

    void saveDeliveries(List<AutoCompleteItemData> entries) throws BusinessException;
}
