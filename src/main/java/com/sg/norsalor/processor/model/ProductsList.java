/*
 * Converts a products list to and from a SuggestionItem in both directions. fromData copies text,
 * second id value and code into name, id and code. It wraps each selected id in a
 * SyncResponseResult and turns each TimeSlot child into a ProductsListProductItem; toData reverses
 * the same field pairing. In both directions a list is built and set only when its source list is
 * non-null and non-empty, so a null or empty source leaves the target list untouched.
 */
package com.sg.norsalor.processor.model;

import app.model2.SuggestionItem;
import app.model2.TimeSlot;

import java.util.ArrayList;
import java.util.List;

public class ProductsList implements ModelConvertor<SuggestionItem> {
    private String code;
    /**
     * Each entry carries only an id, the one fromData copies from the selected ids and toData
     * reads back.
     */
    private List<SyncResponseResult> customerIds;
    private long id;
    private String name;
    private List<ProductsListProductItem> productItems;

    public String getCode() {
        return this.code;
    }

    public List<SyncResponseResult> getCustomerIds() {
        return this.customerIds;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<ProductsListProductItem> getProductItems() {
        return this.productItems;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustomerIds(List<SyncResponseResult> customerIds) {
        this.customerIds = customerIds;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named setProductsItems, unlike the getter getProductItems; fromData calls it under this
     * name, so a rename must change both places.
     */
    public void setProductsItems(List<ProductsListProductItem> productItems) {
        this.productItems = productItems;
    }

    @Override
    public void fromData(SuggestionItem suggestionItem) {
        setName(suggestionItem.getText());
        setId(suggestionItem.getSecondIdValue());
        setCode(suggestionItem.getCode());
        // A null or empty selected-id list skips the block, so customerIds keeps its earlier value
        // (null on a new object) rather than becoming an empty list.
        if (suggestionItem.getSelectedIds() != null && suggestionItem.getSelectedIds().size() > 0) {
            List<SyncResponseResult> results = new ArrayList<>();
            for (Long customerId : suggestionItem.getSelectedIds()) {
                SyncResponseResult syncResponseResult = new SyncResponseResult();
                syncResponseResult.setId(customerId);
                results.add(syncResponseResult);
            }
            setCustomerIds(results);
        }
        // Same guard as above: with no children, productItems keeps its earlier value.
        if (suggestionItem.getChildren() != null && suggestionItem.getChildren().size() > 0) {
            List<ProductsListProductItem> items = new ArrayList<>();
            for (TimeSlot timeSlot : suggestionItem.getChildren()) {
                ProductsListProductItem productsListProductItem = new ProductsListProductItem();
                // TimeSlot pairing: endTime carries the measurement unit id, endId the product id
                // and ratio the quantity; toData and ProductsListProductItem.toData use the same
                // pairing, so a round trip keeps all three values.
                productsListProductItem.setMeasurementUnitId(timeSlot.getEndTime());
                productsListProductItem.setProductId(timeSlot.getEndId());
                productsListProductItem.setQuantity(timeSlot.getRatio());
                items.add(productsListProductItem);
            }
            setProductsItems(items);
        }
    }

    @Override
    public SuggestionItem toData() {
        SuggestionItem suggestionItem = new SuggestionItem();
        // The id travels as the second id, matching the second id value that fromData reads.
        suggestionItem.setSecondId(this.id);
        suggestionItem.setText(this.name);
        suggestionItem.setCode(this.code);
        List<SyncResponseResult> customerIds = this.customerIds;
        // With no customers the SuggestionItem's selected ids are never set, rather than set to an
        // empty list.
        if (customerIds != null && customerIds.size() > 0) {
            List<Long> ids = new ArrayList<>();
            for (SyncResponseResult result : this.customerIds) {
                ids.add(Long.valueOf(result.getId()));
            }
            suggestionItem.setSelectedIds(ids);
        }
        List<ProductsListProductItem> productItems = this.productItems;
        // With no product items the SuggestionItem's children are never set; otherwise one
        // TimeSlot is built per item, in list order.
        if (productItems != null && productItems.size() > 0) {
            List<TimeSlot> timeSlots = new ArrayList<>();
            for (ProductsListProductItem productsListProductItem : this.productItems) {
                TimeSlot timeSlot = new TimeSlot();
                timeSlot.setEndId(productsListProductItem.getProductId());
                timeSlot.setEndTime(productsListProductItem.getMeasurementUnitId());
                timeSlot.setRatio(productsListProductItem.getQuantity());
                timeSlots.add(timeSlot);
            }
            suggestionItem.setChildren(timeSlots);
        }
        return suggestionItem;
    }
}
