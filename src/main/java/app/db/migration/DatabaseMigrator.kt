/*
 * Upgrades an on-device SQLite database by running SQL script assets version by version, seeds
 * lookup rows, and copies table data in from a second database file. upgradeDatabase walks each
 * version after the stored one up to 42, reads changes/<version>/order.txt through readLines, and
 * hands each listed file to executeAssetScript, which splits it with readStatements and runs the
 * statements one by one. Its finally block writes the lookup rows and then closes the connection
 * it opened, also when a script fails. copyFromAttachedDatabase works on a connection the caller
 * supplies: it attaches the other file as SG_DM, copies each table named by getTableNames using
 * only the columns both sides share, then detaches.
 */
package app.db.migration

import com.sg.norsalor.R
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import app.logging.XmlLogger
import java.io.IOException
import java.io.InputStream

/**
 * Holds no state; each call works on a connection passed in or opened by that call.
 */
object DatabaseMigrator {

    /**
     * Opens its own read-write connection at databasePath and closes it before returning. A
     * RuntimeException from executeAssetScript is not caught by the IOException handler, so it
     * leaves the loop, skips all later versions, and still passes through the outer finally.
     */
    fun upgradeDatabase(context: Context, databasePath: String) {
        val assetManager = context.assets
        val database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE)

        database.apply {
            try {
                val oldVersion = database.version

                // With a stored version of 40 the loop runs versions 41 and 42; at 42 or above the
                // range is empty and no script runs.
                for (version in (oldVersion + 1)..42) {

//                "changes/$version/order.txt" lists the migration scripts of each version in execution order.
                    val scriptsInformationInputStream = try {
                        // A version folder without order.txt makes open throw IOException, which
                        // becomes null so that version is skipped instead of stopping the upgrade.
                        assetManager.open("changes/$version/order.txt")
                    } catch (exception: IOException) {
                        null
                    }

                    try {
                        scriptsInformationInputStream?.let { inputStream ->
                            //                        Migration scripts are executed in sequence as direct statements.
                            readLines(inputStream).forEach { statementFileName ->
                                if (statementFileName.isNotEmpty()) {
                                    // Blank lines, including the empty piece after a final
                                    // newline, are skipped; each listed name is resolved inside
                                    // the same version folder.
                                    executeAssetScript(
                                        context = context,
                                        db = database,
                                        scriptPath = "changes/$version/$statementFileName"
                                    )
                                }
                            }
                        }
                    } catch (exception: IOException) {
                        // A version whose script list cannot be read is skipped.
                    } finally {
                        // Runs for skipped and processed versions alike, so no order.txt stream
                        // stays open between loop passes.
                        scriptsInformationInputStream?.close()
                    }
                }
            } finally {
                // Lookup rows are added after every upgrade attempt, whether it succeeded or not.
                insertLookupValues(this, context)
                // close comes after insertLookupValues because the lookup writes need this
                // connection still open.
                close()
            }
        }
    }

    /**
     * Expects writableDatabase to already hold the target tables; rows are appended with plain
     * INSERT, so key conflicts are neither ignored nor replaced.
     */
    fun copyFromAttachedDatabase(
        writableDatabase: SQLiteDatabase,
        databasePath: String
    ) {
        //        Only the columns that both database tables have are copied.
        writableDatabase.apply {
            // The path is bound as a parameter; the alias SG_DM is what commonColumnNames inspects
            // and what the SELECT reads from.
            execSQL("ATTACH DATABASE ? AS SG_DM", arrayOf(databasePath))
            try {
            // Tables are copied in getTableNames order, one statement each, so a failure stops at
            // that table while earlier copies remain unless the caller wraps this in a
            // transaction.
            getTableNames().forEach { tableName ->
                val commonColumns = commonColumnNames(writableDatabase, tableName)
                // With main columns ID, NAME, CODE and attached columns ID, CODE, OLD, this
                // becomes INSERT INTO T (ID, CODE) SELECT ID, CODE FROM SG_DM.T.
                val statement = "INSERT INTO $tableName ($commonColumns) SELECT $commonColumns FROM SG_DM.$tableName"
                execSQL(statement)
            }

            } finally {
            // Detach runs whether or not every copy succeeded, so SG_DM never stays attached on
            // this connection.
            execSQL("DETACH DATABASE SG_DM")
            }
        }
    }

    /**
     * Adds three rows to TBL_GN_LOOKUP and renames one existing row, taking display names from
     * string resources so they follow the device locale. SQLiteDatabase.insert returns -1 instead
     * of throwing on a constraint failure, so these inserts do not interrupt the finally block in
     * upgradeDatabase.
     */
    private fun insertLookupValues(db: SQLiteDatabase, context: Context) {
        db.insert("TBL_GN_LOOKUP", null, ContentValues().apply {
            put("NAME", context.getString(R.string.type_report_parameter_reference_policy_result))
            put("CODE", "17")
            put("TYPE", "REPORT_PARAMETER_REFERENCE_TYPE")
        })

        // Only rows with TYPE REPORT_OBJECT_TYPE and CODE 7 are renamed; if there are none, update
        // changes nothing.
        db.update("TBL_GN_LOOKUP", ContentValues().apply {
            put("NAME", context.getString(R.string.type_main_obj_remove_policy_result))
        }, "TYPE = ? AND CODE = ?", arrayOf("REPORT_OBJECT_TYPE", "7"))

        db.insert("TBL_GN_LOOKUP", null, ContentValues().apply {
            put("NAME", context.getString(R.string.type_report_parameter_reference))
            put("CODE", "0")
            put("TYPE", "REPORT_OBJECT_TYPE")
        })

        db.insert("TBL_GN_LOOKUP", null, ContentValues().apply {
            put("NAME", context.getString(R.string.type_receipt_status))
            put("CODE", "4")
            put("TYPE", "RECEIPT_STATUS_TYPE")
        })
    }

    /**
     * Read errors and SQL errors are both logged and rethrown unchecked, so upgradeDatabase stops
     * at the failing script instead of moving on to the next one.
     */
    fun executeAssetScript(context: Context, db: SQLiteDatabase, scriptPath: String) {
        val assetManager = context.assets
        var inputStream: InputStream? = null
        try {
//            To read a file from assets, create an input stream using the open method as shown below.
            inputStream = assetManager.open(scriptPath)
            readStatements(inputStream).forEach { statement ->
                if (statement.isNotEmpty())
                    // readStatements strips the semicolons, so one is added back; each piece is
                    // run with its own call because execSQL takes a single statement.
                    db.execSQL(statement + ";")
            }
        } catch (exception: IOException) {
            XmlLogger.logger.logError("Unable to read from  $scriptPath file ", null, exception)
            throw RuntimeException(exception)
        } catch (exception: SQLException) {
            XmlLogger.logger.logError("Unable to execute statements of  $scriptPath file ", null, exception)
            throw RuntimeException(exception)
        } finally {
            // Also closes the stream when reading or executing fails.
            inputStream?.close()
        }
    }

    /**
     * Splits on newline only, and trim also removes a trailing carriage return, so CRLF files
     * work: "a.sql\r\nb.sql\n" gives a.sql, b.sql and an empty string.
     */
    fun readLines(inputStream: InputStream): List<String> =
        inputStream.bufferedReader().use { it.readText() }.split("\n").map { it.trim() }

    /**
     * "CREATE ...; INSERT ...;\n" gives the two statements plus an empty last piece, which
     * executeAssetScript skips.
     */
    fun readStatements(inputStream: InputStream): List<String> =
        inputStream.bufferedReader().use { it.readText() }.split(";").map { it.trim() }

    private fun readColumnNames(cursor: Cursor): List<String> {
        val columns = mutableListOf<String>()
        while (cursor.moveToNext()) {
            val column = cursor.getString(cursor.getColumnIndex("name"))
            columns.add(column)
        }
        cursor.close()
        return columns
    }

    private fun commonColumnNames(
        db: SQLiteDatabase,
        tableName: String
    ): String {
        val columnsToEntity = db.rawQuery("PRAGMA table_info($tableName)", emptyArray())
        val columnsToDB = db.rawQuery("PRAGMA SG_DM.table_info($tableName)", emptyArray())

        val entityColumns = readColumnNames(columnsToEntity)
        val dbColumns = readColumnNames(columnsToDB)

        // intersect keeps the main database's column order and drops duplicates; the same string
        // is used for both the INSERT and SELECT lists, which keeps source and target columns
        // aligned.
        return entityColumns.intersect(dbColumns).joinToString(", ")
    }

    /**
     * The fixed set of tables that copyFromAttachedDatabase fills, in copy order; a table left out
     * here is not copied.
     */
    private fun getTableNames() = arrayOf(
        "Android_metadata",
        "TBL_DM_ACCESS_PERMISSION",
        "TBL_GN_LOOKUP",
        "TBL_DM_CUSTOMER",
        "TBL_DM_ACCOUNT_INFO",
        "TBL_DM_BANK",
        "TBL_DM_ACCOUNT_RECEIPT_ITEM",
        "TBL_DM_ERROR_MESSAGE",
        "TBL_DM_LOCATION",
        "TBL_DM_REGIONAL_DIVISION",
        "TBL_DM_ADDRESS",
        "TBL_GN_USER",
        "TBL_DM_SALE_OFFICE",
        "TBL_DM_USER_SALE_OFFICE_INF",
        "TBL_DM_ADMINISTRATION_PAGE",
        "TBL_DM_CATEGORY",
        "TBL_DM_CURRENCY",
        "TBL_DM_MAIN_BROKER",
        "TBL_DM_PLANTS",
        "TBL_DM_STORE",
        "TBL_DM_WARNING_MESSAGE",
        "TBL_DM_TOUR",
        "TBL_DM_VEHICLE_REPOSITORY_DELIVERY",
        "TBL_DM_DISTRIBUTION_ASSIGNMENT",
        "TBL_DM_PAYMENT_AGREEMENT",
        "TBL_DM_SALES_ACCOUNT",
        "TBL_DM_SALES_AREA",
        "TBL_DM_SALES_TYPE",
        "TBL_DM_TOUR_ITEM",
        "TBL_DM_COLD_DEFINITIVE_INVOICE",
        "TBL_DM_PRODUCT",
        "TBL_DM_MEASUREMENT_UNIT",
        "TBL_DM_PRODUCT_GROUP",
        "TBL_DM_PRODUCT_PACK",
        "TBL_DM_TRACKING_FACTOR",
        "TBL_DM_TRACKING_FACTOR_COLLECTION",
        "TBL_DM_PRDT_ITEM_PRODUCT_PACK",
        "TBL_DM_PRDT_MEUN_INF",
        "TBL_DM_SALES_POLICY",
        "TBL_DM_COLD_DEFINITIVE_INVOICE_ITEM",
        "TBL_DM_COLD_DEFINITIVE_INVOICE_POLICY_RESULT",
        "TBL_DM_TOUR_ITEM_ACTIVITY",
        "TBL_DM_ORDER_ASSIGNMENT",
        "TBL_DM_SALES_ASSIGNMENT",
        "TBL_DM_COLD_NON_DEFINITIVE_INVOICE",
        "TBL_DM_PRODUCT_SALES_OFFICE_INF",
        "TBL_DM_PRODUCT_INVENTORY",
        "TBL_DM_ORDER_ASSIGNMENT_ITEM",
        "TBL_DM_SALES_ASSIGNMENT_ITEM",
        "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_ITEM",
        "TBL_DM_COLD_NON_DEFINITIVE_INVOICE_POLICY_RESULT",
        "TBL_DM_COLLECTION_LIST_ITEM",
        "TBL_DM_CONTAINER",
        "TBL_DM_CONTAINER_DOC",
        "TBL_DM_CONTAINER_DOC_ITEM",
        "TBL_DM_CONTAINER_PRODUCT",
        "TBL_DM_CORPORATION",
        "TBL_DM_CUSTOMER_ATTACHMENT",
        "TBL_DM_CUSTOMER_BANK_ACCOUNT",
        "TBL_DM_CUSTOMER_EXT",
        "TBL_DM_EXTRA_FIELD",
        "TBL_DM_CUSTOMER_EXTRA_FIELD_INF",
        "TBL_DM_PRODUCT_LIST",
        "TBL_DM_CUSTOMER_PRODUCT_LIST",
        "TBL_DM_CUSTOMER_SURVEY",
        "TBL_DM_TAG",
        "TBL_DM_CUSTOMER_TAG_INF",
        "TBL_DM_CUSTOMER_UNAVAILABILITY_INF",
        "TBL_DM_DETAILED_ACCOUNT_INFO",
        "TBL_DM_DISTRIBUTION_ASSIGNMENT_EXTRA_INFO",
        "TBL_DM_DISTRIBUTION_CONTAINER",
        "TBL_DM_DISTRIBUTION_PRODUCT",
        "TBL_DM_DISTRIBUTION_SHIFTS",
        "TBL_DM_DIST_PRDT_AMOUNT",
        "TBL_DM_EXTRA_PRESENCE_DURATION",
        "TBL_DM_SURVEY_FIELD_SPEC",
        "TBL_DM_SURVEY_LOOKUP",
        "TBL_DM_FIELD_SPEC_RELATION_SURVEY_LOOKUP_INF",
        "TBL_DM_HOT_SALES_INVOICE",
        "TBL_DM_HOT_SALES_INVOICE_ITEM",
        "TBL_DM_HSI_POLICY_RESULT",
        "TBL_DM_LATEST_INVOICES_INFO",
        "TBL_DM_INVOICES_ITEM",
        "TBL_DM_LATEST_INVOICES_POLICY_RESULT",
        "TBL_DM_LOCATION_TRACKING",
        "TBL_DM_LOCATION_TRACKING_SETTINGS_LOG",
        "TBL_DM_MAIN_BROKER_TOUR_INF",
        "TBL_DM_ORDER",
        "TBL_DM_ORDER_ASSIGNMENT_SALES_POLICY_RESULT",
        "TBL_DM_ORDER_ITEM",
        "TBL_DM_ORDER_SALES_POLICY_RESULT",
        "TBL_DM_PAYER_TYPE",
        "TBL_DM_RETURN_PERMIT",
        "TBL_DM_RETURN_INVOICE",
        "TBL_DM_PAYMENT",
        "TBL_DM_PAYMENT_ITEM",
        "TBL_DM_PAYMENT_SERVICES_PROVIDER",
        "TBL_DM_PRDT_PRODUCT_GROUP",
        "TBL_DM_PRDT_PRODUCT_LIST",
        "TBL_DM_PRESENCE_DURATION",
        "TBL_DM_PRODUCT_ATTACHMENT",
        "TBL_DM_PRODUCT_BARCODE",
        "TBL_DM_PRODUCT_PLANT_STORE_INF",
        "TBL_DM_PRODUCT_PRICE",
        "TBL_DM_PRODUCT_QUOTAS",
        "TBL_DM_PRODUCT_TAG_INF",
        "TBL_DM_PRODUCT_TRACKING_FACTOR_COLLECTION",
        "TBL_DM_QRCODE_FIELD",
        "TBL_DM_QUOTA_ITEMS",
        "TBL_DM_RECEIPT",
        "TBL_DM_RECEIPT_ITEM",
        "TBL_DM_RECOMMENDATION_DOC",
        "TBL_DM_RECOMMENDATION_DOC_ITEMS",
        "TBL_DM_REGISTRY_NODE",
        "TBL_DM_REGISTRY_VALUE",
        "TBL_DM_RELATED_BROKER",
        "TBL_DM_REPORT",
        "TBL_DM_REPORT_OBJECT_TYPE_INF",
        "TBL_DM_REPORT_PARAMETER",
        "TBL_DM_REPORT_PARAMETER_LOOKUP",
        "TBL_DM_RETURN_REASON",
        "TBL_DM_RETURN_PERMIT_ITEM",
        "TBL_DM_RETURN_INVOICE_ITEM",
        "TBL_DM_RETURN_INVOICE_POLICY_RESULT",
        "TBL_DM_RETURN_INVOICE_REPLACED_ITEM",
        "TBL_DM_RETURN_PERMIT_POLICY_RESULT",
        "TBL_DM_RETURN_PERMIT_REQUEST",
        "TBL_DM_RETURN_PERMIT_REQUEST_ITEM",
        "TBL_DM_RETURN_PERMIT_REQUEST_POLICY_RESULT",
        "TBL_DM_SALES_ASSIGNMENT_POLICY_RESULT",
        "TBL_DM_SALES_OFFICE_CURRENCY_INF",
        "TBL_DM_SALES_OFFICE_PLANTS_INF",
        "TBL_DM_SLAR_SLOF_INF",
        "TBL_DM_SURVEY_ACT_DEPENDENCY",
        "TBL_DM_SURVEY_ENTITY",
        "TBL_DM_SURVEY_ENTITY_GROUP",
        "TBL_DM_SURVEY_INSTANCE",
        "TBL_DM_SURVEY_INSTANCE_ENTITIES",
        "TBL_DM_SURVEY_FIELD_VALUES",
        "TBL_DM_SURVEY_RELATION_ENTITY_GROUP_INF",
        "TBL_DM_SURVEY_RELATION_ENTITY_INF",
        "TBL_DM_SURVEY_RELATION_FIELD_SPEC_INF",
        "TBL_DM_TRACKING_FACTOR_PRIORITY",
        "TBL_DM_TRACKING_FACTOR_PRIORITY_VALUES",
        "TBL_DM_UNEXECUTED_ACT_REASON",
        "TBL_DM_TRTM_ACT_UNEXEC_REASON_INF",
        "TBL_DM_USER_ACCESS_PERMISSION",
        "TBL_DM_USER_MESSAGE",
        "TBL_DM_USER_MESSAGE_ATTACHMENT",
        "TBL_DM_USRSLOF_CSMR_INF",
        "TBL_DM_USRSLOF_RGDV_INF",
        "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_CONTAINER",
        "TBL_DM_VEHICLE_REPOSITORY_DELIVERY_PRODUCT",
        "TBL_DM_VHCL_RPSTRY_DLVRY_PRDT_AMOUNT",
        "TBL_GN_SYNC",
        "TBL_DM_POLICY_INTERPRETATION"
    )
}
