/*
 * Renders each Product2 as one text row reading its code in parentheses followed by its name,
 * reusing recycled row views through a holder stored in the view's tag.
 */
package app.documents.ui;

import app.model2.Product2;
import app.ui.numeric.BaseArrayAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class CodeNameAdapter extends BaseArrayAdapter<Product2> {

    public CodeNameAdapter(Context context, List<Product2> objects) {
        super(context, R.layout.row_promotion_item, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CodeNameHolder holder;
        // A null convertView means no recycled row is available, so the row is inflated and its
        // label looked up once.
        if (convertView == null) {

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text,
                    parent, false);

            holder = new CodeNameHolder();
            holder.label = (DmTextView) convertView.findViewById(R.id.label_text_view);
            convertView.setTag(holder);
        } else {
            holder = (CodeNameHolder) convertView.getTag();
        }

        // For example, code A1 and name Bolt give "(A1) Bolt".
        holder.label.setText(String
                .format("(%s) %s", getItem(position).getCode(), getItem(position).getName()));
        return convertView;
    }

    public class CodeNameHolder {

        public DmTextView label;
    }
}
