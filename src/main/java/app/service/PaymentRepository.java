package app.service;

import app.model2.CountRecord;
import app.model2.SensorReading;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Payment storage; this interface extends no base service.
 */
public interface PaymentRepository {
    void resetPayments() throws BusinessException;

    List<SensorReading> listPayments() throws BusinessException;

    /**
     * Unlike the other writes here, this declares no BusinessException.
     */
    void saveLocation(SensorReading location) throws BusinessException;

    void closeTrackingSessions() throws BusinessException;

    /**
     * The type code is a primitive long while docId is boxed and may be null.
     */
    boolean isPaymentAllowed(final long paymentTypeCode, final Long docId) throws BusinessException;

    void savePayment(CountRecord paymentType) throws BusinessException;

    CountRecord findPayment(long key, Long code) throws BusinessException;

    /**
     * The latest tracking log row; none throws.
     */
    CountRecord findDefaultPayment() throws BusinessException;
}
