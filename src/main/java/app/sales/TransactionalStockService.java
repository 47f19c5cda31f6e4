/*
 * Saves selectable options for an id through a DistributionContainerDao inside one transaction of
 * its own TransactionManager. saveItems resets, saves and commits; on DataBaseException it ends
 * the transaction with commitQuietly and rethrows BusinessException, and init runs in finally
 * either way.
 */
package app.sales;

import androidx.annotation.NonNull;

import app.distribution.container.DistributionContainerDao;
import app.distribution.sync.AssignmentItemSaver;
import app.model2.SelectableOption;
import app.service.RecordUpdater;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;

import java.util.List;

import transaction.TransactionManager;

public class TransactionalStockService implements RecordUpdater {

    private TransactionManager transactionManager;
    /**
     * Held as AssignmentItemSaver but built as a DistributionContainerDao on the manager's
     * session.
     */
    private AssignmentItemSaver stockDao;

    public TransactionalStockService() {
        transactionManager = new TransactionManager();
        stockDao = new DistributionContainerDao(
                transactionManager.getSession());
    }

    @Override
    public void saveItems(@NonNull Long id,
                          @NonNull List<SelectableOption> items) throws BusinessException {
        try {
            transactionManager.reset();
            stockDao.saveItems(id, items);
            transactionManager.commit();
        } catch (DataBaseException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }
}
