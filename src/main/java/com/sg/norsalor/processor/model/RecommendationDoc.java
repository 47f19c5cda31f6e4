/*
 * Maps a recommendation for one customer to and from an Assignment. The customer travels as the
 * assignment's priority and the date as its start date. Each recommended item becomes one Note in
 * the choices list, converted by RecommendedDrataNoItem in both directions and kept in the same
 * order.
 */
package com.sg.norsalor.processor.model;

import app.model2.Assignment;
import app.model2.Customer2;
import app.model2.Note;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecommendationDoc implements ModelConvertor<Assignment> {
    private Long customerId;
    private Date recommendationDate;
    private List<RecommendedDrataNoItem> recommendedItems;

    public Long getCustomerId() {
        return this.customerId;
    }

    public Date getRecommendationDate() {
        return this.recommendationDate;
    }

    public List<RecommendedDrataNoItem> getRecommendedItems() {
        return this.recommendedItems;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public void setRecommendationDate(Date recommendationDate) {
        this.recommendationDate = recommendationDate;
    }

    public void setRecommendedItems(List<RecommendedDrataNoItem> recommendedItems) {
        this.recommendedItems = recommendedItems;
    }

    @Override
    public void fromData(Assignment assignment) {
        // priority and choices must be non-null; a null priority or choices list throws
        // NullPointerException.
        setCustomerId(assignment.getPriority().getId());
        setRecommendationDate(assignment.getStartDate());
        List<RecommendedDrataNoItem> items = new ArrayList<>();
        for (Note note : assignment.getChoices()) {
            RecommendedDrataNoItem recommendedDrataNoItem = new RecommendedDrataNoItem();
            recommendedDrataNoItem.fromData(note);
            items.add(recommendedDrataNoItem);
        }
        setRecommendedItems(items);
    }

    @Override
    public Assignment toData() {
        Assignment assignment = new Assignment();
        // A new Customer2 carries only the customer id.
        Customer2 customer2 = new Customer2();
        customer2.setId(this.customerId);
        assignment.setPriority(customer2);
        assignment.setStartDate(this.recommendationDate);
        List<Note> notes = new ArrayList<>();
        // recommendedItems must be set before toData, because a null list throws
        // NullPointerException in this loop; an empty list gives empty choices.
        for (RecommendedDrataNoItem data : this.recommendedItems) {
            notes.add(data.toData());
        }
        assignment.setChoices(notes);
        return assignment;
    }
}
