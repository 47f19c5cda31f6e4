/*
 * Checks and computes how much of an item a sales document may still take from the current tour's
 * stock. Each lookup resolves the item's delivery product id, falling back to the item's own id,
 * and reads the net value of the tour's OrderLine. The document's rows, an optional cache of held
 * quantities and the row being edited then adjust that figure. checkItem and checkItemStock turn a
 * failed check into a CheckResultCode from the VehicleInventoryControlType setting, and buildItems
 * lists the items to offer, recording each computed amount in results.
 */
package app.ui.vehicle;

import androidx.annotation.Nullable;

import app.model2.AbstractRecord;
import app.model2.AutoCompleteItemData;
import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;
import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.service.DeliveryService;
import app.service.DocumentService2;
import app.service.MeasurementUnitService;
import app.service.ProviderService;
import app.service.SettingsService;

import com.sg.norsalor.business.exception.BusinessException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SalesItemChecker {
    /**
     * buildItems appends here on every call, without clearing earlier entries.
     */
    List<ItemAmount> results = new ArrayList<>();
    DocumentService2 settingsService;
    MeasurementUnitService stockService;
    DeliveryService productService;

    public SalesItemChecker() {
        settingsService = ServiceLocator.getDocumentService();
        stockService = ServiceLocator.getMeasurementUnitService();
        productService = ServiceLocator.getDeliveryService();
    }

    private static boolean isAllowedByLimit(OrderItemGroup newItem, List<OrderItemGroup> items,
                                            boolean isEdit, OrderItemGroup selectedItem,
                                            @Nullable TellaTecCache collection) {
        DocumentService2 settingService = ServiceLocator.getDocumentService();
        MeasurementUnitService stockService = ServiceLocator.getMeasurementUnitService();
        DeliveryService product2Service = ServiceLocator.getDeliveryService();

        // A delivery product id, when one exists, names the stock line; otherwise the item's own
        // id does.
        Long deliveryId = product2Service.findDeliveryProductId(newItem.getItem().getId());
        OrderLine availableItem = stockService.findOrderLine(settingService.getCurrentTourId(),
                deliveryId == null ? newItem.getItem().getId() : deliveryId);
        boolean result = false;
        // No stock line for the tour means the item is not allowed.
        if (availableItem != null) {
            double orderLimit = availableItem.getNetValue();
            double rollbackValue = calculateHoldsRollback(newItem.getItem(), collection);
            double currentValue = newItem.getQuantity();
            double inListValue = calculateCurrentInListSales(newItem.getItem(), items);
            double inListProvided = 0;
            try {
                // A BusinessException leaves this at 0, so the check runs without that credit.
                inListProvided = sumQuantity(items, newItem.getItem());
            } catch (BusinessException e) {
            }
            double editPart = 0;
            // When editing the same item, the edited row's quantity is credited back; selectedItem
            // must then be non-null.
            if (isEdit && selectedItem.getItem().getId().compareTo(newItem.getItem().getId()) == 0) {
                editPart = selectedItem.getQuantity();
            }
            // Allowed when new + in list - held - provided - edited does not exceed the net value,
            // which equals the new quantity not exceeding computeAmount's result. Example: net 10,
            // new 3, in list 5, held 2, provided 1, edited 4 gives 1, allowed.
            result = !(currentValue + inListValue - rollbackValue - inListProvided
                    - editPart > orderLimit);
        }
        return result;
    }

    private static boolean isWithinStock(OrderItemGroup newItem) {
        DocumentService2 settingService = ServiceLocator.getDocumentService();
        MeasurementUnitService stockService = ServiceLocator.getMeasurementUnitService();
        DeliveryService product2Service = ServiceLocator.getDeliveryService();

        Long deliveryId = product2Service.findDeliveryProductId(newItem.getItem().getId());
        OrderLine availableItem = stockService.findOrderLine(settingService.getCurrentTourId(), deliveryId == null ? newItem.getItem().getId() : deliveryId);
        boolean result = false;
        if (availableItem != null) {
            double orderLimit = availableItem.getNetValue();
            double currentValue = newItem.getQuantity();
            // A saved row gets its own quantity added to the limit, so it fails only with a
            // negative net value: net 2 and quantity 5 fail for a new row (5 > 2) but pass for a
            // saved one (5 ≤ 7).
            if (newItem.getId() != null) {
                orderLimit += currentValue;
            }

            result = !(currentValue > orderLimit);
        }
        return result;
    }


    public static CheckResultCode checkItem(OrderItemGroup newItem, List<OrderItemGroup> items,
                                            boolean isEdit, OrderItemGroup selectedItem, TellaTecCache collection) {
        boolean allowed = isAllowedByLimit(newItem, items, isEdit, selectedItem, collection);
        CheckResultCode checkResultCode = CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE;
        if (!allowed) {
            SettingsService settingService = ServiceLocator.getSettingsService();
            String status = settingService.getSettingString("VehicleInventoryControlType");
            // Mapping: 0 keeps TRUE although the limit failed, 1 gives WARNING, 2 gives FALSE, and
            // any other value, including a missing (null) setting, gives CONTROL_NOT_SET.
            if (!"0".equals(status)) {
                if ("1".equals(status)) {
                    checkResultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING;
                } else if ("2".equals(status)) {
                    checkResultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE;
                } else {
                    checkResultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET;
                }
            }
        }
        return checkResultCode;
    }

    public static CheckResultCode checkItemStock(OrderItemGroup item) {
        boolean allowed = isWithinStock(item);
        CheckResultCode checkResultCode = CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE;
        if (!allowed) {
            SettingsService settingService = ServiceLocator.getSettingsService();
            String status = settingService.getSettingString("VehicleInventoryControlType");
            // Same setting mapping as checkItem, applied to the plain stock check.
            if (!"0".equals(status)) {
                if ("1".equals(status)) {
                    checkResultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING;
                } else if ("2".equals(status)) {
                    checkResultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE;
                } else {
                    checkResultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET;
                }
            }
        }
        return checkResultCode;
    }

    public static String formatQuantity(ItemAmount item) {
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
        // English symbols keep a dot as separator whatever the device locale, and #.## prints up
        // to two decimals without trailing zeros: 4.0 gives 4, 3.456 gives 3.46.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", symbols);
        String format = "%s %s";
        // The amount is followed by the item's group name; 2.5 with a group named Box gives "2.5
        // Box".
        return String.format(Locale.getDefault(), format, decimalFormat.format(item.getAmount()),
                item.getItem().getGroup().getName());
    }

    static Double sumQuantity(List<OrderItemGroup> items,
                              AutoCompleteItemData item) throws BusinessException {
        Double sum = 0D;
        ProviderService providerService = ServiceLocator.getContainerDeliveryService();
        if (items != null) {
            for (OrderItemGroup row : items) {
                // Only saved rows of the same item count, and each adds the rate of the provider
                // record found by the row id, not the row's quantity.
                if (row.getId() != null && row.getItem().getId().longValue() == item.getId().longValue()) {
                    AbstractRecord record = providerService.findProvider(row.getId());
                    sum += record.getRate();
                }
            }
        }
        return sum;
    }

    public static ItemAmount calculateAmount(AutoCompleteItemData newItem, List<OrderItemGroup> items,
                                             boolean isEdit, OrderItemGroup selectedItem, TellaTecCache collection) throws BusinessException {
        DocumentService2 settingService = ServiceLocator.getDocumentService();
        MeasurementUnitService stockService = ServiceLocator.getMeasurementUnitService();
        DeliveryService product2Service = ServiceLocator.getDeliveryService();

        Long deliveryId = product2Service.findDeliveryProductId(newItem.getId());
        // Resolves the stock line the same way as the checks; a missing line goes on as null.
        OrderLine orderLine = stockService.findOrderLine(settingService.getCurrentTourId(), deliveryId == null ? newItem.getId() : deliveryId);
        return computeAmount(orderLine, newItem, items, isEdit, selectedItem, collection);
    }

    public static ItemAmount computeAmount(OrderLine orderLine, AutoCompleteItemData newItem,
                                           List<OrderItemGroup> items, boolean isEdit,
                                           OrderItemGroup selectedItem, TellaTecCache collection) throws BusinessException {
        ItemAmount itemAmount = new ItemAmount();
        double onHandAmount = 0D;
        // Without a stock line, the on-hand part is 0 and the amount comes from the adjustments
        // alone.
        if (orderLine != null) {
            onHandAmount = orderLine.getNetValue();
        }

        Double rollbackValue = calculateHoldsRollback(newItem, collection);
        Double currentValue = calculateCurrentInListSales(newItem, items);
        Double inProvided = sumQuantity(items, newItem);
        Double selectedAmount = 0D;
        if (isEdit && selectedItem.getItem().getId().compareTo(newItem.getId()) == 0) {
            selectedAmount = selectedItem.getQuantity();
        }
        // On hand + held + edited + provided - in list; for example 10 + 2 + 4 + 1 - 5 = 12.
        double result = rollbackValue + selectedAmount + inProvided - currentValue + onHandAmount;
        itemAmount.setItem(newItem);
        itemAmount.setAmount(result);
        return itemAmount;
    }


    private static Double calculateHoldsRollback(AutoCompleteItemData newItem,
                                                 @Nullable TellaTecCache collection) {
        Double rollbackValue = 0D;
        // A null or empty cache adds nothing; otherwise the quantities of entries with the same
        // item id are summed.
        if (collection != null && collection.getItems() != null && collection.getItems().size() > 0) {
            Long itemId = newItem.getId();
            for (OrderItemGroup item : collection.getItems().values()) {
                if (item.getItem().getId().longValue() == itemId.longValue()) {
                    rollbackValue += item.getQuantity();
                }
            }
        }
        return rollbackValue;
    }

    private static Double calculateCurrentInListSales(AutoCompleteItemData item,
                                                      List<OrderItemGroup> items) {
        Long itemId = item.getId();
        Double inListValue = 0D;
        // Counts every row of the same item, saved or not, by its quantity.
        if (items != null) {
            for (OrderItemGroup row : items) {
                if (row.getItem().getId().longValue() == itemId.longValue()) {
                    inListValue += row.getQuantity();
                }
            }
        }
        return inListValue;
    }


    public List<ItemAmount> getResults() {
        return this.results;
    }

    public List<AutoCompleteItemData> filterByKeywords(String[] keywords,
                                                       List<AutoCompleteItemData> items) {
        Set<AutoCompleteItemData> set = new HashSet<>();
        for (AutoCompleteItemData item : items) {
            // An item is kept when any trimmed keyword occurs in its title or code, and every item
            // is kept when there are no keywords. A blank keyword trims to the empty string, which
            // every title contains. The HashSet drops duplicates, and the output order is
            // unrelated to the input.
            if (keywords.length > 0) {
                for (String keyword : keywords) {
                    if (item.getTitle().contains(keyword.trim())
                            || item.getCode().contains(keyword
                            .trim())) {
                        set.add(item);
                    }
                }
            } else {
                set.add(item);
            }
        }
        return new ArrayList<>(set);
    }

    public List<AutoCompleteItemData> buildItems(List<OrderItemGroup> items, boolean isEdit,
                                                 OrderItemGroup selectedItem, TellaTecCache collection) throws BusinessException {
        // One candidate per stock line of the current tour.
        List<OrderLine> availableItems = stockService.findOrderLines(settingsService.getCurrentTourId());
        List<AutoCompleteItemData> result = new ArrayList<>();
        for (OrderLine availableItem : availableItems) {
            // Custom-price lines resolve through findDelivery, others through findDeliveryByProduct.
            AutoCompleteItemData targetItem = availableItem.isCustomPrice() ? productService.findDelivery(availableItem.getProductId().longValue())
                    : productService.findDeliveryByProduct(availableItem.getProductId().longValue());
            ItemAmount itemAmount = computeAmount(availableItem, targetItem, items, isEdit, selectedItem, collection);
            // Offered when the line has positive net value or the computed amount is positive, so
            // held or provided quantities can bring in an item with no net stock.
            if (availableItem.getNetValue() > 0 || itemAmount.getAmount() > 0) {
                result.add(itemAmount.getItem());
                results.add(itemAmount);
            }
        }
        return result;
    }
}
