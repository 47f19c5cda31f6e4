/*
 * Inspects the lines of a stored invoice before it is reused as a new sales document, and shows
 * the related dialogs. Each finder reloads the invoice detail through findInvoiceDetail and
 * returns the sequence numbers of lines that meet one condition: active product, locked product,
 * closed sale version, or no sale item for product and version. The launchers call
 * findItemIdsWithStock first and pass its result as found to the other three finders, which skip
 * those sequences; the joined ids then go to showItemsDialog. passesLimitCheck is separate and
 * stops at the first line whose limit lies outside the session's sales office.
 */
package app.association.ui;

import app.model2.Item;
import app.model2.Order4;

import app.sales.ServiceLocator;

import app.service.CustomerRepository;
import app.service.SalesService;
import app.service.StockService;

import app.tour.DistributionGuard;

import app.ui.helpers.UiHelper;

import app.util.AppUtils;
import app.util.SessionManager;

import android.content.Context;
import android.content.DialogInterface;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

public class DrataNoChecker {

    private Context context;
    private CustomerRepository customerRepository;
    private SalesService salesService;
    private StockService stockService;

    public DrataNoChecker(Context context) {
        this.context = context;
        this.customerRepository = ServiceLocator.getCustomerRepository();
        this.salesService = ServiceLocator.getSalesService();
        this.stockService = ServiceLocator.getStockService();
    }

    private boolean isNotInList(Integer id, List<Integer> list) {
        // Compares int values rather than references, because Integer objects outside the small
        // cached range need not be the same instance; a null id or element throws on unboxing.
        for (Integer item : list)
            if (item.intValue() == id.intValue())
                return false;

        return true;
    }

    public boolean hasConnection() {
        // The result is exactly that of DistributionGuard.validateDistribution for this context.
        if (!DistributionGuard.validateDistribution(context)) {
            return false;
        }
        return true;
    }

    public List<Integer> findItemIdsByFlag(Order4 order, List<Integer> found) throws BusinessException {
        List<Integer> list = new ArrayList<>();
        // Every finder reloads the detail with the same flags, so running all four finders means
        // four loads.
        List<Item> items = customerRepository.findInvoiceDetail(order.getId(), true, false).getItems();
        for (Item item : items) {
            Long version = item.getVersion();
            // found is checked first, so a line that is already reported is not checked against
            // its sale version.
            if (isNotInList(item.getSequence(), found) && salesService.isSaleClosed(version)) {
                list.add(item.getSequence());
            }
        }
        return list;
    }

    public List<Integer> findItemIdsWithStock(Order4 order) {
        List<Integer> list = new ArrayList<>();
        List<Item> items = customerRepository.findInvoiceDetail(order.getId(), true, false).getItems();
        for (Item item : items) {
            Long productId = item.getGroupId();
            // There is no found list here: this result seeds the exclusion list that the other
            // finders consult.
            if (salesService.isProductActive(productId)) {
                list.add(item.getSequence());
            }
        }
        return list;
    }

    // Returns false (after showing a dialog) when loading fails or an item is limited to the current sales office.
    public boolean passesLimitCheck(Order4 order, int title) {
        Order4 summary;
        try {
            summary = customerRepository.findInvoiceDetail(order.getId(), true, false);
        } catch (Exception e) { // findInvoiceDetail throws its BusinessException undeclared (sneakyThrow)
            UiHelper.showExceptionDialog(context, title, e);
            return false;
        }
        // The first line outside the current office ends the check with a single error dialog;
        // later lines are not inspected.
        for (Item item : summary.getItems()) {
            Long limitId = item.getLimit();
            if (stockService.isSalesAreaOutsideOffice(limitId,
                SessionManager.getInstance().getCurrentSalesOfficeId())) {
                UiHelper.showErrorDialog(context, title,
                    R.string.order4_lekage_limit_with_warehouse);
                return false;
            }
        }
        return true;
    }

    /**
     * Collects sequences of items that have no sale item for their product and version, skipping
     * ids already in found.
     */
    public List<Integer> findItemIdsByStatus(Order4 order, List<Integer> found) throws BusinessException {
        List<Integer> list = new ArrayList<>();
        List<Item> items = customerRepository.findInvoiceDetail(order.getId(), true, false).getItems();
        for (Item item : items) {
            Long productId = item.getGroupId();
            Long version = item.getVersion();
            if (isNotInList(item.getSequence(), found) && isUnitMissing(productId, version)) {
                list.add(item.getSequence());
            }
        }
        return list;
    }

    /** The line's product unit is no longer held: the order built from the invoice leaves such a line out. */
    private boolean isUnitMissing(Long productId, Long version) {
        try {
            return salesService.findSaleItemForProduct(productId, version) == null;
        } catch (BusinessException e) { // findSaleItemForProduct throws for a unit it doesn't find
            return true;
        }
    }

    public List<Integer> findItemIdsByStock(Order4 order, List<Integer> found) throws BusinessException {
        List<Integer> list = new ArrayList<>();
        List<Item> items = customerRepository.findInvoiceDetail(order.getId(), true, false).getItems();
        for (Item item : items) {
            Long productId = item.getGroupId();
            // Only the product id is checked here, not the version.
            if (isNotInList(item.getSequence(), found) && salesService.isSaleLocked(productId)) {
                list.add(item.getSequence());
            }
        }
        return list;
    }

    public void showItemsDialog(List<Integer> items, Order4 order, int title, DialogInterface.OnClickListener listener) {
        // The ids are joined by AppUtils.joinIntegers and put into the format string. An id
        // returned by two of the later finders appears twice, since each of them only skips the
        // initial found list.
        String serialNum = AppUtils.joinIntegers(items);
        String message = String.format(context.getResources().getString(R.string.manual_exclusion_title), serialNum);
        // Only the positive button carries the listener. Cancel has none, so cancelling just
        // closes the dialog and nothing opens.
        UiHelper.showMessageDialogWithCancel(context, title, message, R.string.dialog_positive_message, listener, R.string.action_cancel, null);
    }
}
