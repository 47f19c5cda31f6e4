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
    public String getCountQuery() {
        return null;
    }

    @Override
    public String getDeleteQuery() {
        return null;
    }

    @Override
    public String getInsertQuery() {
        return null;
    }

    @Override
    public String getReferenceColumn() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDetailTable() {
        return null;
    }

    @Override
    public String getForeignKeyColumn() {
        return "FK_SALES_ASSIGNMENT";
    }

    @Override
    public String getTableName() {
        return "TBL_DM_SALES_ASSIGNMENT";
    }

    @Override
    public String getSummaryQuery() {
        return null;
    }

    @Override
    public String getStartDateQuery() {
        // The %s placeholder is meant for String.format with the sales assignment id; the start
        // date comes from the tour reached through the tour item.
        return " select tour.START_DATE from "
            + "TBL_DM_SALES_ASSIGNMENT saleAssi " + " join "
            + "TBL_DM_TOUR_ITEM tourItem " + " on (tourItem._id = saleAssi.FK_TOUR_ITEM) " + " join "
            + "TBL_DM_TOUR tour " + " on (tour._id = tourItem.FK_TOUR) " + " where saleAssi._id = %s ";
    }

    @Override
    public String getSelectStatusQuery() {
        // Has no where clause, so it reads the status of every sales assignment row.
        return "select _id, FK_LKP_STATUS from " + "TBL_DM_SALES_ASSIGNMENT";
    }

    @Override
    public String getPolicyResultTable() {
        return "TBL_DM_SALES_ASSIGNMENT_POLICY_RESULT";
    }

    @Override
    public String getHeaderTable() {
        return null;
    }

    @Override
    public String getItemForeignKeyColumn() {
        return "FK_SALES_ASSIGNMENT_ITEM";
    }

    @Override
    public AbstractDocument createLine() {
        return new LegacyDocument();
    }

    @Override
    public String getLineTable() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUpdateStatusQuery() {
        // Has no where clause of its own; a caller that appends none updates every row.
        return " update " + "TBL_DM_SALES_ASSIGNMENT" + " set FK_LKP_STATUS = %s";
    }

}
