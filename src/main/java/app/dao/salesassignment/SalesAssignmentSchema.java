package app.dao.salesassignment;

import app.model2.AbstractDocument;
import app.model2.LegacyDocument;
import app.dratano.dao.ReturnInvoiceSqlSource;

/**
 * Table and column names for sales assignments. Several queries return null and two getters throw,
 * so callers must only use the members this kind fills in.
 */
public class SalesAssignmentSchema implements ReturnInvoiceSqlSource {

    @Override
    public String clearFlagSql() {
        return null;
    }

    @Override
    public String resetSql() {
        return null;
    }

    @Override
    public String updateDocTypeOfIdSql() {
        return null;
    }

    @Override
    public String textSql() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String printedSql() {
        return null;
    }

    @Override
    public String ownerColumn() {
        return "FK_SALES_ASSIGNMENT";
    }

    @Override
    public String tableName() {
        return "TBL_DM_SALES_ASSIGNMENT";
    }

    @Override
    public String updateServerPkSql() {
        return null;
    }

    @Override
    public String startDateSql() {
        // The %s placeholder is meant for String.format with the sales assignment id; the start
        // date comes from the tour reached through the tour item.
        return " select tour.START_DATE from "
            + "TBL_DM_SALES_ASSIGNMENT saleAssi " + " join "
            + "TBL_DM_TOUR_ITEM tourItem " + " on (tourItem._id = saleAssi.FK_TOUR_ITEM) " + " join "
            + "TBL_DM_TOUR tour " + " on (tour._id = tourItem.FK_TOUR) " + " where saleAssi._id = %s ";
    }

    @Override
    public String pendingDocsSql() {
        // Has no where clause, so it reads the status of every sales assignment row.
        return "select _id, FK_LKP_STATUS from " + "TBL_DM_SALES_ASSIGNMENT";
    }

    @Override
    public String allotmentTable() {
        return "TBL_DM_SALES_ASSIGNMENT_POLICY_RESULT";
    }

    @Override
    public String sharedSql() {
        return null;
    }

    @Override
    public String parentColumn() {
        return "FK_SALES_ASSIGNMENT_ITEM";
    }

    @Override
    public AbstractDocument createDocument() {
        return new LegacyDocument();
    }

    @Override
    public String tiacSql() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String updateDocTypeSql() {
        // Has no where clause of its own; a caller that appends none updates every row.
        return " update " + "TBL_DM_SALES_ASSIGNMENT" + " set FK_LKP_STATUS = %s";
    }

}
