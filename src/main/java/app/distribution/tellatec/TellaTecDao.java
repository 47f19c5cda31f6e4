/*
 * Data access for order assignments on top of SalesDocumentDao: lookup by id or by tour, their
 * item rows, an item count, removal and a sales policy result lookup. Lookups by id or tour report
 * failure through FinderException, and removal through RemoveException.
 */
package app.distribution.tellatec;

import app.model2.NamedEntry;
import app.order3.TellaTecData;
import app.data.sales.SalesDocumentDao;

import com.sg.norsalor.dao.exception.FinderException;
import com.sg.norsalor.dao.exception.RemoveException;

import java.util.List;

public interface TellaTecDao extends SalesDocumentDao {

    TellaTecData findById(long id) throws FinderException;

    List<TellaTecData> findOrderAssignments(Long tourId, boolean filterReturnedOrders, boolean returnFirstElement) throws FinderException;

    List<TellaTecData> findItemsByAssignment(Long assignmentDocumentId);

    Long countItems(long id, long customerId);

    void remove(Long orderId) throws RemoveException;

    NamedEntry findSalesPolicyResult(long policyId);
}
