/*
 * Records an enter time and then an exit time for a presence entry keyed by id, using one DAO on a
 * TransactionManager session. registerCustomerVisit builds a new Section with the enter time,
 * owner and flag and inserts it. unregisterCustomerVisit loads the stored Section, adds the exit
 * time, parent and visibility, and updates it. Both guard through the DAO: isCustomerActive
 * decides whether an enter record counts as present, and hasCustomerDebt whether an exit one does.
 * A visit must therefore be registered before it can be unregistered, and each step is accepted
 * once. The writes run between reset and commit, with commitQuietly before a failure is rethrown.
 */
package app.sales;

import app.base.SqliteAccessor;
import app.model2.LocationRecord;
import app.model2.Section;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;

import app.dao2.TourItemDao;
import app.service.CustomerLookup;
import app.tour.presence.PresenceDurationDao;
import transaction.TransactionManager;

public class PresenceDurationService implements CustomerLookup {

    private TransactionManager transactionManager;
    private TourItemDao presenceDuration;

    PresenceDurationService() {
        transactionManager = new TransactionManager();
        //create a DAO object here for use in methods
        SqliteAccessor db = transactionManager.getSession();
        // The DAO is typed as TourItemDao, built as PresenceDurationDao and given the manager's
        // session.
        presenceDuration = new PresenceDurationDao(db);
    }

    @Override
    public Long findCustomerId(@NonNull Long inTime) {
        // The Long from findExitLocationId is returned unchanged, null included.
        return presenceDuration.findExitLocationId(inTime);
    }

    @Override
    public boolean isCustomerActive(@NonNull Long id) {
        // The boolean comes straight from presenceDuration.deleteTourItem. Both visit methods read
        // true as "an enter time exists for this id".
        return presenceDuration.deleteTourItem(id);
    }

    @Override
    public void registerCustomerVisit(@NonNull Long id, Date inTime, @Nullable LocationRecord gLanguage, boolean checkInFlag) throws BusinessException {
        // Example: registering id 7 a second time finds isCustomerActive true and throws before
        // any Section is built or inserted.
        if (isCustomerActive(id)) {
            throw new BusinessException("presence duration enter time already inserted", null);
        }
        // Only the enter-side fields are set here. updatedDate, parent and visible are left for
        // unregisterCustomerVisit.
        Section payment = new Section();
        payment.setSecondId(id);
        payment.setCreatedDate(inTime);
        payment.setOwner(gLanguage);
        payment.setEnabled(checkInFlag);
        insertDuration(payment);
    }

    @Override
    public void unregisterCustomerVisit(@NonNull Long id, Date outTime, @Nullable LocationRecord customerId, boolean isClosed) throws BusinessException {
        // The checks run in order. A missing enter record is reported first, then an existing exit
        // record; only after both pass is the stored Section loaded.
        if (!isCustomerActive(id)) {
            throw new BusinessException("presence duration enter time does not inserted", null);
        }
        if (hasCustomerDebt(id)) {
            throw new BusinessException("presence duration exit time already inserted", null);
        }
        // The stored Section is reused, so the enter fields written at registration are kept when
        // the exit fields are added.
        Section duration = loadCustomerDetail(id);
        duration.setUpdatedDate(outTime);
        duration.setParent(customerId);
        duration.setVisible(isClosed);
        updateDuration(duration);
    }

    public void insertDuration(Section duration) throws BusinessException {
        try {
            // reset comes before createTourItem and commit after it. A CreateException gets
            // commitQuietly and is then wrapped.
            transactionManager.reset();
            presenceDuration.createTourItem(duration);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public Long getCurrentCustomerId() {
        return presenceDuration.getNextId();
    }

    public void updateDuration(@NonNull Section duration) throws BusinessException {
        try {
            transactionManager.reset();
            // Same reset/commit order as insertDuration, here catching UpdateException.
            presenceDuration.updateTourItem(duration);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public boolean hasCustomerDebt(@NonNull Long id) {
        return presenceDuration.existsTourItem(id);
    }

    @Override
    public Section loadCustomerDetail(@NonNull Long customerId) throws BusinessException {
        try {
            // A FinderException becomes a BusinessException, which unregisterCustomerVisit passes
            // on to its caller.
            return presenceDuration.findTourItem(customerId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }
}
