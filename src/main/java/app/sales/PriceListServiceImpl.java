package app.sales;

import app.dao.impl.RecommendationDocDaoImpl;
import app.model2.Assignment;
import app.service.*;
import app.service.BaseService;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.dal.exception.DataBaseException;
import com.sg.norsalor.dao.exception.*;
import java.util.List;
import transaction.TransactionManager;

/**
 * Price lists stored through the recommendation document DAO.
 */
public class PriceListServiceImpl implements PriceListService {

    private TransactionManager transactionManager = new TransactionManager();
    private RecommendationDocDaoImpl priceListDao;

    protected PriceListServiceImpl() {
        priceListDao = new RecommendationDocDaoImpl(transactionManager.getSession());
    }

    @Override
    public Assignment findCustomerRecommendation(Long customerId) {
        try {
            return priceListDao.findById(customerId);
        } catch (FinderException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void saveRecommendations(List<Assignment> documents) throws BusinessException {
        try {
            transactionManager.reset();
            priceListDao.createAll(documents);
            transactionManager.commit();
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }

    @Override
    public void deleteAllRecommendations() throws BusinessException {
        try {
            transactionManager.reset();
            priceListDao.removeAll();
            transactionManager.commit();
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } finally {
            transactionManager.init();
        }
    }
}
