/*
 * Loads an order document whose id comes from the intent extra, and keeps it for its fragments to
 * read. A local broadcast receiver is registered in onResume and removed in onPause. It refreshes
 * the toolbar when a receive-distribution-assignment request succeeds on its final step. Guide
 * tips are built after toolbar setup and again on refreshGuide. The main guide waits on a named
 * sequence that the join guide's step listener releases.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.sales.ServiceLocator;
import app.model2.OrderDocument;
import app.model2.Selectable;
import app.service.ReceiptRepository;
import showcase.GuideConfig;
import showcase.GuideHelper;
import app.dratano.list.ThemeManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.ui.base.BaseActivity;

import java.util.HashMap;

public class BillOfLadingActivity extends BaseActivity implements GuideItemProvider {

	/**
	 * Remains null until onCreate loads it, and also stays null if the lookup throws.
	 */
	OrderDocument distributionAssignment;
	/**
	 * The getter returns this same map, so callers share and change one instance.
	 */
	private HashMap<Long, Selectable> itemsById = new HashMap<>();
	private ReceiptRepository service = ServiceLocator.getReceiptRepository();

	private RequestResultReceiver resultReceiver;
	private Guide guideSequence;

	@Override
	public int getTitleRes() {
		return R.string.title_activity_assignment_detail;
	}

	@Override
	protected void afterToolbarSetup() {
		super.afterToolbarSetup();

		showGuideTips();
	}

	public OrderDocument getDistributionAssignment() {
		return this.distributionAssignment;
	}

	public HashMap<Long, Selectable> getItemsById() {
		return itemsById;
	}

	/**
	 * The receiver is created once and reused, so unregisterResultReceiver removes the same
	 * instance that was registered.
	 */
	public void registerResultReceiver() {
		if (resultReceiver == null)
			resultReceiver = new RequestResultReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("REQUEST_RESULT");

		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,
				intentFilter);
	}

	/**
	 * Does nothing if no receiver was ever created.
	 */
	public void unregisterResultReceiver() {
		if (resultReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					resultReceiver);
	}

	@Override
	public Guide getGuideItem() {
		// Created lazily, whether showGuideTips or a fragment asks first.
		if (guideSequence == null)
			initGuideSequence();

		return guideSequence;
	}

	private void initGuideSequence() {
		guideSequence = new Guide(this, "bill_of_lading_sequence", 2);
		// The main guide holds here until onGuideStep releases this sequence name.
		guideSequence.waitForSequence("bill of lading after main sequence");
	}

	/**
	 * The action argument is ignored, so any step of the join guide releases the main sequence.
	 */
	private void onGuideStep(String action) {
		if (guideSequence != null)
			guideSequence.releaseSequence("bill of lading after main sequence");
	}

	@Override
	public void refreshGuide() {
		super.refreshGuide();

		showGuideTips();
	}

	private void showGuideTips() {
		// The toolbar action views may not exist yet, so each tip is added only if its view was
		// found.
		View searchButton = findViewOrNull(R.id.action_search);
		View doneButton = findViewOrNull(R.id.action_done);
		View filterButton = findViewOrNull(R.id.action_uncheck);

		// Guide Content
		View guideContent = findViewOrNull(R.id.content);
		if (guideContent != null) {
			GuideHelper.show(getGuideItem(), guideContent, R.string.guide_assignment_content, new GuideConfig.Builder()
					.setShape(0)
					.setPosition(0)
					.build());
		}

		// join guide
		Guide joinGuide = new Guide(this, true);

		// Guide Search
		if (searchButton != null) {
			GuideHelper.showSequence(joinGuide, searchButton, R.string.guide_assignment_search, new GuideConfig.Builder()
					.setShape(0)
					.setGuideId("bill_of_lading_search")
					.build());
		}

		// Guide Done
		if (doneButton != null) {
			GuideHelper.showSequence(joinGuide, doneButton, R.string.guide_assignment_done, new GuideConfig.Builder()
					.setShape(0)
					.setGuideId("bill_of_lading_confirm")
					.build());
		}

		// Guide Filter
		if (filterButton != null) {
			GuideHelper.showSequence(joinGuide, filterButton, R.string.guide_assignment_filter, new GuideConfig.Builder()
					.setShape(0)
					.setGuideId("bill_of_lading_inactive")
					.build());
		}

		// The listener is attached before show so that the first step already releases the main
		// guide.
		joinGuide.setOnSequenceListener(this::onGuideStep);
		joinGuide.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(ThemeManager.currentTheme().getResource());
		setContentLayout(R.layout.activity_bill_of_lading, true);

		// A missing extra yields a null id, which is passed on to findAssignment unchanged.
		Long distributionAssignmentId = (Long) getIntent().getSerializableExtra("DISTRIBUTION_ASSIGNMENT_ID");
		// On BusinessException, onCreate returns early and distributionAssignment keeps its
		// previous value.
		try {
			distributionAssignment = service
					.findAssignment(distributionAssignmentId, true);
		} catch (BusinessException e) {
			return;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregistering while paused means results only refresh the toolbar when the activity is
		// in the foreground.
		unregisterResultReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();

		registerResultReceiver();
	}

	private class RequestResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals("REQUEST_RESULT"))
				return;

			// A missing action type is ignored, and the comparison ignores case.
			String actionType = intent.getStringExtra("ACTION_TYPE");
			if (actionType == null)
				return;

			if (!actionType.equalsIgnoreCase("ACTION_TYPE_RECEIVE_DISTRIBUTION_ASSIGNMENT")) {
				return;
			}

			// A missing result code defaults to 2, so only an explicit 1 passes the check below.
			int resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2);
			boolean isFinalStep = intent.getBooleanExtra("IS_FINAL_STEP", false);
			if (resultCode != 1) {
				return;
			}

			// Only the final step refreshes the toolbar; successful intermediate steps are
			// ignored.
			if (isFinalStep) {
				refreshToolbarViews();
			}
		}
	}
}
