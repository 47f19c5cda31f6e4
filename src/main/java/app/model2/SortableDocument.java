package app.model2;

import java.util.Objects;

public class SortableDocument extends DrataNoItem {
    private static final long serialVersionUID = 2182371751263782898L;

    /** The ITEM_TYPE lookup as the sales assignment DAO writes and reads it: the same value as getItemType. */
    @Override
    public NamedEntry getType() {
        return getItemType();
    }

    @Override
    public void setType(NamedEntry type) {
        setItemType(type);
    }

    public void moveAfter(SortableDocument item) {
        super.moveAfterItem(item);
    }

    /**
     * Orders by sort order alone: equal values give 0, otherwise the larger value sorts after.
     */
    @Override
    public int compareTo(AbstractRecord other) {
        // The items compared are sales-document items, which carry the sort order.
        model.SalesDocItem another = (model.SalesDocItem) other;
        // Objects.equals compares the boxed values, so two equal sort orders compare as 0 even
        // outside the small-integer cache.
        if(Objects.equals(getSortOrder(), another.getSortOrder()))
            return 0;
        else
            return getSortOrder() > another.getSortOrder() ? 1 : -1;
    }
}
