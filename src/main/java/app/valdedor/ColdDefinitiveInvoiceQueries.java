package app.valdedor;

import app.model2.AbstractDocument;
import app.model2.DefaultEntity;

import app.dratano.dao.ReturnInvoiceSqlSource;

/**
 * SQL templates for the cold definitive invoice tables, as SalesDocumentDao uses them. Each %s is filled
 * in by the caller through String.format.
 */
public class ColdDefinitiveInvoiceQueries implements ReturnInvoiceSqlSource {

	@Override
	public String tableName() {
		return "TBL_DM_COLD_DEFINITIVE_INVOICE";
	}

	@Override
	public String ownerColumn() {
		return "FK_COLD_DEFINITIVE_INVOICE";
	}

	@Override
	public String parentColumn() {
		return "FK_COLD_DEFINITIVE_INVOICE_ITEM";
	}

	@Override
	public String allotmentTable() {
		return "TBL_DM_COLD_DEFINITIVE_INVOICE_POLICY_RESULT";
	}

	@Override
	public String pendingDocsSql() {
		return "select _id, SRV_PK, NUMBER from TBL_DM_COLD_DEFINITIVE_INVOICE where FK_USRSLOF_REGISTRANT = %s "
				+ " and FK_LKP_STATUS = %s ";
	}

	@Override
	public String textSql() {
		return "select err.TEXT, err._id from TBL_DM_ERROR_MESSAGE err " + " join TBL_DM_COLD_DEFINITIVE_INVOICE cdi "
				+ " on err._id = cdi.FK_SRV_ERR" + " where cdi._id = %s";
	}

	@Override
	public String updateServerPkSql() {
		// No WHERE clause: the caller appends the row filter.
		return " update TBL_DM_COLD_DEFINITIVE_INVOICE set SRV_PK = %s";
	}

	@Override
	public String clearFlagSql() {
		return " update TBL_DM_COLD_DEFINITIVE_INVOICE set IS_SHARED = 1 where _id = %s";
	}

	@Override
	public String sharedSql() {
		return " select cdi.IS_SHARED from TBL_DM_COLD_DEFINITIVE_INVOICE cdi "
				+ " where cdi._id = %s ";
	}

	@Override
	public String printedSql() {
		return " select cdi.IS_PRINTED from TBL_DM_COLD_DEFINITIVE_INVOICE cdi "
				+ " where cdi._id = %s ";
	}

	@Override
	public String tiacSql() {
		// A definitive invoice is linked to its tour item (FK_TOUR_ITEM), not to an activity;
		// that link is read under the FK_TIAC name the caller reads.
		return " select cdi.FK_TOUR_ITEM as FK_TIAC from TBL_DM_COLD_DEFINITIVE_INVOICE cdi "
				+ " where cdi._id = %s ";
	}

	@Override
	public String resetSql() {
		return " update TBL_DM_COLD_DEFINITIVE_INVOICE set IS_PRINTED = 1 where _id = %s";
	}

	@Override
	public String startDateSql() {
		return " select tour.START_DATE from TBL_DM_COLD_DEFINITIVE_INVOICE cdi "
				+ " join TBL_DM_TOUR_ITEM tourItem "
				+ " on (tourItem._id = cdi.FK_TOUR_ITEM) "
				+ " join TBL_DM_TOUR tour "
				+ " on (tour._id = tourItem.FK_TOUR) "
				+ " where cdi._id = %s ";
	}

	@Override
	public AbstractDocument createDocument() {
		return new DefaultEntity();
	}

	@Override
	public String updateDocTypeSql() {
		// No WHERE clause: the caller appends the row filter.
		return " update TBL_DM_COLD_DEFINITIVE_INVOICE set FK_LKP_STATUS = %s";
	}

	@Override
	public String updateDocTypeOfIdSql() {
		// Filled in the order status, then error message id.
		return " update TBL_DM_COLD_DEFINITIVE_INVOICE set FK_LKP_STATUS = %s ,FK_SRV_ERR = %s";
	}
}
