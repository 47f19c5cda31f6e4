/*
 * Shows each LookupOption as one text row holding only its name, inflating a row layout when no
 * recycled view is given and otherwise reusing the holder cached in the view's tag.
 */
package app.documents.ui;

import app.model2.LookupOption;
import app.ui.numeric.BaseArrayAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class LabelAdapter extends BaseArrayAdapter<LookupOption> {

    public LabelAdapter(Context context, List<LookupOption> objects) {
            // The layout passed to the base adapter differs from the row_text layout that getView
            // inflates.
            super(context, R.layout.row_promotion_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LabelHolder holder;
            if (convertView == null) {

                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_text,
                        parent, false);

                holder = new LabelHolder();

                holder.label = (DmTextView) convertView.findViewById(R.id.label_text_view);

                convertView.setTag(holder);
            } else {
                holder = (LabelHolder) convertView.getTag();
            }

            // Each row shows only getName, with no code prefix.
            holder.label.setText(getItem(position).getName());

            return convertView;
        }

        public class LabelHolder {

            public DmTextView label;
        }
}
