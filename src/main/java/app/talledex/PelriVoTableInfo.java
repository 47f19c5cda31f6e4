/*
 * Maps return permit documents onto the ReturnInvoiceSqlSource contract by returning fixed table
 * and column names and SQL templates whose %s placeholders the caller fills in. Six of the SQL
 * methods return null. clearFlagSql and sharedSql throw UnsupportedOperationException.
 * createDocument gives a new ReturnInvoiceRecord on each call.
 */
package app.talledex;

import app.model2.AbstractDocument;
import app.model2.ReturnInvoiceRecord;

import app.dratano.dao.ReturnInvoiceSqlSource;

public class PelriVoTableInfo implements ReturnInvoiceSqlSource {

    @Override
    public String allotmentTable() {
        return "TBL_DM_RETURN_PERMIT_POLICY_RESULT";
    }

    @Override
    public String ownerColumn() {
        return "FK_RETURN_PERMIT";
    }

    @Override
    public String tableName() {
        return "TBL_DM_RETURN_PERMIT";
    }

    @Override
    public String updateDocTypeOfIdSql() {
        return null;
    }

    @Override
    public String parentColumn() {
        return "FK_RETURN_PERMIT_ITEM";
    }

    @Override
    public String tiacSql() {
        return null;
    }

    @Override
    public String updateServerPkSql() {
        return null;
    }

    @Override
    public String printedSql() {
        return null;
    }

    @Override
    public String textSql() {
        return null;
    }

    @Override
    public String resetSql() {
        return null;
    }

    @Override
    public String updateDocTypeSql() {
        return " update TBL_DM_RETURN_PERMIT set FK_LKP_STATUS = %s";
    }

    @Override
    public String startDateSql() {
        // Walks from the permit through TBL_DM_TOUR_ITEM to TBL_DM_TOUR to read the tour's
        // START_DATE; the single %s is the permit's _id.
        return " select tour.START_DATE from TBL_DM_RETURN_PERMIT retPerm " +
                " join TBL_DM_TOUR_ITEM tourItem " +
                " on (tourItem._id = retPerm.FK_TOUR_ITEM) " +
                " join TBL_DM_TOUR tour " +
                " on (tour._id = tourItem.FK_TOUR) " +
                " where retPerm._id = %s ";
    }

    @Override
    public String pendingDocsSql() {
        // The %s is matched against FK_USRSLOF_REGISTRANT, and each row gives the permit's _id,
        // SRV_PK and NUMBER.
        return "select _id, SRV_PK, NUMBER from TBL_DM_RETURN_PERMIT where FK_USRSLOF_REGISTRANT = %s ";
    }

    @Override
    public AbstractDocument createDocument() {
        return new ReturnInvoiceRecord();
    }

    @Override
    public String clearFlagSql() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String sharedSql() {
        throw new UnsupportedOperationException();
    }

}
