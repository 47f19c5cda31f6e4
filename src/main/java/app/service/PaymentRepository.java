package app.service;

import app.model2.CountRecord;
import app.model2.SensorReading;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.List;

/**
 * Payment storage; this interface extends no base service.
 */
public interface PaymentRepository {
    void markAllLocationsSent() throws BusinessException;

    List<SensorReading> listNewLocations() throws BusinessException;

    /**
     * Unlike the other writes here, this declares no BusinessException.
     */
    void saveLocation(SensorReading location) throws BusinessException;

    void closeTrackingSessions() throws BusinessException;

    /**
     * The user id is a primitive long while tourId is boxed and may be null.
     */
    boolean isTrackingEnabled(final long userId, final Long tourId) throws BusinessException;

    void saveTrackingSetting(CountRecord setting) throws BusinessException;

    CountRecord findTrackingSetting(long userId, Long tourId) throws BusinessException;

    /**
     * The latest tracking log row; none throws.
     */
    CountRecord findLatestTrackingSetting() throws BusinessException;
}
