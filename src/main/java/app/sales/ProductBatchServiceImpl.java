package app.sales;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.model2.CodeRef;
import app.service.*;
import app.service.BaseService;
import broker.db.RelatedBrokerDao;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import java.util.List;
import transaction.TransactionManager;

/**
 * Product batches stored through the related broker DAO.
 */
public class ProductBatchServiceImpl implements ProductBatchService {

    private TransactionManager transactionManager = new TransactionManager();
    private RelatedBrokerDao batchDao;

    protected ProductBatchServiceImpl() {
        batchDao = new RelatedBrokerDao(transactionManager.getSession());
    }

    @Override
    public void saveRelatedBrokers(List<CodeRef> brokers) throws BusinessException {
        try {
            transactionManager.reset();
            batchDao.insertAll(brokers);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    @Nullable
    public List<CodeRef> listRelatedBrokers() {
        return batchDao.findAll();
    }
}
