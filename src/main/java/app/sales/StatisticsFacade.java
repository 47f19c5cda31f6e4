package app.sales;

import app.dao.receipt.ReceiptStatusDao;
import app.model6.PeriodDataSource;
import app.service.StatisticsRepository;
import app.workflow.Contact;
import transaction.TransactionManager;

import java.util.Date;
import java.util.List;

/**
 * Reads statistics through a ReceiptStatusDao that shares the session of its own
 * TransactionManager.
 */
public class StatisticsFacade implements StatisticsRepository {
    protected PeriodDataSource dataSource;
    protected TransactionManager unitOfWork;

    protected StatisticsFacade() {
        unitOfWork = new TransactionManager();
        dataSource = new ReceiptStatusDao(unitOfWork.getSession());
    }

    @Override
    public List<Contact> listStatistics(Date fromDate, Date toDate) {
        return dataSource.findByPeriod(fromDate, toDate);
    }

    @Override
    public long countLatestInvoiceProducts() {
        // getFirstId counts the distinct products on the latest invoices; it returns no id.
        return dataSource.getFirstId();
    }

    @Override
    public long countLatestInvoices() {
        // getLastId counts the TBL_DM_LATEST_INVOICES_INFO rows; it returns no id.
        return dataSource.getLastId();
    }
}
