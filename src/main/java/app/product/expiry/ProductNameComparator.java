/*
 * Orders objects by product code: both arguments are cast to Product2 and their codes compared
 * with compareTo.
 */
package app.product.expiry;

import app.model2.Product2;

import java.util.Comparator;

public class ProductNameComparator<SelectedProductData> implements Comparator<SelectedProductData> {
    @Override
    public int compare(SelectedProductData p1, SelectedProductData p2) {
        return ((Product2) p1).getCode().compareTo(((Product2) p2).getCode());
    }
}
