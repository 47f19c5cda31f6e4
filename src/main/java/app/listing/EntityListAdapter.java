/*
 * Renders each element of the inherited model list as a row with a code, a name and a description.
 * Recycled rows reuse a view holder that is stored in the row's tag.
 */
package app.listing;

import app.model2.Identifiable;

import app.model5.ItemRecord;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class EntityListAdapter extends ReceiptItemHandler {

    public EntityListAdapter(Activity context, List<? extends Identifiable> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EntityViewHolder holder;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once. A recycled row reuses the holder from its tag instead.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document_info_party, parent, false);

            holder = new EntityViewHolder();
            holder.code = (DmTextView)convertView.findViewById(R.id.txtEntityCode);
            // The name field is bound to the view with id text_entity_code, and the code field to
            // txtEntityCode.
            holder.name = (DmTextView)convertView.findViewById(R.id.text_entity_code);
            holder.description = (DmTextView)convertView.findViewById(R.id.text_entity_desc);
            convertView.setTag(holder);
        } else {
            holder = (EntityViewHolder) convertView.getTag();
        }

        // The cast needs every model element to be an ItemRecord, although the constructor accepts
        // any Identifiable. Any other element type throws ClassCastException here.
        ItemRecord item = (ItemRecord) model.get(position);

        holder.code.setText(item.getCode());
        holder.name.setText(item.getName());
        holder.description.setText(item.getDescription());

        return convertView;
    }


    class EntityViewHolder {
        public DmTextView code;
        public DmTextView description;
        public DmTextView name;
    }
}
