package app.listing;

import app.ledger.LineEntry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.List;

/**
 * Abstract Detail Adapter for Details List view
 *
 */
public abstract class AbstractDetailAdapter extends BaseAdapter {

	/**
	 * Detail rows shown in the given order.
	 */
	private List<LineEntry> items;
    Context context;

    /**
     * Constructor for Detail list
     *
     * @param context	Caller context
     * @param items		List of detail objects
     */
    public AbstractDetailAdapter(Context context, List<LineEntry> items) {
        this.context = context;
        this.items = items;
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
    	DetailViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), parent, false);

            // Create the holder for re-use
            holder = new DetailViewHolder();
            // The item layout must reuse the printHeaderTiTleTextView id for the title.
            holder.titleView = convertView.findViewById(R.id.printHeaderTiTleTextView);
            holder.valueView = convertView.findViewById(R.id.detailTextView);
            convertView.setTag(holder);
        }

        // Get the holder
        holder = (DetailViewHolder) convertView.getTag();
        holder.titleView.setText(items.get(position).getText());

        String value = items.get(position).getAmountText();
        // getDirection() must not be null. A decreasing entry is shown in parentheses, for example
        // "50" becomes "(50)".
        if (items.get(position).getDirection().equals(LineEntry.Direction.DECREADING))
        	value = "(" + value + ")";
        holder.valueView.setText(value);

        return convertView;
    }

    /**
     * Get the resource ID for the item's layout
     *
     * @return the resource ID
     */
    protected abstract int getItemLayoutId();

    /**
     * Detail view holder
     *
     */
    static class DetailViewHolder {
        public TextView titleView;
        public TextView valueView;
    }
}
