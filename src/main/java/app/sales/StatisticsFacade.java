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
    public long countActive() {
        // Returns the last id from the data source, not a count of active rows.
        return dataSource.getLastId();
    }
}
