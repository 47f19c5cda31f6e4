/*
 * Binds report detail rows by casting each item to a Visit and writing its product name, code,
 * optional lot number, quantity and value into the row's views. The holder reads two settings held
 * by the adapter: the invoice filter and the showExtras flag. A status code of 4 switches to a
 * mode that looks up the product's two measurement units by name and may parse and sum the value.
 */
package com.sg.norsalor.ui.report.dratano;

import app.model2.Identifiable;
import app.sales.ServiceLocator;
import app.invoice.filter.InvoiceFilter;
import app.service.MeasurementUnitService;
import app.workflow.Visit;
import report.ReportListAdapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.processor.model.MeasurementUnit;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.List;

public class DrataNoItemAdapter extends ReportListAdapter {
  /**
   * Can be replaced through setUnitFilter and is read on every bind, so a change applies to rows
   * bound after it.
   */
  private InvoiceFilter unitFilter;
	/**
	 * Together with a present signature, decides whether the lot number is shown; a change applies
	 * to rows bound afterwards.
	 */
	private boolean showExtras;
  private final MeasurementUnitService measurementRepository;
  public DrataNoItemAdapter(Activity activity, List<? extends Identifiable> items, InvoiceFilter unitFilter, boolean showExtras) {
    super(activity, items);
    this.unitFilter = unitFilter;
		this.showExtras = showExtras;		
    measurementRepository = ServiceLocator.getMeasurementUnitService();
  }

  @Override
  public ItemViewHolder createViewHolder(View v) {
    return new DrataNoItemHolder(v);
  }

  @Override
  public int getItemLayoutId() {
    return R.layout.report_sales_doc_detail;
  }

  public void setUnitFilter(InvoiceFilter unitFilter) {
    this.unitFilter = unitFilter;
  }
	
	public void setShowExtras(boolean showExtras) {
		this.showExtras = showExtras;
	}

  class DrataNoItemHolder extends ItemViewHolder {
    public DrataNoItemHolder(View v) {
      super(v);
      nameText = (TextView) v.findViewById(R.id.report_sales_doc_detail_name_text);
	    lotText = (TextView) v.findViewById(R.id.report_sales_doc_detail_lot_text);
      codeText = (TextView) v.findViewById(R.id.report_sales_doc_detail_code_text);
			quantityView = (DmTextView) v.findViewById(R.id.report_sales_doc_detail_quantity_view);
      quantityInput = (DmTextView) v.findViewById(R.id.report_sales_doc_detail_quantity_input);
      unitNameText = (TextView) v.findViewById(R.id.report_sales_doc_detail_unit_name_text);
      valueText = (TextView) v.findViewById(R.id.report_sales_doc_detail_value_text);
    }

    @Override
    public void bind(int position) {
      // Every item in this adapter must be a Visit, or this cast throws ClassCastException.
      Visit visit = (Visit) items.get(position);
      nameText.setText(visit.getPayment().getProduct().getName());
			if(visit.getSignature()!=null && showExtras) {
				lotText.setVisibility(View.VISIBLE);
				lotText.setText(visit.getSignature().getLotNumber());
			} else
				lotText.setVisibility(View.GONE);
      codeText.setText(visit.getPayment().getProduct().getCode());
      // When there is a delivery, the quantity input is shown and no text is written to it here;
      // otherwise the comment is shown in the read-only quantity view.
      if (visit.getDelivery() != null) {
        quantityView.setVisibility(View.GONE);
        quantityInput.setVisibility(View.VISIBLE);
      } else {
        quantityView.setText(visit.getComment());
        quantityView.setVisibility(View.VISIBLE);
        quantityInput.setVisibility(View.GONE);
      }
	    // For status code 4 only: when the product's "maxMENU" and "minMENU" units share an id,
	    // the two halves of the note are summed and shown with that unit's name. Otherwise the
	    // note is shown as it is.
	    if (unitFilter.getStatusCode() == 4) {
        Long productId = visit.getPayment().getProduct().getId();
        MeasurementUnit maxUnit = measurementRepository.findMeasurementUnitByName(productId, "maxMENU");
        MeasurementUnit minUnit = measurementRepository.findMeasurementUnitByName(productId, "minMENU");
        if (maxUnit.getId().equals(minUnit.getId())) {
          // Both amounts are stored in one text, separated by " // "; with a single unit they are summed
          String quantityFullString = visit.getNote();
          Double smallQuantity = Double.valueOf(quantityFullString.substring(0, quantityFullString.indexOf(" // ")));
          // Adding 4 skips the separator's four characters. Example: the note "2.5 // 1.5" gives
          // 2.5 and 1.5, shown as "4.0".
          Double largeQuantity = Double.valueOf(quantityFullString.substring(quantityFullString.indexOf(" // ") + 4));
          valueText.setText(String.valueOf(smallQuantity + largeQuantity));
          unitNameText.setText(maxUnit.getName());
        } else {
          // When the units differ, the raw note and the payment's name are shown, the same as for
          // any other status code.
          valueText.setText(visit.getNote());
          unitNameText.setText(visit.getPayment().getName());
        }
      } else {
        valueText.setText(visit.getNote());
        unitNameText.setText(visit.getPayment().getName());
      }
    }

    TextView nameText;
	  TextView lotText;
    TextView codeText;
    DmTextView quantityView;
		DmTextView quantityInput;
    TextView unitNameText;
    TextView valueText;
  }
}
