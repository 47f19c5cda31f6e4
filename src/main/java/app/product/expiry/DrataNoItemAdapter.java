/*
 * Adapter that renders suggestion items as "(code) text" rows for the item search dialog's
 * autocomplete field. Each row reuses a ViewHolder stored in the view tag. The base adapter is
 * given the item_search layout, but getView always inflates the suggestion row layout instead.
 */
package app.product.expiry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model2.SuggestionItem;
import app.ui.numeric.BaseArrayAdapter;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class DrataNoItemAdapter extends BaseArrayAdapter<SuggestionItem> {

    public DrataNoItemAdapter(Context context, List<SuggestionItem> values) {
        super(context, R.layout.item_search, values);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only newly inflated rows look up the label view; recycled rows take it from the tag.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_suggestion_first_level_row, parent, false);
            holder = new ViewHolder();
            holder.label = (DmTextView) convertView.findViewById(R.id.item_suggestion_first_level_row_label);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: code A7 and text Bread give "(A7) Bread".
        holder.label.setText(String.format("(%s) %s", getItem(position).getCode(), getItem(position).getText()));
        return convertView;
    }

    public class ViewHolder {
        public DmTextView label;
    }
}
