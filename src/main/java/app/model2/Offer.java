/*
 * Holds an offer's number, text, enabled flag, items and ids, and presents the offer as an
 * autocomplete entry whose code is the number and whose text is the text. Its Identifiable key is
 * firstId followed by id, and getBaseId returns the same firstId.
 */
package app.model2;

import app.ui.numeric.AutoCompleteItem;

import java.util.List;

public class Offer implements AutoCompleteItem {

    private Long id;
    private String number;
    private Long firstId;
    private String text;
    private Boolean enabled;
    private List<OrderItem2> items;
    private Long extraId;
    private boolean selected;

    public Boolean getEnabled() {
        return enabled;
    }

    public List<OrderItem2> getItems() {
        return items;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getAutoCompleteCode() {
        return number;
    }

    @Override
    public String getAutoCompleteSummary() {
        // Always null, so any caller that shows a summary must handle a missing one.
        return null;
    }

    @Override
    public String getAutoCompleteText() {
        return text;
    }

    @Override
    public Long getFirstId() {
        return firstId;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns id, the same value as getId, so two offers that share firstId are told apart by id.
     */
    @Override
    public Long getSecondId() {
        return id;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public Long getExtraId() {
        return extraId;
    }

    public Long getBaseId() {
        return firstId;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setItems(List<OrderItem2> items) {
        this.items = items;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setExtraId(Long extraId) {
        this.extraId = extraId;
    }

    public void setFirstId(Long firstId) {
        this.firstId = firstId;
    }
}
