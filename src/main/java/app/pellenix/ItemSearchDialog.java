/*
 * Lets the user pick an offer from an auto-complete list and enter a quantity, either for a new
 * pick or to edit the offer passed as initialItem. onCreate inflates the views, setupSearch loads
 * and filters the offers and preselects the one matching initialItem, and setupButtons wires both
 * buttons. When initialItem is given, onCreate also gathers into lines the host document's
 * DrataNoItems tied to its order items. The OK button validates the choice and the quantity, then
 * calls presenter.applyDiscount. The cancel button runs onSaveClick, which calls
 * presenter.updateItem.
 */
package app.pellenix;

import app.model2.Offer;
import app.model2.OrderItem2;
import app.model2.OrderLine2;
import app.model2.DrataNoItem;

import app.norrilia.NorriLiaListener;
import app.norrilia.DrataNoHost;

import app.sales.ServiceLocator;

import app.service.SalesService;

import app.product.expiry.DocumentNumberAdapter;

import app.ui.helpers.UiHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ItemSearchDialog extends Dialog {
    private Context context;
    private NorriLiaListener presenter;
    private DrataNoHost host;
    private View rootView;
    private DmAutoCompleteTextView searchView;
    private Button okButton;
    private Button cancelButton;
    private List<Offer> items;
    /**
     * Set by a dropdown pick or by the preselection in setupSearch, and reset to null whenever the
     * search text is emptied.
     */
    private Offer chosenItem;
    private Offer initialItem;
    /**
     * Index, in the host document's DrataNoItems, of the first collected line; it stays 0 when
     * nothing is collected.
     */
    int selectedIndex;
    /**
     * Maps a product id to the OrderLine2 built for it in onCreate, whose options hold the
     * matching DrataNoItems.
     */
    Map<Long, OrderLine2> itemsById = new HashMap<>();
    private SalesService dataSource;
    private DocumentNumberAdapter itemAdapter;
    /**
     * Built only in onCreate when initialItem is non-null; otherwise it is null when handed to the
     * presenter.
     */
    private List<DrataNoItem> lines;
    private DmEditText quantityEdit;
    private List<DrataNoItem> allLines;
    int mode;

    public ItemSearchDialog(@NonNull Context context, NorriLiaListener _presenter, Offer item, int mode) {
        super(context);
        this.context = context;
        // The context must be a DrataNoHost or this cast throws ClassCastException.
        host = (DrataNoHost) context;
        this.presenter = _presenter;
        this.initialItem = item;
        this.mode = mode;

    }

    private void focusSearch() {
        // Clearing and then requesting focus forces a fresh focus change on the search view.
        searchView.clearFocus();
        searchView.requestFocus();
        // The keyboard and dropdown are shown 200 ms later through the view's message queue, and
        // skipped if context is null.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(searchView, 0);
                    searchView.showDropDown();
                }
            }
        }, 200);
    }

    private void loadItems() {
        dataSource = ServiceLocator.getSalesService();
        // Offers come from the sales service's listInvoices(true) and are filtered in place before
        // the adapter is built over them.
        items = dataSource.listInvoices(true);
        removeOutOfStock();
    }

    private void onSaveClick(View view) {

        // Wired to the cancel button. It requires a picked offer and a whole quantity of at least
        // 1, writes the quantity into the offer's extraId, then calls updateItem. Non-numeric
        // quantity text makes Long.valueOf throw NumberFormatException.
        if (chosenItem == null) {
            UiHelper.showErrorDialog(context, R.string.warning, R.string.no_choose_item);
        } else if (quantityEdit.getText().toString().isEmpty() || Long.valueOf(quantityEdit.getText().toString()) < 1) {
            UiHelper.showErrorDialog(context, R.string.warning, R.string.empty_value);
        } else {
            chosenItem.setExtraId(Long.valueOf(quantityEdit.getText().toString()));
            presenter.updateItem(chosenItem, initialItem, mode, allLines, lines);
        }

    }

    private void onSearchClick(View view) {
        focusSearch();
    }

    private void onItemPicked(AdapterView adapterView, View view, int position, long id) {
        // Takes the offer from the adapter at the tapped position, so it reflects the adapter's
        // current dropdown contents rather than an index into items.
        chosenItem = (Offer) adapterView.getItemAtPosition(position);
    }

    private void onDialogShown(DialogInterface dialogInterface) {
        // With an initial offer, the quantity field already holds focus, so the search dropdown
        // opens by itself only for a new pick.
        if (initialItem == null) {
            focusSearch();
        }
    }

    private void removeOutOfStock() {
        // Removes every offer that has at least one order item whose price info is disabled;
        // offers with no items are kept.
        Iterator<Offer> iterator = items.iterator();
        while (iterator.hasNext()) {
            Offer item = iterator.next();
            for (OrderItem2 line : item.getItems()) {
                if (!line.getPriceInfo().isEnabled()) {
                    iterator.remove();
                    // Leaves the inner loop at once, since iterator.remove may be called only once
                    // per next and the offer is already gone.
                    break;
                }
            }

        }
    }

    private void setupButtons() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty search box fails even when chosenItem is set. Typed text that was not
                // picked leaves chosenItem as it was.
                if (searchView.getText().toString().isEmpty() || chosenItem == null) {
                    UiHelper.showErrorDialog(context, R.string.warning, R.string.no_choose_item);
                } else {
                    // Re-saving the same offer with an unchanged quantity just closes the dialog.
                    // For example, with initial extraId 5, a quantity of "5" dismisses, while "6"
                    // goes on to the checks.
                    if (initialItem != null) {
                        if (chosenItem.getId().equals(initialItem.getId())) {
                            if(!quantityEdit.getText().toString().isEmpty() &&
                                    initialItem.getExtraId().equals(Long.valueOf(quantityEdit.getText().toString()))){
                                    ItemSearchDialog.this.dismiss();
                                    return;
                            }
                        }
                    }
                    // The checks, in order, are a quantity of at least 1, an offer with items,
                    // canSaveItems, then canReplaceItem; the first failure shows its message and
                    // stops.
                    if (quantityEdit.getText().toString().isEmpty() || Long.valueOf(quantityEdit.getText().toString()) < 1) {
                        UiHelper.showErrorDialog(context, R.string.warning, R.string.empty_value);
                    } else if (chosenItem.getItems() == null || chosenItem.getItems().isEmpty()) {
                        UiHelper.showErrorDialog(context, R.string.error, R.string.no_item);
                    } else if (!presenter.canSaveItems(chosenItem, initialItem, presenter.getItemsHolder().getItems())) {
                        UiHelper.showErrorDialog(context, R.string.error, R.string.discount_limit_exceed);
                    } else if (!presenter.canReplaceItem(chosenItem, initialItem)) {
                         UiHelper.showErrorDialog(context, R.string.error, R.string.insufficient_inventory);
                    } else {
                        // The quantity is parsed again from the same text, as a Double, for the
                        // presenter; the dialog is not dismissed here.
                        presenter.applyDiscount(chosenItem, initialItem, Double.valueOf(quantityEdit.getText().toString()),  lines, mode);
                    }

                }

            }
        });
        cancelButton.setOnClickListener((View view) -> onSaveClick(view));
    }

    private void setupSearch() {
        searchView.setAutoCompleteDelay(1000);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only an empty box clears the choice; partial edits keep the previously picked
                // offer.
                if (editable.toString().isEmpty())
                    chosenItem = null;
            }
        });
        searchView.setOnClickListener((View view) -> onSearchClick(view));

        searchView.setOnItemClickListener(((adapterView, view, i, l) -> onItemPicked(adapterView, view, i, l)));


        // Items must be loaded before the adapter below is created, because the adapter is built
        // over that list.
        loadItems();

        itemAdapter = new DocumentNumberAdapter(context, R.layout.dropdown_list_item, items);
        searchView.setAdapter(itemAdapter);
        // Preselection matches by id against the filtered list. An initial offer removed by
        // removeOutOfStock therefore leaves chosenItem null while its text still shows.
        if (initialItem != null) {
            searchView.setText(initialItem.getText());
            for (Offer item : items) {
                if (initialItem.getId().equals(item.getId())) {
                    chosenItem = item;
                    break;
                }
            }
        }
        setOnShowListener((DialogInterface dialogInterface) -> onDialogShown(dialogInterface));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.select_offer, null);
        searchView = (DmAutoCompleteTextView) rootView
                .findViewById(R.id.invoiceSearch);
        okButton = (Button) rootView
                .findViewById(R.id.okButton);
        cancelButton = (Button) rootView
                .findViewById(R.id.cancelButton);
        setupSearch();
        // quantityEdit is looked up only after setupButtons; the button listeners read it only
        // when clicked, by which point it is set.
        setupButtons();
        quantityEdit = (DmEditText) rootView.findViewById(R.id.quantityEdit);
        if (initialItem != null) {
            // initialItem.getExtraId must be non-null here, since toString is called on it.
            quantityEdit.setText(initialItem.getExtraId().toString());
            quantityEdit.requestFocus();
            lines = new ArrayList<>();
            // For each order item of the initial offer, the document's DrataNoItems whose order
            // item id equals it are collected into lines. When the item has a product, they also
            // go into a new OrderLine2's options.
            for (OrderItem2 item : initialItem.getItems()) {
                OrderLine2 line = null;
                if (item.getProduct() != null) {
                    line = new OrderLine2();
                    line.setProduct(item.getProduct());
                    line.setItem(item);
                    line.setOptions(new ArrayList<>());
                }

                for (DrataNoItem line2 : host.getDocument().getDrataNoItems()) {
                    if (line2.getOrderItem() != null) {
                        if (line2.getOrderItem().getId().compareTo(item.getId()) == 0) {
                            lines.add(line2);
                            // Without a product there is no OrderLine2, so only the first matching
                            // DrataNoItem is added and the scan stops.
                            if (line == null) {
                                break;
                            }
                            line.getOptions().add(line2);

                        }
                    }
                }
                if (line != null) {
                    // Keyed by product id, so two order items with the same product leave only the
                    // later line in the map.
                    itemsById.put(item.getProduct().getId(), line);
                }
            }
            if(lines.size() > 0){
                // indexOf uses equals, so this finds the first document position equal to the
                // first collected line.
                selectedIndex = host.getDocument().getDrataNoItems().indexOf(lines.get(0));
            }
        }

        setContentView(rootView);
    }
}
