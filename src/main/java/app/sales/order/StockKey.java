/*
 * Composite map key of product, lot and location ids, compared field by field, with two nulls
 * counted as equal. For example, two keys with product 5, no lot and location 2 are equal and hash
 * alike. The fields are public and mutable, so they must not change once the key sits in a set or
 * map, or its hash no longer matches.
 */
package app.sales.order;

public class StockKey {
    public Long productId;
    public Long lotId;
    public Long locationId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StockKey stockKey = (StockKey) o;

        if (productId != null ? !productId.equals(stockKey.productId) : stockKey.productId != null) return false;
        if (lotId != null ? !lotId.equals(stockKey.lotId) : stockKey.lotId != null) return false;
        return locationId != null ? locationId.equals(stockKey.locationId) : stockKey.locationId == null;

    }

    @Override
    public int hashCode() {
        int result = productId != null ? productId.hashCode() : 0;
        result = 31 * result + (lotId != null ? lotId.hashCode() : 0);
        result = 31 * result + (locationId != null ? locationId.hashCode() : 0);
        return result;
    }
}
