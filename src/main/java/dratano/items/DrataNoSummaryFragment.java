/*
 * Item-detail fragment for a sales document, built through newInstance, which packs everything
 * into the argument bundle that the base DrataNoItemFragment reads. The constructor sets a
 * DrataNoSelectionConfig as presenter. Each updateViews call first runs the base update, then
 * writes the current item's sales area code into su_sales_area. Stock lines come from
 * StockAllocator, suggested products come from the sales service's customer sales list, and moving
 * on is gated by DistributionGuard.
 */
package dratano.items;

import app.norrilia.DocumentHolder;
import app.model2.DocumentRecord;
import app.model2.DrataNoItem;
import app.distribution.query.ProductUnits;
import app.order.cache.OrderPolicyCache;
import app.pricing2.StockAllocator;
import app.norrilia.DrataNoItemFragment;
import app.sales.ServiceLocator;
import app.tour.DistributionGuard;
import app.ui.helpers.PelriVoSettings;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.io.Serializable;
import java.util.List;

public class DrataNoSummaryFragment extends DrataNoItemFragment {

    public DrataNoSummaryFragment() {
        presenter = new DrataNoSelectionConfig();
    }

    public static DrataNoSummaryFragment newInstance(boolean isCalculated, boolean isReadOnly,
                                                      DrataNoItem item, int position,
                                                      DocumentHolder dataHolder, List<DrataNoItem> items,
                                                      String currencyTitle, OrderPolicyCache removedItems) {

        // The argument keys must match those read by DrataNoItemFragment. The items list is cast
        // to Serializable, so the list passed in must be serializable.
        Bundle args = new Bundle();

        DrataNoSummaryFragment fragment = new DrataNoSummaryFragment();

        args.putBoolean("IS_CALCULATED", isCalculated);

        args.putBoolean("IS_VIEW_MODE", isReadOnly);

        args.putSerializable("EDITING_SALES_DOC_ITEM", item);

        args.putInt("PAGER_CURRENT_POSITION", position);

        args.putSerializable("SALES_DOC_DATA_HOLDER", dataHolder);

        args.putSerializable("CURRENT_SALES_DOC_ITEMS", (Serializable) items);

        args.putString("CURRENCY_TITLE", currencyTitle);

        args.putSerializable("REMOVED_SAVED_SALES_DOC_ITEMS", removedItems);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setArguments(Bundle args) {

        super.setArguments(args);
    }

    private void showCurrencyTitle() {
        // With no sales area, the text is set to null, which a TextView shows as empty, so an old
        // code never stays on screen.
        TextView currencyTitleField = ((TextView) rootView.findViewById(R.id.su_sales_area));

        String priceGroupTitle = null;

        if (currentItem.getSalesArea() != null) {
            priceGroupTitle = currentItem.getSalesArea().getCode();
        }

        currencyTitleField.setText(priceGroupTitle);
    }

    @Override
    protected boolean isAutoCompleteEnabled() {
        return true;
    }

    @Override
    public ProductUnits resolveLine(DocumentRecord product) {
        // A BusinessException is swallowed and null is returned, so callers must handle a missing
        // line. The selected product's id is passed as the last argument.
        ProductUnits balance = null;
        try {
            balance = StockAllocator.buildLine(
                    currentItem.getProductUnit().getProduct(),
                    items, true, currentItem, removedItems, true, false,
                    product.getId());
        } catch (BusinessException e) {
        }
        return balance;
    }

    @Override
    protected boolean canProceed() {

        // The user may go on only when DistributionGuard accepts the host activity.
        return DistributionGuard.validateDistribution(getActivity());
    }

    @Override
    public void updateViews(boolean isVisible) {

        super.updateViews(isVisible);

        showCurrencyTitle();
    }

    @Override
    @NonNull
    protected List<DocumentRecord> getSuggestedProducts(@NonNull Long warehouseId) {

        // The setting for hiding expired batch information is read on each call, so a change
        // applies the next time suggestions load.
        return ServiceLocator
                .getSalesService().listCustomerSales(
                        warehouseId,
                        PelriVoSettings.isExpiredBatchInfoHidden());
    }
}
