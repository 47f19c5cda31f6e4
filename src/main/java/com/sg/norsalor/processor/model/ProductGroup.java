/*
 * Maps a Category2 to an id, a name and a list of product ids and back, keeping only each
 * product's amount.
 */
package com.sg.norsalor.processor.model;

import app.model2.Category2;
import app.model2.Product2;

import java.util.ArrayList;
import java.util.List;

public class ProductGroup implements ModelConvertor<Category2> {

	private Long id;
	private String name;
	private List<Long> productsId;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Long> getProductsId() {
		return productsId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProductsId(List<Long> productsId) {
		this.productsId = productsId;
	}

	@Override
	public void fromData(Category2 category) {
		// The group's id comes from the category's parent id, and toData writes it back there.
		this.id = category.getParentId();
		this.name = category.getText();
		// Without a product list, productsId keeps its earlier value. With products of amounts 5
		// and 9 it becomes [5, 9], and toData rebuilds two Product2 objects holding only those
		// amounts.
		if (category.getProducts() != null) {
			this.productsId = new ArrayList<Long>();
			for (Product2 product : category.getProducts()) {
				this.productsId.add(product.getAmount());
			}
		}
	}

	@Override
	public Category2 toData() {
		Category2 category = new Category2();
		category.setParentId(id);
		category.setText(name);
		if (productsId != null) {
			List<Product2> products = new ArrayList<Product2>();
			for (Long productId : productsId) {
				Product2 product = new Product2();
				product.setAmount(productId);
				products.add(product);
			}
			category.setProducts(products);
		}
		return category;
	}
}
