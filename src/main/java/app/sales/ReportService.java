/*
 * Each of the three catalog calls forwards straight to one DAO. Only the single-pair lookup
 * catches the DAO's FinderException and rethrows it as a BusinessException. The two list calls
 * return the DAO's lists as they come.
 */
package app.sales;

import app.database.DocumentDao;
import app.model2.Order2;
import app.model2.UserLocationPeriod;
import app.cyvotro.dao.CyvoTroDaoImpl;
import app.service.CatalogService;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.FinderException;

import java.util.List;

/**
 * CatalogService backed by a CyvoTroDaoImpl on its own transaction's session; the transaction
 * is never reset or committed here, so these are reads only.
 */
public class ReportService implements CatalogService {

    protected ReportService() {
    }

    private TransactionManager transaction = new TransactionManager();

    /**
     * Field initializers run in declaration order, so transaction already exists when this line
     * asks it for a session.
     */
    private DocumentDao reportDao = new CyvoTroDaoImpl(
            transaction.getSession());

    @Override
    public UserLocationPeriod findUserSalesOffice(Long userSrvPk, Long salesOfficeSrvPk)
            throws BusinessException {
        try {
            // Both server keys are passed on in the order received: user first, then sales office.
            return reportDao.findOpenByKeyPair(userSrvPk,
                    salesOfficeSrvPk);
        } catch (FinderException exc) {
            throw new BusinessException(exc);
        }
    }

    @Override
    public List<UserLocationPeriod> listUserSalesOffices() {
        return reportDao.findAllHeaders();
    }

    @Override
    public List<Order2> listSalesOfficeCurrencies(Long salesOfficeId) {
        return reportDao.findLinesByDocument(salesOfficeId);
    }

}
