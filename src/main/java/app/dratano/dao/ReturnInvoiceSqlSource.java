package app.dratano.dao;

import app.model2.AbstractDocument;

/**
 * Table names, key columns and SQL templates of one sales document kind, as SalesDocumentDao
 * uses them. Templates take their values through String.format (%s); the update templates have
 * no WHERE clause, the caller appends it.
 */
public interface ReturnInvoiceSqlSource {

    /** Updates the status and the server error of a document (two %s). */
    String updateDocTypeOfIdSql();

    /** Marks the document with the given _id as printed. */
    String resetSql();

    /** Selects FK_TIAC of the document with the given _id. */
    String tiacSql();

    /** Marks the document with the given _id as shared. */
    String clearFlagSql();

    /** Sets SRV_PK of a document. */
    String updateServerPkSql();

    /** Column of the allotment table that links a row to its document. */
    String ownerColumn();

    /** The document table. */
    String tableName();

    /** Selects IS_PRINTED of the document with the given _id. */
    String printedSql();

    /** Selects the START_DATE of the tour of the document with the given _id. */
    String startDateSql();

    /** Selects _id, SRV_PK, NUMBER of the pending documents of a sales office (and status). */
    String pendingDocsSql();

    /** The table of the document's sales policy results (allotment rows). */
    String allotmentTable();

    /** Selects TEXT and _id of the server error of the document with the given _id. */
    String textSql();

    /** Column of the allotment table that links a row to a document item. */
    String parentColumn();

    /** A new, empty allotment row object. */
    AbstractDocument createDocument();

    /** Selects IS_SHARED of the document with the given _id. */
    String sharedSql();

    /** Updates the status of a document. */
    String updateDocTypeSql();
}
