/*
 * Joins the sales-document and report data-access contracts into one invoice type and adds no
 * members.
 */
package contract;

import app.base.ReportDao;
import app.data.sales.SalesDocumentDao;

public interface InvoiceEntity extends SalesDocumentDao , ReportDao {
}
