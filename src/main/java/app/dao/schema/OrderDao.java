/*
 * Extends the sales-document and report DAO contracts with lookups of NonDefinitiveInvoice orders
 * by key, key list or number, each with boolean flags named for items, values, parents or
 * children. findOrderByNumber and findOrderSummary declare no checked exception, unlike the other
 * lookups.
 */
package app.dao.schema;

import app.data.sales.SalesDocumentDao;
import app.base.ReportDao;
import app.model2.NonDefinitiveInvoice;
import app.model2.SalesDocument;

import com.sg.norsalor.dao.exception.FinderException;

import java.util.List;

public interface OrderDao extends SalesDocumentDao, ReportDao {
    NonDefinitiveInvoice findOrder(Long key, boolean findItem, boolean findValue) throws FinderException;
    List<NonDefinitiveInvoice> findOrdersByIds(List<Long> ids, boolean findItem, boolean findValue) throws FinderException;
    List<SalesDocument> listOrderItems(Long key, boolean findOrder, boolean payValue, boolean findAllotment) throws FinderException;
    NonDefinitiveInvoice loadOrder(Long key, boolean findParent, boolean findChild) throws FinderException;
    List<NonDefinitiveInvoice> findOrdersByKeys(List<Long> keys, boolean findParent, boolean findChild) throws FinderException;
    NonDefinitiveInvoice findOrderByNumber(Long number);
    NonDefinitiveInvoice findOrderSummary(Long key);
}
