/*
 * Supplies the hot sales invoice table name, its link and allotment table names, and SQL format
 * templates to any ReturnInvoiceSqlSource consumer. Each template holds %s placeholders that the
 * caller fills. The update templates without a where clause need the caller to add a row filter.
 */
package app.invoice2;

import app.model2.AbstractDocument;
import app.model2.DefaultEntity;

import app.dratano.dao.ReturnInvoiceSqlSource;

public class HotSalesInvoiceSql implements ReturnInvoiceSqlSource {
	@Override
	public String tableName() {
		return "TBL_DM_HOT_SALES_INVOICE";
	}

	@Override
	public String ownerColumn() {
		return "FK_HOT_SALES_INVOICE";
	}

	@Override
	public String parentColumn() {
		return "FK_HOT_SALES_INVOICE_ITEM";
	}

	@Override
	public String allotmentTable() {
		return "TBL_DM_HSI_POLICY_RESULT";
	}

	@Override
	public String pendingDocsSql() {
		// The two placeholders are filled in order: the registrant key first, then the status
		// value.
		return "select _id, SRV_PK, NUMBER from TBL_DM_HOT_SALES_INVOICE where FK_USRSLOF_REGISTRANT = %s "
				+ " and FK_LKP_STATUS = %s ";
	}

	@Override
	public String textSql() {
		// Because of the inner join, this returns no row when the invoice has no FK_SRV_ERR link
		// to an error message.
		return "select err.TEXT, err._id from TBL_DM_ERROR_MESSAGE err " + " join TBL_DM_HOT_SALES_INVOICE hsi "
				+ " on err._id = hsi.FK_SRV_ERR" + " where hsi._id = %s";
	}

	@Override
	public String updateServerPkSql() {
		return " update TBL_DM_HOT_SALES_INVOICE set SRV_PK = %s";
	}

	@Override
	public String clearFlagSql() {
		// This sets IS_SHARED to 1 on one invoice, and sharedSql reads the same column back.
		return " update TBL_DM_HOT_SALES_INVOICE set IS_SHARED = 1 where _id = %s";
	}

	@Override
	public String sharedSql() {
		return " select hsi.IS_SHARED from TBL_DM_HOT_SALES_INVOICE hsi "
				+ " where hsi._id = %s ";
	}

	@Override
	public String printedSql() {
		return " select hsi.IS_PRINTED from TBL_DM_HOT_SALES_INVOICE hsi "
				+ " where hsi._id = %s ";
	}

	@Override
	public String tiacSql() {
		return " select hsi.FK_TIAC from TBL_DM_HOT_SALES_INVOICE hsi "
				+ " where hsi._id = %s ";
	}

	@Override
	public String resetSql() {
		// This sets IS_PRINTED to 1 on one invoice, and printedSql reads that flag back.
		return " update TBL_DM_HOT_SALES_INVOICE set IS_PRINTED = 1 where _id = %s";
	}

	@Override
	public String startDateSql() {
		// The query walks from the invoice to its tour item activity, then the tour item, then the
		// tour. All joins are inner, so a missing link at any step yields no row.
		return " select tour.START_DATE from TBL_DM_HOT_SALES_INVOICE hsi "
				+ " join TBL_DM_TOUR_ITEM_ACTIVITY tourItemActivity "
				+ " on (tourItemActivity._id = hsi.FK_TIAC) "
				+ " join TBL_DM_TOUR_ITEM tourItem "
				+ " on (tourItem._id = tourItemActivity.FK_TRTM) "
				+ " join TBL_DM_TOUR tour "
				+ " on (tour._id = tourItem.FK_TOUR) "
				+ " where hsi._id = %s ";
	}

	@Override
	public AbstractDocument createDocument() {
		// Each call returns a new DefaultEntity.
		return new DefaultEntity();
	}

	@Override
	public String updateDocTypeSql() {
		// As with updateServerPkSql, the caller has to append a row filter.
		return " update TBL_DM_HOT_SALES_INVOICE set FK_LKP_STATUS = %s";
	}

	@Override
	public String updateDocTypeOfIdSql() {
		// The first placeholder takes the status and the second the error reference. Like the
		// other status update, this template has no where clause.
		return " update TBL_DM_HOT_SALES_INVOICE set FK_LKP_STATUS = %s ,FK_SRV_ERR = %s";
	}
}
