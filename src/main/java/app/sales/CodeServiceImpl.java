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
import java.util.Collections;
import transaction.TransactionManager;

/**
 * Codes of container documents, on the document DAO that AbstractDocumentService builds; the named item gives the code's type.
 */
public class CodeServiceImpl extends AbstractDocumentService implements CodeService {


    protected CodeServiceImpl(NamedItem productService) {
        lookupService = productService;
    }

    /**
     * Writes the container document back: the container documents' ItemRepository.storeItem.
     */
    @Override
    public void updateContainerDocument(OrderGroupData document, Boolean active) throws BusinessException {
        ServiceLocator.getItemRepository().storeItem(document, active);
    }

    @Override
    public Long insertContainerDocument(OrderGroupData document) throws BusinessException {
        try {
            return documentDao.insertDocument(document);
        } catch (CreateException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Stores the server's answer to a sent container document (number, store, server key) on the
     * document with its guid, with sending type "2".
     */
    @Override
    public void applyCodeResponse(AttachmentData id) {
        try {
            transactionManager.reset();
            NamedEntry sent = new SalesDatabaseDao(transactionManager.getSession())
                    .findNamedEntryByCodes("SENDING_SALES_DOC_TYPE", "2");
            documentDao.updateItemsForObjectType(Collections.singletonList(id), sent);
            transactionManager.commit();
        } catch (UpdateException | BusinessException e) {
            transactionManager.commitQuietly();
            throw new IllegalStateException(e);
        } finally {
            transactionManager.init();
        }
    }
}
