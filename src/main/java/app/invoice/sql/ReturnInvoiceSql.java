/*
 * Supplies the SQL text and table names that ReturnInvoiceSqlSource asks for, all centred on
 * TBL_DM_RETURN_INVOICE. Each query is a template whose %s slots the caller fills before running
 * it, with a row _id or a status value. createDocument hands back a fresh ValdeVelBase on every
 * call.
 */
package app.invoice.sql;

import app.model2.AbstractDocument;
import app.model2.ValdeVelBase;
import app.dratano.dao.ReturnInvoiceSqlSource;

public class ReturnInvoiceSql implements ReturnInvoiceSqlSource {
    @Override
    public String updateDocTypeOfIdSql() {
        // Two slots, in this order: the new FK_LKP_STATUS value, then the FK_SRV_ERR value.
        return " update TBL_DM_RETURN_INVOICE set FK_LKP_STATUS = %s ," +
                "FK_SRV_ERR = %s";
    }

    @Override
    public String resetSql() {
        // Sets IS_PRINTED to 1 for the one row whose _id fills the slot; printedSql reads that
        // column back.
        return " update TBL_DM_RETURN_INVOICE set IS_PRINTED = 1 where _id = %s";
    }

    @Override
    public String tiacSql() {
        return " select ri.FK_TIAC" +
                " from TBL_DM_RETURN_INVOICE ri " +
                " where ri._id = %s ";
    }

    @Override
    public String clearFlagSql() {
        // Sets IS_SHARED to 1 for the row whose _id fills the slot; sharedSql reads the same
        // column.
        return " update TBL_DM_RETURN_INVOICE set IS_SHARED = 1 where _id = %s";
    }

    @Override
    public String updateServerPkSql() {
        // Also has no WHERE clause, so unless the caller appends one, SRV_PK is written on every
        // row.
        return " update TBL_DM_RETURN_INVOICE set SRV_PK = %s";
    }

    @Override
    public String ownerColumn() {
        return "FK_RETURN_INVOICE";
    }

    @Override
    public String tableName() {
        return "TBL_DM_RETURN_INVOICE";
    }

    @Override
    public String printedSql() {
        return " select ri.IS_PRINTED" +
                " from TBL_DM_RETURN_INVOICE ri " +
                " where ri._id = %s ";
    }

    @Override
    public String startDateSql() {
        // Follows FK_TIAC to the activity, FK_TRTM to the tour item and FK_TOUR to the tour. All
        // three are inner joins, so a missing link anywhere yields no row rather than a null date.
        return " select tour.START_DATE" +
                " from TBL_DM_RETURN_INVOICE ri " +
                " join TBL_DM_TOUR_ITEM_ACTIVITY" +
                " tourItemActivity " +
                " on (tourItemActivity._id = ri.FK_TIAC" +
                ") " +
                " join TBL_DM_TOUR_ITEM" +
                " tourItem " +
                " on (tourItem._id = tourItemActivity.FK_TRTM" +
                ") " +
                " join TBL_DM_TOUR" +
                " tour " +
                " on (tour._id = tourItem.FK_TOUR" +
                ") " +
                " where ri._id = %s ";
    }

    @Override
    public String pendingDocsSql() {
        // Lists _id, SRV_PK and NUMBER of each return invoice whose FK_LKP_STATUS equals the
        // filled value.
        return "select _id, SRV_PK, NUMBER" +
                " from TBL_DM_RETURN_INVOICE" +
                " where FK_LKP_STATUS = %s ";
    }

    @Override
    public String allotmentTable() {
        return "TBL_DM_RETURN_INVOICE_POLICY_RESULT";
    }

    @Override
    public String textSql() {
        // Inner join on FK_SRV_ERR, so an invoice with no error reference yields no row.
        return "select err.TEXT, err._id from TBL_DM_ERROR_MESSAGE err "
                + " join TBL_DM_RETURN_INVOICE ri "
                + " on err._id = ri.FK_SRV_ERR" +
                " where ri._id = %s";
    }

    @Override
    public String parentColumn() {
        return "FK_RETURN_INVOICE_ITEM";
    }

    @Override
    public AbstractDocument createDocument() {
        return new ValdeVelBase();
    }

    @Override
    public String sharedSql() {
        return " select ri.IS_SHARED" +
                " from TBL_DM_RETURN_INVOICE ri " +
                " where ri._id = %s ";
    }

    @Override
    public String updateDocTypeSql() {
        // Like updateDocTypeOfIdSql, this has no WHERE clause and relies on the caller to append one.
        return " update TBL_DM_RETURN_INVOICE set FK_LKP_STATUS = %s";
    }
}
