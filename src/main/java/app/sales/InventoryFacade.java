/*
 * Exposes the payment, invoice and order operations of OrderService by sending each call to a DAO
 * that the constructor builds on one TransactionManager session. Read methods call the DAO
 * directly and wrap a FinderException in a BusinessException. Most write methods keep a fixed
 * order: reset the transaction manager, run the DAO write, then commit. If the DAO throws,
 * commitQuietly runs before the wrapped exception leaves. updatePaymentSendingStatus is the one
 * write that skips this sequence and calls the DAO on its own.
 */
package app.sales;

import app.dao.InvoiceDao;
import app.dao.payment.PaymentDaoImpl;
import app.base.SqliteAccessor;
import app.invoice.filter.InvoiceFilter;
import app.model2.Document3;
import app.model2.DocumentItem;
import app.model2.Order3;
import app.model5.ItemRecord;
import app.service.OrderService;
import app.tour.columns.TourDao;
import app.tour3.TourActivityDao;
import transaction.TransactionManager;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.dao.exception.CreateException;
import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;
import com.sg.norsalor.dao.exception.UpdateException;

import java.util.Date;
import java.util.List;

/**
 * Instances can only be made through the protected constructor, so they come from this package or
 * a subclass.
 */
public class InventoryFacade implements OrderService {

    /**
     * The write methods share this manager. Calls made on one instance therefore reset and commit
     * the same transaction state.
     */
    private TransactionManager transactionManager;
    /**
     * Typed as InvoiceDao but holding a PaymentDaoImpl. Every method of this class reaches the
     * data through this field.
     */
    private InvoiceDao stockDao;
    private TourDao balanceDao;

    /**
     * Takes one session from the new manager and hands that same SqliteAccessor to both DAOs, so
     * they work on the session this manager gives out.
     */
    protected InventoryFacade() {
        transactionManager = new TransactionManager();
        //create a DAO object here for use in methods
        SqliteAccessor db = transactionManager.getSession();
        stockDao = new PaymentDaoImpl(db);
        balanceDao = new TourActivityDao(db);
    }

    @Override
    public List<Order3> listSalesSummaries(Long aId, Date aDate, Date dDate) throws BusinessException {
        try {
            // The customer id and both dates go to the DAO unchanged. Whatever the DAO returns, an
            // empty list included, is passed back as it is.
            return stockDao.findByCustomerAndPeriod(aId, aDate, dDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public long savePayment(Document3 document) throws BusinessException {
        try {
            long id;
            // reset comes before the write and commit only after the DAO returns an id. A write
            // that throws therefore never reaches commit and lands in one of the catch blocks.
            transactionManager.reset();
            id = stockDao.savePayment(document);
            transactionManager.commit();
            return id;
        } catch (CreateException e) {
            transactionManager.commitQuietly();
            throw sneakyThrow(new BusinessException(e));
        } catch (RemoveException e) {
            transactionManager.commitQuietly();
            throw sneakyThrow(new BusinessException(e));
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw sneakyThrow(new BusinessException(e));
        } catch (FinderException e) {
            transactionManager.commitQuietly();
            throw sneakyThrow(new BusinessException(e));
        }
    }

    @Override
    public void updatePayment(Document3 document) throws BusinessException {
        try {
            // This updates the payment record.
            transactionManager.reset();
            stockDao.updatePayment(document);
            transactionManager.commit();
        } catch (CreateException e) {
            // Only CreateException and UpdateException are caught. An unchecked exception from the
            // DAO skips commitQuietly and propagates unwrapped.
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public Document3 findPaymentByInvoice(Long invoiceId, String invoiceType) throws BusinessException {
        try {
            return stockDao.findByIdAndCode(invoiceId, invoiceType);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public DocumentItem findPaymentItem(Long itemId) throws BusinessException {
        try {
            return stockDao.findDetailById(itemId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<DocumentItem> listPaymentItemsInPeriod(Date sDate, Date eDate, Long customerId, String typeCode, String number, String accountNumber, Long bankId,
                                                 String branch, String branchCode) throws BusinessException {
        try {
            // All nine filter values go to findByFilters in the order they were received, so
            // callers must keep that positional order.
            return stockDao.findByFilters(sDate, eDate, customerId, typeCode, number, accountNumber, bankId, branch, branchCode);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public double sumRevenue(InvoiceFilter filter, Date sDate, Date eDate) throws BusinessException {
        try {
            return stockDao.sumAmount(filter, sDate, eDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void cancelOrder(Long id) throws BusinessException {
        try {
            // Uses stockDao.removeById inside the reset/commit pair. Only an UpdateException is
            // caught and wrapped.
            transactionManager.reset();
            stockDao.removeById(id);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public void deleteOrder(Long id) throws BusinessException {
        try {
            // Runs stockDao.markPrinted for the id between reset and commit. An UpdateException is
            // wrapped after commitQuietly.
            transactionManager.reset();
            stockDao.markPrinted(id);
            transactionManager.commit();
        } catch (UpdateException e) {
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public void deletePayment(Long id) throws BusinessException {
        try {
            transactionManager.reset();
            // PaymentDaoImpl.invalidate deletes the row.
            stockDao.invalidate(id);
            transactionManager.commit();
        } catch (RemoveException e) {
            // Only a RemoveException from invalidate is caught. commitQuietly runs before it is
            // rethrown as a BusinessException.
            transactionManager.commitQuietly();
            throw new BusinessException(e);
        }
    }

    @Override
    public long countSales(InvoiceFilter filter, Date sDate, Date eDate) throws BusinessException {
        try {
            return stockDao.countByPeriod(filter, sDate, eDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public Document3 loadPayment(Long paymentId) throws BusinessException {
        try {
            return stockDao.findById(paymentId);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<Order3> listSummariesInPeriod(Date sDate, Date eDate) throws BusinessException {
        try {
            return stockDao.findByPeriod(sDate, eDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public List<ItemRecord> listRouteEntries(InvoiceFilter filter, Date sDate, Date eDate) throws BusinessException {
        try {
            return stockDao.findItemsByPeriod(filter, sDate, eDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public long countRouteEntries(InvoiceFilter filter, Date startDate, Date endDate) throws BusinessException {
        try {
            return stockDao.countItems(filter, startDate, endDate);
        } catch (FinderException e) {
            throw new BusinessException(e);
        }
    }

    @Override
    public void updatePaymentSendingStatus(Long paymentId, String sendingStatusCode) throws BusinessException {
        try {
            // Unlike the other writes, this call runs outside the reset/commit sequence. An
            // UpdateException is wrapped without calling commitQuietly.
            stockDao.updateStatus(paymentId, sendingStatusCode);
        } catch (UpdateException e) {
            throw new BusinessException(e);
        }
    }

    // Rethrows a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }
}
