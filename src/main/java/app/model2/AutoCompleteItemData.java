/*
 * An entry shown in autocomplete lists, keyed by itemId and secondaryKey and displayed by its code
 * and title, with an optional parent entry, a unit record, an amount and a nullable linked id.
 * Several getters are aliases of one field: getTitle, getName and getAutoCompleteText return the
 * title, getId and getFirstId return itemId, and getGroup and getUnit return the same record.
 */
package app.model2;

import androidx.annotation.Nullable;

import app.ui.numeric.AutoCompleteItem;

public class AutoCompleteItemData implements AutoCompleteItem {

	private static final long serialVersionUID = 6049400784973328546L;
	private Long itemId;
	private Long secondaryKey;
	private String title;
	/**
	 * Points to another entry of the same type, so entries can form a chain that ends at one whose
	 * parent is null.
	 */
	private AutoCompleteItemData parent;
	private String code;
	private String summary;
	private MeasurementRecord group;
	private boolean selected;
	private Double amount;

	@Nullable
	private Long linkedId;

	public void setLinkedId(@Nullable Long linkedId) {
		this.linkedId = linkedId;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setSecondaryKey(Long secondaryKey) {
		this.secondaryKey = secondaryKey;
	}

	public String getCode() {
		return code;
	}

	public String getSummary() {
		return summary;
	}

	public AutoCompleteItemData getParent() {
		return parent;
	}

	@Override
	public String getAutoCompleteCode() {
		return code;
	}

	@Override
	public String getAutoCompleteSummary() {
		// Returns null even when a summary has been set; callers that need the summary read
		// getSummary.
		return null;
	}

	@Override
	public String getAutoCompleteText() {
		return title;
	}

	@Override
	public Long getFirstId() {
		return itemId;
	}

	@Override
	public Long getSecondId() {
		return secondaryKey;
	}

	@Override
	public boolean isSelected() {
		return this.selected;

	}

	public Long getId() {
		return itemId;
	}

	public MeasurementRecord getGroup() {
		return group;
	}

	public String getTitle() {
		return title;
	}

	@Nullable
	public Long getLinkedId() {
		return linkedId;
	}

	public Double getAmount() {
		return amount;
	}

	public Long getSecondaryKey() {
		return secondaryKey;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setItemId(Long itemId) {
		this.itemId = itemId;
	}

	public void setParent(AutoCompleteItemData parent) {
		this.parent = parent;
	}

	public void setGroup(MeasurementRecord group) {
		this.group = group;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return title;
	}

	/** The unit the item is counted in. */
	public MeasurementRecord getUnit() {
		return group;
	}
}
