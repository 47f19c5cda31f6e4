package app.ui.vehicle;

import app.distribution.query.ProductUnits;
import app.model2.Product2;
import model.SalesDocItem;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.pricing2.StockAllocator;
import app.product.expiry.SalesItemSorter;
import app.logging.XmlLogger;
import app.report2.InvoiceSortComparator;
import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.ui.helpers.UiHelper;
import util.NumberUtils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers for checking vehicle stock and for formatting quantities across primary,
 * secondary and tertiary units.
 */
public class VehicleQuantityFormatter {

    /**
     * Finds a vehicle item from the given item lists
     * @param destinationDocItems Available destination items
     * @param itemsWalk Second item list
     * @param policy Order policy configuration
     * @return Vehicle item or null
     */
    public static SalesDocItem findVehicleItem(List<? extends SalesDocItem> destinationDocItems,
                                               List<? extends SalesDocItem> itemsWalk, OrderPolicyCache policy) {
        return findVehicleItemFromList(destinationDocItems, itemsWalk, policy);
    }

    /**
     * Performs vehicle inventory checking
     * @param product Product to check
     * @param destinationDocItems Available items
     * @param onlySellStock Sell unit control
     * @param searchFactor Search parameters
     * @param orderPolicy Order policy settings
     * @return Check result with appropriate code
     */
    public static CheckResult checkVehicleInventory(final SalesDocItem product,
                                                    final List<? extends SalesDocItem> destinationDocItems, final boolean onlySellStock, SalesDocItem searchFactor, OrderPolicyCache orderPolicy) {
        SalesDocItem vehicle = null;
        try {
            vehicle = checkVehicleItem(product, destinationDocItems, onlySellStock, searchFactor, orderPolicy);
            CheckResultCode resultCode = CheckResultCode.SALES_DOC_ITEM_CHECKING_TRUE;
            if (vehicle != null) {
                String type = ServiceLocator.getSettingService().getSettingString("VehicleInventoryControlType");
                // VehicleInventoryControlType: "0" or an unknown empty state leaves the result
                // TRUE, "1" gives a warning, "2" blocks, and any other value means the control is
                // not set. A null setting also means the control is not set.
                if (!"0".equals(type))
                    if ("1".equals(type))
                        resultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_WARNING;
                    else if ("2".equals(type))
                        resultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE;
                    else
                        resultCode = CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_CONTROL_NOT_SET;
            }

            return new CheckResult((DrataNoItem) vehicle, resultCode);
        } catch (BusinessException e) {
            // A failed check is reported as a blocking FALSE, carrying whatever vehicle was found
            // before the exception.
            return new CheckResult((DrataNoItem) vehicle, CheckResultCode.SALES_DOC_ITEM_VEHICLE_CHECKING_FALSE);
        }



    }

    /**
     * Shows vehicle inventory check dialog if necessary
     * @param product Product to check
     * @param destinationDocItems Available items
     * @param onlySellStock Sell unit control
     * @param searchFactor Search parameters
     * @param orderPolicy Order policy settings
     * @param context Activity context
     * @param okListener Callback for user confirmation
     * @return True if operation can proceed, null while the user is asked
     */
    // show car stock inventory check and control messages
    public static Boolean showVehicleCheckDialog(final SalesDocItem product,
                                                 final List<? extends SalesDocItem> destinationDocItems, final boolean onlySellStock, final SalesDocItem searchFactor, OrderPolicyCache orderPolicy, Context context,
                                                 final DialogInterface.OnClickListener okListener) {
        SalesDocItem vehicle;
        try {
            vehicle = checkVehicleItem(product, destinationDocItems, onlySellStock, searchFactor, orderPolicy);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(context, R.string.title_stock, e);
            // Returns false after showing the error, so callers stop.
            return false;
        }

        return showVehicleWarning(vehicle, context, okListener);
    }

    /**
     * Checks if the product has a positive quantity
     * @param product Product to check
     * @param destinationDocItems Available items
     * @param onlySellStock Sell unit control
     * @param searchFactor Search parameters
     * @param orderPolicy Order policy settings
     * @param isDistribution Distribution mode flag
     * @param isSecondaryMode Secondary mode flag
     * @return True if the computed quantity is greater than zero
     */
    public static boolean hasVehicleQuantity(final Product2 product,
                                             final List<? extends SalesDocItem> destinationDocItems, final boolean onlySellStock, SalesDocItem searchFactor, OrderPolicyCache orderPolicy,
                                             boolean isDistribution, boolean isSecondaryMode) {
        try {
            ProductUnits line = StockAllocator.buildLine(product, destinationDocItems, onlySellStock, searchFactor, orderPolicy, isDistribution, isSecondaryMode, null);
            // Only a strictly positive rounded amount counts. A failure in building the line is
            // treated as having no quantity.
            return line.getRoundedAmount() > 0;
        } catch (BusinessException e) {
            // ignore
            return false;
        }
    }

    /**
     * Formats double quantity to string, removing decimal part if not needed
     * @param quantity Numeric quantity
     * @return Formatted quantity string
     */
    // format double amount to string and remove decimal part if not require
    public static String formatQuantity(double quantity) {
        // Whole values print without a decimal part: 3.0 gives "3" and 2.5 gives "2.5". The cast
        // truncates, so values beyond the long range print in %s form.
        long toLong = (long) quantity;
        if (quantity == toLong)
            return String.format("%d", toLong);
        else
            return String.format("%s", quantity);
    }

    /**
     * Formats quantity with unit names and container handling
     * @param orderLine Product units with quantity data
     * @param prefix Text placed before converted quantities
     * @return Formatted quantity string with units
     */
    public static String formatQuantityText(@NonNull final ProductUnits orderLine, String prefix) {
        final String qt;
        final Boolean isContainer = orderLine.getConversion().getFlag();
        // The container flag must be set. A null flag is rejected before any formatting.
        if (isContainer == null)
            throw new IllegalArgumentException("You must declare if product is container or not");
        else if (isContainer) {
            // A container shows the rounded amount with two decimals in the primary unit. The
            // English symbols keep "." as the separator whatever the locale is.
            qt = orderLine.getRoundedAmount() == 0.0 ? "0" :
                    String.format(Locale.getDefault(), "%s %s", new DecimalFormat("#.##",
                    DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(orderLine.getRoundedAmount()), orderLine.getPrimaryUnit().getName());
        } else {
            if (orderLine.getRoundedAmount() == 0.0)
                qt = "0";
            else {
                // The split into two units happens only when both units have different names. With
                // equal names it would repeat the same unit, so a single primary-unit figure is
                // shown instead. Only this branch adds the prefix.
                if (UiHelper.isMaxMinVehicleMenu()) {
                    if (orderLine.getSecondaryUnit().getName().equals(orderLine.getTertiaryUnit().getName())) {
                        qt = prefix + String.format(Locale.getDefault(), "%s %s",
                                new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(orderLine.getRoundedAmount()), orderLine.getPrimaryUnit().getName());
                    } else
                        qt = prefix + formatConvertedQuantity(orderLine);
                } else
                    qt = String.format(Locale.getDefault(), "%s %s", new DecimalFormat("#.##",
                    DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(orderLine.getRoundedAmount()), orderLine.getPrimaryUnit().getName());
            }
        }
        return qt;
    }

    /**
     * Formats product quantity for display without a prefix
     * @param product Product with quantity data
     * @return Formatted quantity string
     */
    public static String formatQuantityWithoutPrefix(ProductUnits product) {
        return  formatQuantityText(product, "");
    }

    /**
     * Builds formatted quantity text for product with policy context
     * @param product Product to format
     * @param destinationDocItems Available items
     * @param orderPolicy Order policy settings
     * @param isPrimaryMode Primary mode flag
     * @param onlySecondary Only secondary flag
     * @return Formatted quantity string or null on error
     */
    public static String getQuantityText(Product2 product, List<? extends SalesDocItem> destinationDocItems, OrderPolicyCache orderPolicy,
                                         boolean isPrimaryMode, boolean onlySecondary) {
        ProductUnits line;
        try {
            line = StockAllocator.buildLine(product, destinationDocItems, false, null, orderPolicy, isPrimaryMode, onlySecondary, null);
        } catch (BusinessException e) {
            XmlLogger.getLogger().logError(e.getMessage(), null, e);
            return null;
        }
        return formatQuantityText(line, "");
    }

    /**
     * Builds formatted quantity text with detailed policy context and prefix
     * @param product Product to format
     * @param destinationDocItems Available items
     * @param onlySellStock Sell unit control
     * @param searchFactor Search parameters
     * @param orderPolicy Order policy settings
     * @param isDistribution Distribution mode flag
     * @param isSecondaryMode Secondary mode flag
     * @param onlyVehicleString Vehicle quantity label
     * @return Formatted quantity string or null on error
     */
    public static String getQuantityTextWithPrefix(Product2 product, List<? extends SalesDocItem> destinationDocItems, boolean onlySellStock,
                                                   SalesDocItem searchFactor, OrderPolicyCache orderPolicy, boolean isDistribution, boolean isSecondaryMode, String onlyVehicleString
    ,Long isprice) {
        ProductUnits line;
        try {
            line = StockAllocator.buildLine(product, destinationDocItems, onlySellStock, searchFactor, orderPolicy, isDistribution, isSecondaryMode,isprice);
        } catch (BusinessException e) {
            XmlLogger.getLogger().logError(e.getMessage(), null, e);
            return null;
        }
        return formatQuantityText(line, onlyVehicleString);
    }

    /**
     * Converts quantity between units and formats for display
     * @param orderLine Product units with conversion ratios
     * @return Formatted converted quantity string
     */
    public static String formatConvertedQuantity(ProductUnits orderLine) {

        // Converts the amount into the tertiary unit using the DS/SD ratio pairs. The integer part
        // ("second") and the fraction ("first") are then split by parsing the text. A "-" keeps
        // the fraction negative for amounts such as -1.5.
        double result = ((orderLine.getRoundedAmount() * orderLine.getPrimaryUnit().getDSRatio()) * orderLine.getTertiaryUnit().getSDRatio()
                        / (orderLine.getPrimaryUnit().getSDRatio() * orderLine.getTertiaryUnit().getDSRatio())) ;
        String notformat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(result);
        // "%S" upper-cases the text, which has no effect on digits. The split on "." works because
        // English symbols were used and grouping is absent.
        String[] part1Part2 = String.format(Locale.ENGLISH, "%" + "S", notformat).split("\\.");
        int second = Integer.parseInt(part1Part2[0]);
        Double first = Double.valueOf((part1Part2[0].contains("-") ? "-0" : "0") + "." + (part1Part2.length > 1
                ? part1Part2[1] : "0"));
        result = ((result * orderLine.getTertiaryUnit().getDSRatio() * orderLine.getSecondaryUnit().getSDRatio())
                        / (orderLine.getTertiaryUnit().getSDRatio() * orderLine.getSecondaryUnit().getDSRatio())) ;
        // "third" is the whole count in the secondary unit. caseType is what remains in tertiary
        // units after those whole secondary units are removed. Example with ratios of 1 primary =
        // 1 tertiary and 12 tertiary = 1 secondary: an amount of 30 gives third 2, caseType 30−24
        // = 6, and first 0, so the text is "2 secondary // 6 tertiary".
        int third = (int) result;
        // The remainder is truncated to an int before first adds the fraction back.
        int caseType = (int) ((second - (((third
                * orderLine.getSecondaryUnit().getDSRatio()) * orderLine.getTertiaryUnit().getSDRatio())
                / (orderLine.getSecondaryUnit().getSDRatio() * orderLine.getTertiaryUnit().getDSRatio())))) ;

        return String.format(Locale.getDefault(), "%s %s", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(third),
                orderLine.getSecondaryUnit().getName()) + " // " +
                String.format(Locale.getDefault(), "%s %s", new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(caseType + first),
                        orderLine.getTertiaryUnit().getName());
    }

    /**
     * Converts quantity between units
     * @param product Order line with unit context
     * @param quantity Numeric quantity
     * @param isRaw True for the whole count in the second unit, false for the remainder in the third unit
     * @return Converted quantity
     */
    public static Double convertQuantity(OrderLine product, Double quantity, boolean isRaw) {


        // The locale's decimal separator is passed to toEnglishNumber so the formatted text parses
        // back into a Double.
        DecimalFormat form = (DecimalFormat) NumberFormat.getInstance();
        DecimalFormatSymbols sym = form.getDecimalFormatSymbols();
        char decimalSeparator = sym.getDecimalSeparator();

        // Same split as formatConvertedQuantity, but using the first, second and third units of
        // the order line.
        double result = (quantity * product.getFirstUnit().getDSRatio() * product.getThirdUnit().getSDRatio()
                        / (product.getFirstUnit().getSDRatio() * product.getThirdUnit().getDSRatio()));
        String notFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(result);
        String[] firstSecond = String.format(Locale.ENGLISH, "%" + "S", notFormat).split("\\.");
        int second = Integer.parseInt(firstSecond[0]);
        Double first = Double.valueOf((firstSecond[0].contains("-") ? "-0" : "0") + "." + (firstSecond.length > 1
                ? firstSecond[1] : "0"));
        result = ((result * product.getThirdUnit().getDSRatio() * product.getSecondUnit().getSDRatio())
                        / (product.getThirdUnit().getSDRatio() * product.getSecondUnit().getDSRatio())) ;
        int third = (int) result;
        int caseType = (int) ((second - (((third
                * product.getSecondUnit().getDSRatio()) * product.getThirdUnit().getSDRatio())
                / (product.getSecondUnit().getSDRatio() * product.getThirdUnit().getDSRatio())))) ;
        // isRaw returns the whole count in the second unit. Otherwise it returns the third-unit
        // remainder plus its fraction.
        if (isRaw)
            return Double.valueOf(NumberUtils.toEnglishNumber(formatQuantity(third), decimalSeparator));
        else
            return Double.valueOf(NumberUtils.toEnglishNumber(new DecimalFormat("#.##",
                    DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(caseType + first), decimalSeparator));
    }

    /**
     * Creates formatted conversion string between unit pairs
     * @param product Order line with unit context
     * @param quantity Numeric quantity
     * @return Formatted conversion string
     */
    public static String formatConvertedPair(OrderLine product, Double quantity) {

        double result = (quantity * product.getFirstUnit().getDSRatio() * product.getThirdUnit().getSDRatio()
                / (product.getFirstUnit().getSDRatio() * product.getThirdUnit().getDSRatio())) ;
        String notformat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(result);
        String[] firstSecond = String.format(Locale.ENGLISH, "%" + "S", notformat).split("\\.");
        int second = Integer.parseInt(firstSecond[0]);
        Double first = Double.valueOf((firstSecond[0].contains("-") ? "-0" : "0") + "." + (firstSecond.length > 1
                ? firstSecond[1] : "0"));

        result = ((result * product.getThirdUnit().getDSRatio() * product.getSecondUnit().getSDRatio())
                        / (product.getThirdUnit().getSDRatio() * product.getSecondUnit().getDSRatio())) ;
        int third = (int) result;
        int caseType = (int) ((second - (((third
                * product.getSecondUnit().getDSRatio()) * product.getThirdUnit().getSDRatio())
                / (product.getSecondUnit().getSDRatio() * product.getThirdUnit().getDSRatio())))) ;

        // The remainder comes first and the whole count second, which is the reverse of
        // formatConvertedQuantity.
        return String.format(Locale.getDefault(), "%S", new DecimalFormat("#.##", DecimalFormatSymbols
                .getInstance(Locale.ENGLISH)).format(caseType + first)) + " // " + formatQuantity(third);
    }

    /**
     * Creates product comparator for invoice sorting based on various criteria
     * @param computeNetValue Compute net value flag
     * @param withOrderedItems Include ordered items flag
     * @param onlyTotalAmount Only total amount flag
     * @param onlyMaxedFullAndNonSalable Only max/full/non-sellable flag
     * @param preferredSalableSorter Product quantity sorter
     * @return Configured product comparator
     */
    public static Comparator<Product2> createComparator(int computeNetValue, boolean withOrderedItems, boolean onlyTotalAmount
            , boolean onlyMaxedFullAndNonSalable, SalesItemSorter preferredSalableSorter) {
        return new InvoiceSortComparator(computeNetValue, withOrderedItems, onlyTotalAmount,
                onlyMaxedFullAndNonSalable, preferredSalableSorter);
    }

    /**
     * Checks if no vehicle item is returned for the product
     * @param product Product to check
     * @param destinationDocItems Available items
     * @param onlySellStock Sell unit control
     * @param searchFactor Search parameters
     * @param orderPolicy Order policy settings
     * @return True if vehicle item not found
     */
    public static boolean isVehicleMissing(final SalesDocItem product,
                                           final List<? extends SalesDocItem> destinationDocItems, final boolean onlySellStock, SalesDocItem searchFactor, OrderPolicyCache orderPolicy) throws BusinessException {
        SalesDocItem vehicle = checkVehicleItem(product, destinationDocItems, onlySellStock, searchFactor, orderPolicy);

        return vehicle == null;
    }

    /**
     * Formats double quantity rounded down to two decimals
     * @param quantity Double quantity to format
     * @return Formatted quantity string
     */
    public static String formatRounded(Double quantity) {
        // FLOOR rounds toward negative infinity, so 1.239 becomes 1.23 and -1.231 becomes -1.24. A
        // null quantity fails to unbox.
        double quantity1 = BigDecimal.valueOf(quantity).setScale(2, RoundingMode.FLOOR).doubleValue();
        return formatQuantity(quantity1);
    }

    /**
     * Checks the product against the vehicle items
     * @param product Product to check
     * @param destinationDocItems Available items
     * @param onlySellStock Sell unit control
     * @param searchFactor Search parameters
     * @param orderPolicy Order policy settings
     * @return Vehicle item to warn about, or null
     */
    // check allocation of order item for sell
    public static SalesDocItem checkVehicleItem(SalesDocItem product,
                                                List<? extends SalesDocItem> destinationDocItems, boolean onlySellStock, SalesDocItem searchFactor, OrderPolicyCache orderPolicy) throws BusinessException {
        return StockAllocator.filterBlocked(product, destinationDocItems, onlySellStock, searchFactor, orderPolicy);
    }

    /**
     * Finds a vehicle item from the given item lists
     * @param destinationDocItems Available items
     * @param itemsWalk Second item list
     * @param policy Order policy settings
     * @return Vehicle item or null
     */
    public static SalesDocItem findVehicleItemFromList(List<? extends SalesDocItem> destinationDocItems, List<? extends SalesDocItem> itemsWalk, OrderPolicyCache policy) {
        return StockAllocator.findFirstUnallocated(destinationDocItems, itemsWalk, policy);
    }

    /**
     * Shows appropriate vehicle warning dialog based on policy
     * @param vehicle Vehicle item to check
     * @param context Activity context
     * @param okListener Callback for user confirmation
     * @return True if operation can proceed, null while the user is asked
     */
    private static Boolean showVehicleWarning(SalesDocItem vehicle, Context context, final DialogInterface.OnClickListener okListener) {
        // Three results: true lets the action proceed, false blocks it, and null means a dialog is
        // open and okListener will continue the action.
        Boolean ok = true;
        if (vehicle != null) {
            String type = ServiceLocator.getSettingService().getSettingString("VehicleInventoryControlType");
            // A null setting reports that the control is not set, and "0" turns the control off.
            if (!"0".equals(type))
                if ("1".equals(type)) {
                    UiHelper.showMessageDialogWithCancel(context,
                            R.string.title_stock, String.format(context.getString(R.string.warning_vehicle_stock),
                            vehicle.getProductUnit().getProduct().getName()),
                            R.string.message_btn_continue, okListener,
                            R.string.cancel, null);
                    // The warning lets the user go on through okListener. Cancel does nothing.
                    ok = null;
                } else if ("2".equals(type)) {
                    UiHelper.showSimpleMessageDialog(context, R.string.title_stock, String.format(context.getString(R.string.warning_vehicle_stock),
                            vehicle.getProductUnit().getProduct().getName()));
                    ok = false;
                } else {
                    UiHelper.showErrorDialog(context, R.string.title_stock, R.string.error_vehicle_stock);
                    ok = false;
                }
        }

        return ok;
    }

    /**
     * Checks if vehicle inventory control is unset, off or warning-only
     * @return True if vehicle control is not set, set to off or set to warning mode
     */
    public static Boolean isVehicleCheckWarningOnly() {
        String type = ServiceLocator.getSettingService().getSettingString("VehicleInventoryControlType");

        // This counts null, "0" and "1" as non-blocking. showVehicleWarning reports a null
        // setting as not set instead.
        return (type == null || type.equals("0") || (type.equals("1")));
    }
}
