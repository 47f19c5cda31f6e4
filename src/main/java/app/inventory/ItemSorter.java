/*
 * Reorders a list of order inventory items in place, driven by a row's meta. The category picks
 * one of two strategies, the sort order picks ascending, descending or a pinned set, and the limit
 * picks which tracking-factor group of each item is compared. The factor-amount path orders items
 * by that group's tracking factor value. The inventory path groups items by that value, orders the
 * groups by their summed discounts and then sorts inside each group. Items without a discount are
 * never looked up.
 */
package app.inventory;

import app.model2.InvoiceSearch;
import app.model2.OrderInventoryAndForcedPlanData;
import app.model2.Product2;
import app.model2.TrackingFactorDataTitleValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kotlin.collections.CollectionsKt;

public final class ItemSorter {

    /**
     * Only the FACTOR_AMOUNT and INVENTORY categories change the list; any other category leaves
     * it as it is.
     */
    public static void sortByType(final InvoiceContext context, Product2 row, List<OrderInventoryAndForcedPlanData> items) {
        switch (row.getMeta().getCategory()) {
            case FACTOR_AMOUNT:
                sortFactorAmount(context, row, items);
                break;
            case INVENTORY:
                sortInventory(context, row, items);
                break;
        }
    }

    /**
     * Returns a LinkedHashMap that iterates in value order, ascending for ASC and descending for
     * any other order. The stable sort keeps equal values in the map's own order, which for
     * sortInventory's TreeMap is key order. Example: {a=5, b=2, c=5} gives b, a, c for ASC and a,
     * c, b otherwise.
     */
    public static Map sortMapByValue(final InvoiceContext context, Map map,final InvoiceSearch.SortOrder order){
        List<Map.Entry<String, Long>> list = new LinkedList(map.entrySet());
        Collections.sort(list, (o1, o2) -> {
            if (order == InvoiceSearch.SortOrder.ASC) {
                return ((Comparable) ((Map.Entry)o1).getValue()).compareTo(((Map.Entry)o2).getValue());
            } else {
                return ((Comparable) ((Map.Entry)o2).getValue()).compareTo(((Map.Entry)o1).getValue());
            }
        });
        Map result = new LinkedHashMap();
        for (Map.Entry<String, Long> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    public static void sortFactorAmount(final InvoiceContext context, Product2 row, List<OrderInventoryAndForcedPlanData> items){
        // SPECIFIED lifts matching discounted items to the front in their current order, and the
        // rest keep their own order. An item matches when its tracking factor data equals the meta
        // type and its value is among the meta tags. Example: [X without discount, A, B, C] with
        // only C matching becomes [X, C, A, B].
        if(row.getMeta().getSortOrder() == InvoiceSearch.SortOrder.SPECIFIED) {
            List<OrderInventoryAndForcedPlanData> toMove = new ArrayList<>();
            for (OrderInventoryAndForcedPlanData iri : items) {
                if(iri.getProductInventoryData().getDiscount() == null) continue;
                TrackingFactorDataTitleValue trackingFactor = iri.getProductInventoryData().getDetail().getGroup(row.getMeta().getLimit());
                if(row.getMeta().getType().equals(trackingFactor.getTrackingFactorData())){
                    if(CollectionsKt.any(row.getMeta().getTags(), trackingFactor.getTrackingFactorValue()::equals))
                        toMove.add(iri);
                }
            }
            items.removeAll(toMove);

            // a leading item without discount stays in first place
            if(!items.isEmpty() && items.get(0).getProductInventoryData().getDiscount() == null){
                items.addAll(1, toMove);
            }else {
                items.addAll(0, toMove);
            }
        }
        else {
            // Any other order sorts by tracking factor value as a string, ascending for ASC and
            // descending otherwise, so "10" sorts before "9". The sort is stable, so items with
            // equal values keep their order.
            Collections.sort(items, (o1, o2) -> {
                // Items without a discount come first and keep their relative order.
                if (o1.getProductInventoryData().getDiscount() == null || o2.getProductInventoryData().getDiscount() == null) {
                    if (o1.getProductInventoryData().getDiscount() == null && o2.getProductInventoryData().getDiscount() == null) return 0;
                    return o1.getProductInventoryData().getDiscount() == null ? -1 : 1;
                }
                String o1FactorCode = o1.getProductInventoryData().getDetail().getGroup(row.getMeta().getLimit()).getTrackingFactorValue();
                String o2FactorCode = o2.getProductInventoryData().getDetail().getGroup(row.getMeta().getLimit()).getTrackingFactorValue();
                if (row.getMeta().getSortOrder() == InvoiceSearch.SortOrder.ASC) {
                    return o1FactorCode.compareTo(o2FactorCode);
                } else {
                    return o2FactorCode.compareTo(o1FactorCode);
                }
            });
        }
    }

    /**
     * Rebuilds the list. Discounted items are grouped by tracking factor value, and each group's
     * discounts are summed through longValue. Groups are ordered by their sum and items inside a
     * group by discount, both ascending for ASC and descending otherwise. Example: group A with 3
     * and 4 (sum 7) and group B with 5 gives B, A3, A4 for ASC and A4, A3, B otherwise.
     */
    public static void sortInventory(final InvoiceContext context, Product2 row, List<OrderInventoryAndForcedPlanData> items){
        Map<String, List<OrderInventoryAndForcedPlanData>> mapTrackingDataDetail = new HashMap<>();
        Map<String, Long> mapTrackingCodeSum = new TreeMap<>();

        for (OrderInventoryAndForcedPlanData i : items) {
            if(i.getProductInventoryData().getDiscount() == null) continue;
            String factorCode = i.getProductInventoryData().getDetail().getGroup(row.getMeta().getLimit()).getTrackingFactorValue();
            if (!mapTrackingDataDetail.containsKey(factorCode)) {
                mapTrackingDataDetail.put(factorCode, new ArrayList<>());
                mapTrackingCodeSum.put(factorCode, 0L);
            }

            mapTrackingDataDetail.get(factorCode).add(i);
            mapTrackingCodeSum.put(factorCode, mapTrackingCodeSum.get(factorCode) + i.getProductInventoryData().getDiscount().longValue());
        }

        Map<String, Long> mapTrackingCodeSumSorted = sortMapByValue(context, mapTrackingCodeSum, row.getMeta().getSortOrder());
        List<OrderInventoryAndForcedPlanData> finalOutput = new ArrayList<>();
        for (String factorCode : mapTrackingCodeSumSorted.keySet()) {
            Collections.sort(mapTrackingDataDetail.get(factorCode), (o1, o2) -> {
                if (row.getMeta().getSortOrder() == InvoiceSearch.SortOrder.ASC) {
                    return o1.getProductInventoryData().getDiscount().compareTo(o2.getProductInventoryData().getDiscount());
                } else {
                    return o2.getProductInventoryData().getDiscount().compareTo(o1.getProductInventoryData().getDiscount());
                }
            });
            finalOutput.addAll(mapTrackingDataDetail.get(factorCode));
        }

        // An empty list stays empty. Items without a discount that are not first are lost when the
        // list is rebuilt.
        if(!items.isEmpty() && items.get(0).getProductInventoryData().getDiscount() == null){
            finalOutput.add(0, items.get(0));
        }

        // items is cleared and refilled rather than replaced, so the caller's list must support
        // clear and addAll.
        items.clear();
        items.addAll(finalOutput);
    }
}
