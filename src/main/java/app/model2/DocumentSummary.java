/*
 * Bundles a title, a list of selectable entries, a score, a measurement record and a sort order,
 * and offers several getters that read the same fields. The entries are returned by getEntries,
 * getItems and getSelectableItems; the title by getTitle, getLabel and getNote; the score by
 * getTotal; and the details by getUnit. The sort order serves as the first id, and the second id
 * is always null.
 */
package app.model2;

import java.util.List;

public class DocumentSummary implements Identifiable {

    private static final long serialVersionUID = 7913019302600189946L;

    private String title;
    private List<SelectableItem2> entries;

    private MeasurementRecord details;
    private Double score;

    private Long sortOrder;

    public List<SelectableItem2> getEntries() {
        return entries;
    }

    public String getTitle() {
        return title;
    }

    public Double getScore() {
        return score;
    }

    @Override
    public Long getFirstId() {
        // A summary built without setSortOrder reports a null first id.
        return sortOrder;
    }

    @Override
    public Long getSecondId() {
        return null;
    }

    public MeasurementRecord getDetails() {
        return details;
    }

    public void setEntries(List<SelectableItem2> entries) {
        this.entries = entries;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public void setSortOrder(Long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setDetails(MeasurementRecord details) {
        this.details = details;
    }

	public List<SelectableItem2> getItems() {
		return entries;
	}

	public List<SelectableItem2> getSelectableItems() {
		return entries;
	}

	/** The total the entries must add up to. */
	public Double getTotal() {
		return score;
	}

	/** The unit the total is given in. */
	public MeasurementRecord getUnit() {
		return details;
	}

	public String getLabel() {
		return title;
	}

	public String getNote() {
		return title;
	}
}
