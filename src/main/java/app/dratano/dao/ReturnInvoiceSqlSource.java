package app.dratano.dao;

import app.model2.AbstractDocument;

/**
 * Table names, key columns and SQL templates of one kind of sales document, handed to
 * SalesDocumentDao so one DAO serves them all. The templates are filled with String.format.
 */
public interface ReturnInvoiceSqlSource {

    String allotmentTable();

    AbstractDocument createDocument();

    String ownerColumn();

    String parentColumn();

    String resetSql();

    String clearFlagSql();

    String updateDocTypeOfIdSql();

    String tableName();

    String updateServerPkSql();

    String updateDocTypeSql();

    String pendingDocsSql();

    String printedSql();

    String sharedSql();

    String textSql();

    String tiacSql();

    String startDateSql();
}
