/*
 * Adapter that shows offers as drop-down or list rows. Each row is rendered as "(number) text" in
 * the suggestion row layout. Rows are recycled through a ViewHolder kept in each view's tag, so
 * the label is looked up once per inflated view. The resource given to the constructor only
 * reaches the base adapter, because getView always inflates its own layout.
 */
package app.product.expiry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model2.Offer;
import app.ui.numeric.BaseArrayAdapter;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class DocumentNumberAdapter extends BaseArrayAdapter<Offer> {

    public DocumentNumberAdapter(Context context, int resource,
                                 List<Offer> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means a new row must be inflated; otherwise the holder stored in its
        // tag is reused.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_suggestion_first_level_row, parent, false);
            holder = new ViewHolder();
            holder.label = (DmTextView) convertView.findViewById(R.id.item_suggestion_first_level_row_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: number 12 and text Milk give "(12) Milk". A null number prints as "null".
        holder.label.setText(String.format("(%s) %s", getItem(position).getNumber(), getItem(position).getText()));
        return convertView;
    }

    public class ViewHolder {
        public DmTextView label;
    }
}
