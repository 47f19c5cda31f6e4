/*
 * Orders Product2 documents for an invoice list by a numbered mode with a direction. compare uses
 * the mode and direction given to the constructor. compareWithMode is also called recursively when
 * priorities tie, using a fallback mode and direction. The fallback is read from the current
 * user's settings when the comparator is built. Modes 6 and 8 look only at pricing records whose
 * unit code equals the product's own unit code. Mode 5 hands off to SalesItemSorter with the extra
 * flags and helper. Unlisted modes order by number.
 */
package app.report2;

import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;

import app.product.expiry.SalesItemSorter;

import app.sales.ServiceLocator;

import app.util.SessionManager;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InvoiceSortComparator implements Comparator<Product2> {
    /**
     * These are the primary mode and direction used by compare. secondaryFlag, tertiaryFlag and
     * ruleHelper are only passed on to SalesItemSorter in mode 5.
     */
    private int sortField;
    private boolean ascending;
    private boolean secondaryFlag;
    private boolean tertiaryFlag;
    private SalesItemSorter ruleHelper;
    /**
     * Used only when two products tie in priority mode 1. Without a stored setting it defaults to
     * 2, ordering by number.
     */
    private int fallbackSortField;
    private boolean fallbackAscending;

    public InvoiceSortComparator(int sortField, boolean ascending, boolean secondaryFlag, boolean tertiaryFlag,
                                 SalesItemSorter ruleHelper) {
        this.sortField = sortField;
        this.ascending = ascending;
        this.secondaryFlag = secondaryFlag;
        this.tertiaryFlag = tertiaryFlag;
        this.ruleHelper = ruleHelper;

        // Both settings are read once per comparator instance for the current user, so a changed
        // setting takes effect only for comparators built afterwards.
        Long defaultSortField = ServiceLocator.getSettingService().findSettingId(
                "InvoicePriorityMethod",
                SessionManager.getInstance().getCurrentUserId());
        if (defaultSortField != null)
            fallbackSortField = defaultSortField.intValue();
        else
            fallbackSortField = 2;

        fallbackAscending = true;
        // Stays ascending when the setting is absent or its read fails.
        try {
            Boolean ascendingSetting = ServiceLocator.getSettingService().checkSettingValue(
                    "InvoiceIsAscending",
                    SessionManager.getInstance().getCurrentUserId());
            // A missing setting counts as ascending; otherwise the stored value is used.
            fallbackAscending = ascendingSetting == null || ascendingSetting;
        } catch (BusinessException e) {
        }
    }

    /**
     * Backs mode 6 ascending. Each product's first type "1" record for its own unit is used. A
     * product with such a record sorts before one without, two without order by number ascending,
     * and two with order by parsed value ascending. For example, values "12.5" and "3" put the "3"
     * product first.
     */
    private int compareByPaymentDate(Product2 doc1, Product2 doc2){
        PricingRecord paymentDate1 = null;
        ProductUnit unit1 = doc1.getUnit();
        PricingRecord paymentDate2 = null;
        ProductUnit unit2 = doc2.getUnit();
        for (PricingRecord entry: doc1.getPricingRecords()){
            if (entry.getType().equals("1") && entry.getUnitCode().equals(unit1.getCode())){
                paymentDate1 = entry;
                break;
            }
        }
        for (PricingRecord entry: doc2.getPricingRecords()){
            if (entry.getType().equals("1") && entry.getUnitCode().equals(unit2.getCode())){
                paymentDate2 = entry;
                break;
            }
        }
        if((paymentDate1 == null) && (paymentDate2 == null)){
            return doc1.getNumber().compareTo(doc2.getNumber());
        } else if (paymentDate1 == null){
            return 1;
        } else if (paymentDate2== null){
            return -1;
        } else {
            return Double.compare(Double.parseDouble(paymentDate1.getValue()), Double.parseDouble(paymentDate2.getValue()));
        }

    }

    /**
     * Backs mode 6 descending. All type "1" records for the product's unit are collected rather
     * than just the first. A product with records sorts first, and two without order by number
     * descending. Two with records are compared by their largest values in descending order. For
     * example, maxima 4 and 9 return Double.compare(9, 4) = 1, putting doc2 first.
     */
    private int compareByPaymentPresence(Product2 doc1, Product2 doc2){
        List<PricingRecord> paymentDate1s = new ArrayList<>();
        ProductUnit unit1 = doc1.getUnit();
        for (PricingRecord entry: doc1.getPricingRecords()){
            if (entry.getType().toString().equals("1") && entry.getUnitCode().equals(unit1.getCode())) {
                    paymentDate1s.add(entry);
            }
        }
        List<PricingRecord> paymentDate2s = new ArrayList<>();
        ProductUnit unit2 = doc2.getUnit();
        for (PricingRecord entry: doc2.getPricingRecords()){
            if (entry.getType().equals("1") && entry.getUnitCode().equals(unit2.getCode())) {
                    paymentDate2s.add(entry);
            }
        }

       if(paymentDate1s.isEmpty() || paymentDate2s.isEmpty()){
           if(!paymentDate2s.isEmpty()){
               return 1;
           } else if (!paymentDate1s.isEmpty()) {
               return -1;
           } else {
               return doc2.getNumber().compareTo(doc1.getNumber());
           }
       } else {
           PricingRecord paymentDate1 = Collections. max(paymentDate1s, (p1, p2) -> Double.compare(Double.parseDouble(p1.getValue()), Double.parseDouble(p2.getValue())));
           PricingRecord paymentDate2 = Collections. max(paymentDate2s, (p1, p2) -> Double.compare(Double.parseDouble(p1.getValue()), Double.parseDouble(p2.getValue())));
           return Double.compare(Double.parseDouble(paymentDate2.getValue()), Double.parseDouble(paymentDate1.getValue()));
       }

    }


    @Override
    public int compare(Product2 doc1, Product2 doc2) {
        return compareWithMode(doc1, doc2, sortField, ascending);
    }


    /**
     * Each listed mode returns from inside its case, so only modes outside 1, 2, 3, 5, 6, 7 and 8
     * reach the number ordering after the switch.
     */
    public int compareWithMode(Product2 doc1, Product2 doc2, int localSortField, boolean localAscending) {
        switch (localSortField) {
            case 1:
                // The higher priority always comes first; localAscending is not consulted in this
                // mode.
                if (doc1.getPriority() != doc2.getPriority()) {
                    if (doc1.getPriority() > doc2.getPriority()) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    // A fallback mode of 1 would hit this line again, so it orders by number
                    // instead.
                    int tieSortField = fallbackSortField == 1 ? 2 : fallbackSortField;
                    return compareWithMode(doc1, doc2, tieSortField, fallbackAscending);
                }

            case 2:
                if (localAscending) {
                    return doc1.getNumber().compareTo(doc2.getNumber());
                } else {
                    return doc2.getNumber().compareTo(doc1.getNumber());
                }

            case 3:
                if (localAscending) {
                    return doc1.getName().compareTo(doc2.getName());
                } else {
                    return doc2.getName().compareTo(doc1.getName());
                }

            case 5:
                // A fresh SalesItemSorter is made for every comparison, while the constructor's
                // ruleHelper is passed through as an argument.
                SalesItemSorter salesItemSorter = new SalesItemSorter();
                return salesItemSorter.compareDocuments(doc1, doc2, localAscending, secondaryFlag, tertiaryFlag, ruleHelper);

            case 6:
                // The two directions use different rules rather than mirror images. Ascending uses
                // the first matching record and sorts by the smallest value, while descending uses
                // the largest of all matching records.
                if (localAscending) {
                    return compareByPaymentDate(doc1, doc2);
                } else {
                    return compareByPaymentPresence(doc1, doc2);
                }

            case 7:
                // Products without a date sort after those with one; among themselves they order
                // by number ascending, ignoring direction.
                if (doc1.getDate() != null && doc2.getDate() != null) {
                    if (localAscending) {
                        return doc1.getDate().compareTo(doc2.getDate());
                    } else {
                        return doc2.getDate().compareTo(doc1.getDate());
                    }
                } else if (doc1.getDate() != null) {
                    return -1;
                } else if (doc2.getDate() != null) {
                    return 1;
                } else {
                    return doc1.getNumber().compareTo(doc2.getNumber());
                }

            // Mode 8 ranks by the ratio (type 2 value − type 1 value) / type 2 value, using
            // records for the product's own unit. When several match, the last one in the list
            // wins. A missing record or null value counts as 0.0, and the ratio stays 0 unless
            // both values are nonzero. For example, type 2 = 10 and type 1 = 8 give 0.2. A ratio
            // of exactly 0, as when both values are equal, is treated like a missing one.
            case 8:
                String defaultText = "0.0";
                if (localAscending) {
                    if (!doc1.getPricingRecords().isEmpty() && !doc2.getPricingRecords().isEmpty()) {
                        PricingRecord paymentDate1_1 = null, paymentDate1_2 = null, paymentDate2_1 = null, paymentDate2_2 = null;
                        ProductUnit unit1 = doc1.getUnit();
                        for (PricingRecord entry : doc1.getPricingRecords()) {
                            if (entry.getType().equals("1") && entry.getUnitCode().equals(unit1.getCode())) {
                                paymentDate1_1 = entry;
                            }
                            if (entry.getType().equals("2") && entry.getUnitCode().equals(unit1.getCode())) {
                                paymentDate1_2 = entry;
                            }
                        }
                        ProductUnit unit2 = doc2.getUnit();
                        for (PricingRecord entry : doc2.getPricingRecords()) {
                            if (entry.getType().toString().equals("1") && entry.getUnitCode().equals(unit2.getCode())) {
                                paymentDate2_1 = entry;
                            }
                            if (entry.getType().toString().equals("2") && entry.getUnitCode().equals(unit2.getCode())) {
                                paymentDate2_2 = entry;
                            }
                        }
                        double d_paymentDate1_1 = Double.parseDouble(paymentDate1_1 != null && paymentDate1_1.getValue() != null ? paymentDate1_1.getValue() : "0.0");
                        double d_paymentDate1_2 = Double.parseDouble(paymentDate1_2 != null && paymentDate1_2.getValue() != null ? paymentDate1_2.getValue() : "0.0");
                        double d_paymentDate2_1 = Double.parseDouble(paymentDate2_1 != null && paymentDate2_1.getValue() != null ? paymentDate2_1.getValue() : "0.0");
                        double d_paymentDate2_2 = Double.parseDouble(paymentDate2_2 != null && paymentDate2_2.getValue() != null ? paymentDate2_2.getValue() : defaultText);
                        Double doublePaymentDate1 = 0.0;
                        Double doublePaymentDate2 = 0.0;
                        // Guarding the type 2 value against 0 keeps the division from producing
                        // infinity or NaN.
                        if (d_paymentDate1_2 != 0.0 && d_paymentDate1_1 != 0.0) {
                            doublePaymentDate1 = (d_paymentDate1_2 - d_paymentDate1_1) / d_paymentDate1_2;
                        }
                        if (d_paymentDate2_2 != 0.0 && d_paymentDate2_1 != 0.0) {
                            doublePaymentDate2 = (d_paymentDate2_2 - d_paymentDate2_1) / d_paymentDate2_2;
                        }
                        // In ascending order the smaller ratio comes first and a product with a
                        // ratio beats one without. Two zero ratios order by number descending.
                        if (doublePaymentDate1 != 0.0 && doublePaymentDate2 != 0.0) {
                            return doublePaymentDate1.compareTo(doublePaymentDate2);
                        } else if (doublePaymentDate1 != 0.0) {
                            return -1;
                        } else if (doublePaymentDate2 != 0.0) {
                            return 1;
                        } else {
                            return doc2.getNumber().compareTo(doc1.getNumber());
                        }

                    } else if (!doc2.getPricingRecords().isEmpty()) {
                        return 1;
                    } else if (!doc1.getPricingRecords().isEmpty()) {
                        return -1;
                    } else {
                        return doc1.getNumber().compareTo(doc2.getNumber());
                    }

                } else {
                    PricingRecord paymentDate1_1 = null, paymentDate1_2 = null, paymentDate2_1 = null, paymentDate2_2 = null;
                    if (!doc1.getPricingRecords().isEmpty() && !doc2.getPricingRecords().isEmpty()) {
                        ProductUnit unit1 = doc1.getUnit();
                        for (PricingRecord entry : doc1.getPricingRecords()) {
                            if (entry.getType().toString().equals("1") && entry.getUnitCode().equals(unit1.getCode())) {
                                paymentDate1_1 = entry;
                            }
                            if (entry.getType().toString().equals("2") && entry.getUnitCode().equals(unit1.getCode())) {
                                paymentDate1_2 = entry;
                            }
                        }
                        ProductUnit unit2 = doc2.getUnit();
                        for (PricingRecord entry : doc2.getPricingRecords()) {
                            if (entry.getType().toString().equals("1") && entry.getUnitCode().equals(unit2.getCode())) {
                                paymentDate2_1 = entry;
                            }
                            if (entry.getType().toString().equals("2") && entry.getUnitCode().equals(unit2.getCode())) {
                                paymentDate2_2 = entry;
                            }
                        }
                        double d_paymentDate1_1 = Double.parseDouble(paymentDate1_1 != null && paymentDate1_1.getValue() != null ? paymentDate1_1.getValue() : "0.0");
                        double d_paymentDate1_2 = Double.parseDouble(paymentDate1_2 != null && paymentDate1_2.getValue() != null ? paymentDate1_2.getValue() : "0.0");
                        double d_paymentDate2_1 = Double.parseDouble(paymentDate2_1 != null && paymentDate2_1.getValue() != null ? paymentDate2_1.getValue() : "0.0");
                        double d_paymentDate2_2 = Double.parseDouble(paymentDate2_2 != null && paymentDate2_2.getValue() != null ? paymentDate2_2.getValue() : defaultText);
                        Double doublePaymentDate1 = 0.0;
                        Double doublePaymentDate2 = 0.0;
                        if (d_paymentDate1_2 != 0.0 && d_paymentDate1_1 != 0.0) {
                            doublePaymentDate1 = (d_paymentDate1_2 - d_paymentDate1_1) / d_paymentDate1_2;
                        }
                        if (d_paymentDate2_2 != 0.0 && d_paymentDate2_1 != 0.0) {
                            doublePaymentDate2 = (d_paymentDate2_2 - d_paymentDate2_1) / d_paymentDate2_2;
                        }
                        // Descending order mirrors the ascending branch. The larger ratio comes
                        // first, zero ratios order by number ascending, and products without any
                        // records order by number descending.
                        if (doublePaymentDate1 != 0.0 && doublePaymentDate2 != 0.0) {
                            return doublePaymentDate2.compareTo(doublePaymentDate1);
                        } else if (doublePaymentDate1 != 0.0) {
                            return -1;
                        } else if (doublePaymentDate2 != 0.0) {
                            return 1;
                        } else {
                            return doc1.getNumber().compareTo(doc2.getNumber());
                        }

                    } else if (!doc2.getPricingRecords().isEmpty()) {
                        return 1;
                    } else if (!doc1.getPricingRecords().isEmpty()) {
                        return -1;
                    } else {
                        return doc2.getNumber().compareTo(doc1.getNumber());
                    }

                }


        }
        // Reached only for unlisted mode numbers, which order by number in the requested
        // direction.
        if (localAscending) {
            return doc1.getNumber().compareTo(doc2.getNumber());
        } else {
            return doc2.getNumber().compareTo(doc1.getNumber());
        }
    }
}
