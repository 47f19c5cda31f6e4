/*
 * Shows a dialog with a product's title, its unit label and a table of the current document's
 * order lines for that product, one per detail entry that has a line. newInstance stores the
 * product line and the entries, while the measurement unit and document services come from
 * ServiceLocator when the instance is created. onCreateView looks up each line and hands the ones
 * it finds to ItemTableAdapter.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

import app.model2.ProductDetail;
import app.sales.ServiceLocator;
import app.sales.order.OrderLine;
import app.service.DocumentService2;
import app.service.MeasurementUnitService;
import app.ui.adapter.ItemTableAdapter;
import app.ui.helpers.DialogHelper;

public class ProductDetailDialog extends DialogFragment {

	private OrderLine product;
	private List<? extends ProductDetail> entries;
	private MeasurementUnitService repository = ServiceLocator.getMeasurementUnitService();
	private DocumentService2 queryService = ServiceLocator.getDocumentService();

	public static ProductDetailDialog newInstance(OrderLine product,
			List<? extends ProductDetail> entries) {

		ProductDetailDialog dialog = new ProductDetailDialog();
		dialog.product = product;
		dialog.entries = entries;
		return dialog;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Touching outside the window closes this dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_detail_repository_dialog, container, false);
		AppCompatTextView tv = rootView.findViewById(R.id.txtv_dialog_value_name);
		AppCompatTextView tt = rootView.findViewById(R.id.txtv_dialog_repo_unit);
		tv.setText(getString(R.string.product) + ":" + product.getProductTitle());
		// In the max/min vehicle menu the label uses the second and third units, joined by " // "
		// only when their names differ: second Box and third Piece give ":Box // Piece" after the
		// unit label, while two Box units give ":Box". Otherwise the first unit is shown.
		if (DialogHelper.isMaxMinVehicleMenu()) {
			if (product.getThirdUnit().getName()
					.equals(product.getSecondUnit().getName())) {
				tt.setText(getString(R.string.unit) + ":"
						+ product.getThirdUnit().getName());
			} else {

				tt.setText(getString(R.string.unit) + ":"
						+ product.getSecondUnit().getName() + " // "
						+ product.getThirdUnit().getName());
			}

		} else {
			tt.setText(getString(R.string.unit) + ":"
					+ product.getFirstUnit().getName());
		}

		RecyclerView recyclerView = rootView.findViewById(R.id.itemsList);
		OrderLine orderLine;
		List<OrderLine> lineList = new ArrayList<>();
		// Each entry is looked up by current document id, product id and entry id; found lines are
		// tagged with their entry and kept in entry order. A null result or a BusinessException
		// skips that entry, so failures shorten the table instead of stopping the dialog, and no
		// entries give an empty table.
		for (ProductDetail d : entries) {
			try {
				orderLine = repository.findLine(
						queryService.getCurrentDocumentId(), product.getProductId(),
						d.getId());
				if (orderLine != null) {
					orderLine.setSource(d);
					lineList.add(orderLine);
				}
			} catch (BusinessException ignored) {
			}
		}
		ItemTableAdapter adapter = new ItemTableAdapter(lineList);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getContext());
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
				getContext(), DividerItemDecoration.VERTICAL);

		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(dividerItemDecoration);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Fills the screen in both directions once the window exists.
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
		}
	}
}
