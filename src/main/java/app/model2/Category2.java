/*
 * Holds a category's own id, its parent's id, its display text and its product list, and offers
 * them as an AutoCompleteItem. The parent id is reported as the first id and the category's own id
 * as the second, so getFirstId gives the parent and getSecondId gives the category itself.
 */
package app.model2;

import java.util.List;

import app.ui.numeric.AutoCompleteItem;

public class Category2 implements AutoCompleteItem {

	private Long id;
	private Long parentId;
	private String text;
	private List<Product2> products;
	private boolean selected;

	public String getText() {
		return text;
	}
	
	public List<Product2> getProducts() {
		return products; 
	}
	 
	public Long getParentId() {
		return parentId;
	}

	@Override
	public String getAutoCompleteCode() {
		// No code or summary is offered, so the text is the only autocomplete field with a value.
		return null;
	}

	@Override
	public String getAutoCompleteSummary() {
		return null;
	}

	@Override
	public String getAutoCompleteText() {
		return text;
	}

	@Override
	public Long getFirstId() {
		return parentId;
	}

	public Long getId() {
		return id;
	}

	@Override
	public Long getSecondId() {
		return id;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setProducts(List<Product2> products) {
		this.products = products;
	}
 
	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return text;
	}

	/**
	 * Writes parentId, not id: after setCategoryId(7L), getParentId() and getFirstId() both return
	 * 7, while getId() keeps its earlier value.
	 */
	public void setCategoryId(Long categoryId) {
		this.parentId = categoryId;
	}
}
