/*
 * Adds invoice rows by picking from rows that the article repository returns for the document's
 * customer and a looked-up document type, not by typing an article. setupItemField loads those
 * rows, flattens them into an auto-complete list and wires selection. Picking a row stores it in
 * selectedRow, which setupTotalField, setupPriceField, setupQuantityField and createItemFromInput
 * then read to fill the unit, price and quantity and to build the new row with selectedRow as
 * parent. checkExisting also copies the selected row's child rows through applyExistingRow. The
 * views, existingItem, the editing and adding flags and the document are inherited from
 * LanriMexItemDialog and shared by all these methods.
 */
package app.invoice.dialog;

import app.model2.OrderGroupData;
import app.model2.OrderItemGroup;

import app.ui.helpers.UiHelper;

import app.ui.container.LanriMexItemDialog;
import app.ui.container.LanriMexItemListView;
import app.ui.container.DialogFactory;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmCurrencyEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.service.ArticleRepository;
import app.service.DocumentService2;

import app.sales.ServiceLocator;

import app.state.ReadinessChecks;

public class InvoiceRowDialog extends LanriMexItemDialog {

    /**
     * Flat list built by flattenRows in setupItemField; each entry has its group set as detail,
     * and applyExistingRow searches it for child rows.
     */
    private List<OrderItemGroup> rows;
    /**
     * Adapter over rows; resetForm sets it on the item field again so the full list is offered for
     * the next pick.
     */
    private ReturnLanriMexItemAdapter rowAdapter;

    /**
     * Both services are fetched from ServiceLocator when the dialog object is constructed, before
     * any view exists.
     */
    private ArticleRepository rowService = ServiceLocator.getArticleRepository();
    private DocumentService2 billingService = ServiceLocator.getDocumentService();

    /**
     * Row last picked from the dropdown, null until the user picks one; unit, price, quantity and
     * new-item setup all read it.
     */
    protected OrderItemGroup selectedRow;


    public InvoiceRowDialog(
            LanriMexItemListView listView,
            DialogFactory factory
    ) {
        super(listView, factory);

    }

    /**
     * For each matching row, builds a copy and runs the base validation, which answers in three
     * ways: null dismisses the dialog and stops, false stops without dismissing, and true adds the
     * copy and refreshes the document. An early stop leaves later matches unprocessed and skips
     * the closing dismiss. newRow must be non-null whenever existingRows is non-empty, since its
     * detail and item ids are read for every row.
     */
    private void applyExistingRow(
            List<OrderItemGroup> existingRows,
            OrderItemGroup newRow
    ) {
        // copies every row of the same detail whose base item is the selected item
        for (OrderItemGroup row : existingRows) {

            // Ids are compared with compareTo, so equal values held in distinct objects still
            // match; rows whose item has no parent are skipped before the parent id is read.
            if (row.getDetail().getId().compareTo(newRow.getDetail().getId()) == 0 &&
                    row.getItem().getParent() != null &&
                    row.getItem().getParent().getId().compareTo(newRow.getItem().getId()) == 0) {

                OrderItemGroup replacement = copyRow(row);

                Boolean ok = validateItem(replacement, false, true);
                if (ok == null) {
                    dismiss();
                    return;
                }
                if (!ok) return;

                addOrReplaceItem(replacement);
                document.refresh();
            }
        }

        // After all matches are added, an edit (adding false) closes the dialog, but only if the
        // dialog exists and is still showing.
        if (!adding && getDialog() != null && getDialog().isShowing()) {
            dismiss();
        }
    }

    /**
     * Each item gets its group set as detail before being added, changing the items in place, so
     * showRowText can print the group number and applyExistingRow can compare detail ids. Order is
     * group by group; an empty input gives an empty list.
     */
    private List<OrderItemGroup> flattenRows(List<OrderGroupData> groups) {
        List<OrderItemGroup> list = new ArrayList<>();

        for (OrderGroupData group : groups) {
            for (OrderItemGroup item : group.getItems()) {
                item.setDetail(group);
                list.add(item);
            }
        }

        return list;
    }

    /**
     * Blank for a null row, a null fee or a fee that parses to zero, e.g. "0.00" gives "" while
     * "12.5" is returned unchanged; the fee must parse as a double.
     */
    private String formatAmount(OrderItemGroup item) {
        if (item == null || item.getFee() == null) return "";

        if (Double.parseDouble(item.getFee()) == 0) return "";

        return item.getFee();
    }

    /**
     * Does nothing once the dialog has no activity; otherwise asks the input method to show the
     * keyboard for itemField and opens its suggestion list.
     */
    private void showKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.showSoftInput(itemField, 0);
            itemField.showDropDown();
        }
    }


    /**
     * changed is true when nothing was selected before or the new row has a different id. Picking
     * the same row again only rewrites the field text and keeps what the user entered for price
     * and quantity; on a change the three fields are rebuilt from the new row and focus moves to
     * quantity.
     */
    private void onRowSelected(
            AdapterView parent,
            View view,
            int position,
            long id
    ) {
        boolean changed = !(selectedRow != null &&
                selectedRow.getId().equals(((OrderItemGroup) parent.getItemAtPosition(position)).getId()));

        selectedRow = (OrderItemGroup) parent.getItemAtPosition(position);

        showRowText(selectedRow);

        if (changed) {
            setupTotalField();
            setupPriceField();
            setupQuantityField();

            quantityLayout.requestFocus();
        }
    }

    /**
     * Click handler so tapping the field reopens the list without typing.
     */
    private void showDropdown(View v) {
        itemField.showDropDown();
    }


    /**
     * Registered as the show listener in setupItemField; for a new row the item field gets focus
     * and the keyboard, while editing leaves focus to the quantity field set in
     * setupQuantityField.
     */
    private void onDialogShown2(
            android.content.DialogInterface dialog
    ) {
        if (!editing) {
            focusItemField();
        }
    }

    /**
     * Like showKeyboard but for the quantity input, and with no dropdown.
     */
    private void showAmountKeyboard() {
        if (getActivity() == null) return;
        InputMethodManager imm = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(quantityLayout.getEditText(), 0);
    }

    /**
     * The copy keeps price, rate, item and value, and sets the source as its parent. Its row number (priority)
     * is the next position in the document, e.g. 3 existing items give 4.
     */
    private OrderItemGroup copyRow(OrderItemGroup source) {
        OrderItemGroup item = new OrderItemGroup();
        item.setFee(source.getFee());
        item.setRate(source.getRate());
        item.setItem(source.getItem());
        item.setParent(source);
        item.setPriority(document.getDocument().getItems().size() + 1);
        item.setValue(source.getValueString());
        return item;
    }


    /**
     * Shows the item name, a separator, the localized number label and the group's number; a null
     * row leaves the text as it is. getDetail must be non-null, which flattenRows ensures for
     * listed rows.
     */
    private void showRowText(OrderItemGroup item) {
        if (item != null) {
            itemField.setText(item.getItem().getName()
                    + "  -  " + this.getString(R.string.numberLabel)
                    + item.getDetail().getNumber());
        }
    }


    /**
     * Focus is cleared first so the request starts from an unfocused field; the keyboard and
     * dropdown are requested 200 ms later through postDelayed on the field.
     */
    @Override
    protected void focusItemField() {
        itemField.clearFocus();
        itemField.requestFocus();

        itemField.postDelayed(() -> showKeyboard(), 200);
    }

    /**
     * firstId links to existingItem when editing, item and parent come from selectedRow, and
     * priority is the next position in the document. Value is price times quantity in BigDecimal,
     * e.g. price "12.50" and qty 3.0 give "37.500" since the scales add; a null qty leaves value
     * null, otherwise price must be a valid decimal string.
     */
    @Override
    protected OrderItemGroup createItemFromInput(
            Double qty,
            String price
    ) {
        OrderItemGroup item = new OrderItemGroup();
        item.setFirstId(existingItem != null ? existingItem.getId() : null);
        item.setFee(price);
        item.setRate(qty);
        item.setItem(selectedRow != null ? selectedRow.getItem() : null);
        item.setParent(selectedRow);
        item.setPriority(document.getDocument().getItems().size() + 1);

        if (qty != null) {
            BigDecimal value = new BigDecimal(price).multiply(BigDecimal.valueOf(qty));
            item.setValue(value.toString());
        } else {
            item.setValue(null);
        }

        return item;
    }

    /**
     * Prepares for another row: clears quantity and price, shows the success toast, empties the
     * item field and sets the adapter again so the full list is offered, then opens it.
     * getActivity must be non-null, as it is dereferenced.
     */
    @Override
    protected void resetForm() {
        quantityLayout.getEditText().getText().clear();
        priceLayout.getEditText().getText().clear();

        UiHelper.showToastWithDuration(
                getActivity(),
                getActivity().getString(R.string.SaveSuccessful),
                Toast.LENGTH_SHORT
        );

        itemField.setText(EMPTY);
        itemField.setAdapter(rowAdapter);
        itemField.showDropDown();
    }

    /**
     * Ignores its argument and copies child rows from the loaded rows, with selectedRow as the
     * chosen parent.
     */
    @Override
    protected void checkExisting(OrderItemGroup current) {
        applyExistingRow(rows, selectedRow);
    }

    @Override
    protected void setupViews() {
        // dialog_sales_cart_item is LanriMexItemDialog's too; its container, group, price, quantity and stock are bound there only.
        for (int id : new int[]{R.id.dialog_sales_cart_item_text, R.id.dialog_sales_cart_item_share, R.id.dialog_car_item_unit_price,
                R.id.dialog_car_item_quantity, R.id.tv_counter})
            rootView.findViewById(id).setVisibility(View.GONE);
        // The item field goes first since it loads rows and binds itemField; the later setups read
        // selectedRow, which is null here unless already set, giving an empty unit, price and
        // quantity.
        setupItemField();
        setupTotalField();
        setupButtons();
        setupQuantityField();
        setupPriceField();
        hideCounter();
    }

    /**
     * Loads rows for the document's customer and a document type found by a code pair, flattens
     * them and binds them to the auto-complete field with a 1000 ms delay setting. A
     * BusinessException is printed and leaves the list empty, so the dialog still opens with no
     * suggestions. getDialog must be non-null here, since the show listener is registered on it.
     */
    @Override
    protected void setupItemField() {

        itemField = rootView.findViewById(R.id.dialog_invoice_item_edit_text);

        itemField.setAutoCompleteDelay(1000);

        List<OrderGroupData> rawRows = new ArrayList<>();
        try {
            final Long returnDocTypeId = app.dao4.LookupCache.getInstance().findByCodes("SENDING_SALES_DOC_TYPE", "3").getId();
            rawRows.addAll(rowService.findArticles(
                    document.getDocument().getCustomer().getId(),
                    returnDocTypeId
            ));
        } catch (BusinessException e) {
            e.printStackTrace();
        }

        rows = flattenRows(rawRows);

        rowAdapter = new ReturnLanriMexItemAdapter(
                getActivity(),
                R.layout.return_doc_item_view_row,
                rows
        );

        itemField.setOnItemClickListener((p, v, pos, id) ->
                onRowSelected(p, v, pos, id));

        itemField.setAdapter(rowAdapter);

        showRowText(selectedRow);

        itemField.setOnClickListener(this::showDropdown);

        // In add mode the field takes focus at once; onDialogShown2 repeats this with the keyboard
        // once the dialog is shown.
        if (!editing) {
            itemField.requestFocus();
        }

        getDialog().setOnShowListener(dialog ->
                onDialogShown2(dialog));
    }

    /**
     * totalView shows the unit name of the selected row's item, or nothing without a selection.
     */
    @Override
    protected void setupTotalField() {
        totalView = rootView.findViewById(R.id.dialog_item_total_text_view);

        if (selectedRow != null) {
            totalView.setText(selectedRow.getItem().getUnit().getName());
        } else {
            totalView.setText("");
        }
    }

    /**
     * Precision comes from the document's currency. When price editing is allowed the container is
     * shown; while editing, the existing fee is shown unless it is zero or unparseable, and an
     * unparseable fee is set to null on existingItem while p stays 0, so the field is blank. When
     * adding, the selected row's fee is used. When price editing is not allowed the field is
     * filled from selectedRow and disabled, and the container's visibility is left unchanged.
     * Editing needs existingItem non-null.
     */
    @Override
    protected void setupPriceField() {

        DmCurrencyEditText price;

        boolean showPrice = ReadinessChecks.canEditContainerPrice();

        View priceContainer = rootView.findViewById(R.id.dialog_item_price_layout);

        priceLayout = rootView.findViewById(R.id.dialog_item_price_edit_text);

        price = (DmCurrencyEditText) priceLayout.getEditText();
        price.setCurrencyPrecision(document.getDocument()
                .getCurrency().getPrecision());

        if (showPrice) {

            priceContainer.setVisibility(View.VISIBLE);

            if (editing) {
                if (existingItem.getFee() != null) {

                    double p = 0;
                    try {
                        p = Double.parseDouble(existingItem.getFee());
                    } catch (NumberFormatException e) {
                        existingItem.setFee(null);
                    }

                    if (p != 0) {
                        priceLayout.getEditText().setText(existingItem.getFee());
                    } else {
                        priceLayout.getEditText().setText("");
                    }

                } else {
                    priceLayout.getEditText().setText("");
                }
            } else {
                priceLayout.getEditText().setText(
                        formatAmount(selectedRow)
                );
            }

        } else {
            priceLayout.getEditText().setText(formatAmount(selectedRow));
            priceLayout.getEditText().setEnabled(false);
        }
    }

    /**
     * Order matters: the existing rate is written first, then a selected row's summary overwrites
     * it. The rate is printed without trailing zeros, e.g. 3.0 gives "3" and 100.0 gives "100",
     * since toPlainString avoids "1E+2". When editing, the quantity input takes focus and the
     * keyboard is shown 200 ms later.
     */
    @Override
    protected void setupQuantityField() {
        quantityLayout = rootView.findViewById(R.id.dialog_item_quantity_edit_text);

        if (existingItem != null) {
            quantityLayout
                    .getEditText()
                    .setText(BigDecimal.valueOf(existingItem.getRate()).stripTrailingZeros().toPlainString());
        }

        if (editing) {
            quantityLayout.getEditText().requestFocus();
            quantityLayout.getEditText().postDelayed(
                    () -> showAmountKeyboard(), 200);
        }

        if (selectedRow != null) {
            quantityLayout.getEditText().setText(selectedRow.getSummary());
        }
    }
}
