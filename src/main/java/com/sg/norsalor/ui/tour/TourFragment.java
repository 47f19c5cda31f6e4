/*
 * Shows the current tour as an Android screen: a header with date, name and status, a pie chart of
 * item statuses, status-dependent action buttons, and a tabbed pager of item-list pages. onAttach
 * stores the hosting Navigator, onCreate fetches the REST controller, and onCreateView inflates
 * the layout before initViews wires everything, or shows an empty layout with an update button
 * when no tour can be loaded. Button clicks pass through yes/no dialogs to delivery, close and
 * cancel actions. Sending posts a SEND_TOUR request whose outcome returns as a local
 * "REQUEST_RESULT" broadcast, handled by TourReceiver only between onResume and onPause.
 */
package com.sg.norsalor.ui.tour;

import app.model2.Customer3;
import app.model2.Party;
import app.model2.NamedEntry;
import app.model2.OrderDocument;
import app.model2.ServiceOrder;
import app.model2.TextValue;

import app.util.AppUtils;
import app.util.DateTimeUtils;
import app.util.UserRoles;

import helpers.DialogHelper;
import app.ui.helpers.PelriVoSettings;

import app.location.policy.ForcedLocationPolicy;

import app.tour.TourRules;

import quaveren.QuaveRenFragment;

import com.sg.norsalor.ui.tour.touritem.TourPagerAdapter;
import quaveren.Navigator;

import app.ui.repository.RepositoryDeliveryFlow;
import app.ui.repository.TourRepositoryHelper;

import app.location2.LocationHelper;

import app.service.AttachmentService;
import app.service.DocumentService2;
import app.service.InventoryService2;
import app.service.ReceiptRepository;
import app.service.StockService;

import app.sales.ServiceLocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.material.tabs.TabLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.common.gps.LocationModel;
import com.sg.norsalor.refactor.ui.player.VideoPlayerActivity;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.general.NotScrollableViewBehavior;
import com.sg.norsalor.ui.tour.statistics.TourStatisticsReportActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemAction;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment3;
import com.sg.norsalor.ui.tour.touritem.VisibleItemsProvider;

import showcase.GuideConfig;
import showcase.GuideHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Screen for the current tour; as an item click listener it opens TourItemOperationActivity for
 * the clicked ServiceOrder, passing along the tour status.
 */
public class TourFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Each service is looked up once, when the fragment is constructed; this StockService is used
	 * only to resolve DISTRIBUTION_ASSIGNMENT_STATUS_TYPE entries by key.
	 */
	private final StockService tourRepository = ServiceLocator.getStockService();
	private final DocumentService2 tourService = ServiceLocator.getDocumentService();
	private final ReceiptRepository distributionService = ServiceLocator.getReceiptRepository();
	private final AttachmentService processService = ServiceLocator.getAttachmentService();
	private final InventoryService2 vehicleService = ServiceLocator.getInventoryService2();

	/**
	 * Filled lazily by getTour; it stays null after a failed fetch, so each later getTour call
	 * tries again.
	 */
	private Party tour;
	private TextView nameView;
	private Button sendButton;
	private Button startButton;
	private Button closeButton;
	private Button cancelButton;
	private Button addButton;
	private View rootView;

	/**
	 * Built in initViews from the tour as it stood then; loadItems and sendTour rely on it.
	 */
	private RepositoryDeliveryFlow tourProcessor;
	private RestServiceController serviceController;
	private TourReceiver receiver;
	private TabLayout tabLayout;

	/**
	 * Set in onAttach by casting the activity; it supplies the item list shown in the chart and
	 * the showcase sequence used by the tutorial.
	 */
	private Navigator listener;

	/**
	 * Pages shown by the pager; populatePages clears and refills this same list object, which
	 * setupViewPager hands to the adapter, and then notifies the adapter.
	 */
	private List<BaseFragment> fragments;
	private ViewPager viewPager;

	private TourRepositoryHelper actionHelper;

	/**
	 * startDelivery runs only if ensureCanDeliver does not throw; a BusinessException from either
	 * call ends in an error dialog and nothing else changes.
	 */
	private void loadItems() {
		try {
			tourProcessor.ensureCanDeliver(listener.getQuaveRen());
			tourProcessor.startDelivery(this);


		} catch (BusinessException e) {
			DialogHelper.showExceptionDialog(getActivity(), R.string.error, e);
		}
	}

	/**
	 * Resolves the status entry with key "2" and asks for the tour's assignments in it; any
	 * BusinessException is swallowed, leaving the empty list, so a failed lookup reads as false.
	 */
	private boolean hasAssignedTours() {
		List<OrderDocument> tours = new ArrayList<OrderDocument>();
		try {
			NamedEntry status = tourRepository.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
					"2");
			tours = distributionService.listAssignmentsByTourAndStatus(
					getTour().getId(), status, false);
		} catch (BusinessException e) {
		}
		return !tours.isEmpty();
	}

	/**
	 * Checks whether the tour has items in status 3, 5 or 4.
	 */
	private boolean hasInProgressTours() {
		List<OrderDocument> tours = new ArrayList<OrderDocument>();
		try {
			NamedEntry status = tourRepository.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
					"3");
			tours = distributionService.listAssignmentsByTourAndStatus(
					getTour().getId(), status, false);

			status = tourRepository.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
					"5");
			tours.addAll(distributionService.listAssignmentsByTourAndStatus(
					getTour().getId(), status, false));

			status = tourRepository.findAddress("DISTRIBUTION_ASSIGNMENT_STATUS_TYPE",
					"4");
			tours.addAll(distributionService.listAssignmentsByTourAndStatus(
					getTour().getId(), status, false));

		} catch (BusinessException e) {
		}

		return !tours.isEmpty();
	}

	/**
	 * Counts assignments of any status; a BusinessException is swallowed and reported as false.
	 */
	private boolean hasAnyTours() {
		List<OrderDocument> tours = new ArrayList<OrderDocument>();
		try {
			tours = distributionService.listAssignmentsByTour(
					getTour().getId(), false);
		} catch (BusinessException e) {
		}
		return !tours.isEmpty();
	}

	/**
	 * On a fetch failure an error dialog is shown and null is returned; callers such as
	 * updateButtons and the receiver check for null.
	 */
	private Party getTour() {
		if (this.tour == null) {
			try {
				tour = tourService.getCurrentTour(false, false);
			} catch (BusinessException e) {
				DialogHelper.showExceptionDialog(getActivity(),
						R.string.error_while_fetching_data, e);
				tour = null;
			}
		}
		return tour;
	}

	/**
	 * Rebuilds a one-page default list (a QuaveRenFragment for the tour) whenever the list is null
	 * or empty; populatePages later replaces its contents.
	 */
	private List<BaseFragment> getFragmentList() {
		if (this.fragments == null || this.fragments.isEmpty()) {
			fragments = new ArrayList<BaseFragment>();
			QuaveRenFragment tourItemListFragment = QuaveRenFragment
					.newInstance(getTour());
			fragments.add(tourItemListFragment);
		}
		return this.fragments;
	}

	/**
	 * Sends a GET_LATEST_APK request carrying the installed version name; TourReceiver does not
	 * handle this action key.
	 */
	private void checkForUpdate() {
		Intent intent = new Intent();
		intent.putExtra("CURRENT_VERSION", AppUtils.getVersionName(requireActivity()));
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		RestServiceController.getInstance().sendRequest(getActivity(),
				"GET_LATEST_APK", intent, null);
	}

	/**
	 * Re-enables update_app_button and restores its label before asking for the latest version.
	 */
	private void updateApp() {
		resetSendButton();
		checkForUpdate();
	}

    private NamedEntry getNewStatus() {
        return tourService.getNextStatus();
	}

    /**
     * Creates a fresh adapter on every call; tabLayout must already be assigned, which initViews
     * does before calling this. The offscreen limit keeps up to three pages on each side of the
     * current one alive.
     */
    private void setupViewPager() {
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerTour);
		TourPagerAdapter adapter = new TourPagerAdapter(
				requireActivity().getSupportFragmentManager(),
				getFragmentList());

		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setOffscreenPageLimit(3);
	}

    /**
     * Location callback used by applyNewStatus when TourRules forces location; it only stores a
     * tracking record.
     */
    private void showLocation(LocationModel currentLocation) {
			LocationHelper.saveLocationTrackingRecord(currentLocation, getActivity());
	}

    /**
     * Null status keys sort after all others; non-null keys sort in descending case-insensitive
     * string order. Example: keys "1", null and "4" sort to "4", "1", null; being string order,
     * "10" would come before "9".
     */
    private static int compareQuaveRen(ServiceOrder o1, ServiceOrder o2) {
		if (o1.getStatusKey() == null || o2.getStatusKey() == null)
			return o1.getStatusKey() == null ? (o2.getStatusKey() == null ? 0 : 1) : -1;
		return o2.getStatusKey().compareToIgnoreCase(
				o1.getStatusKey());
	}

    /**
     * Reads the tour field directly; it is only attached as the chart's click listener, which
     * updateChart sets up.
     */
    private void openStatistics(View v) {
		Intent intent = new Intent(getActivity(),
				TourStatisticsReportActivity.class);
		intent.putExtra("TOUR_ID", tour.getId());
		startActivity(intent);
	}

    /**
     * The send button posts the tour at once, without a confirmation dialog.
     */
    private void onSendClick(View v) {
		sendTour();
	}

    /**
     * The start button triggers a reload confirmation that leads to loadItems.
     */
    private void onReloadClick(View v) {
		confirmReload();
	}

    private void onCloseClick(View v) {
		confirmClose();
	}

    /**
     * The cancel button opens the repository screen through the action helper, not a cancel flow.
     */
    private void onMenuClick(View v) {
		getActionHelper().openRepositoryScreen(v);
	}

    /**
     * The add button leads, after confirmation, to cancelTour.
     */
    private void onAddClick(View v) {
		confirmCancel();
	}

    private void onUpdateClick(View v) {
		// Updating proceeds only when showOutdatedInformationAlert returns false.
		if (!PelriVoSettings
				.showOutdatedInformationAlert(getActivity()))
			updateApp();
	}

    /**
     * Returning false leaves the touch unconsumed, so the views below still handle it after the
     * keyboard is hidden.
     */
    private boolean onChartTouch(View view, MotionEvent event) {
		DialogHelper.hideKeyboardFor(requireContext(), rootView);
		return false;
	}

    private void onCancelConfirmed(DialogInterface dialog, int which) {
		cancelTour();
	}

    private void onReloadConfirmed(DialogInterface dialog, int which) {
		loadItems();
	}

    private void onCloseConfirmed(DialogInterface dialog, int which) {
		closeTour();
	}

    /**
     * Calling getFragmentList here may create the default one-page list if none exists yet.
     */
    private void refreshFragments() {
		for (BaseFragment b : getFragmentList()) {
			b.refresh();
		}
	}

    /**
     * Forces the bottom sheet to full height and replaces its behavior with
     * NotScrollableViewBehavior.
     */
    private void expandPanel() {
		final View bottomSheet = rootView
				.findViewById(R.id.tour_bottom_sheet);
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet
				.getLayoutParams();
		params.height = CoordinatorLayout.LayoutParams.MATCH_PARENT;
		params.setBehavior(new NotScrollableViewBehavior());
		bottomSheet.setLayoutParams(params);
	}

    /**
     * The theme drawable is read through the context of the addButton field; the TypedArray is
     * recycled once the drawable has been obtained, and that same drawable instance is set on both
     * buttons.
     */
    private void applyButtonBackground(Button primaryButton, Button addButton) {
		int[] attrs = new int[] { R.attr.selectableItemBackground };
		TypedArray ta = this.addButton.getContext().obtainStyledAttributes(attrs);
		Drawable drawableFromTheme = ta.getDrawable(0);
		ta.recycle();
		primaryButton.setBackground(drawableFromTheme);
		addButton.setBackground(drawableFromTheme);
	}

	/**
	 * Does nothing when canCancelDelivery is false. The IS_FROM_TOUR_PROCESSOR flag travels back
	 * in the callback intent, where TourReceiver checks it before acting on a successful send.
	 */
	private void sendTour() {

		if (tourProcessor.canCancelDelivery()) {
			// A duplicate unload entry blocks sending and shows an attention dialog instead.
			if (ServiceLocator.getInventoryService2().hasDuplicateUnloadEntry(getTour().getId())) {
				DialogHelper.showErrorDialog(requireActivity(),
						R.string.title_attention,
						R.string.error_duplicate_unload_entry_message);
				return;
			}
			Intent tourSendIntent = new Intent();
			tourSendIntent.putExtra("IS_FROM_TOUR_PROCESSOR", true);
			tourSendIntent.putExtra("TOUR_ID", getTour().getId());
			serviceController.sendRequest(getActivity(),
					"SEND_TOUR", tourSendIntent, null);
		}
	}

	private void confirmCancel() {
		showConfirmDialog(R.string.confirm_tour_cancel_title,
				R.string.confirm_tour_cancel_message, (dialog, which) -> onCancelConfirmed(dialog, which));
	}

	/**
	 * Shared by all three confirmations: "yes" runs the given listener, while "no" has no listener
	 * and only dismisses. The buttons are styled on the dialog returned by show().
	 */
	private void showConfirmDialog(@StringRes int titleRes, @StringRes int messageRes,
			DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
		dlg.setCustomTitle(DialogHelper.createDialogTitleView(getActivity(),
				titleRes));

		dlg.setMessage(messageRes);

		dlg.setPositiveButton(R.string.yes,
				positiveListener);

		dlg.setNegativeButton(R.string.no, null);
		DialogHelper.styleAlertDialogButtons(dlg.show(), getActivity());
	}

	private void confirmReload() {
		showConfirmDialog(R.string.confirm_tour_reload_title,
				R.string.confirm_tour_reload_message, (dialog, which) -> onReloadConfirmed(dialog, which));
	}

	private void confirmClose() {
		showConfirmDialog(R.string.confirm_tour_close_title,
				R.string.confirm_tour_close_message, (dialog, which) -> onCloseConfirmed(dialog, which));
	}

	@Override
	public int getTitleRes() {
		return R.string.title_tour;
	}

	/**
	 * Keeps the current page index across the rebuild; populatePages jumps to the last page, so
	 * the saved index is restored afterwards, and ViewPager clamps it if fewer pages now exist.
	 */
	public void refreshTourView() {
		int currentPosition = viewPager.getCurrentItem();
		setupViewPager();
		populatePages();
		viewPager.setCurrentItem(currentPosition);
	}

	public void refreshView() {
		updateButtons();
		updateChart();
	}

	/**
	 * Refreshes every page and then the buttons and chart; updateChart refreshes the pages again
	 * at its end.
	 */
	public void refresh() {
		refreshFragments();
		refreshView();
	}

	/**
	 * The local tour is changed only after completeTour succeeds. It gets the closed status and a
	 * cleared updated date, and the label, buttons and options menu are refreshed to match.
	 */
	public void closeTour() {
		try {
			tourService.completeTour(getTour().getId(), null);

			getTour().setStatus(tourService.getClosedStatus());
			getTour().setUpdatedDate(null);
			nameView.setText(getTour().getStatus().getName());
			updateButtons();
			requireActivity().invalidateOptionsMenu();

		} catch (BusinessException e) {
			DialogHelper.showExceptionDialog(getActivity(),
					R.string.error_tour_close_title, e);
		}
	}

	/**
	 * Chooses visibility from the tour status sort key. Keys 1, 3 and 4 show only the close
	 * button; key 2 shows only start. Any other key shows start and then checks the assignments:
	 * assigned ones show cancel, while in-progress ones or an open agreement let the action helper
	 * decide. Example: sort key "5" with an assignment in status "3" makes hasAssignedTours false
	 * and hasInProgressTours true. Does nothing when no tour can be loaded, which matters because
	 * the buttons are only looked up when a tour exists.
	 */
	public void updateButtons() {
		if (getTour() != null) {
			String sortKey = getTour().getStatus().getSortKey();

			if (sortKey.equalsIgnoreCase("1")
					|| sortKey.equalsIgnoreCase("3")
					|| sortKey.equalsIgnoreCase("4")) {

				startButton.setVisibility(View.GONE);
				closeButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
			} else if (sortKey.equalsIgnoreCase("2")) {

				startButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);
			} else {

				startButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				addButton.setVisibility(View.GONE);

				// The queries run in order and stop at the first match, so later ones are skipped
				// once an earlier one succeeds.
				if (hasAnyTours()) {

					if (hasAssignedTours()) {
						cancelButton.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.GONE);

						applyButtonBackground(cancelButton, addButton);
					} else if (hasInProgressTours()) {
						getActionHelper().refreshStatusButtons(cancelButton,
								addButton);
					} else if (vehicleService
							.hasOpenAgreement(getTour().getId())) {
						getActionHelper().refreshStatusButtons(cancelButton,
								addButton);
					} else {
						cancelButton.setVisibility(View.GONE);
						addButton.setVisibility(View.GONE);
					}
				}
			}
		}
	}

    /**
     * Expects rootView to be inflated already. The delivery flow is built even when the tour is
     * null.
     */
    public void initViews() {
        tourProcessor = new RepositoryDeliveryFlow(getActivity(),
                getTour());

        LinearLayout emptyTourLayout = (LinearLayout) rootView
                .findViewById(R.id.empty_tour_layout);
        View panel = rootView.findViewById(R.id.tour_bottom_sheet);
        expandPanel();
        View graphView = rootView.findViewById(R.id.tour_summary_layout);
        // Inside this branch the order matters: tabLayout is assigned before setupViewPager,
        // populatePages needs the viewPager set there, and showTutorial anchors on buttons
        // assigned above.
        if (getTour() != null) {
            emptyTourLayout.setVisibility(View.GONE);
            panel.setVisibility(View.VISIBLE);
            graphView.setVisibility(View.VISIBLE);

            TextView abstractTextView = (TextView) rootView
                    .findViewById(R.id.tour_abstract);
            abstractTextView
                    .setText(DateTimeUtils.formatDate(getTour()
                            .getCreatedDate()));

            TextView vehicleTextView = (TextView) rootView
                    .findViewById(R.id.vehicle_view);
            vehicleTextView.setText(getTour().getName());

            nameView = (TextView) rootView.findViewById(R.id.name_view);
            nameView.setText(getTour().getStatus().getName());

            sendButton = (Button) rootView.findViewById(R.id.action_button);
            sendButton.setOnClickListener(this::onSendClick);

            startButton = (Button) rootView.findViewById(R.id.start_button);
            startButton.setOnClickListener(this::onReloadClick);

            closeButton = (Button) rootView.findViewById(R.id.close_button);
            closeButton.setOnClickListener(this::onCloseClick);

            cancelButton = (Button) rootView.findViewById(R.id.cancel_button);
            cancelButton.setOnClickListener(this::onMenuClick);

            addButton = (Button) rootView.findViewById(R.id.add_button);
            addButton.setOnClickListener(this::onAddClick);

            updateChart();

            tabLayout = rootView.findViewById(R.id.tour_tabs);

            setupViewPager();
            populatePages();
            showTutorial();
        } else {
            emptyTourLayout.setVisibility(View.VISIBLE);
            panel.setVisibility(View.GONE);
            graphView.setVisibility(View.GONE);
            Button updateApp = (Button) rootView
                    .findViewById(R.id.update_app_button);
            updateApp.setOnClickListener(this::onUpdateClick);
            if (UserRoles.hasFieldRole()
                    || UserRoles.hasFieldRoleAgain() ) {
                updateApp.setVisibility(View.VISIBLE);
            } else {
                updateApp.setVisibility(View.GONE);
            }
        }
        // Set in both branches, so touching the summary area always hides the keyboard.
        graphView.setOnTouchListener(this::onChartTouch);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
                try {
                    tourService.startTour(tourService.getCurrentId());
                    applyNewStatus();
				} catch (BusinessException e) {
					DialogHelper.showExceptionDialog(getActivity(),
							R.string.error_while_cancelling_tour_delivery, e);
				}
			} else if (resultCode == 1) {
				DialogHelper.showErrorDialog(getActivity(),
						R.string.error_while_cancelling_tour_delivery,
						R.string.no_current_delivery);
			}
		}
	}

	@Override
	public void onAttach(@NonNull Activity activity) {
		super.onAttach(activity);
		listener = (Navigator) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		serviceController = RestServiceController.getInstance();

		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_tour_fragment, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_tour, container, false);

		initViews();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				TourItemOperationActivity.class);
		intent.putExtra("TOUR_ITEM_ID",
				((ServiceOrder) parent.getAdapter()
						.getItem(position)).getId());
		intent.putExtra("TOUR_STATUS_DATA",
				getTour().getStatus());
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.menu_tour_fragment_info:
				if (fragments == null || viewPager == null)
					return true;
				Fragment f = fragments.get(viewPager.getCurrentItem());
				if (f instanceof VisibleItemsProvider) {
					List<TourItemAction> visibleItems = ((VisibleItemsProvider) f).getVisibleItems();
					DialogHelper.showGuideTour(getActivity(), visibleItems);
				}
				return true;
			case R.id.menu_info_video:
				startActivity(VideoPlayerActivity.newIntent(requireContext(), R.string.tour_info_video));
				return true;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiver != null)
			LocalBroadcastManager.getInstance(requireActivity()).
					unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
        if (tour != null) {
            updateChart();
        }
		if (receiver == null) {
			receiver = new TourReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("REQUEST_RESULT");
		LocalBroadcastManager.getInstance(requireActivity()).
				registerReceiver(receiver, filter);
		updateButtons();
	}

	/**
	 * Reads the tour and nameView fields directly, so it needs the tour branch of initViews to
	 * have run. After moving to the next status and stamping the current time, it refreshes the
	 * buttons, pages and menu, then reloads TourRules and requests a location if one is forced.
	 */
	public void applyNewStatus() {
		NamedEntry status = getNewStatus();
		tour.setStatus(status);
		tour.setUpdatedDate(new Date(DateTimeUtils.getCurrentTimeMillis()));
		nameView.setText(tour.getStatus().getName());
		updateButtons();
		refreshFragments();
		requireActivity().invalidateOptionsMenu();
		TourRules.setup(getActivity());
		if (TourRules.isLocationForced()) {
			new ForcedLocationPolicy(getActivity()).requestLocation(this::showLocation,
					true);
		}

	}

	/**
	 * The outcome arrives later: the receiver forwards cancel-delivery broadcasts to this same
	 * helper.
	 */
	public void cancelTour() {
		try {
			getActionHelper().onCancelRequested(getTour().getId());

		} catch (BusinessException e) {
			DialogHelper.showExceptionDialog(getActivity(),
					R.string.error_tour_cancel_title, e);
		}
	}

	/**
	 * Acts on update_app_button; the enabled check makes repeated calls no-ops.
	 */
	public void disableSendButton() {
		Button send = (Button) rootView
				.findViewById(R.id.update_app_button);
		if (send.isEnabled()) {
			send.setText(R.string.processing);
			send.setEnabled(false);
		}
	}

	public void resetSendButton() {
		Button send = (Button) rootView
				.findViewById(R.id.update_app_button);
		if (!send.isEnabled()) {
			send.setText(R.string.send);
			send.setEnabled(true);
		}
	}

	/**
	 * Created lazily so that every caller, including the receiver, shares one helper bound to this
	 * fragment.
	 */
	public TourRepositoryHelper getActionHelper() {
		if (actionHelper == null)
			actionHelper = new TourRepositoryHelper(this);
		return actionHelper;
	}

	/**
	 * This method will refresh the charts and the circle count based on the
	 * status of each order in the list fetched.
	 *
	 */
	private void updateChart() {
		// Returns early once the fragment is detached, since colors are read from resources.
		if (getActivity() == null)
			return;

		int counter = 0;
		ArrayList<PieEntry> yVals1 = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();

		// Sorts a copy, so the navigator's own list keeps its order.
		List<ServiceOrder> sortedItems = new ArrayList<>(listener.getQuaveRen().size());
		sortedItems.addAll(listener.getQuaveRen());

		Collections.sort(sortedItems,
				(o1, o2) -> compareQuaveRen(o1, o2));

		// Each item with key 1 to 4 adds one equal slice and exactly one color, keeping colors
		// aligned with entries; sorting groups slices of the same color together. Other or null
		// keys add no slice but still count in the total.
		for (ServiceOrder item : sortedItems) {
			String statusKey = item.getStatusKey();
			if (statusKey != null) {
				if (statusKey.equalsIgnoreCase("2")) {
					yVals1.add(new PieEntry(1f));
					colors.addAll(ColorTemplate.createColors(getResources(),
							new int[] { R.color.tour_graph_blue }));
				} else if (statusKey
						.equalsIgnoreCase("4")) {
					yVals1.add(new PieEntry(1f));
					colors.addAll(ColorTemplate.createColors(getResources(),
							new int[] { R.color.tour_graph_green }));
					counter++;
				} else if (statusKey.equalsIgnoreCase("1")) {
					yVals1.add(new PieEntry(1f));
					colors.addAll(ColorTemplate.createColors(getResources(),
							new int[] { R.color.tour_graph_orange }));
				} else if (statusKey
						.equalsIgnoreCase("3")) {
					yVals1.add(new PieEntry(1f));
					colors.addAll(ColorTemplate.createColors(getResources(),
							new int[] { R.color.tour_graph_red }));
				}
			}
		}

		PieChart pieChart = (PieChart) rootView.findViewById(R.id.tour_graph);
		pieChart.getDescription().setEnabled(false);
		pieChart.setUsePercentValues(false);
		pieChart.getLegend().setEnabled(false);
		// Only key 4 items count toward the numerator. Example: keys 4, 2, 4 and null give slices
		// green, green and blue, and the center text "2/4".
		String result = counter + "/" + listener.getQuaveRen().size();
		SpannableString centerText = new SpannableString(result);
		centerText.setSpan(new RelativeSizeSpan(1.5f), 0, result.length(), 0);
		centerText.setSpan(new ForegroundColorSpan(Color.BLUE), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		pieChart.setCenterText(centerText);
		pieChart.setCenterTextTypeface(ResourcesCompat.getFont(requireContext(), R.font.lato_light_italic));
		// Animates the slices vertically over 1400 milliseconds.
		pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
		pieChart.setHighlightPerTapEnabled(false);
		pieChart.setOnTouchListener(null);
		pieChart.setClickable(true);
        pieChart.setHoleRadius(70f);
		PieDataSet set1 = new PieDataSet(yVals1, "");
		// Transparent value text hides the per-slice numbers; only the center text is visible.
		set1.setValueTextColor(Color.TRANSPARENT);
		set1.setColors(colors);
		PieData pieData = new PieData(set1);
		pieChart.setData(pieData);


		pieChart.setOnClickListener(this::openStatistics);

		refreshFragments();
	}

	/**
	 * Handles "REQUEST_RESULT" broadcasts by their ACTION_TYPE extra: SEND_TOUR outcomes,
	 * cancel-delivery results forwarded to the action helper, and send-delivery results that start
	 * the tour.
	 */
	private class TourReceiver extends BroadcastReceiver {

		private void onFinishConfirmed(DialogInterface dialog, int which) {
			requireActivity().finish();
		}

		/**
		 * Reloads the tour and copies its result data into the locally held
		 * tour object.
		 */
		private void refreshTourData() {
			try {
				Party refreshed = tourService
						.findDocumentHeader(tour.getId(), false,
								false);
				tour.setTutor(refreshed.getTutor());
				tour.setCampus(refreshed.getCampus());
			} catch (BusinessException e1) {
			}
		}

        @Override
		public void onReceive(final Context context, Intent intent) {
			if (intent.getAction().equals("REQUEST_RESULT")) {
				String actionKey = intent
						.getStringExtra("ACTION_TYPE");
				// A missing result code falls back to 2 and is handled like an explicit 2.
				int resultCode = intent.getIntExtra(
						"EXTRA_RESULT_CODE",
						2);
				if (actionKey != null
						&& actionKey
								.equalsIgnoreCase("SEND_TOUR")) {
					// Acts only when the callback intent carries the IS_FROM_TOUR_PROCESSOR flag
					// set by sendTour and a tour is cached. Campus text from the refreshed tour is
					// shown in a dialog whose yes button finishes the activity. Without it, the
					// broker customers are kept and the activity finishes after a toast.
					if (resultCode == 1) {
						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null
								&& callbackIntent
										.getBooleanExtra(
												"IS_FROM_TOUR_PROCESSOR",
												false)
								&& tour != null) {
							refreshTourData();
							TextValue it = tour.getCampus();
							if (it != null) {
								DialogHelper
										.showMessageDialog(
												getActivity(),
												R.string.response_stored_on_server_title,
												it.getText(),
                                                R.string.yes, (dialog, which) -> onFinishConfirmed(dialog, which));
							} else {
								try {
									processService
											.keepCurrentBrokerCustomers();
									DialogHelper.showToast(getActivity(), getString(R.string.msg_send_tour));
									requireActivity().finish();
								} catch (BusinessException e) {
									DialogHelper.showExceptionDialog(
											getActivity(),
											R.string.error_while_fetching_data, e);
								}
							}
						}
					} else if (resultCode == 2) {
						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						// With no callback intent, only a non-empty exception message is shown,
						// together with its detailed message; otherwise the refreshed tutor's
						// message is shown, or a generic notice if there is none.
						if (callbackIntent == null) {
							String exceptionMessage = intent
									.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
							if (exceptionMessage != null
									&& !exceptionMessage.equalsIgnoreCase("")) {

								String detailedMessage = intent
										.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE");
								DialogHelper.showDetailedDialog(getActivity(),
										R.string.error_message_title,
										exceptionMessage, detailedMessage);
							}

						} else {
							refreshTourData();

							Customer3 tutor = tour.getTutor();
							if (tutor != null) {
								DialogHelper
										.showSimpleMessageDialog(
												getActivity(),
												R.string.error_message_title,
												tutor.getMessage());
							} else {
								DialogHelper
										.showErrorDialog(
												getActivity(),
												R.string.error_message_title,
												R.string.no_further_information);
							}
						}
					}
					// Runs after any SEND_TOUR result so the status label matches the cached tour.
					if (getTour() != null)
						nameView
								.setText(
										getTour()
												.getStatus().getName());

				}  else if (actionKey != null
						&& actionKey
						.equalsIgnoreCase("ACTION_TYPE_CANCEL_VEHICLE_REPOSITORY_DELIVERY")) {
					getActionHelper().onActivityResult(intent);
				} else if (actionKey != null
						&& actionKey
						.equalsIgnoreCase("ACTION_TYPE_SEND_VEHICLE_REPOSITORY_DELIVERY")) {
					// On result code 1 with a callback intent, it starts the tour by the cached id
					// and applies the next status, like the OK path of onActivityResult.
					if (resultCode == 1) {
						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						if (callbackIntent != null){
							try {
								tourService.startTour(tour.getId());
								applyNewStatus();
							} catch (BusinessException e) {
								DialogHelper.showExceptionDialog(getActivity(),
										R.string.error,
										e);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Queues tutorial steps on the first two tab views, the start and send buttons, and the chart.
	 * getChildAt returns null when there is only one tab, and then steps 8 and 7 are removed from
	 * the sequence instead. The cancel and add steps are added only if those buttons are visible
	 * and already laid out with a non-zero width, and both use position 13.
	 */
	private void showTutorial() {
		View anchor1 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(0);
		View anchor2 = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(1);

		GuideHelper.showSequence(listener.getShowcaseSequence(),anchor1,
                R.string.tour_tutorial_tab_tour, new GuideConfig.Builder().setCancelable(true).setPosition(6).build());
		if (anchor2 != null)
			GuideHelper.showSequence(listener.getShowcaseSequence(), anchor2,
                    R.string.tour_tutorial_tab_item, new GuideConfig.Builder().setCancelable(true).setPosition(8).build());
		else {
			listener.getShowcaseSequence().removeStep(8);
			listener.getShowcaseSequence().removeStep(7);
		}

		GuideHelper.showSequence(listener.getShowcaseSequence(), startButton,
                R.string.tour_tutorial_start_button, new GuideConfig.Builder().setPosition(10).build());
		GuideHelper.showSequence(listener.getShowcaseSequence(), sendButton,
                R.string.tour_tutorial_send_button, new GuideConfig.Builder().setPosition(11).build());
		GuideHelper.showSequence(listener.getShowcaseSequence(), rootView.findViewById(R.id.tour_graph),
                R.string.tour_tutorial_graph, new GuideConfig.Builder().setPosition(12).build());
		if (cancelButton.getVisibility() == View.VISIBLE && cancelButton.getWidth() != 0) {
			GuideHelper.showSequence(listener.getShowcaseSequence(), cancelButton,
                    R.string.tour_tutorial_cancel_button, new GuideConfig.Builder().setCancelable(true).setPosition(13).build());
		}
		if (addButton.getVisibility() == View.VISIBLE && addButton.getWidth() != 0) {
			GuideHelper.showSequence(listener.getShowcaseSequence(), addButton, R.string.tour_tutorial_delivery_button, new GuideConfig.Builder().setPosition(13).build());
		}
	}

	/**
	 * Needs fragments and viewPager to exist, which setupViewPager ensures. Collectors, hot
	 * sellers and distribution agents get a TourItemListFragment3 page before the QuaveRenFragment
	 * page, so for them the pager opens on index 1 of two pages.
	 */
	private void populatePages() {
		fragments.clear();

		if (UserRoles.isCollector()
				|| UserRoles.isHotSeller()
				|| UserRoles.isDistributionAgent()) {
			TourItemListFragment3 collectorFragment = TourItemListFragment3.newInstance(getTour());
			fragments.add(collectorFragment);
		}

		QuaveRenFragment normalTourFragment = QuaveRenFragment.newInstance(getTour());
		fragments.add(normalTourFragment);
		viewPager.getAdapter().notifyDataSetChanged();
		//go to last page
		viewPager.setCurrentItem(fragments.size() - 1);
	}
}
