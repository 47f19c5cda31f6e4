/*
 * Holds one autocomplete entry for a UI picker: an id pair, display text, a flag, timestamps and a
 * selection state. It implements the interface of the same simple name, hence the fully qualified
 * name in the declaration. equals and hashCode cover the same six fields and leave out selected,
 * so toggling selection never changes equality or the hash bucket. The second id is readable under
 * several getter names, all returning the same field.
 */
package app.model2;


import java.util.Date;

public class AutoCompleteItem implements app.ui.numeric.AutoCompleteItem {

    private Long firstId;
    private Long secondId;
    private String text;
    private boolean flagged;
    private Date updatedDate;
    private Date createdDate;
    private boolean selected;

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AutoCompleteItem other = (AutoCompleteItem) obj;
        if (firstId == null) {
            if (other.firstId != null) {
                return false;
            }
        } else if (!firstId.equals(other.firstId)) {
            return false;
        }
        if (secondId == null) {
            if (other.secondId != null) {
                return false;
            }
        } else if (!secondId.equals(other.secondId)) {
            return false;
        }
        if (text == null) {
            if (other.text != null) {
                return false;
            }
        } else if (!text.equals(other.text)) {
            return false;
        }
        if (flagged != other.flagged) {
            return false;
        }
        if (updatedDate == null) {
            if (other.updatedDate != null) {
                return false;
            }
        } else if (!updatedDate.equals(other.updatedDate)) {
            return false;
        }
        if (createdDate == null) {
            if (other.createdDate != null) {
                return false;
            }
        } else if (!createdDate.equals(other.createdDate)) {
            return false;
        }
        return true;
    }

    public Long getSecondKey() {
        return secondId;
    }

    public void setFirstId(final Long firstId) {
        this.firstId = firstId;
    }

    @Override
    public String getAutoCompleteCode() {
        // firstId must be set before this is called: a null id makes toString throw a
        // NullPointerException instead of returning a code.
        return firstId.toString();
    }

    @Override
    public String getAutoCompleteSummary() {
        // Always null, so this entry supplies no summary line.
        return null;
    }

    @Override
    public String getAutoCompleteText() {
        return text;
    }

    @Override
    public Long getFirstId() {
        return firstId;
    }

    public Long getId() {
        return firstId;
    }

    @Override
    public Long getSecondId() {
        return secondId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starting at 1 and folding in each field with 31, an item whose six fields are all null
        // and whose flag is false hashes to 31 to the sixth power, 887503681.
        result = prime * result + ((firstId == null) ? 0 : firstId.hashCode());
        result = prime * result + ((secondId == null) ? 0 : secondId.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + ((flagged) ? 1 : 0);
        result = prime * result + ((updatedDate == null) ? 0 : updatedDate.hashCode());
        result = prime * result + ((createdDate == null) ? 0 : createdDate.hashCode());
        return result;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setSecondId(final Long secondId) {
        this.secondId = secondId;
    }

    private static final long serialVersionUID = 1L;

	/** The server's key of the item (kept as its second id). */
	public Long getSecondaryId() {
		return secondId;
	}

	public void setSecondaryId(Long secondaryId) {
		this.secondId = secondaryId;
	}

	/**
	 * Like getSecondKey, getSecondId, getSecondaryId and getSrvPk, this returns secondId.
	 */
	public Long getServerPk() {
		return secondId;
	}

	public Long getSrvPk() {
		return secondId;
	}

	public String getName() {
		return text;
	}
}
