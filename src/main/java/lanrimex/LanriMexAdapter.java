/*
 * Binds OrderGroupData items into two-line rows for the selector dialog's autocomplete dropdown.
 * getView inflates simple_two_line_row only when no recycled view is given and caches the row's
 * child views in a ViewHolder tag. It then fills the name line with the document kind and number
 * and the info line with the label and formatted date.
 */
package lanrimex;

import app.model2.OrderGroupData;

import app.ui.numeric.BaseArrayAdapter;

import app.util.DateTimeUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.List;

public class LanriMexAdapter extends BaseArrayAdapter<OrderGroupData>
{

    /**
     * getView always inflates R.layout.simple_two_line_row, whatever resource id is passed here.
     */
    public LanriMexAdapter(Context context, int resource, List<OrderGroupData> items)
    {
        super(context, resource, items);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder viewHolder = null;

        if (convertView == null)
        {
            // inflater is inherited from BaseArrayAdapter. The holder is attached as the tag so
            // recycled rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.simple_two_line_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_simple_two_line_row_name);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.txt_simple_two_line_row_category);
            viewHolder.countView = (TextView) convertView.findViewById(R.id.txt_simple_two_line_row_count);
            viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_container_doc_selector_customer_row_date);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img_simple_two_line_row_icon);
            convertView.setTag(viewHolder);
        }

        // The holder is re-read from the tag so that new and recycled rows go through the same
        // path.
        viewHolder = (ViewHolder) convertView.getTag();

        String line1 = "";
        String line2 = null;
        // A visible item is shown as delivery, a locked one as return; if neither, line1 stays
        // empty and the row shows no icon.
        if (this.getItem(position).isVisible())
        {
            line1 = getContext().getString(R.string.txt_container_quick_doc_generator_delivery);
            viewHolder.iconView.setImageResource(R.drawable.ic_delivery_smart_phone);
        }
        else if (this.getItem(position).isLocked())
        {
            line1 = getContext().getString(R.string.txt_container_return_doc);
            viewHolder.iconView.setImageResource(R.drawable.ic_return_tablett);
        }
        else
        {
            viewHolder.iconView.setImageDrawable(null);
        }

        // line2 stays null when the item has no number. For example, number 25 gives "<delivery
        // text> <number label> 25". With no number, the text ends in a single space, or is just "
        // " for an item that is neither visible nor locked.
        if (this.getItem(position).getNumber() != null)
        {
            line2 = getContext().getString(R.string.txt_parsi_number) + " " + this.getItem(position).getNumber();
        }
        viewHolder.nameView.setText(line1 + (line2 != null ? " " + line2 : " "));

        // The sales-date label and the formatted date are joined with no separator between them.
        viewHolder.infoView.setText(getContext().getString(R.string.txt_sales_date) + DateTimeUtils.formatDate(this.getItem(position).getDate()));

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once per inflated row and stored as its tag.
     */
    protected static class ViewHolder
    {

        TextView nameView;
        TextView countView;
        TextView infoView;
        TextView dateView;
        ImageView iconView;
    }
}
