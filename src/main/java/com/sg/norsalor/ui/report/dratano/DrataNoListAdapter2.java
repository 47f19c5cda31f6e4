/*
 * Shows report Visit rows in the product_item2 layout, one row per visit with its store name,
 * store code and comment text. ReportListAdapter takes the layout from getItemLayoutId and a
 * holder from createViewHolder; each ProductViewHolder finds its three text views once and fills
 * them in bind.
 */
package com.sg.norsalor.ui.report.dratano;

import app.model2.Identifiable;
import app.workflow.Visit;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

import report.ReportListAdapter;

import java.util.List;

public class DrataNoListAdapter2 extends ReportListAdapter {

	public DrataNoListAdapter2(Activity activity,
			List<? extends Identifiable> items) {
		super(activity, items);
	}

	@Override
	public ItemViewHolder createViewHolder(View itemView) {
		return new ProductViewHolder(itemView);
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.product_item2;
	}

	class ProductViewHolder extends ItemViewHolder {

		private final TextView nameText;
		private final TextView codeText;
		private final DmTextView quantityText;

		public ProductViewHolder(View itemView) {
			super(itemView);

			nameText = itemView.findViewById(R.id.product_name);
			codeText = itemView.findViewById(R.id.product_code);
			quantityText = itemView.findViewById(R.id.product_quantity);
		}

		@Override
		public void bind(int position) {
			// The items list must hold Visit objects, because the cast fails on anything else.
			Visit visit = (Visit) items.get(position);

			nameText.setText(visit.getStore().getName());
			codeText.setText(visit.getStore().getCode());
			quantityText.setText(visit.getComment());
		}
	}
}
