/*
 * Stores and reads location-tracking data: location readings through one DAO and per-user,
 * per-tour tracking sessions through another, both bound to this instance's TransactionManager
 * session. Status entries fetched by code from the stock service decide which readings are listed
 * and which id is passed to the DAO's deleteLocation. Write methods call reset, run the DAO call
 * and commit in finally, calling commitQuietly first when the DAO fails. Read methods only
 * translate FinderException into BusinessException.
 */
package app.sales;

import app.model2.CountRecord;
import app.model2.SensorReading;
import app.model2.NamedEntry;

import app.service.PaymentRepository;
import app.service.StockService;

import location.LocationDao;
import app.location5.LocationTrackingDao;
import session.SessionDao;
import app.tracking.LocationTrackingSettingsDao;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.List;

public class LocationTrackingFacade implements PaymentRepository {
    private TransactionManager txManager = new TransactionManager();

    /**
     * Declared after txManager so its session exists when this initializer runs; both DAOs share
     * that session.
     */
    private LocationDao trackingDao =
            new LocationTrackingDao(txManager.getSession());
    private SessionDao locationDao =
            new LocationTrackingSettingsDao(txManager.getSession());

    /**
     * Fetched once per instance, at construction time, from ServiceLocator.
     */
    private StockService parameterService = ServiceLocator.getStockService();

    /**
     * Protected, so instances can be created only from this package or a subclass.
     */
    protected LocationTrackingFacade() {
    }

    @Override
    public void saveLocation(SensorReading location) throws BusinessException {
        try {
            txManager.reset();
            trackingDao.createLocation(location);
        } catch (CreateException e) {
            txManager.commitQuietly();
            throw sneakyThrow(new BusinessException(e));
        } finally {
            // Because commit sits in finally, it runs after a successful insert and also after
            // commitQuietly when CreateException is thrown.
            txManager.commit();
        }
    }

    @Override
    public void closeTrackingSessions() throws BusinessException {
        try {
            txManager.reset();
            locationDao.closeAllSessions();
        } catch (UpdateException e) {
            txManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            txManager.commit();
        }
    }

    @Override
    public CountRecord findTrackingSetting(long userId, Long tourId) throws BusinessException {
        try {
            return locationDao.findSessionByUserAndTour(userId, tourId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public CountRecord findLatestTrackingSetting() throws BusinessException {
        try {
            return locationDao.getActiveSession();
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public boolean isTrackingEnabled(long userId, Long tourId) throws BusinessException {
        try {
            return locationDao.hasSession(userId, tourId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void markAllLocationsSent() throws BusinessException {
        // The status lookup runs before reset and outside the try, so a failure in it leaves the
        // transaction untouched and is not wrapped.
        NamedEntry visitParam =
                parameterService.findAddress("LOCATION_TRACKING_STATUS", "1");
        try {
            txManager.reset();
            // Passes the id of the status row with code "1", not a location id.
            trackingDao.deleteLocation(visitParam.getId());
        } catch (UpdateException e) {
            txManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            txManager.commit();
        }
    }

    @Override
    public List<SensorReading> listNewLocations() throws BusinessException {

        // Locations are listed by the status row with code "0". markAllLocationsSent sets every row to the
        // one with code "1".
        NamedEntry visitParam = parameterService.findAddress("LOCATION_TRACKING_STATUS", "0");

        try {
            return trackingDao.findLocationsByVisit(visitParam.getId());
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void saveTrackingSetting(CountRecord session) throws BusinessException {
        try {
            txManager.reset();
            locationDao.insertSession(session);
        } catch (CreateException e) {
            txManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            txManager.commit();
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

}
