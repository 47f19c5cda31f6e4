/*
 * Supplies the order-specific SQL text, table names and column names that a ReturnInvoiceSqlSource
 * needs, all centred on TBL_DM_ORDER and the tables it links to. Each method returns a fixed
 * string, and the %s markers are left for the caller to fill, usually with an order _id or a
 * status value. The queries read single columns of one order, follow its activity link up to the
 * tour's start date, or fetch its server error text. The updates set the status, error, server key
 * or flag columns.
 */
package app.order;

import app.model2.AbstractDocument;
import app.model2.PelriVoRecord;

import app.dratano.dao.ReturnInvoiceSqlSource;

public class OrderQueryProvider implements ReturnInvoiceSqlSource {
    @Override
    public String tiacSql() {
        return " select ordr.FK_TIAC from TBL_DM_ORDER ordr " +
                " where ordr._id = %s ";
    }

    @Override
    public String startDateSql() {
        // Walks from the order through the tour item activity (FK_TIAC) and the tour item
        // (FK_TRTM) to the tour, so the date returned is the START_DATE of the tour that the
        // order's activity belongs to.
        return " select tour.START_DATE from TBL_DM_ORDER ordr " +
                " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity " +
                " on (tourItemActivity._id = ordr.FK_TIAC) " +
                " join TBL_DM_TOUR_ITEM tourItem " +
                " on (tourItem._id = tourItemActivity.FK_TRTM) " +
                " join TBL_DM_TOUR tour " +
                " on (tour._id = tourItem.FK_TOUR) " +
                " where ordr._id = %s ";
    }

    @Override
    public String textSql() {
        // The inner join on FK_SRV_ERR means an order with no linked error message returns no row
        // at all, not a row with null text.
        return "select err.TEXT, err._id from TBL_DM_ERROR_MESSAGE err " +
                " join TBL_DM_ORDER ordr " +
                " on err._id = ordr.FK_SRV_ERR where ordr._id = %s";
    }

    @Override
    public String updateDocTypeSql() {
        return " update TBL_DM_ORDER set FK_LKP_STATUS = %s";
    }

    @Override
    public String updateDocTypeOfIdSql() {
        return " update TBL_DM_ORDER set FK_LKP_STATUS = %s ,FK_SRV_ERR = %s";
    }

    @Override
    public String updateServerPkSql() {
        return " update TBL_DM_ORDER set SRV_PK = %s";
    }

    @Override
    public String sharedSql() {
        return " select ordr.IS_SHARED from TBL_DM_ORDER ordr " +
                " where ordr._id = %s ";
    }

    @Override
    public String printedSql() {
        return " select ordr.IS_PRINTED from TBL_DM_ORDER ordr " +
                " where ordr._id = %s ";
    }

    @Override
    public String clearFlagSql() {
        // Sets IS_SHARED to 1, not 0, for the one order whose _id fills the placeholder.
        return " update TBL_DM_ORDER set IS_SHARED = 1 where _id = %s";
    }

    @Override
    public String resetSql() {
        return " update TBL_DM_ORDER set IS_PRINTED = 1 where _id = %s";
    }

    @Override
    public String allotmentTable() {
        return "TBL_DM_ORDER_SALES_POLICY_RESULT";
    }

    @Override
    public String pendingDocsSql() {
        // Two placeholders, filled in order: the registrant id first, then the status value.
        return "select _id, SRV_PK, NUMBER from TBL_DM_ORDER where FK_USRSLOF_REGISTRANT = %s " +
                " and FK_LKP_STATUS = %s ";
    }

    @Override
    public String tableName() {
        return "TBL_DM_ORDER";
    }

    @Override
    public String ownerColumn() {
        return "FK_ORDER";
    }

    @Override
    public String parentColumn() {
        return "FK_ORDER_ITEM";
    }

    @Override
    public AbstractDocument createDocument() {
        // The order lines built here are PelriVoRecord instances.
        return new PelriVoRecord();
    }
}
