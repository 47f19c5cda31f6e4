/*
 * Shows the flags of a customer's Unavailability entries as 28 checkboxes, seven for each detail
 * code from "1" to "4", and writes every user toggle straight back. refreshView re-reads
 * customer.getViewStates(), looks the boxes up in the inflated view, loads them under the
 * updatingChecks guard and only then attaches listeners. It runs when the activity is created and
 * on every visibility change. Each toggle redraws that box's background and rewrites the flags of
 * every loaded entry from the boxes.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.Unavailability;
import app.ui.helpers.UiHelper;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.sg.norsalor.R;

import java.util.List;

/**
 * Tab of checkboxes mirroring the flags of each customer Unavailability, written back on every user
 * change.
 */
public class CustomerInfoCheckFragment extends CustomerInfoTabFragment {

	/**
	 * Replaced on every refreshView; saveCheckStates writes into these same objects.
	 */
	private List<Unavailability> customerItems;

	// Seven checkboxes for each detail code "1" to "4", in the order they are loaded and saved below.
	private final int[] checkBoxIds = {
			R.id.cbx_temporary_customer_ord,
			R.id.cbx_ready_customer_ord,
			R.id.cbx_expanded_customer_ord,
			R.id.cbx_confirmed_customer_ord,
			R.id.cbx_closed_customer_ord,
			R.id.cbx_deleted_customer_ord,
			R.id.cbx_visible_customer_ord,
			R.id.cbx_temporary_factor_ord,
			R.id.cbx_ready_factor_ord,
			R.id.cbx_expanded_factor_ord,
			R.id.cbx_confirmed_factor_ord,
			R.id.cbx_closed_factor_ord,
			R.id.cbx_deleted_factor_ord,
			R.id.cbx_visible_factor_ord,
			R.id.cbx_temporary_return_ord,
			R.id.cbx_ready_return_ord,
			R.id.cbx_expanded_return_ord,
			R.id.cbx_confirmed_return_ord,
			R.id.cbx_closed_return_ord,
			R.id.cbx_deleted_return_ord,
			R.id.cbx_visible_return_ord,
			R.id.cbx_temporary_visit,
			R.id.cbx_ready_visit,
			R.id.cbx_expanded_visit,
			R.id.cbx_confirmed_visit,
			R.id.cbx_closed_visit,
			R.id.cbx_deleted_visit,
			R.id.cbx_visible_visit
	};

	/**
	 * Filled by bindCheckBoxes from checkBoxIds, index for index.
	 */
	private final CheckBox[] checkBoxes = new CheckBox[this.checkBoxIds.length];
	/**
	 * True while loadCheckStates sets boxes in code. Listeners left from an earlier refresh are
	 * still attached then, and this stops them from saving a half-loaded state.
	 */
	private boolean updatingChecks = false;

	/**
	 * The checked state is drawn as the box background, so this must run whenever the checked
	 * state changes.
	 */
	private void applyCheckIcon(CheckBox checkBox, boolean checked) {
		Drawable checkboxCheckedIcon = this.activity.getResources().getDrawable(R.drawable.checked);
		Drawable checkboxUncheckedIcon = this.activity.getResources().getDrawable(R.drawable.unchecked);

		if (checked) {
			checkBox.setBackground(checkboxCheckedIcon);
		} else {
			checkBox.setBackground(checkboxUncheckedIcon);
		}
	}

	/**
	 * The icon is updated even while loading because it comes before the guard; only saving is
	 * skipped.
	 */
	private void onCheckBoxChanged(CompoundButton checkBox, boolean checked) {
		applyCheckIcon((CheckBox) checkBox, checked);
		if (!this.updatingChecks) {
			saveCheckStates();
		}
	}

	/**
	 * Only boxes for a present Unavailability are re-enabled; the rest stay disabled after
	 * loadCheckStates.
	 */
	private void setCheckBoxValue(CheckBox checkBox, boolean value) {
		if (!checkBox.isEnabled()) {
			checkBox.setEnabled(true);
		}
		checkBox.setChecked(value);
		applyCheckIcon(checkBox, value);
	}

	/**
	 * Recurses into groups and disables only leaf views; the groups themselves keep their enabled
	 * state.
	 */
	private void disableViews(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				disableViews(vg.getChildAt(i));
			}
		} else {
			v.setEnabled(false);
		}
	}
	private void refreshView() {
		this.customerItems = this.customer.getViewStates();
		bindCheckBoxes();

		if (this.customer.getStatus() != null && this.customer.getStatus().getCode().equals("3"))
			UiHelper.disableViewTree((ViewGroup) this.view);

		if (this.isEditable())
			disableViews(this.view);
	}

	/**
	 * Listeners go on after loadCheckStates, so the first load cannot trigger a save even without
	 * the guard.
	 */
	private void bindCheckBoxes() {
		for (int i = 0; i < this.checkBoxIds.length; i++) {
			this.checkBoxes[i] = this.view.findViewById(this.checkBoxIds[i]);
		}

		loadCheckStates();

		for (int i = 0; i < this.checkBoxes.length; i++) {
			this.checkBoxes[i].setOnCheckedChangeListener((checkBox, checked) -> onCheckBoxChanged(checkBox, checked));
		}
	}

	/**
	 * Every box starts disabled and unchecked; a detail code with no Unavailability leaves its seven
	 * boxes that way.
	 */
	private void loadCheckStates() {

		this.updatingChecks = true;

		for (int i = 0; i < this.checkBoxes.length; i++) {
			this.checkBoxes[i].setEnabled(false);
			this.checkBoxes[i].setChecked(false);
		}

		// For each entry the box index is group times 7 plus flag position, with flags ordered
		// ready, enabled, expanded, pinned, archived, deleted, visible. For example, code "3"
		// pinned is 2 times 7 plus 3, which is 17. A code outside "1" to "4" is ignored, and when
		// two entries share a code the later one wins.
		for (Unavailability vs : this.customerItems) {
			String controlType = vs.getDetail().getCode();
			if (controlType.equals("1")) {
				setCheckBoxValue(this.checkBoxes[0], vs.isReady());
				setCheckBoxValue(this.checkBoxes[1], vs.isEnabled());
				setCheckBoxValue(this.checkBoxes[2], vs.isExpanded());
				setCheckBoxValue(this.checkBoxes[3], vs.isPinned());
				setCheckBoxValue(this.checkBoxes[4], vs.isArchived());
				setCheckBoxValue(this.checkBoxes[5], vs.isDeleted());
				setCheckBoxValue(this.checkBoxes[6], vs.isVisible());
			} else if (controlType.equals("2")) {
				setCheckBoxValue(this.checkBoxes[7], vs.isReady());
				setCheckBoxValue(this.checkBoxes[8], vs.isEnabled());
				setCheckBoxValue(this.checkBoxes[9], vs.isExpanded());
				setCheckBoxValue(this.checkBoxes[10], vs.isPinned());
				setCheckBoxValue(this.checkBoxes[11], vs.isArchived());
				setCheckBoxValue(this.checkBoxes[12], vs.isDeleted());
				setCheckBoxValue(this.checkBoxes[13], vs.isVisible());
			} else if (controlType.equals("3")) {
				setCheckBoxValue(this.checkBoxes[14], vs.isReady());
				setCheckBoxValue(this.checkBoxes[15], vs.isEnabled());
				setCheckBoxValue(this.checkBoxes[16], vs.isExpanded());
				setCheckBoxValue(this.checkBoxes[17], vs.isPinned());
				setCheckBoxValue(this.checkBoxes[18], vs.isArchived());
				setCheckBoxValue(this.checkBoxes[19], vs.isDeleted());
				setCheckBoxValue(this.checkBoxes[20], vs.isVisible());
			} else if (controlType.equals("4")) {
				setCheckBoxValue(this.checkBoxes[21], vs.isReady());
				setCheckBoxValue(this.checkBoxes[22], vs.isEnabled());
				setCheckBoxValue(this.checkBoxes[23], vs.isExpanded());
				setCheckBoxValue(this.checkBoxes[24], vs.isPinned());
				setCheckBoxValue(this.checkBoxes[25], vs.isArchived());
				setCheckBoxValue(this.checkBoxes[26], vs.isDeleted());
				setCheckBoxValue(this.checkBoxes[27], vs.isVisible());
			}
		}

		this.updatingChecks = false;

	}

	@Override
	public int getTitleRes() {
		return R.string.checks;
	}

	/**
	 * Always SUCCESS, whatever the boxes hold.
	 */
	@Override
	public ResultStatus getStatus() {
		return ResultStatus.SUCCESS;
	}

	@Override
	public void onUserVisibilityChanged(boolean isVisible) {
		super.onUserVisibilityChanged(isVisible);
		// super re-reads the customer from the activity when the tab becomes visible, so
		// refreshView sees the current view states.
		refreshView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the view from onCreateView exists, which bindCheckBoxes searches.
		refreshView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initData copies the customer and flags from the host activity before the layout is
		// inflated; the inflated view is kept in this.view for later lookups.
		initData();
		return this.view = inflater.inflate(R.layout.fragment_customer_info_checks, container, false);
	}

	/**
	 * Writes all seven flags of every entry from its code's boxes, so a single toggle rewrites
	 * every flag of every entry. Entries sharing a code get the same values, and a code outside
	 * "1" to "4" is skipped.
	 */
	public void saveCheckStates() {
		for (Unavailability vs : this.customerItems) {
			String controlType = vs.getDetail().getCode();
			if (controlType.equals("1")) {
				vs.setReady(this.checkBoxes[0].isChecked());
				vs.setEnabled(this.checkBoxes[1].isChecked());
				vs.setExpanded(this.checkBoxes[2].isChecked());
				vs.setPinned(this.checkBoxes[3].isChecked());
				vs.setArchived(this.checkBoxes[4].isChecked());
				vs.setDeleted(this.checkBoxes[5].isChecked());
				vs.setVisible(this.checkBoxes[6].isChecked());
			} else if (controlType.equals("2")) {
				vs.setReady(this.checkBoxes[7].isChecked());
				vs.setEnabled(this.checkBoxes[8].isChecked());
				vs.setExpanded(this.checkBoxes[9].isChecked());
				vs.setPinned(this.checkBoxes[10].isChecked());
				vs.setArchived(this.checkBoxes[11].isChecked());
				vs.setDeleted(this.checkBoxes[12].isChecked());
				vs.setVisible(this.checkBoxes[13].isChecked());
			} else if (controlType.equals("3")) {
				vs.setReady(this.checkBoxes[14].isChecked());
				vs.setEnabled(this.checkBoxes[15].isChecked());
				vs.setExpanded(this.checkBoxes[16].isChecked());
				vs.setPinned(this.checkBoxes[17].isChecked());
				vs.setArchived(this.checkBoxes[18].isChecked());
				vs.setDeleted(this.checkBoxes[19].isChecked());
				vs.setVisible(this.checkBoxes[20].isChecked());
			} else if (controlType.equals("4")) {
				vs.setReady(this.checkBoxes[21].isChecked());
				vs.setEnabled(this.checkBoxes[22].isChecked());
				vs.setExpanded(this.checkBoxes[23].isChecked());
				vs.setPinned(this.checkBoxes[24].isChecked());
				vs.setArchived(this.checkBoxes[25].isChecked());
				vs.setDeleted(this.checkBoxes[26].isChecked());
				vs.setVisible(this.checkBoxes[27].isChecked());
			}
		}
	}
}
