/*
 * Row contract read by the adapters: code, text, optional summary, selection flag.
 */
package app.ui.numeric;

import app.model2.Identifiable;

public interface AutoCompleteItem extends Identifiable {
    String getAutoCompleteCode();

    String getAutoCompleteText();

    String getAutoCompleteSummary();

    boolean isSelected();
}
