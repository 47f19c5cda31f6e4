package app.sales;

import app.model2.AttachmentData;
import app.model2.OrderGroupData;
import app.service.*;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import dao.contract.DocumentDao;
import transaction.TransactionManager;

/**
 * Codes of container documents, on the document DAO that AbstractDocumentService builds; the named item gives the code's type.
 */
public class CodeServiceImpl extends AbstractDocumentService implements CodeService {


    protected CodeServiceImpl(NamedItem productService) {
        lookupService = productService;
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void setCodeActive(OrderGroupData locationId, Boolean activityType) throws BusinessException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Long generateCode(OrderGroupData id) throws BusinessException {
        try {
            return documentDao.insertDocument(id);
        } catch (CreateException e) {
            throw new BusinessException(e);
        }
    }

    /**
     * Not supported by this service.
     */
    @Override
    public void applyCodeResponse(AttachmentData id) {
        throw new UnsupportedOperationException();
    }
}
