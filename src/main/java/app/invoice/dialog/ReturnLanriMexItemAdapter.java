/*
 * Fills the item_container_doc row layout for each OrderItemGroup in the list. Each row shows the
 * document number and date from the group's detail, the item's id and code, and the quantity with
 * its unit name. Views are looked up once per inflated row and cached in a ViewHolder stored as
 * the view's tag.
 */
package app.invoice.dialog;

import app.model2.OrderItemGroup;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.numeric.BaseArrayAdapter;

import com.sg.norsalor.R;

import java.util.List;

/**
 * {@link BaseArrayAdapter} to build a view for {@link OrderItemGroup}
 * <p/>
 *
 */
public class ReturnLanriMexItemAdapter extends BaseArrayAdapter<OrderItemGroup> {

	/**
	 * initialize a {@link BaseArrayAdapter}
	 *
	 * @param context        {@code Context} to pass to base adapter
	 * @param textViewResID  resource id passed to base adapter
	 * @param orderItemLList {@link List} of {@link OrderItemGroup} to build
	 *                       adapter based on them
	 */
	public ReturnLanriMexItemAdapter(Context context, int textViewResID,
                                         List<OrderItemGroup> orderItemLList) {
		super(context, textViewResID, orderItemLList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated. A recycled convertView already carries its holder, which is
		// read back below.
		if (convertView == null) {
			convertView = (ViewGroup) inflater.inflate(
					R.layout.item_container_doc,
					parent, false);
			ViewHolder holder = new ViewHolder();
			holder.numberView = convertView
					.findViewById(R.id.textViewDocNumber);
			holder.dateView = convertView
					.findViewById(R.id.textViewDocDate);
			holder.customerView = convertView
					.findViewById(R.id.textReturnReason);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.textViewItemCount);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.numberView.setText(getContext().getString(R.string.number)
				+ getItem(position).getDetail().getNumber());
		holder.dateView.setText(getContext().getString(R.string.date)
				+ DateTimeUtils.formatDate(getItem(position).getDetail()
				.getDate()));
		// Shows the id in parentheses and then the code, so id 15 and code A1 read "(15) A1".
		holder.customerView.setText(String.format("(%s) %s", getItem(position).getItem().getId(), getItem(position).getItem().getCode()));
		// The localized label is joined into the format string itself and followed by the
		// formatted quantity and the unit name. A null summary or unit throws here.
		holder.summaryView
				.setText(String.format(getContext()
								.getString(R.string.containerQuantity) + ": %s %s",
						AppUtils.formatPlainDecimal(getItem(position)
								.getSummary().toString()), getItem(position).getItem().getUnit().getName()));

		return convertView;
	}

	protected static class ViewHolder {
		TextView numberView;
		TextView dateView;
		TextView customerView;
		TextView summaryView;
	}
}
