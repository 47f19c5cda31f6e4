/*
 * Groups a list of order lines with a list of selectable entries. The lines are read through
 * getLines or getItems and set through setLines or setItems. getEntries, getSelectableItems,
 * getSelections, getOptions and getGroups all return the one entries list, so a change made
 * through any of them is seen by all the others.
 */
package app.model2;

import java.util.List;

public class EntryGroup implements Identifiable {
    private static final long serialVersionUID = 1040581222689992267L;

    private List<OrderLine> lines;
    private List<SelectableItem2> entries;

    public List<OrderLine> getLines() {
        return lines;
    }

    public List<SelectableItem2> getEntries() {
        return entries;
    }

    public void setLines(List<OrderLine> lines) {
        this.lines = lines;
    }

    /**
     * Neither id is ever set, so both always read as null.
     */
    @Override
    public Long getFirstId() {
        return null;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public void setEntries(List<SelectableItem2> entries) {
        this.entries = entries;
    }

	/** The order lines of the group. */
	public List<OrderLine> getItems() {
		return lines;
	}

	public void setItems(List<OrderLine> items) {
		this.lines = items;
	}

	/** The entries the user can pick from (payment groups, options). */
	public List<SelectableItem2> getSelectableItems() {
		return entries;
	}

	public List<SelectableItem2> getSelections() {
		return entries;
	}

	public List<SelectableItem2> getOptions() {
		return entries;
	}

	public List<SelectableItem2> getGroups() {
		return entries;
	}
}
