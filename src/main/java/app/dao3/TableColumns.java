/*
 * Defines column-name arrays for use as query projections, one array per column set. The interface
 * extends BaseColumns, so _ID is Android's "_id" column name. Interface fields are implicitly
 * public static final, so callers reach these through the interface name.
 */
package app.dao3;

import android.provider.BaseColumns;

public interface TableColumns extends BaseColumns {

	String[] TYPE_PROJECTION = { _ID, "NAME", "CODE", "TYPE" };

	String[] ADMINISTRATION_PAGE_PROJECTION = { _ID, "FK_USRSLOF", "TITLE", "URL" };

	String[] COMPANY_PROJECTION = { _ID, "SRV_PK", "NAME",
			"NATIONAL_CODE", "ECONOMIC_CODE",
			"REGISTER_NUMBER", "ADDRESS", "ZIP_CODE",
			"TEL", "HAS_CONTAINER_MODULE",
			"CRASH_REPORTING_ENABLED", "HAS_TRACKING_FACTOR",
			"HAS_RATIONING", "IS_PHARMA_DISTRIBUTION_MODULE_LICENSED" };

	/**
	 * This one-column array, like CRASH_REPORTING_PROJECTION, names a flag that COMPANY_PROJECTION
	 * also lists, so a query can fetch that value alone.
	 */
	String[] CONTAINER_MODULE_PROJECTION = { "HAS_CONTAINER_MODULE" };

	String[] CRASH_REPORTING_PROJECTION = { "CRASH_REPORTING_ENABLED" };

	String[] LOGO_PROJECTION = { "LOGO" };

	String[] CREDIT_PAYMENT_PROJECTION = { _ID, "NAME", "SRV_PK",
			"IS_CREDIT_PAYMENT", "IS_DELETED" };

	String[] SRV_NAME_PROJECTION = { _ID, "SRV_PK", "NAME" };

	String[] PSP_PROJECTION = { _ID, "SRV_PK", "PSP_ABB", "NAME",
			"SEPARATOR", "DESCRIPTION_TEMPLATE", "CREATE_DATE",
			"CHANGE_DATE" };

	String[] PSP_POSITION_PROJECTION = { _ID, "FK_PAYMENT_SERVICES_PROVIDER", "POSITION",
			"FK_LKP_TYPE", "CREATE_DATE", "CHANGE_DATE" };

	String[] CURRENCY_PROJECTION = { _ID, "SRV_PK", "TITLE",
			"SYMBOL", "IS_MAIN", "PRECISION" };

	String[] IDENTITY_PROJECTION = { _ID, "NAME", "SRV_PK" };

	/**
	 * This set has no SRV_PK; rows are identified only by _ID and their two foreign keys.
	 */
	String[] DEFAULT_PROJECTION = { _ID, "FK_SLAR", "FK_SLOF", "IS_DEFAULT", "CHANGE_DATE", "CREATE_DATE" };

	String[] DELETABLE_PROJECTION = { _ID, "SRV_PK", "NAME", "IS_DELETED" };

	String[] CODE_PROJECTION = { _ID, "CODE", "NAME", "IS_DELETED" };

	String[] MANDATORY_PROJECTION = { _ID, "SRV_PK", "FK_LKP_TYPE",
			"TITLE", "IS_MANDATORY" };

	String[] DATED_PROJECTION = { _ID, "SRV_PK", "NAME",
			"CREATE_DATE", "CHANGE_DATE" };

	String[] REGISTRATION_PROJECTION = { _ID, "FK_RGDV", "FK_USRSLOF", "IS_DELETED", "CREATE_DATE", "CHANGE_DATE" };

	String[] TEXT_PROJECTION = { _ID, "TEXT" };

	/**
	 * This array holds the same columns as TEXT_PROJECTION.
	 */
	String[] TEXT_ONLY_PROJECTION = { _ID, "TEXT" };

	String[] URL_PROJECTION = { _ID, "FK_USRSLOF", "TITLE", "URL", "CHANGE_DATE", "CREATE_DATE" };

}
