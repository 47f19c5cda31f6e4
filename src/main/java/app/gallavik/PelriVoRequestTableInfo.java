package app.gallavik;

import app.model2.AbstractDocument;
import app.model2.ReturnInvoiceRecord;

import app.dratano.dao.ReturnInvoiceSqlSource;

/**
 * SQL templates for the return permit request tables, as SalesDocumentDao uses them. Each %s is
 * filled in by the caller through String.format.
 */
public class PelriVoRequestTableInfo implements ReturnInvoiceSqlSource {

	@Override
	public String tableName() {
		return "TBL_DM_RETURN_PERMIT_REQUEST";
	}

	@Override
	public String ownerColumn() {
		return "FK_RETURN_PERMIT_REQUEST";
	}

	@Override
	public String parentColumn() {
		return "FK_RETURN_PERMIT_REQUEST_ITEM";
	}

	@Override
	public String allotmentTable() {
		return "TBL_DM_RETURN_PERMIT_REQUEST_POLICY_RESULT";
	}

	@Override
	public String pendingDocsSql() {
		return "select _id, SRV_PK, NUMBER from TBL_DM_RETURN_PERMIT_REQUEST where FK_USRSLOF_REGISTRANT = %s "
				+ " and FK_LKP_STATUS = %s ";
	}

	@Override
	public String textSql() {
		return "select err.TEXT, err._id from TBL_DM_ERROR_MESSAGE err " + " join TBL_DM_RETURN_PERMIT_REQUEST rpr "
				+ " on err._id = rpr.FK_SRV_ERR" + " where rpr._id = %s";
	}

	@Override
	public String updateServerPkSql() {
		// No WHERE clause: the caller appends the row filter.
		return " update TBL_DM_RETURN_PERMIT_REQUEST set SRV_PK = %s";
	}

	@Override
	public String clearFlagSql() {
		return " update TBL_DM_RETURN_PERMIT_REQUEST set IS_SHARED = 1 where _id = %s";
	}

	@Override
	public String sharedSql() {
		return " select rpr.IS_SHARED from TBL_DM_RETURN_PERMIT_REQUEST rpr "
				+ " where rpr._id = %s ";
	}

	@Override
	public String printedSql() {
		return " select rpr.IS_PRINTED from TBL_DM_RETURN_PERMIT_REQUEST rpr "
				+ " where rpr._id = %s ";
	}

	@Override
	public String tiacSql() {
		return " select rpr.FK_TIAC from TBL_DM_RETURN_PERMIT_REQUEST rpr "
				+ " where rpr._id = %s ";
	}

	@Override
	public String resetSql() {
		return " update TBL_DM_RETURN_PERMIT_REQUEST set IS_PRINTED = 1 where _id = %s";
	}

	@Override
	public String startDateSql() {
		return " select tour.START_DATE from TBL_DM_RETURN_PERMIT_REQUEST rpr "
				+ " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity "
				+ " on (tourItemActivity._id = rpr.FK_TIAC) "
				+ " join TBL_DM_TOUR_ITEM tourItem "
				+ " on (tourItem._id = tourItemActivity.FK_TRTM) "
				+ " join TBL_DM_TOUR tour "
				+ " on (tour._id = tourItem.FK_TOUR) "
				+ " where rpr._id = %s ";
	}

	@Override
	public AbstractDocument createDocument() {
		return new ReturnInvoiceRecord();
	}

	@Override
	public String updateDocTypeSql() {
		// No WHERE clause: the caller appends the row filter.
		return " update TBL_DM_RETURN_PERMIT_REQUEST set FK_LKP_STATUS = %s";
	}

	@Override
	public String updateDocTypeOfIdSql() {
		// Filled in the request status, then error message id.
		return " update TBL_DM_RETURN_PERMIT_REQUEST set FK_LKP_STATUS = %s ,FK_SRV_ERR = %s";
	}
}
