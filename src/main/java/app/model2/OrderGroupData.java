package app.model2;

import com.sg.norsalor.data.MainBrokerData;

import app.ui.numeric.AutoCompleteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of order items shown in auto-complete; its own flags control visibility, printing, sharing
 * and locking.
 */
public class OrderGroupData extends BaseEntity<OrderItemGroup> implements AutoCompleteItem {

	private Long key;
	private String text;
	/**
	 * Starts as an empty list so getItems is not null until setItems is passed null.
	 */
	private List<OrderItemGroup> items = new ArrayList<OrderItemGroup>();
	private FormSection status;
	private Settings2 detail;
	private MainBrokerData mainBroker;
	private boolean enabled;
	private boolean visible;
	private boolean printed;
	private boolean shared;
	private boolean locked;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getItems.
	 */
	public void setItems(List<OrderItemGroup> items) {
		this.items = items;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setMainBroker(MainBrokerData mainBroker) {
		this.mainBroker = mainBroker;
	}

	public void setPrinted(boolean printed) {
		this.printed = printed;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public void setStatus(FormSection status) {
		this.status = status;
	}

	/**
	 * All auto-complete text methods return null, so a group has no display text of its own here.
	 */
	@Override
	public String getAutoCompleteCode() {
		return null;
	}

	@Override
	public String getAutoCompleteSummary() {
		return null;
	}

	@Override
	public String getAutoCompleteText() {
		return null;
	}

	@Override
	public boolean isSelected() {
		return false;
	}

	public String getText() {
		return text;
	}

	public Long getKey() {
		return key;
	}

	public Settings2 getDetail() {
		return detail;
	}

	public List<OrderItemGroup> getItems() {
		return items;
	}

	public MainBrokerData getMainBroker() {
		return mainBroker;
	}

	/**
	 * Returns the status field despite the numbered name.
	 */
	public FormSection getStatus2() {
		return status;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns the inherited children list, which is separate from the items list set by setItems.
	 */
	@Override
	public List<OrderItemGroup> getChildren() {
		return children;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPrinted() {
		return printed;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isShared() {
		return shared;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setKey(Long key) {
		this.key = key;
	}

	@Override
	public List<OrderItemGroup> r() {
		return items;
	}
}
