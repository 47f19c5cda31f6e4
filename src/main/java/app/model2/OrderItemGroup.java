/*
 * One entry of an order group, linking an autocomplete item and the group it belongs to, with an
 * optional parent entry and string amounts such as fee, price, net price and total. Its
 * autocomplete code and text come from the linked item and its summary from the group's number, so
 * both links must be set before it is shown. It never reports itself selected and compares equal
 * to every record.
 */
package app.model2;

import androidx.annotation.NonNull;

import app.ui.numeric.AutoCompleteItem;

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

	@Override
	public String getAutoCompleteCode() {
		// Throws NullPointerException when no item is set; the text below has the same need, and
		// the summary needs a detail group.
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

	@Override
	public int compareTo(@NonNull AbstractRecord another) {
		// Always 0, so a stable sort such as Collections.sort leaves these entries in their input
		// order.
		return 0;
	}

	public OrderItemGroup getParent() {
		return parent;
	}

	private Double count;
	private String description;
	private String fee;
	private Integer index;
	private String price;
	private Integer priority;
	private Long srvPk;
	private String netPrice;
	private String total;

	public Double getCount() { return count; }
	public void setCount(Double count) { this.count = count; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getFee() { return fee; }
	public void setFee(String fee) { this.fee = fee; }
	public Integer getIndex() { return index; }
	public void setIndex(Integer index) { this.index = index; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public Integer getPriority() { return priority; }
	public void setPriority(Integer priority) { this.priority = priority; }
	public Long getSrvPk() { return srvPk; }
	public void setSrvPk(Long srvPk) { this.srvPk = srvPk; }
	public String getNetPrice() { return netPrice; }
	public void setNetPrice(String netPrice) { this.netPrice = netPrice; }
	public void setTotal(String total) { this.total = total; }
	/**
	 * Stores the id as the base record's first id.
	 */
	public void setId(Long id) { setFirstId(id); }
}
