/*
 * Combines the sales document and report data access contracts, and adds item counting and item
 * lookup with optional product and child-item loading.
 */
package sales;

import app.base.ReportDao;
import app.data.sales.SalesDocumentDao;
import app.model2.SalesDocument;

import java.util.List;
import com.sg.norsalor.dao.exception.FinderException;

public interface SalesRepository extends SalesDocumentDao, ReportDao {

	Integer countItems(Long itemId) throws FinderException;

	List<SalesDocument> findItems(Long id, boolean loadProduct,
			boolean loadChildItems);

}
