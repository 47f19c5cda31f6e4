/*
 * Shows one button per Category3 and lets the user pick one of its values from a popup list. The
 * picked Attribute goes into selectionMap under the item's id. That map is the caller's own
 * object, so the caller sees each pick and removal. A pick marks the item active with that value,
 * restyles its button, calls the listener's onRefresh and re-renders the list. pendingItem keeps a
 * second popup from opening until the first one's dismiss listener clears it.
 */
package app.product.expiry;

import app.model2.Attribute;
import app.model2.Category3;
import app.ui.numeric.ListPopup;
import app.ui.numeric.PopupOption;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemSelectionAdapter extends BaseAdapter {
    private ListPopup popup;
    private Activity activity;
    private List<Category3> items = new ArrayList<>();
    /**
     * Non-null while a popup is open; taps on any button are ignored until the popup's dismiss
     * listener resets it.
     */
    private Category3 pendingItem = null;
    /**
     * Id of the item last given a value or re-picked; cleared when an item's value is removed.
     */
    private Long pendingId = null;
    private DrataNoViewBase listener;
    private Map<Long, Attribute> selectionMap;

    public ItemSelectionAdapter(Activity activity, List<Category3> items, DrataNoViewBase fragment, Map<Long, Attribute> attributes) {
        this.activity = activity;
        this.items = items;
        this.listener = fragment;
        this.selectionMap = attributes;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {
        final Category3 boundItem = items.get(index);
        // A new row is inflated on every call without reusing view, so each row gets its own
        // holder and a click listener bound to this position's item.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_status_button, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.setButton((Button) root.findViewById(R.id.id_button));
        holder.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pendingItem == null) {
                    pendingItem = boundItem;
                    popup = createPopup(boundItem, holder);
                    popup.setDismissListener(new ListPopup.DismissListener() {
                        @Override
                        public void onDismiss() {
                            pendingItem = null;
                        }
                    });
                    popup.showAtAnchor(v);
                    popup.setArrowPosition(4);
                }
            }
        });

        root.setTag(holder);

        // The button style follows the item's selected flag, which this adapter never sets; the
        // popup only changes the active, hasValue and value fields.
        if (boundItem.isSelected()) {
            applySelectedStyle(holder, boundItem);
        } else {
            applyUnselectedStyle(holder, boundItem);
        }
        return root;
    }

    protected ListPopup createPopup(final Category3 state, final ViewHolder holder) {
        ListPopup dialog = new ListPopup(activity, 1, R.drawable.border_list_after, true, R.color.cool_grey_11);
        populatePopup(state, dialog);
        dialog.setItemClickListener(new ListPopup.ItemClickListener() {
            @Override
            public void onItemClick(ListPopup popup, int anchorId, int optionId) {
                // Every item is deactivated first, so after a pick only the picked item is active,
                // and after a removal none is.
                for (Category3 item : items) {
                    item.setActive(false);
                }
                dialog.setSelectedPosition(anchorId);
                // -1 is the id populatePopup gives the first popup row, the option that removes
                // the stored value and shows the item's title again.
                if (optionId == -1) {
                    selectionMap.remove(state.getId());
                    state.setValue(null);
                    state.setHasValue(false);
                    refreshUnselected(ItemSelectionAdapter.this, holder, state);
                    pendingId = null;
                } else {
                    // The row's tag holds the Attribute that populatePopup passed for this option.
                    Attribute chosen = (Attribute) dialog.getItem(anchorId).getTag();
                    // Picking the value already stored makes this item active again, refreshes and
                    // returns without storing the value a second time.
                    if (selectionMap.get(state.getId()) != null && selectionMap.get(state.getId()).getId().equals(chosen.getId())) {
                        state.setActive(true);
                        pendingId = state.getId();
                        listener.onRefresh();
                        notifyDataSetChanged();
                        return;
                    }
                    selectionMap.put(state.getId(), chosen);
                    state.setHasValue(true);
                    state.setActive(true);
                    state.setValue(chosen);
                    pendingId = state.getId();
                    refreshSelected(ItemSelectionAdapter.this, holder, state);
                }
                listener.onRefresh();
                notifyDataSetChanged();
            }
        });
        return dialog;
    }

    /**
     * Builds the popup rows. The removal row comes first and is checked when nothing is stored.
     * Then comes one row per value, with its index as id, checked when its id matches the stored
     * Attribute. With values [A, B] and B stored, the rows are removal (off), A (off), B (on).
     */
    private void populatePopup(Category3 entity, ListPopup popup) {
        Attribute existing = selectionMap.get(entity.getId());
        List<PopupOption> optionList = new ArrayList<>();
        optionList.add(new PopupOption(-1, activity.getString(R.string.str_dummy), R.drawable.oval_green, R.drawable.oval_red, existing == null));
        for (int j = 0; j < entity.getValues().size(); j++) {
            Attribute opt = entity.getValues().get(j);
            boolean match = existing != null && opt.getId().equals(existing.getId());
            optionList.add(new PopupOption(j, opt.getDescription(), opt, R.drawable.oval_green, R.drawable.oval_red, match));
        }
        popup.addItems(optionList);
    }

    private void applySelectedStyle(ViewHolder h, Category3 entity) {
        // Reads the description of the item's selected value, so that value must be present
        // whenever the selected flag is on.
        h.getButton().setText(entity.getSelectedValue().getDescription());
        h.getButton().setTextColor(activity.getResources().getColor(R.color.restock_button_text_color));
        h.getButton().setBackgroundResource(R.drawable.expiry_restock_button_selected_selector);
    }

    private void applyUnselectedStyle(ViewHolder h, Category3 entity) {
        h.getButton().setText(entity.getTitle());
        h.getButton().setTextColor(activity.getResources().getColor(R.color.restock_button_text_color_no_items_selected));
        h.getButton().setBackgroundResource(R.drawable.expiry_restock_button_no_selection_selector);
    }

    /**
     * Does nothing when no popup has been created or it is no longer showing.
     */
    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    class ViewHolder {
        private Button button;

        public Button getButton() {
            return button;
        }

        public void setButton(Button button) {
            this.button = button;
        }
    }

    /**
     * Static accessors for the private state and the two styling methods; refreshSelected and
     * refreshUnselected are what the popup listener calls to restyle a row.
     */
    static Category3 getPendingItem(ItemSelectionAdapter i) {
        return i.pendingItem;
    }

    static DrataNoViewBase getListener(ItemSelectionAdapter i) {
        return i.listener;
    }

    static ListPopup getPopup(ItemSelectionAdapter i) {
        return i.popup;
    }

    static List getItems(ItemSelectionAdapter i) {
        return i.items;
    }

    static Map getSelectionMap(ItemSelectionAdapter i) {
        return i.selectionMap;
    }

    static void setPendingItem(ItemSelectionAdapter i, Category3 c) {
        i.pendingItem = c;
    }

    static void setPendingId(ItemSelectionAdapter i, Long id) {
        i.pendingId = id;
    }

    static void setPopup(ItemSelectionAdapter i, ListPopup pop) {
        i.popup = pop;
    }

    static void refreshSelected(ItemSelectionAdapter i, ViewHolder h, Category3 c) {
        i.applySelectedStyle(h, c);
    }

    static void refreshUnselected(ItemSelectionAdapter i, ViewHolder h, Category3 c) {
        i.applyUnselectedStyle(h, c);
    }
}
