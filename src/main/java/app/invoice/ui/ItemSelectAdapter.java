/*
 * Shows a list of Category3 rows as buttons; each button opens a ListPopup of attribute choices
 * for its category. The choice map passed in by the caller is updated in place, keyed by category
 * id. Each Category3 also keeps its own selected attribute and flags. After each pick the
 * SelectionListener is told, first through onItemsChanged and then refreshView. selectedItem and
 * the popup field let only one popup be open at a time and let dismissPopup close it.
 */
package app.invoice.ui;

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

public class ItemSelectAdapter extends BaseAdapter {

    private List<Category3> items;
    private Activity activity;
    private SelectionListener listener;
    private LayoutInflater inflater;
    /**
     * Non-null while a popup is open; set on click and cleared by that popup's dismiss listener.
     */
    private Category3 selectedItem = null;
    /**
     * Owned by the caller and changed in place; a missing key means "not specified".
     */
    private Map<Long, Attribute> selections;
    /**
     * The most recently opened popup, kept so dismissPopup can reach it.
     */
    private ListPopup popup;

    public ItemSelectAdapter(Activity activity, List<Category3> items, SelectionListener listener, Map<Long, Attribute> selectedMap) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        this.selections = selectedMap;
    }

    private void populateOptions(Category3 item, ListPopup listPopup) {
        // The current choice, or null, decides which option is drawn as selected.
        Attribute selectedAttribute = selections.get(item.getId());

        List<PopupOption> options = new ArrayList<>();
        // Option id -1 clears the choice, and it is shown as selected when the map has no entry
        // for this category.
        PopupOption defaultOption = new PopupOption(
                -1,
                activity.getString(R.string.not_specified),
                R.drawable.ic_selected,
                R.drawable.ic_cancel,
                selectedAttribute == null
        );
        options.add(defaultOption);

        for (int i = 0; i < item.getAttributes().size(); i++) {
            Attribute attr = item.getAttributes().get(i);
            boolean isSelected = selectedAttribute != null && attr.getId().equals(selectedAttribute.getId());
            // Each attribute option uses its list index as its option id. A match is judged by
            // attribute id, so an equal but distinct Attribute object still shows as selected.
            options.add(new PopupOption(i, attr.getDescription(), attr, R.drawable.ic_selected, R.drawable.ic_cancel, isSelected));
        }

        listPopup.addItems(options);
    }

    private void styleSelected(ViewHolder viewHolder, Category3 item) {
        // Requires item.getSelectedAttribute() to be non-null.
        viewHolder.button.setText(item.getSelectedAttribute().getDescription());
        viewHolder.button.setTextColor(activity.getResources().getColor(R.color.white));
        viewHolder.button.setBackgroundResource(R.drawable.button_selector_enabled);
    }

    private void styleUnselected(ViewHolder viewHolder, Category3 item) {
        viewHolder.button.setText(item.getName());
        viewHolder.button.setTextColor(activity.getResources().getColor(R.color.holo_light));
        viewHolder.button.setBackgroundResource(R.drawable.button_selector_normal);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Category3 item = items.get(position);
        // Created once from the first parent's context, then reused.
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // A new row view is inflated on every call; convertView is not reused.
        View itemView = inflater.inflate(R.layout.selected_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.button = itemView.findViewById(R.id.selected_option);

        viewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only one popup may be open at a time
                if (selectedItem != null)
                    return;
                selectedItem = item;
                popup = createPopup(item, viewHolder);
                popup.setDismissListener(new ListPopup.DismissListener() {
                    @Override
                    public void onDismiss() {
                        selectedItem = null;
                    }
                });
                popup.showAtAnchor(view);
                popup.setArrowPosition(4);
            }
        });

        itemView.setTag(viewHolder);

        // Styling follows the Category3's isSelected flag, not the selections map.
        if (item.isSelected()) {
            styleSelected(viewHolder, item);
        } else {
            styleUnselected(viewHolder, item);
        }

        return itemView;
    }

    protected ListPopup createPopup(Category3 item, ViewHolder viewHolder) {
        ListPopup popup = new ListPopup(activity, 1, R.drawable.ic_check, true, R.color.list_popup_header_text);
        populateOptions(item, popup);
        popup.setItemClickListener(new ListPopup.ItemClickListener() {
            @Override
            public void onItemClick(ListPopup controller, int sourcePosition, int selectedOptionId) {
                // Clears the flag on every row first, so that only the row just changed ends up
                // marked.
                for (Category3 category : items)
                    category.setRecentlyChanged(false);

                // popup here is the local popup created above and captured by this handler, not
                // the adapter field.
                popup.setSelectedPosition(sourcePosition);
                // Choosing -1 removes the map entry, and the button goes back to showing the
                // category name.
                if (selectedOptionId == -1) {
                    selections.remove(item.getId());
                    item.setSelectedAttribute(null);
                    item.setValueSelected(false);
                    styleUnselected(viewHolder, item);
                } else {
                    PopupOption optionItem = popup.getItem(sourcePosition);
                    Attribute attr = (Attribute) optionItem.getTag();
                    // Picking the attribute that is already selected marks this row changed again,
                    // notifies the listeners and returns without storing it a second time.
                    if (selections.get(item.getId()) != null) {
                        if (selections.get(item.getId()).getId().equals(attr.getId())) {
                            item.setRecentlyChanged(true);
                            listener.onItemsChanged();
                            listener.refreshView();
                            return;
                        }
                    }
                    selections.put(item.getId(), attr);
                    item.setValueSelected(true);
                    item.setRecentlyChanged(true);
                    item.setSelectedAttribute(attr);
                    styleSelected(viewHolder, item);
                }

                listener.onItemsChanged();
                listener.refreshView();
            }
        });
        return popup;
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing())
            popup.dismiss();
    }

    class ViewHolder {
        private Button button;
    }
}
