package app.model2;

import androidx.annotation.NonNull;

import app.ui.numeric.AutoCompleteItem;

/**
 * Links an auto-complete item to its group and an optional parent entry.
 */
public class OrderItemGroup extends AbstractRecord implements AutoCompleteItem {

	private OrderGroupData detail;

	private OrderItemGroup parent;

	private AutoCompleteItemData item;
	private String summary;

	public AutoCompleteItemData getItem() {
		return item;
	}

	public OrderGroupData getDetail() {
		return detail;
	}

	public String getSummary() {
		return summary;
	}

	public void setParent(OrderItemGroup parent) {
		this.parent = parent;
	}

	public void setItem(AutoCompleteItemData item) {
		this.item = item;
	}

	public void setDetail(OrderGroupData detail) {
		this.detail = detail;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	/**
	 * Reads through item and detail without null checks, so both must be set before the entry is
	 * listed.
	 */
	@Override
	public String getAutoCompleteCode() {
		return getItem().getCode();
	}

	@Override
	public String getAutoCompleteSummary() {
		return getDetail().getNumber();
	}

	@Override
	public String getAutoCompleteText() {
		return getItem().getTitle();
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	/**
	 * Every pair compares equal, leaving sort order unchanged.
	 */
	@Override
	public int compareTo(@NonNull AbstractRecord another) {
		return 0;
	}

	public OrderItemGroup getParent() {
		return parent;
	}

}
