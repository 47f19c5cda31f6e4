/*
 * Shows an order document's header fields above a two-tab ViewPager holding an item list page and
 * a search page. The host must implement GuideItemProvider, which is cast in onAttach, and be a
 * BillOfLadingActivity, which is cast in onActivityCreated. onCreateView inflates the layout,
 * builds the pager, links the tabs and highlights the first tab with a guide tip.
 * onActivityCreated then reads the host's assignment and fills the header from the rootView
 * inflated earlier.
 */
package com.sg.norsalor.ui.tour.touritem;

import app.model2.OrderDocument;
import showcase.GuideConfig;
import showcase.GuideHelper;
import app.util.DateTimeUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class BillOfLadingFragment extends BaseFragment {

	private OrderDocument assignment;
	private TourItemSearchFragment extraInfoPage;

	private final String extraInfoKey = "assignmentExtraInfo";
	private final String assignmentsKey = "distributionAssignments";
	/**
	 * These indexes follow the order getPages adds its pages: the list page at 0 and the search
	 * page at 1.
	 */
	private final int infoTabIndex = 1;
	private final int itemsTabIndex = 0;
	private View rootView;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private List<BaseFragment> pages;

	GuideItemProvider host;

	/**
	 * The TabLayout's first child is its tab strip, so this runs only after setupWithViewPager has
	 * created the tabs.
	 */
	private void highlightFirstTab() {
		ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
		View view = tabStrip.getChildAt(0);

		GuideHelper.show(host.getGuideItem(), view, R.string.guide_tab_item_list, new GuideConfig.Builder()
				.setDismissOnTouch(true)
				.setPosition(1)
				.build());
	}

	private List<BaseFragment> getPages() {
		// The pages are rebuilt only when absent or empty, so a later onCreateView reuses the same
		// page fragments.
		if (pages == null || pages.size() == 0) {
			pages = new ArrayList<>();
			pages.add(new TourItemListFragment2());

			this.extraInfoPage = new TourItemSearchFragment();
			pages.add(this.extraInfoPage);
		}
		return pages;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// This throws ClassCastException if the host does not implement GuideItemProvider.
		this.host = (GuideItemProvider)context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.tour_management_layout, container, false);
		this.tabLayout = this.rootView.findViewById(R.id.tabLayout);

		this.setupViewPager();
		// The pager opens on the search page while the guide tip points at the first tab.
		viewPager.setCurrentItem(infoTabIndex);

		this.highlightFirstTab();

		return rootView;
	}

	@Override
	public int getTitleRes() {
		return R.string.title_activity_assignment_detail;
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Assumes the host is BillOfLadingActivity and its assignment loaded; getNumber is used
		// without a null check.
		assignment = ((BillOfLadingActivity) getActivity()).getDistributionAssignment();

		// Assignment Info

		TextView txtNumber = rootView.findViewById(R.id.txtNumber);
		TextView txtPartner = rootView.findViewById(R.id.txtPartner);
		TextView txtDate = rootView.findViewById(R.id.txtDate);
		TextView txtCode = rootView.findViewById(R.id.txtCode);
		TextView txtName = rootView.findViewById(R.id.txtName);
		TextView txtDescription = rootView.findViewById(R.id.txtDescription);
		TextView txtBroker = rootView.findViewById(R.id.txtBroker);

		txtNumber.setText(assignment.getNumber().toString());
		// A null date clears the field.
		txtDate.setText(assignment.getDate() != null ? DateTimeUtils.formatDate(assignment.getDate()) : null);
		txtCode.setText(assignment.getCode());
		// Partner and broker are optional; when one is null its field keeps the layout's text.
		if (assignment.getPartner() != null)
			txtPartner.setText(assignment
					.getPartner().getTitle());
		txtName.setText(assignment.getName());
		txtDescription.setText(assignment
				.getDescription());
		if (assignment.getBroker() != null)
			txtBroker.setText(assignment.getBroker()
					.getName());

	}

	private void setupViewPager() {
		this.viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
		// The adapter is given the fragment's own FragmentManager together with the cached page
		// list.
		TourPagerAdapter pagerAdapter = new TourPagerAdapter(getFragmentManager(), getPages());
		this.viewPager.setAdapter(pagerAdapter);
		this.tabLayout.setupWithViewPager(this.viewPager);
	}
}
