/*
 * Column name arrays for the report, report parameter, parameter value and report object tables.
 * Each array starts with BaseColumns._ID and ends with CREATE_DATE and CHANGE_DATE. The FK_REPORT
 * and FK_REPORT_PARAMETER columns link rows to their parent tables.
 */
package app.report;

import android.provider.BaseColumns;

public interface ReportColumns extends BaseColumns {

	/**
	 * Report columns
	 */
	String[] REPORT_COLUMNS = new String[] { BaseColumns._ID,
			"SRV_PK", "NAME",
			"TITLE", "FK_SLOF",
			"CREATE_DATE", "CHANGE_DATE" };

    /**
	 * Report parameter columns
	 */
	String[] REPORT_PARAMETER_COLUMNS = new String[] { BaseColumns._ID,
			"NAME", "TITLE",
			"FK_REPORT", "FK_LKP_TYPE",
			"FK_LKP_REFERENCE_TYPE",
			"DEFAULT_VALUE", "IS_MANDATORY",
			"CREATE_DATE", "CHANGE_DATE" };

	/**
	 * Report parameter value columns
	 */
	String[] REPORT_PARAMETER_VALUE_COLUMNS = new String[] { BaseColumns._ID,
			"CODE", "TITLE",
			"FK_REPORT_PARAMETER",
			"CREATE_DATE", "CHANGE_DATE" };

	/**
	 * Report object columns
	 */
	String[] REPORT_OBJECT_COLUMNS = new String[] { BaseColumns._ID,
			"FK_REPORT",
			"FK_LKP_OBJECT_TYPE",
			"CREATE_DATE", "CHANGE_DATE" };

}
