/*
 * Extends the shared sales-document and report DAO contracts with invoice operations: removing an
 * invoice by key or a single item, fetching a customer's invoices with flags for items and starred
 * state, and filtering items by a main product and NamedEntry descriptors. findInvoices and
 * listInvoices share one parameter list, as do the two item filters. Every operation reports
 * failure through FinderException or RemoveException.
 */
package app.dao.schema;

import app.data.sales.SalesDocumentDao;
import app.base.ReportDao;
import app.model2.NamedEntry;
import app.model2.SalesDocument;

import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.List;

public interface InvoiceDao extends SalesDocumentDao, ReportDao {
    void removeById(Long key) throws RemoveException;
    List<SalesDocument> findInvoices(Long customerId, boolean includeItem, boolean isStarred) throws FinderException;
    List<SalesDocument> listInvoices(Long customerId, boolean includeItem, boolean isStarred) throws FinderException;
    void removeItem(SalesDocument item) throws RemoveException;
    List<SalesDocument> listItemsByFilter(Long mainProductId, NamedEntry[] productInfos, boolean isSku, boolean includeSku) throws FinderException;
    List<SalesDocument> findItemsByFilter(Long mainProductId, NamedEntry[] productInfos,
                                                                boolean isPlant, boolean allowPlant) throws FinderException;
    int countItemsByFilter(Long receiptGroupItemId, NamedEntry[] receiptGroupItemInfos,
                                                    boolean includeType, boolean forAddOrEditSku) throws FinderException;
}
