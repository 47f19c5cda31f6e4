/*
 * Lets the user pick one warehouse from those referenced by the order documents. The constructor
 * fetches its services and loads the list at once. showItemPicker stores a listener and opens a
 * list dialog of names; a tap records the matching Document4 as the selection and hands it to the
 * listener. getSelectedItem returns the only entry when exactly one exists, even without a tap.
 */
package app.ui.vehicle;

import app.model2.Document4;
import app.model2.OrderDocument;
import app.sales.ServiceLocator;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.StockService;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemPickerDialog {

    private Activity activity;
    private List<Document4> items;
    /**
     * Last tapped entry, null until a tap.
     */
    private Document4 selectedItem = null;
    private OnItemPickedListener listener;
    private InventoryService2 itemService;
    private StockService configService;
    private ReceiptRepository sessionService;
    private DocumentService2 sessionInfo;

    public ItemPickerDialog(Activity activity) {
        this.activity = activity;
        itemService = ServiceLocator.getInventoryService();
        configService = ServiceLocator.getStockService();
        sessionService = ServiceLocator.getReceiptRepository();
        sessionInfo = ServiceLocator.getDocumentService();
        // Loaded eagerly, so getItemCount is meaningful right after construction.
        loadItems();
    }

    private Context getActivity() {
        return activity;
    }

    private DialogInterface.OnClickListener createClickListener() {
        return (di, i) -> onItemClick(di, i);
    }

    /**
     * Reloads only while items is still null, that is, after a load threw; the empty fallback
     * gives a dialog with no options.
     */
    private List<Document4> getItems() {
        if (items == null) {
            loadItems();
        }
        return items != null ? items : new ArrayList<>();
    }

    private List<String> toNames(List<Document4> items) {
        List<String> names = new ArrayList<>();
        for (Document4 item : items) {
            names.add(item.getName());
        }
        return names;
    }

    private List<OrderDocument> loadSalesItems(Long customerId) throws BusinessException {
        return itemService.getOrderDocuments();
    }

    private void onItemClick(DialogInterface dialog, int which) {
        // Indexing items is valid because the option labels were built from the same list in the
        // same order; when loading failed there are no options, so no tap reaches here.
        this.selectedItem = items.get(which);
        if (listener != null) {
            listener.onItemSelected(selectedItem);
        }
    }

    private void loadItems() {
        try {
            // Keyed by id, so a warehouse shared by several documents appears once with the later
            // document's object; the list order follows HashMap iteration, not document order.
            Map<Long, Document4> itemMap = new HashMap<>();
            List<OrderDocument> dataList = loadSalesItems(sessionInfo.getCurrentVehicleId());
            for (OrderDocument data : dataList) {
                Document4 item = data.getWarehouse();
                itemMap.put(item.getId(), item);
            }
            // On BusinessException this assignment is skipped, and the earlier list, or null on
            // the first load, stays in place.
            this.items = new ArrayList<>(itemMap.values());
        } catch (BusinessException ignored) {
        }
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String[] options = toNames(getItems()).toArray(new String[0]);
        builder
                .setCustomTitle(UiHelper.createDialogTitleView(getActivity(), R.string.title_select_item))
                .setItems(options, createClickListener());
        AlertDialog dialog = builder.create();
        // Once shown, the list's adapter is wrapped so each row gets a white background, and every
        // other call goes to the original adapter unchanged.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                ListView listView = alertDialog.getListView();

                // Get the original adapter
                ListAdapter originalAdapter = listView.getAdapter();

                // Wrap the original adapter to change the background color
                listView.setAdapter(new ListAdapter() {
                    @Override
                    public boolean areAllItemsEnabled() {
                        return originalAdapter.areAllItemsEnabled();
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        return originalAdapter.isEnabled(position);
                    }

                    @Override
                    public void registerDataSetObserver(DataSetObserver observer) {
                        originalAdapter.registerDataSetObserver(observer);
                    }

                    @Override
                    public void unregisterDataSetObserver(DataSetObserver observer) {
                        originalAdapter.unregisterDataSetObserver(observer);
                    }

                    @Override
                    public int getCount() {
                        return originalAdapter.getCount();
                    }

                    @Override
                    public Object getItem(int position) {
                        return originalAdapter.getItem(position);
                    }

                    @Override
                    public long getItemId(int position) {
                        return originalAdapter.getItemId(position);
                    }

                    @Override
                    public boolean hasStableIds() {
                        return originalAdapter.hasStableIds();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Get the view from the original adapter
                        View itemView = originalAdapter.getView(position, convertView, parent);

                        // Change the background color here
                        if (itemView != null) {
                            itemView.setBackgroundColor(Color.WHITE);
                        }
                        return itemView;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return originalAdapter.getItemViewType(position);
                    }

                    @Override
                    public int getViewTypeCount() {
                        return originalAdapter.getViewTypeCount();
                    }

                    @Override
                    public boolean isEmpty() {
                        return originalAdapter.isEmpty();
                    }
                });
            }
        });
        dialog.show();

        // Called after show, because an AlertDialog creates its button views only when shown.
        UiHelper.styleAlertDialogButtons(dialog, getActivity());

    }

    /**
     * Zero until a load succeeds.
     */
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Document4 getSelectedItem() {
        // With exactly one entry, that entry is returned whatever was tapped; otherwise the tapped
        // entry or null.
        if (items != null && items.size() == 1) {
            return items.get(0);
        }
        return selectedItem;
    }

    /**
     * Each call replaces the listener, which receives every tap; an AlertDialog item list
     * dismisses itself after a tap.
     */
    public void showItemPicker(OnItemPickedListener listener) {
        this.listener = listener;
        showDialog();
    }

    public interface OnItemPickedListener {
        void onItemSelected(Document4 item);
    }
}
