package app.invoice;

import app.base.ReportDao;
import app.data.sales.SalesDocumentDao;
import app.model2.ReturnInvoiceData;
import app.model2.ReturnInvoiceReplacedItemData;

import com.sg.norsalor.dao.exception.FinderException;

import java.util.List;

public interface InvoiceDao extends SalesDocumentDao, ReportDao {

    /**
     * Returns the item data belonging to the given invoice.
     */
    List<ReturnInvoiceData> findItemsByInvoice(Long invoiceId) throws FinderException;

    /**
     * @param invoiceId invoice id
     * @return invoice
     * @throws FinderException finder exception
     */
    ReturnInvoiceReplacedItemData findInvoice(Long invoiceId) throws FinderException;

    /**
     * @param invoiceId invoice id
     * @param isReplaced replaced flag
     * @param isWaste waste flag
     * @return invoice item
     */
    ReturnInvoiceData findInvoiceItem(Long invoiceId, boolean isReplaced, boolean isWaste) throws FinderException;

}
