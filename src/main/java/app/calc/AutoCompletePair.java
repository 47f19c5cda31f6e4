/*
 * Pairs an Item with an Order4 and presents them through AutoCompleteItem: the item's title is the
 * code, its note the text, the document's number the summary, and the item and document ids are
 * the first and second id. Equality and hash code use both fields and treat null as a value, so
 * two pairs are equal only when both item and document are equal or both null.
 */
package app.calc;

import app.model2.Item;
import app.model2.Order4;
import app.ui.numeric.AutoCompleteItem;

public class AutoCompletePair implements AutoCompleteItem {

	private static final long serialVersionUID = 5809873412326880770L;
	private Item item;
	private Order4 document;

	public Item getItem() {
		return item;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutoCompletePair other = (AutoCompletePair) obj;
		if (document == null) {
			if (other.document != null)
				return false;
		} else if (!document.equals(other.document))
			return false;
		if (item == null) {
			if (other.item != null)
				return false;
		} else if (!item.equals(other.item))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash is 31 * (31 + documentHash) + itemHash, with 0 for a null part, which keeps it
		// consistent with equals.
		result = prime * result + ((document == null) ? 0 : document.hashCode());
		result = prime * result + ((item == null) ? 0 : item.hashCode());
		return result;
	}

	public void setItem(Item item) {
		this.item = item;
	}

	public Order4 getDocument() {
		return document;
	}

	@Override
	public String getAutoCompleteCode() {
		return getItem().getTitle();
	}

	@Override
	public String getAutoCompleteSummary() {
		return getDocument().getNumber();
	}

	@Override
	public String getAutoCompleteText() {
		return getItem().getNote();
	}

	/**
	 * Both id getters and the three text getters dereference their field directly, so item and
	 * document must be set before the pair is shown.
	 */
	@Override
	public Long getFirstId() {
		return item.getId();
	}

	@Override
	public Long getSecondId() {
		return document.getId();

	}

	@Override
	public boolean isSelected() {
		return false;
	}

	public void setDocument(Order4 document) {
		this.document = document;
	}

}
