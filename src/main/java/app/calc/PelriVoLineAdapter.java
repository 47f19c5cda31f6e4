/*
 * Dropdown adapter that renders each AutoCompletePair as a row with the document's number, due
 * date and seller and the item's title, note, price, code and status. Rows are reused: a fresh row
 * is inflated once and its text views are cached in a ViewHolder kept as the view's tag, so later
 * binds only set texts and visibility.
 */
package app.calc;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.ui.numeric.BaseArrayAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.List;

public class PelriVoLineAdapter extends BaseArrayAdapter<AutoCompletePair> {

	public PelriVoLineAdapter(Context context, int resource, List<AutoCompletePair> data) {
		super(context, resource, data);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// Only a fresh row is inflated; a recycled view already carries its holder in the tag.
			view = (ViewGroup) inflater.inflate(R.layout.return_permit_dropdown_row, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.documentNumberView = (TextView) view.findViewById(R.id.return_request_form_label);
			holder.dateView = (TextView) view.findViewById(R.id.bill_date_label);
			holder.codeTextView = (TextView) view.findViewById(R.id.name_label);
			holder.partnerView = (TextView) view.findViewById(R.id.partner_label);
			holder.reasonView = (TextView) view.findViewById(R.id.return_reason);
			holder.statusView = (TextView) view.findViewById(R.id.children_status_label);
			view.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		final AutoCompletePair item = getItem(position);

		holder.documentNumberView.setText(getContext().getString(R.string.bill_number) + item.getDocument().getNumber());
		
				holder.dateView.setText(getContext().getString(R.string.date)
						+ DateTimeUtils.formatDate(item.getDocument().getDueDate()));

		holder.codeTextView.setText(String.format("(%s) %s", item.getItem().getTitle(), item.getItem().getNote()));

		// A null price leaves an empty slot, so the text reads "<label>:  <code>".
		holder.partnerView.setText(String.format(getContext().getString(R.string.btn_price) + ": %s %s",
				item.getItem().getPrice() != null ? AppUtils.formatPlainDecimal(item.getItem().getPrice().toString()) : "",
				item.getItem().getCode()));
		
		// Visibility is set in both branches so a recycled row never keeps an earlier row's seller
		// line.
		if (item.getDocument().getSeller() != null) {
			holder.reasonView.setVisibility(View.VISIBLE);
			holder.reasonView.setText(String.format(getContext().getString(R.string.partner_with_name),
					item.getDocument().getSeller().getName()));
		} else
			holder.reasonView.setVisibility(View.GONE);

		// The status label shows only for item status code "2"; the item's status must not be null
		// here.
		if (item.getItem().getStatus().getCode().equals("2")) {
			holder.statusView.setVisibility(View.VISIBLE);

		} else {
			holder.statusView.setVisibility(View.GONE);

		}

		return view;
	}

	/**
	 * Caches the six text views of one row so findViewById runs only once per inflated view.
	 */
	protected static class ViewHolder {

		TextView documentNumberView;
		TextView dateView;
		TextView codeTextView;
		TextView partnerView;
		TextView reasonView;
		TextView statusView;
	}
}
