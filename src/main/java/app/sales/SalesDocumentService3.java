package app.sales;

import app.dao4.SalesDatabaseDao;
import app.model2.AttachmentData;
import app.model2.NamedEntry;
import app.model2.OrderGroupData;
import app.service.*;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import dao.contract.DocumentDao;
import java.util.List;
import transaction.TransactionManager;

/**
 * Item groups of container documents, on the document DAO that AbstractDocumentService builds.
 */
public class SalesDocumentService3 extends AbstractDocumentService implements ItemRepository {


    protected SalesDocumentService3(NamedItem productService) {
        lookupService = productService;
    }

    /**
     * Every delivery document of the user that waits to be sent (listProviderContacts gives those
     * of one tour).
     */
    @Override
    public List<OrderGroupData> listAllClientRecords() {
        return documentDao.findByFlag(true);
    }

    @Override
    public List<OrderGroupData> listItems(Long entityId) {
        try {
            return documentDao.findByForeignKey(entityId);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * After a container document send: the accepted documents take the server's answer (number,
     * store, server key) and sending type "2"; the failed ones are marked with their server error.
     */
    @Override
    public void replaceItems(List<AttachmentData> staleLines, List<OrderGroupData> freshLines) throws BusinessException {
        try {
            transactionManager.reset();
            NamedEntry sent = new SalesDatabaseDao(transactionManager.getSession())
                    .findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "2");
            documentDao.updateItemsForObjectType(staleLines, sent);
            documentDao.updateDocuments(freshLines);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public OrderGroupData findItem(Long entityId, boolean validateLocked) {
        return documentDao.findFirstByIdFlag(entityId, validateLocked);
    }

    @Override
    public void storeItem(OrderGroupData line, Boolean checkStock) throws BusinessException {
        try {
            transactionManager.reset();
            documentDao.updateDocument(line);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public Long insertItem(OrderGroupData lineAtClient) throws BusinessException {
        try {
            return documentDao.insertDocument(lineAtClient);
        } catch (CreateException e) {
            throw new BusinessException(e);
        }
    }
}
