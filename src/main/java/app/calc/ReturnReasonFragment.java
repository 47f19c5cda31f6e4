/*
 * Item dialog built on AbstractDrataNoItemDialog that adds a reason spinner. newInstance packs the
 * lines, the chosen product data and the position into the arguments; setupViews lets the base
 * build its views and then fills the spinner from the reasons service, preselecting the item's
 * saved reason or else the user's default. The input checks add the return-count rule and a
 * quantity, price and reason rule to the base checks, and applyInputToItem stores the chosen
 * reason as the item's schedule.
 */
package app.calc;

import app.ui.helpers.PelriVoSettings;
import app.ui.helpers.UiHelper;
import app.sales.ServiceLocator;
import app.sales.ui.PelriVoItemSelectionFactory;
import app.model2.CartItem;
import app.model2.Resource2;
import model.SalesDocItem;
import app.service.ContractService;
import app.service.SettingsService;
import app.util.AppUtils;
import app.util.SessionManager;
import app.ui.numeric.SpinnerAdapter2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.dratano.AbstractDrataNoItemDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReturnReasonFragment extends AbstractDrataNoItemDialog {

	private DmSpinner reasonSpinner;
	private Resource2 selectedReason;
	private SettingsService settings;
	private ContractService returnReasonService;

	/**
	 * The services are looked up in the no-argument constructor, which is also the one the system
	 * uses to recreate a fragment, so they are set in either case.
	 */
	public ReturnReasonFragment() {
		super();
		this.returnReasonService = ServiceLocator.getContractService();
		this.settings = ServiceLocator.getSettingsService();
	}

	private List<Resource2> loadReasons() {

		List<Resource2> resources = new ArrayList<Resource2>();
		// A failed lookup is only printed, so the spinner then offers the "all" entry and the
		// item's saved reason, if it has one.
		try {
			resources.addAll(this.returnReasonService.listReturnReasons());
		} catch (BusinessException e) {
			e.printStackTrace();
			if (this.selectedReason != null) {
				resources.add(this.selectedReason);
			}
		}
		return resources;

	}

	private List<String> buildReasonLabels(List<Resource2> resources) {
		final List<String> labels = new ArrayList<String>();
		labels.add(getResources().getString(R.string.all));
		for (final Resource2 item : resources) {
			labels.add(item.getLabel());
		}
		return labels;
	}

	public static ReturnReasonFragment newInstance(List<? extends SalesDocItem> currentDrataNoItems, CartItem selectedProductData,
			int currentPosition) {

		Bundle bundle = new Bundle();
		// The cast requires the list passed in to be Serializable; otherwise a ClassCastException
		// is thrown here.
		bundle.putSerializable("currentDrataNoItems", (Serializable) currentDrataNoItems);
		bundle.putSerializable("selectedProductData", selectedProductData);
		bundle.putInt("currentPosition", currentPosition);

		ReturnReasonFragment returnReasonFragment = new ReturnReasonFragment();
		// validationMessages supplies the title resource shown when checkInputBeforeSave rejects
		// the input.
		returnReasonFragment.validationMessages = new PelriVoItemSelectionFactory();
		returnReasonFragment.setArguments(bundle);
		return returnReasonFragment;
	}

	private void setupReasonSpinner() {

		this.reasonSpinner = (DmSpinner) this.rootView.findViewById(R.id.spinerReason);
		this.reasonSpinner.setNodeKey("SelectedReturnReason");
		this.reasonSpinner.setSaveSelectedItem(true);

		// The item's schedule holds its saved reason; reading it before loadReasons lets a failed
		// lookup still offer that reason.
		this.selectedReason = this.selectedItem.getSchedule();

		final List<Resource2> reasons = loadReasons();

		ArrayAdapter<String> reasonAdapter = new SpinnerAdapter2<String>(getActivity(), R.layout.spinner_layout,
				buildReasonLabels(reasons));
		reasonAdapter.setDropDownViewResource(R.layout.spinner_layout);
		this.reasonSpinner.setAdapter(reasonAdapter);
		this.reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int postion, long ignored) {
				if (postion == 0) {
					selectedReason = null;
				} else {
					selectedReason = reasons.get(postion - 1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// The saved reason is matched by id, not by reference, and selected at i + 1 because of
		// the leading "all" label.
		if (this.selectedReason != null) {
			for (int i = 0; i < reasons.size(); i++) {
				if (reasons.get(i).getId().equals(this.selectedReason.getId())) {
					this.reasonSpinner.setSelection(i + 1, true);
					break;
				}
			}
		}

		if (selectedReason == null) {
			// -1: no default reason, -2: restore the previously saved selection
			Long pelriVoDefaultReasonId = this.settings.findSettingId("DEFAULT_RETURN_REASON",
					SessionManager.getInstance().getCurrentUserId());
			if (pelriVoDefaultReasonId == null || pelriVoDefaultReasonId.toString().equals("-1")) {
				this.reasonSpinner.setSelection(0);
			} else if (pelriVoDefaultReasonId.toString().equals("-2"))
				this.reasonSpinner.setLoadPreSelectedItem(true);
			else {
				for (int i = 0; i < reasons.size(); i++) {
					if (pelriVoDefaultReasonId.equals(reasons.get(i).getId())) {
						this.reasonSpinner.setSelection(i + 1);
						return;
					}
				}
			}
		}

	}

	@Override
	protected boolean validateInput() {
		boolean result = super.validateInput();
		if (!result)
			return result;
		// host is cast to Context, so the host must be a Context or this check throws
		// ClassCastException.
		return PelriVoSettings.validateReturnCount((Context) host, reasonSpinner.getSelectedItemPosition());
	}

	@Override
	protected boolean checkInputBeforeSave() {
		boolean result = super.checkInputBeforeSave();
		if (!result)
			return result;
		// Passes when the quantity is numeric and not zero, or when the price field is empty and
		// no reason is chosen; for example quantity "0" with a reason selected fails and shows the
		// error titled by validationMessages.
		if ((!quantityEditText.getText().toString().equalsIgnoreCase("") && AppUtils.isNumeric(quantityEditText.getText().toString()) && Double.parseDouble(quantityEditText.getText().toString()) != 0)
				|| (priceLayout.getEditText().getText().toString().isEmpty()  && selectedReason == null))
			return true;
		UiHelper.showErrorDialog(getActivity(), R.string.quantity_zero, this.validationMessages.getTitleResId());
		return false;
	}

	@Override
	protected void applyInputToItem() {
		super.applyInputToItem();
		// Runs after the base applies its input, so the reason is set last; the "all" entry stores
		// null as the schedule.
		this.selectedItem.setSchedule(this.selectedReason);
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		setupReasonSpinner();
	}

}
