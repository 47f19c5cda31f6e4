/*
 * Turns a list of SelectableItem2 into rows that show each product's code and name, and its
 * description as well when the parent document is an OrderData. For such a parent, the constructor
 * first collects every item's product and passes the products to AppUtils.setItemPrices, together
 * with the order's customer, status, tour and plant ids, before any row is drawn. Rows reuse
 * recycled views through an ItemViewHolder kept in the view tag.
 */
package app.orderui;

import app.model2.OrderData;
import app.model2.Product2;
import app.model2.SalesDocument;
import app.model2.SelectableItem2;
import app.ui.numeric.BaseArrayAdapter;
import app.util.AppUtils;

import com.sg.norsalor.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AssignmentItemAdapter extends BaseArrayAdapter<SelectableItem2> {

    /**
     * Set once in the constructor and never reset, so every row of one adapter follows the same
     * display rule.
     */
    private boolean fromSystemOrder = false;
    private LayoutInflater inflater;
    /**
     * getItem and getCount read this reference, so the rows always reflect the caller's list as
     * passed in.
     */
    private List<SelectableItem2> items;

    public AssignmentItemAdapter(Context context, int ressource, List<SelectableItem2> listItems, SalesDocument parentDoc) {
        super(context, ressource, listItems);
        inflater = LayoutInflater.from(getContext());
        items = listItems;
        if (parentDoc instanceof OrderData) {
            OrderData order = (OrderData) parentDoc;
            // Each id is null when its source object is missing, so setItemPrices may receive null
            // ids without any exception here.
            Long customerId = order.getCustomer3() != null ? order.getCustomer3().getId() : null;
            Long visitReasonId = order.getStatus3() != null ? order.getStatus3().getId() : null;
            Long tourId = order.getTourId();
            Long warehouseId = order.getPlant() != null ? order.getPlant().getId() : null;
            List<Product2> products = new ArrayList<>();
            for (SelectableItem2 item : listItems) {
                products.add(item.getProduct());
            }
            AppUtils.setItemPrices(getContext(), products, customerId, visitReasonId, tourId, warehouseId);
            fromSystemOrder = true;
        }
    }

    @Override
    public SelectableItem2 getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already holds its ViewHolder in its tag, so inflating and looking up the
        // views happens only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.worksheet_item_selectable, parent, false);
            ItemViewHolder holder = new ItemViewHolder();
            holder.codeView = convertView.findViewById(R.id.selectable_item_code);
            holder.nameView = convertView.findViewById(R.id.selectable_item_name);
            holder.quantityView = convertView.findViewById(R.id.selectable_item_assignment_quantity);
            holder.extraView = convertView.findViewById(R.id.selectable_item_extra);
            convertView.setTag(holder);
        }
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        holder.codeView.setText(" - " + getItem(position).getProduct().getAutoCompleteCode());
        holder.nameView.setText(this.getItem(position).getProduct().getAutoCompleteText());
        // The description fills the extra field only for OrderData parents; in every other case
        // the field keeps whatever the layout shows.
        if (fromSystemOrder) {
            holder.extraView.setText(this.getItem(position).getProduct().getDescription());
        }
        // The quantity field is hidden on every row, because this list is only used to pick a
        // product.
        holder.quantityView.setVisibility(View.GONE);
        return convertView;
    }

    protected static class ItemViewHolder {
        TextView codeView;
        TextView nameView;
        TextView quantityView;
        TextView extraView;
    }
}
