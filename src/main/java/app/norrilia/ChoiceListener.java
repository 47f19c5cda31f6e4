package app.norrilia;

/**
 * Receives the text row picked in a ChoiceDialog.
 */
public interface ChoiceListener {

    void onItemSelected(String title);

    void onItemPreview(String title);
}
