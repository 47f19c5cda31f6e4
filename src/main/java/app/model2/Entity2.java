package app.model2;

/**
 * Adds display accessors for a kind, id, memo, number, meta document and date to an
 * identifiable entity.
 */
public interface Entity2 extends Identifiable {
    int getKind();
    Long getId();
    String getMemo();
    String getNumber();
    Document2 getMeta();
    java.util.Date getDate();
}
