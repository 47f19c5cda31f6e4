package app.model2;

/**
 * Adds display accessors for a count, total, label, title, action button and date to an
 * identifiable entity.
 */
public interface Entity2 extends Identifiable {
    int getCount();
    Long getTotalCount();
    String getLabel();
    String getTitle();
    ActionButtonView getActionButton();
    java.util.Date getDate();
}
