/*
 * Mutable record of a document entry with its own id and second id, parent, link, reference and
 * type ids, quantities, prices, weight, dates and a list of survey instance entities, each reached
 * through plain getters and setters. As an Identifiable it reports id as the first id and secondId
 * as the second. id can be written through both setId and setFirstId, and secondId can be read
 * through both getSecondId and getSecondIdValue, so either name in each pair works on the same
 * field.
 */
package app.model2;

import java.util.Date;
import java.util.List;

public class Document5 implements Identifiable {
    private Long id;
    private Long secondId;
    private String label;
    private Long parentId;
    private Long linkId;
    private Long quantity;
    private Long stock;
    private Long referenceId;
    private Long typeId;
    /**
     * Dates are kept as the java.util.Date references the caller passes, so changing such a Date
     * object later also changes this record.
     */
    private Date createdDate;
    private Double price;
    private Double discount;
    private Double weight;
    private Long count;
    private Date updatedDate;
    /**
     * Holds the caller's list itself, not a copy.
     */
    private List<SurveyInstanceEntities> items;

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public void setLinkId(Long linkId) {
        this.linkId = linkId;
    }

    public void setReferenceId(Long referenceId) {
        this.referenceId = referenceId;
    }

    public void setTypeId(Long typeId) {
        this.typeId = typeId;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setItems(List<SurveyInstanceEntities> items) {
        this.items = items;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setDiscount(Double discount) {
        this.discount = discount;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    public void setSecondId(Long secondId) {
        this.secondId = secondId;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public void setStock(Long stock) {
        this.stock = stock;
    }

    public Double getWeight() {
        return weight;
    }

    public String getLabel() {
        return label;
    }

    public Long getLinkId() {
        return linkId;
    }

    @Override
    public Long getFirstId() {
        return id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return secondId;
    }

    public Long getTypeId() {
        return typeId;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public List<SurveyInstanceEntities> getItems() {
        return items;
    }

    public Double getPrice() {
        return price;
    }

    public Double getDiscount() {
        return discount;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public Long getCount() {
        return count;
    }

    /**
     * Reads the same field as getSecondId, so both always agree.
     */
    public Long getSecondIdValue() {
        return secondId;
    }

    public Long getStock() {
        return stock;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Writes the same field as setId, so whichever of the two runs last wins, and getFirstId and
     * getId then both return that value.
     */
    public void setFirstId(Long firstId) {
        this.id = firstId;
    }

    /** The tour the survey instance is for next. */
    private Long nextTourId;

    /**
     * Null until setNextTourId is called, and no other member here reads or writes it.
     */
    public Long getNextTourId() {
        return nextTourId;
    }

    public void setNextTourId(Long nextTourId) {
        this.nextTourId = nextTourId;
    }
}
