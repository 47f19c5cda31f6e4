package app.model2;

/**
 * Adds display accessors for a kind code, id, memo, number, metadata and date to an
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
