/*
 * Measurement unit and order line lookups by product, unit type, address, price kind or id lists,
 * plus sending lines from an Android Activity. Only getDefaultMeasurementUnit and getTextJoiner
 * declare BusinessException.
 */
package app.service;

import app.distribution.query.TextJoiner;
import app.model2.Product2;
import app.sales.order.OrderLine;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.processor.model.MeasurementUnit;

import java.util.List;

public interface MeasurementUnitService extends BaseService {

    MeasurementUnit getMeasurementUnit(Long id, boolean needBatch);

    MeasurementUnit findMeasurementUnitByName(Long id, String unit);

    @Nullable
    OrderLine findOrderLine(Long productId, Long measurementUnitType);

    @Nullable
    List<OrderLine> listOrderLinesForProducts(@NonNull Long measurementUnitType, @NonNull List<Product2> units);

    /**
     * Unannotated, so the type does not say whether null may be returned.
     */
    List<OrderLine> listOrderLines(Long measurementUnitType);

    boolean containsLine(Long tourId, Long itemId);

    /**
     * Takes an Android Activity, returns nothing and declares no checked exception. Failures
     * cannot come back as a BusinessException.
     */
    void sendOrderLines(Activity activity, @Nullable List<OrderLine> lines, int deliveryType, long loadId);

    MeasurementUnit getDefaultMeasurementUnit(Long id) throws BusinessException;

    @Nullable
    OrderLine findOrderLineByAddress(Long addressId, Long unitId);

    List<OrderLine> listOrderLinesByIds(Long correctAttempt, List<Long> lineNumber);

    @Nullable
    List<OrderLine> findOrderLines(Long diamondType);

    @Nullable
    List<OrderLine> findBaseOrderLines(Long disparity);

    TextJoiner getTextJoiner(Long userId) throws BusinessException;

    List<OrderLine> listOrderLinesByPrice(Long id, boolean isFixedPrice);

    OrderLine findLine(Long tourId, Long productId, Long centerId);

    @Nullable
    List<OrderLine> findOrderLinesByIds(Long id, List<Long> reservations);

}
