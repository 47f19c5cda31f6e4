/*
 * An entry for a numeric auto-complete list. The AutoCompleteItem methods expose code as the code,
 * text as the text, and always null as the summary. Its two ids are primitive longs that start at
 * 0. getFirstId and getSecondId box them, while getFirstIdValue and getSecondIdValue return them
 * as primitives. The children list of TimeSlots, the expanded flag, the level and the selectedIds
 * list carry tree and selection state for callers.
 */
package app.model2;

import app.ui.numeric.AutoCompleteItem;

import java.util.List;

public class SuggestionItem implements AutoCompleteItem {

    /**
     * A primitive, so it reads 0 rather than null before setFirstId runs; the same holds for
     * secondId.
     */
    private long firstId;
    private long secondId;
    private String text;
    private String code;
    private List<TimeSlot> children;
    private boolean expanded;
    private List<Long> selectedIds;
    private boolean selected;
    private int level;

    public void setChildren(List<TimeSlot> children) {
        this.children = children;
    }

    public void setSecondId(long secondId) {
        this.secondId = secondId;
    }

    public String getCode() {
        return code;
    }

    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public long getFirstIdValue() {
        return firstId;
    }

    @Override
    public String getAutoCompleteCode() {
        return code;
    }

    /**
     * Always null, whatever the entry holds.
     */
    @Override
    public String getAutoCompleteSummary() {
        return null;
    }

    @Override
    public String getAutoCompleteText() {
        return text;
    }

    /**
     * Boxes the primitive, so the result is never null; an unset id gives 0L.
     */
    @Override
    public Long getFirstId() {
        return firstId;
    }

    @Override
    public Long getSecondId() {
        return secondId;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public String getText() {
        return text;
    }

    public int getLevel() {
        return level;
    }

    public List<TimeSlot> getChildren() {
        return children;
    }

    public long getSecondIdValue() {
        return secondId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Keeps the caller's list reference with no copy.
     */
    public void setSelectedIds(List<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setFirstId(long firstId) {
        this.firstId = firstId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
