package app.model2;

/**
 * Selectable list entry with a code, a name and a data type, which also exposes its rows as
 * labels and values (getKind gives the row count).
 */
public interface Selectable extends NamedCodeItem {

	Long getId();

	boolean isSelected();

	void setSelected(boolean selected);

	int getKind();

	double valueAt(int index);

	String labelAt(int index);
}
