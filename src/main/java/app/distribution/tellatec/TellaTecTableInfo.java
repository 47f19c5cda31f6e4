/*
 * Supplies the table names, column names and SQL templates that ReturnInvoiceSqlSource asks for,
 * answered for the order assignment table. Several queries return null, and clearFlagSql and
 * sharedSql throw UnsupportedOperationException, so callers must not assume every query is
 * available. Templates containing %s expect a value substituted in its place.
 */
package app.distribution.tellatec;

import app.model2.AbstractDocument;
import app.order3.TellaTecDetail;
import app.dratano.dao.ReturnInvoiceSqlSource;

public class TellaTecTableInfo implements ReturnInvoiceSqlSource {

    @Override
    public String updateDocTypeOfIdSql() {
        return null;
    }

    @Override
    public String resetSql() {
        return null;
    }

    @Override
    public String tiacSql() {
        return null;
    }

    @Override
    public String clearFlagSql() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String updateServerPkSql() {
        return null;
    }

    @Override
    public String ownerColumn() {
        // Column in the item table that links each item to its assignment.
        return "FK_ORDER_ASSIGNMENT";
    }

    @Override
    public String tableName() {
        return "TBL_DM_ORDER_ASSIGNMENT";
    }

    @Override
    public String printedSql() {
        return null;
    }

    // Start date of the tour that holds the given order assignment
    @Override
    public String startDateSql() {
        // The %s takes the assignment _id, and the joins walk assignment to tour item to tour.
        // With id 42 the filter reads where orderAssi._id = 42.
        return " select tour.START_DATE from TBL_DM_ORDER_ASSIGNMENT orderAssi " +
                " join TBL_DM_TOUR_ITEM tourItem " +
                " on (tourItem._id = orderAssi.FK_TOUR_ITEM) " +
                " join TBL_DM_TOUR tour " +
                " on (tour._id = tourItem.FK_TOUR) " +
                " where orderAssi._id = %s ";
    }

    @Override
    public String pendingDocsSql() {
        // Has no where clause, so it lists every assignment with its status and any filtering is
        // left to the caller.
        return "select _id, FK_LKP_STATUS from TBL_DM_ORDER_ASSIGNMENT";
    }

    @Override
    public String allotmentTable() {
        return "TBL_DM_ORDER_ASSIGNMENT_SALES_POLICY_RESULT";
    }

    @Override
    public String textSql() {
        return null;
    }

    @Override
    public String parentColumn() {
        return "FK_ORDER_ASSIGNMENT_ITEM";
    }

    @Override
    public AbstractDocument createDocument() {
        return new TellaTecDetail();
    }

    @Override
    public String sharedSql() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String updateDocTypeSql() {
        // Has no where clause of its own, so it updates every row unless the caller appends one.
        // The %s takes the new status value.
        return " update TBL_DM_ORDER_ASSIGNMENT set FK_LKP_STATUS = %s";
    }
}
