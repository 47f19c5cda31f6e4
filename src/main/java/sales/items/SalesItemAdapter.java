/*
 * Displays the lines of a sales document in a RecyclerView, lets the user filter, multi-select and
 * act on them, and shows per-line pricing and profit margin. Each row is filled by
 * ItemViewHolder.bind from the items list, which ItemFilter can swap for a filtered subset of the
 * document's lines. Positions from the row menu are mapped back to the full line list by row
 * number before they reach ItemActionCallbacks. Selection is kept in a SparseBooleanArray keyed by
 * adapter position, and an ActionMode is started through the activity on the first checked row.
 * setActivity, setActionModeCallback and setActionCallbacks must be called before selection or
 * menu actions are used, and the adapter must be attached before rows with promotions are bound,
 * since attaching sets context.
 */
package sales.items;

import app.model2.AbstractDocument;
import app.model2.OrderItemData;
import app.model2.PricingRecord;
import model.SalesDocItem;

import app.norrilia.DiscountType;
import app.norrilia.DrataNoHost;

import app.util.AppUtils;
import app.util.SessionManager;

import app.dratano.list.TooltipHelper;

import app.action.ActionItem;
import app.sales.ServiceLocator;
import app.selection.SelectableList;
import app.service.SalesService;
import app.service.SettingsService;
import app.service.StockService;
import app.state.ReadinessChecks;
import app.swipe.SwipeViewHolder;
import app.ui.base.DelegatingRecyclerAdapter;
import app.ui.base.PositionListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

public abstract class SalesItemAdapter extends DelegatingRecyclerAdapter<SalesItemAdapter.ItemViewHolder>
        implements SelectableList, Filterable {

    protected Context context;
    /**
     * Rows currently shown: the document's full line list after construction or refreshItems, or
     * the subset from the last filter run. Every position passed to bind, selection and the row
     * menu indexes this list, not the document's.
     */
    protected List<SalesDocItem> items;
    /**
     * Source of the lines and of the flags (read-only, new, locked, details shown) that decide
     * which views and actions each row gets.
     */
    protected DrataNoHost document;
    /**
     * Non-null only while a selection exists: it is set when the first row is checked, and cleared
     * when the last one is unchecked or clearSelection runs.
     */
    protected ActionMode actionMode;
    private ActionMode.Callback actionModeCallback;
    private ItemFilter filter;
    private PositionListener listener;
    private ItemActionCallbacks actionCallbacks;
    /**
     * Checked rows keyed by position in items. Unchecking deletes the key rather than storing
     * false, so size() is the number of selected rows.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();
    private Activity activity;
    /**
     * Used on every bind with details to read the per-user showProfitMargin setting.
     */
    private final SettingsService service = ServiceLocator.getSettingsService();

    /**
     * Receivers of the row menu actions. Each one gets the line's index in the document's full
     * line list, as worked out in setItemType, not the filtered position.
     */
    public interface ItemActionCallbacks {
        void onDelete(int position);
        void onEdit(int position);

        void onChangeFee(int position);

        void onChangeDescription(int position);

        void onDetail(int position);

        void onShowPriceDetail(int position);
    }

    /**
     * Starts by showing every line of the wrapped document.
     */
    public SalesItemAdapter(DrataNoHost document) {
        this.document = document;
        this.items = document.getDocument().getDocItems();
    }

    // Unit cost of the product from its price list; null when missing or ambiguous.
    private Double findCost(String wholeSaleQuantity, Long productId, Long saleId, Long unitId) {

        // With no wholesale quantity, or one that parses to zero, no cost is looked up. A
        // non-numeric string makes parseDouble throw NumberFormatException.
        if (wholeSaleQuantity == null)
            return null;

        Double wholeSaleValue = Double.parseDouble(wholeSaleQuantity);

        if (wholeSaleValue == (double) 0)
            return null;

        SalesService salesService = ServiceLocator.getSalesService();
        StockService stockService = ServiceLocator.getStockService();
        List<PricingRecord> priceList;
        // Without a sale id, one is fetched remotely by product. If that fails, the id stays null
        // and the price list lookup below still runs with it.
        if (saleId == null) {

            try {
                saleId = salesService.fetchSaleRemote(productId, false).getSrvPk();
            } catch (BusinessException exception) {
                saleId = null;
            }
        }


        priceList = salesService.listProductGroups(saleId);

        // count treats more than one matching row as ambiguous. With factors "12.5" and "13" both
        // matching the result is null, with only "12.5" matching it is 12.5, and with no match
        // price stays null.
        int count = 0;
        Double price = null;
        for (PricingRecord productGroupData : priceList) {
            // Only rows whose price type lookup has code "2" and whose batch id equals the
            // item's unit id count as matches.
            if (stockService.getAddress(productGroupData.getItemId()).getCode().equals("2")
                    && productGroupData.getBatchId().equals(unitId)) {
                count++;
                price = Double.parseDouble(productGroupData.getFactor());
            }

        }
        return count > 1 ? null : price;

    }

    /**
     * The fee action is added only when ReadinessChecks.canEnterPriceManually() holds. It is then added when the
     * item has no fee item, or when its fee item is shipped.
     */
    protected void addFeeAction(List<ActionItem> actionItemList, SalesDocItem item) {
        if (ReadinessChecks.canEnterPriceManually()) {
            AbstractDocument feeItem = app.ui.helpers.AppUtils.findFeeItem(item);
            if (feeItem != null) {
                if (feeItem.getShipped()) {
                    actionItemList.add(new ActionItem(ActionItem.ActionType.CHANGE_ITEM_FEE, R.string.item_fee, R.drawable.ic_item_fee,
                            R.color.colorDisableActionItem));
                }
            } else {
                actionItemList.add(new ActionItem(ActionItem.ActionType.CHANGE_ITEM_FEE, R.string.item_fee, R.drawable.ic_item_fee,
                        R.color.colorDisableActionItem));
            }
        }
    }

    /**
     * Replaces the selection with an empty one, ends any action mode and rebinds every row, so
     * each checkbox is hidden again because the selection size is zero.
     */
    public void clearSelection() {
        selectedItems = new SparseBooleanArray();
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
        notifyDataSetChanged();
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Lets the base adapter handle the row first, before bind fills its views.
        super.onBindViewHolder(holder, position);
        holder.bind(position);
    }

    @Override
    public void removeItem(int position) {
    }

    public void refreshItems() {
        // Points items back at the document's full line list, dropping any filter. It triggers no
        // redraw itself.
        items = document.getDocument().getDocItems();
    }

    public void setActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
    }

    public void setActionModeCallback(ActionMode.Callback actionModeCallback) {
        this.actionModeCallback = actionModeCallback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setItemSelected(int position, boolean isChecked) {
        SalesDocItem item = items.get(position);

        // Positions whose line is not selectable are ignored, whether checked or unchecked.
        if (!isSelectable(item))
            return;
        // No item can be selected when the document's payer type code is "2", compared ignoring
        // case.
        if (document.getDocument().getPayerType() != null && document.getDocument().getPayerType().getCode().equalsIgnoreCase("2")) {
            return;
        }
        // Checking stores the position and starts the action mode on the first selection.
        // Unchecking removes it and ends the mode once nothing is left. The title then shows the
        // count: three checked rows give "3 " followed by the selected string.
        if (isChecked) {
            selectedItems.put(position, isChecked);
            if (actionMode == null) {
                actionMode = activity.startActionMode(actionModeCallback);
            }
        } else {
            selectedItems.delete(position);
            if (selectedItems.size() == 0) {
                if (actionMode != null) {
                    actionMode.finish();
                    actionMode = null;
                }
            }
        }
        if (actionMode != null)
            actionMode.setTitle(selectedItems.size() + " " + activity.getString(R.string.selected));
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    public void setActionCallbacks(ItemActionCallbacks actionCallbacks) {
        this.actionCallbacks = actionCallbacks;
    }

    /**
     * A line can be selected only when it is not a discount line, carries no promotion and the
     * document is not read-only. The same rule decides whether bind shows its checkbox.
     */
    private boolean isSelectable(@NonNull SalesDocItem item) {
        return !item.isDiscountItem() && item.getPromotion() == null && document.isReadOnly() == false;
    }

    @Override
    public void setItemType(int position, ActionItem.ActionType actionType) {
        // Converts a position in the possibly filtered items list to the index of the line with
        // the same row number in the document's full list. If no row number matches, index 0 is
        // passed on.
        int indexFromAllItem = 0;
        for (int i = 0; i < document.getDocument().getDocItems().size(); i++) {
            if (document.getDocument().getDocItems().get(i).getRowNumber().equals(items.get(position).getRowNumber())) {
                indexFromAllItem = i;
                break;
            }
        }

        // Each menu action type goes to its callback, and any other type throws
        // UnsupportedOperationException. actionCallbacks must be set before this runs.
        switch (actionType) {
            case DELETE_SALES_DOC_ITEM:
                actionCallbacks.onDelete(indexFromAllItem);
                break;

            case EDIT_SALES_DOC_ITEM:
                actionCallbacks.onEdit(indexFromAllItem);
                break;

            case CHANGE_ITEM_FEE:
                actionCallbacks.onChangeFee(indexFromAllItem);
                break;

            case CHANGE_ITEM_DESCRIPTION:
                actionCallbacks.onChangeDescription(indexFromAllItem);
                break;

            case DETAIL:
                actionCallbacks.onDetail(indexFromAllItem);
                break;
            case SHOW_ITEM_PRICE_DETAIL:
                actionCallbacks.onShowPriceDetail(indexFromAllItem);
                break;

            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for every query.
        if (filter == null)
            filter = new ItemFilter();
        return filter;
    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so it shrinks after filtering.
        return items.size();
    }

    @Override
    public SelectableList getMenu() {
        // The adapter serves as its own row menu provider through getItems.
        return this;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stores the RecyclerView's context. bind uses it for promotion badge colours and icons.
        context = recyclerView.getContext();
    }

    @Nullable
    @Override
    public List<ActionItem> getItems(int position) {

        // New documents get no row menu at all (null).
        if (document.isNewDocument()) {
            return null;
        } else {
            SalesDocItem item = items.get(position);

            List<ActionItem> actionItemList = new ArrayList<ActionItem>();
            // Every other row starts with the detail action.
            actionItemList.add(new ActionItem(ActionItem.ActionType.DETAIL, R.string.item_detail,
                    R.drawable.ic_doc_item_detail, R.color.color_item_detail));


            // Discount lines stop after detail and, when details are shown, the price detail
            // action. They never get delete, edit, fee or description.
            if (item.isDiscountItem()) {
                if (document.shouldShowDetails())
                    actionItemList.add(new ActionItem(ActionItem.ActionType.SHOW_ITEM_PRICE_DETAIL, R.string.show_price_details,
                            R.drawable.ic_price, R.color.color_show_price_detail));

                return actionItemList;
            }

            // Delete needs an editable document and no promotion.
            if (item.getPromotion() == null && document.isReadOnly() == false) {
                actionItemList.add(new ActionItem(ActionItem.ActionType.DELETE_SALES_DOC_ITEM, R.string.delete, R.drawable.ic_item_action_delete, R.color.color_item_action_delete));
            }

            // Edit needs an editable document and either hidden details or no promotion, so with
            // details hidden a promoted line can be edited but not deleted.
            if ((!document.shouldShowDetails() || item.getPromotion() == null) && document.isReadOnly() == false) {
                actionItemList.add(new ActionItem(ActionItem.ActionType.EDIT_SALES_DOC_ITEM, R.string.edit, R.drawable.ic_edit, R.color.color_item_action_edit));

            }

            // With details shown, the fee action (under addFeeAction's rules), price detail and
            // description follow in that order. For example, an editable line without promotion
            // gets detail, delete, edit, possibly fee, price detail and description.
            if (document.shouldShowDetails()) {
                addFeeAction(actionItemList, item);
                actionItemList.add(new ActionItem(ActionItem.ActionType.SHOW_ITEM_PRICE_DETAIL, R.string.show_price_details,
                        R.drawable.ic_price, R.color.color_show_price_detail));
                actionItemList.add(new ActionItem(ActionItem.ActionType.CHANGE_ITEM_DESCRIPTION, R.string.item_description, R.drawable.ic_item_description, R.color.colorChangeDescription));
            }

            return actionItemList;

        }
    }

    /**
     * Matches document lines against every word of the query. It always scans the document's full
     * list, not the current items, so a new query replaces the previous one rather than narrowing
     * it.
     */
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            // A null query is treated as empty. The query is then lower-cased, its Persian
            // characters normalized and its digits converted to English digits, so every word is
            // compared in one form.
            constraint = constraint == null ? "" : constraint;
            String query = constraint.toString().toLowerCase();
            query = AppUtils.normalizePersianChars(query);
            query = AppUtils.toEnglishDigits(query);

            List<SalesDocItem> filteredList;

            // An empty query splits into one empty word, which every name contains, so all lines
            // pass. A query of only spaces splits into no words and takes the first branch.
            String[] queryWords = query.split("\\s+");

            if (queryWords.length == 0) {
                filteredList = document.getDocument().getDocItems();
            } else {
                filteredList = new ArrayList<>();
                for (SalesDocItem docItem : document.getDocument().getDocItems()) {
                    // A line is kept only when each word occurs, ignoring case, in its product
                    // name or product code. For "abc 12", a line named "ABC tea" with code "120"
                    // matches both words, while the same name with code "99" matches one word and
                    // is dropped.
                    int foundWords = 0;
                    for (String word : queryWords) {
                        if (StringsKt.contains(docItem.getGoodsPacket().getProduct().getName(), word, true) ||
                                StringsKt.contains(docItem.getGoodsPacket().getProduct().getCode(), word, true)) {
                            foundWords += 1;
                        }
                    }

                    if (queryWords.length == foundWords) {
                        filteredList.add(docItem);
                    }
                }
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The published list becomes the shown rows, so all later positions refer to it.
            items = (List<SalesDocItem>) results.values;
            notifyDataSetChanged();
        }

    }

    /**
     * Holds the views of one line's row and fills them from the line at its adapter position.
     */
    public class ItemViewHolder extends SwipeViewHolder {

        protected TextView typeBadge;
        protected TextView extraOne;
        protected TextView extraTwo;
        protected TextView extraThree;
        protected ImageView iconView;
        protected TextView extraFour;
        private CheckBox selectionBox;
        private TextView idText, nameText, codeText, priceText, detailText,
                discountText, unitText, marginText, amountText, totalText, taxText;
        private DmTextView quantityText, marginValue;
        private View marginContainer;
        private final View selectionView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            idText = itemView.findViewById(R.id.id_text);
            nameText = itemView.findViewById(R.id.name_text);
            codeText = itemView.findViewById(R.id.code_text);
            quantityText = itemView.findViewById(R.id.quantity_text);
            priceText = itemView.findViewById(R.id.price_text);
            detailText = itemView.findViewById(R.id.detail_text);
            discountText = itemView.findViewById(R.id.discount_text);
            unitText = itemView.findViewById(R.id.unit_text);
            marginText = itemView.findViewById(R.id.margin_text);
            amountText = itemView.findViewById(R.id.amount_text);
            totalText = itemView.findViewById(R.id.total_text);
            taxText = itemView.findViewById(R.id.tax_text);
            selectionView = itemView.findViewById(R.id.selection_view);
            typeBadge = itemView.findViewById(R.id.item_type);
            extraOne = itemView.findViewById(R.id.extra_one);
            extraTwo = itemView.findViewById(R.id.extra_two);
            extraThree = itemView.findViewById(R.id.extra_three);
            iconView = itemView.findViewById(R.id.icon);
            extraFour = itemView.findViewById(R.id.extra_four);
            marginValue = itemView.findViewById(R.id.margin_view);
            marginContainer = itemView.findViewById(R.id.margin_container);
            // The margin block starts hidden. bind shows it only for locked documents with the
            // margin setting on.
            marginContainer.setVisibility(View.GONE);
            selectionBox = itemView.findViewById(R.id.item_selection_box);
            // A long press reports the row's adapter position to the listener, and the press is
            // always consumed.
            itemView.setOnLongClickListener(this::onLongClick);
        }


        private void onSelectionChanged(int position, CompoundButton compoundButton, boolean isChecked) {
            // Checkbox changes go through the adapter's selection rules.
            setItemSelected(position, isChecked);
        }

        private boolean onLongClick(View v) {
            if (listener != null) {
                listener.onSelect(getAdapterPosition());
            }
            return true;
        }

        protected void bind(int position) {
            SalesDocItem docItem;
            // The line is read at the holder's current adapter position, while the selection state
            // and checkbox callback below use the position argument.
            docItem = items.get(getAdapterPosition());
            idText.setText(String.valueOf(docItem.getRowNumber()));
            nameText.setText(docItem.getGoodsPacket().getProduct().getName());
            codeText.setText(docItem.getGoodsPacket().getProduct().getCode());


            // Unit title and quantity are shown only when the packet has a unit. Otherwise both
            // are blanked, so a recycled row keeps no old values.
            if (docItem.getGoodsPacket().getUnit() !=null ){
                priceText.setText(docItem.getGoodsPacket().getUnitTitle());
                quantityText.setText(String.valueOf(docItem.getQuantity()));
            }else {
                priceText.setText("");
                quantityText.setText("");
            }

            // Order lines show their detail record first, with a long-press tooltip and with the
            // reason title when one exists. Otherwise they show the note. With neither, the detail
            // text is hidden and cleared.
            if (docItem instanceof OrderItemData) {
                OrderItemData orderItemData = (OrderItemData) docItem;
                if (orderItemData.getDetail() != null) {
                    detailText.setVisibility(View.VISIBLE);
                    if (orderItemData.getDetail().getReason() != null) {
                        detailText.setText(orderItemData.getDetail().getReason().getTitle());
                    }
                    TooltipHelper.attachLongClickTooltip(detailText);
                } else if (docItem.getNote() != null) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(docItem.getNote());
                } else if (docItem.getPromotion() != null && docItem.getNote() != null) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(docItem.getNote());
                    detailText.setContentDescription(docItem.getNote());
                } else {
                    detailText.setVisibility(View.GONE);
                    detailText.setText(null);
                }

            } else {
                if (docItem.getNote() != null) {
                    detailText.setVisibility(View.VISIBLE);
                    detailText.setText(docItem.getNote());
                } else {
                    detailText.setVisibility(View.GONE);
                    detailText.setText(null);
                }
            }

            // Both currency labels show the document's currency title.
            unitText.setText(document.getCurrencyTitle());
            totalText.setText(document.getCurrencyTitle());

            if (document.shouldShowDetails()) {
                showDetails(docItem);

                // A BusinessException while reading the setting counts as off.
                Boolean isMarginShow;
                try {
                    isMarginShow = service.checkSettingValue("showProfitMargin", SessionManager.getInstance().getCurrentUserId());
                } catch (BusinessException e) {
                    isMarginShow = false;
                }

                if (isMarginShow && document.isDocumentLocked()) {
                    // Discount lines show a fixed 100% margin without any cost lookup.
                    if (docItem.isDiscountItem()) {
                        marginContainer.setVisibility(View.VISIBLE);
                        marginValue.setText(String.format("%s%%", "100"));
                    } else {
                        // The unit id is passed only when the packet has a unit.
                        Double cost = findCost(docItem.getWholeSaleQuantity(), docItem.getGoodsPacket().getProduct().getId(),
                                docItem.getSaleId(), docItem.getGoodsPacket().getUnit() != null ? docItem.getGoodsPacket().getUnit().getId() : null);

                        if (cost != null) {

                            // margin = (cost × quantity − net amount) / (cost × quantity) × 100,
                            // with the quantity held in unitPrice. For example, cost 50, quantity
                            // 4 and net amount "150" give 200, then (200 − 150) / 200 × 100 = 25,
                            // shown formatted and followed by %. A zero total cost hides the block
                            // instead of dividing.
                            Double unitPrice = docItem.getQuantity();
                            double totalCost = cost * unitPrice;
                            double totalMinusTax = Double.parseDouble(docItem.getNetAmount());
                            double margin;

                            if (totalCost != 0) {
                                margin = ((totalCost - totalMinusTax) / totalCost) * 100;
                                marginContainer.setVisibility(View.VISIBLE);
                                marginValue.setText(String.format("%s%%", AppUtils.formatPrice(margin)));
                            } else {
                                marginContainer.setVisibility(View.GONE);
                            }
                        } else {
                            marginContainer.setVisibility(View.GONE);
                        }
                    }
                } else {
                    marginContainer.setVisibility(View.GONE);
                }

            } else {
                // Without details, the pricing views are hidden. Amount, total and tax use
                // INVISIBLE so they keep their space in the layout, while the rest use GONE.
                discountText.setVisibility(View.GONE);
                unitText.setVisibility(View.GONE);
                marginText.setVisibility(View.GONE);
                amountText.setVisibility(View.INVISIBLE);
                totalText.setVisibility(View.INVISIBLE);
                taxText.setVisibility(View.INVISIBLE);
                typeBadge.setVisibility(View.GONE);
                marginContainer.setVisibility(View.GONE);

            }

            if (docItem.isDiscountItem()) {
                typeBadge.setVisibility(View.VISIBLE);
                typeBadge.setTextColor(Color.WHITE);

                // The badge text follows the discount type worked out from the line's discount
                // value and the document's lines: one string for AMOUNT, another for PERCENTAGE
                // and a third otherwise.
                DiscountType type = app.ui.helpers.AppUtils.getDiscountType(docItem.getDiscountValue(), docItem, document.getDocument().getLines());
                if (type == DiscountType.AMOUNT)
                    typeBadge.setText(typeBadge.getContext().getResources().getString(R.string.aghalam));
                else if (type == DiscountType.PERCENTAGE)
                    typeBadge.setText(typeBadge.getContext().getResources().getString(R.string.darsad));
                else
                    typeBadge.setText(typeBadge.getContext().getResources().getString(R.string.no_discount));

                typeBadge.setBackgroundResource(R.drawable.id_badge_shape);
                typeBadge.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                // Promotion lines get the promotion title on a gift background with an icon at the
                // end. The colour and drawable come from the stored context.
                if (docItem.getPromotion() != null) {
                    typeBadge.setVisibility(View.VISIBLE);
                    typeBadge.setText(docItem.getPromotion().getTitle());
                    typeBadge.setTextColor(context.getResources().getColor(R.color.primary_dark_offwhite));
                    typeBadge.setBackgroundResource(R.drawable.free_gift_badge_background);
                    Drawable drawable = AppCompatResources.getDrawable(context.getApplicationContext(), R.drawable.favorite_badge_icon);
                    typeBadge.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    typeBadge.setVisibility(View.GONE);
                }
            }

            if (document.shouldShowDetails() == false) {
                selectionView.setVisibility(View.GONE);
            }

            // Checkbox state is refreshed only when a listener is set. The change listener is
            // removed before setChecked, so restoring a recycled row's state does not call
            // setItemSelected. It is then reattached for this position.
            if (listener != null) {
                selectionBox.setOnCheckedChangeListener(null);
                selectionBox.setChecked(selectedItems.get(position));
                // The box is shown only while some row is selected and this line could itself be
                // selected.
                if (selectedItems.size() > 0 && SalesItemAdapter.this.isSelectable(docItem))
                    selectionBox.setVisibility(View.VISIBLE);
                else
                    selectionBox.setVisibility(View.GONE);
                selectionBox.setOnCheckedChangeListener((compoundButton, aBoolean) -> onSelectionChanged(position, compoundButton, aBoolean));
            }
        }

        /**
         * Makes all pricing views visible and fills in the fee and net amount. The cast requires
         * every line shown with details to be a DrataNoItem; any other type throws
         * ClassCastException.
         */
        public void showDetails(SalesDocItem docItem) {
            discountText.setVisibility(View.VISIBLE);
            unitText.setVisibility(View.VISIBLE);
            marginText.setVisibility(View.VISIBLE);
            amountText.setVisibility(View.VISIBLE);
            totalText.setVisibility(View.VISIBLE);
            taxText.setVisibility(View.VISIBLE);
            // The line's unit fee; a line not priced yet shows "0".
            String fee = ((app.model2.DrataNoItem) docItem).getValue();
            marginText.setText(fee != null ? fee : "0");
            taxText.setText(String.valueOf(docItem.getNetAmount()));
        }

        /**
         * Makes the four extra text views and the icon visible for rows that use them.
         */
        protected void showExtraFields() {
            extraOne.setVisibility(View.VISIBLE);
            extraTwo.setVisibility(View.VISIBLE);
            extraThree.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.VISIBLE);
            extraFour.setVisibility(View.VISIBLE);
        }
    }
}
