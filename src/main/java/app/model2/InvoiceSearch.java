/*
 * Carries invoice search parameters: an id, tag strings, a result limit, a KeyedReference type, a
 * sort order and a category. The two nested enums turn stored integers back into constants, and
 * each falls back to a default for any value it does not know, so reading a stored code never
 * fails.
 */
package app.model2;

import java.util.List;

public class InvoiceSearch implements Identifiable {

    private static final long serialVersionUID = 6049368184973328546L;

    public enum SortOrder {
        ASC(0),
        DESC(1),
        SPECIFIED(2);

        private int value;

        SortOrder(int value) {
            this.value = value;
        }

        /**
         * Unknown codes map to ASC, so getByValue(7) or getByValue(-1) gives ASC rather than
         * throwing.
         */
        public static SortOrder getByValue(int value) {
            switch (value) {
                case 0:
                    return ASC;
                case 1:
                    return DESC;
                case 2:
                    return SPECIFIED;
            }
            return ASC;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Category2 {
        FACTOR_AMOUNT(1),
        INVENTORY(2);

        private int value;

        Category2(int value) {
            this.value = value;
        }

        /**
         * Unknown codes, including 0, map to INVENTORY; only 1 yields FACTOR_AMOUNT.
         */
        public static Category2 getByValue(int value) {
            switch (value) {
                case 1:
                    return FACTOR_AMOUNT;
                case 2:
                    return INVENTORY;
            }
            return INVENTORY;
        }

        public int getValue() {
            return value;
        }
    }

    private Long id;

    private List<String> tags;

    private Integer limit;

    private KeyedReference type;

    private SortOrder sortOrder;

    private Category2 category;

    public Integer getLimit() {
        return limit;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public Category2 getCategory() {
        return category;
    }

    /**
     * The single id answers both Identifiable lookups, since getSecondId returns the same value.
     */
    @Override
    public Long getFirstId() {
        return id;
    }

    public Long getId() {
        return id;
    }

    @Override
    public Long getSecondId() {
        return id;
    }

    public KeyedReference getType() {
        return type;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setCategory(Category2 category) {
        this.category = category;
    }

    public void setType(KeyedReference type) {
        this.type = type;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }
}
