/*
 * Builds a statistics table for one tour record, whose id comes from the TOUR_ID intent extra.
 * onCreate loads the record. onCreateView inflates the table, fills the header, shows a progress
 * dialog and starts a background task. The task zeroes per-category accumulator arrays, walks
 * every visit of every delivery of the tour, and queries many services to tally counts, price sums
 * and a covered percentage for six categories. Back on the main thread, bindCounts hides the
 * columns of categories that had no visits, writes the arrays into six-column rows and closes the
 * dialog.
 */
package com.sg.norsalor.ui.tour.statistics;

import app.model2.Assignment2;
import app.model2.BaseEntity;
import app.model2.Enrollment;
import app.model2.NamedEntry;
import app.model2.ProcessRecord;
import app.model2.Reminder;
import app.model2.SalesDocument;
import app.model2.Booking;
import app.model2.ServiceOrder;

import app.util.AppUtils;
import app.util.DateTimeUtils;

import helpers.DialogHelper;

import app.sales.ServiceLocator;

import app.sales2.DrataNoGateway;

import app.service.SummaryRepository;
import app.service.ClientService;
import app.service.ContractService;
import app.service.CustomerService;
import app.service.DocumentRepository;
import app.service.ReportRepository;
import app.service.CustomerRepository;
import app.service.PriceListService2;
import app.service.InventoryService;
import app.service.DocumentService2;
import app.service.SalesService2;
import app.service.SettingsService;
import app.service.StockService;
import app.service.VisitService;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.norsalor.business.exception.BusinessException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the loaded tour, the inflated view, the dialog and the accumulator arrays as instance
 * fields. The background task writes the arrays and the main-thread binding reads them. Every
 * array is indexed first by StatisticsCategory ordinal, so index 0 is ORDER and index 5 is
 * CUSTOMER_SURVEY.
 */
public class TourStatisticsReportFragment extends BaseFragment {

	/**
	 * Each service field is assigned exactly once in the constructor from the ServiceLocator
	 * getter shown there. Use that assignment, not the field name, to tell which service a call
	 * reaches.
	 */
	private StockService tourService;
	private DocumentService2 drataNoService;
	private CustomerRepository permitService;
	private SummaryRepository statusService;
	private ReportRepository tourDeliveryService;
	private VisitService assignmentService;
	private DrataNoGateway orderService;
	private SalesService2 invoiceService;
	private CustomerService visitService;
	private InventoryService returnService;
	private PriceListService2 orderLineService;
	private ContractService surveyService;
	private ClientService sendingService;
	private DocumentRepository garlaToService;
	private SettingsService deliveryService;
	/**
	 * Created lazily by showProgress. dismissProgress sets it to null when the activity is already
	 * destroyed, so the next show builds a fresh dialog instead of reusing one tied to a dead
	 * window.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Stays null when the intent has no TOUR_ID or the lookup fails. onCreateView checks for null
	 * and then shows the bare layout without loading anything.
	 */
	private Enrollment tour;
	private View rootView;
	/**
	 * The most recently started load. onCreateView keeps it so a later call can cancel it before
	 * starting a new one.
	 */
	private LoadStatisticsTask loadTask;

	private int categoryCount;
	private int countTypeCount;
	private int priceTypeCount;
	private int percentageTypeCount;
	/**
	 * True for a category once at least one visit with that category's status sort key has been
	 * seen. bindCounts hides every column whose flag is still false.
	 */
	private boolean[] sectionLoaded;

	/**
	 * Number of planned visits per category. It is the denominator of the covered percentage.
	 */
	private float[] totalCounts;
	/**
	 * Planned visits per category whose description counts as covered: "4" for every category, and
	 * also "3" for ORDER and HOT_SALES. It is the numerator of the covered percentage.
	 */
	private float[] completedCounts;
	/**
	 * Per-category counts, second index by CountType ordinal: performed planned, performed
	 * unplanned, unexecuted, indefinite.
	 */
	private int[][] counts;
	/**
	 * Per-category price sums, second index by PriceType ordinal. They are summed as floats,
	 * including the doubles returned for the COLLECTION category.
	 */
	private float[][] prices;
	/**
	 * Per-category whole-number percentages, second index by PercentageType ordinal. They are
	 * filled once, at the end of computeStatistics.
	 */
	private int[][] percentages;

	/**
	 * Looks up every service and sizes the arrays from the enum constant counts. Adding an enum
	 * constant therefore grows the arrays automatically, but bindCounts and the layout still need
	 * a matching row or column.
	 */
	public TourStatisticsReportFragment() {

		tourService = ServiceLocator.getStockService();
		drataNoService = ServiceLocator.getTourService();
		permitService = ServiceLocator.getCustomerRepository();
		statusService = ServiceLocator.getOrderBiz();
		tourDeliveryService = ServiceLocator.getHotSalesInvoiceService();
		assignmentService = ServiceLocator.getVisitService();
		orderService = ServiceLocator.getDrataNoGateway();
		invoiceService = ServiceLocator.getColdDefinitiveInvoiceService();
		visitService = ServiceLocator.getCustomerService();
		returnService = ServiceLocator.getInventoryService();
		orderLineService = ServiceLocator.getPriceListService2();
		surveyService = ServiceLocator.getContractService();
		sendingService = ServiceLocator.getClientService();
		garlaToService = ServiceLocator.getGarlaToService();
		deliveryService = ServiceLocator.getSettingsService();

		// With the enums as declared these are 6, 4, 3 and 1, so counts is 6x4, prices is 6x3 and
		// percentages is 6x1.
		categoryCount = StatisticsCategory.values().length;
		countTypeCount = CountType.values().length;
		priceTypeCount = PriceType.values().length;
		percentageTypeCount = PercentageType.values().length;

		sectionLoaded = new boolean[categoryCount];
		totalCounts = new float[categoryCount];
		completedCounts = new float[categoryCount];
		counts = new int[categoryCount][countTypeCount];
		prices = new float[categoryCount][priceTypeCount];
		percentages = new int[categoryCount][percentageTypeCount];
	}

	@Override
	public int getTitleRes() {
		return R.string.statistics;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getLongExtra returns -1 when the extra is absent. The boxed Long is then compared
		// numerically with -1, so a missing id skips the lookup.
		Long entityId = getActivity().getIntent().getLongExtra(
				"TOUR_ID", -1);
		if (entityId != -1) {
			try {
				// On a BusinessException the error dialog is shown and tour stays null, which
				// makes onCreateView skip the load.
				tour = drataNoService.findDocumentHeader(entityId,
						true, false);
			} catch (BusinessException exp) {
				DialogHelper.showExceptionDialog(getActivity(), R.string.error_while_fetching_data, exp);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new rootView is inflated on every call. Any columns hidden and weight sums reduced by
		// an earlier bind therefore start again from the layout's own values.
		rootView = inflater.inflate(
				R.layout.fragment_tour_statistics_report, container, false);
		// Without a tour there is nothing to bind, so the layout is returned as inflated. No
		// dialog is shown and no task is started.
		if (tour == null) {
			return rootView;
		}

		// The header only needs the tour record, so it is filled right away. The statistics cells
		// wait for the background task.
		bindHeader();

		Activity activity = getActivity();
		// A new dialog is built on each view creation, replacing any earlier one, before
		// showProgress displays it.
		createProgressDialog(activity);
		showProgress(activity);

		// A new task starts on every onCreateView call. A previous task is cancelled so that only
		// the newest one binds, and the tasks run one after another on the same arrays.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		loadTask = new LoadStatisticsTask();
		loadTask.execute();

		return rootView;
	}

	/**
	 * Builds a dialog that the user cannot cancel. It closes only through dismissProgress after
	 * the task finishes.
	 */
	private void createProgressDialog(Activity activity) {
		progressDialog = new ProgressDialog(activity,
				R.style.ProgressDialogTheme);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(activity.getString(R.string.wait));

	}

	/**
	 * Does nothing if there is no dialog or it is not showing. It clears the keep-screen-on flag
	 * that showProgress set, so the screen can turn off again once loading ends.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Dismissing a dialog whose activity is destroyed would touch a dead window. In that
			// case only the reference is dropped.
			if (!getActivity().isDestroyed()) {
				progressDialog.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				progressDialog.dismiss();
			} else {
				progressDialog = null;
			}
		}
	}

	/**
	 * Rebuilds the dialog if dismissProgress dropped it. The dialog is shown before its buttons
	 * are styled and its window flag is set.
	 */
	private void showProgress(Activity activity) {
		if (progressDialog == null) {
			createProgressDialog(activity);
		}
		progressDialog.show();
		DialogHelper.styleAlertDialogButtons(
				progressDialog, activity);
		// Keeps the screen awake while the statistics load. dismissProgress clears this flag.
		progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	/**
	 * Fills the single header line from the combo_ref_1 format with three values: the tour name,
	 * its formatted created date, and the created date's getTime() value formatted as a time. It
	 * requires tour to be non-null, which onCreateView ensures.
	 */
	private void bindHeader() {
		TextView headerLabel = (TextView) rootView
				.findViewById(R.id.tour_entity_name);
		headerLabel.setText(String.format(
				getActivity().getString(R.string.combo_ref_1),
				tour.getName(),
				DateTimeUtils.formatDate(tour.getCreatedDate()),
				DateTimeUtils.formatTime(tour.getCreatedDate().getTime())));

	}

	/**
	 * Must run on the main thread after computeStatistics has filled the arrays; it is called from
	 * onPostExecute. It first hides the columns of categories that had no visits. It then writes
	 * four count rows, two price rows and one percentage row, each with one cell per category in
	 * the order order, hotsales, delivery, cashing, backoffice, customer survey. Cells in hidden
	 * columns are still written.
	 */
	private void bindCounts() {

		// Each hide call lowers the weight sums of the three section rows by one. Since bindCounts
		// runs once per inflated view, each missing category removes its column exactly once.
		if (!sectionLoaded[StatisticsCategory.ORDER.ordinal()])
			hideOrderSection();

		if (!sectionLoaded[StatisticsCategory.HOT_SALES.ordinal()])
			hideHotSalesSection();

		if (!sectionLoaded[StatisticsCategory.DISTRIBUTION.ordinal()])
			hideDistributionSection();

		if (!sectionLoaded[StatisticsCategory.COLLECTION.ordinal()])
			hideCollectionSection();

		if (!sectionLoaded[StatisticsCategory.RETURN.ordinal()])
			hideReturnSection();

		if (!sectionLoaded[StatisticsCategory.CUSTOMER_SURVEY.ordinal()])
			hideGarlaToSection();

		// The cells with ids prefixed unplanned_ receive PERFORMED_PLANNED_COUNT for each
		// category.
		TextView planned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.unplanned_order_count);
		planned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.ORDER
						.ordinal()][CountType.PERFORMED_PLANNED_COUNT.ordinal()]));

		planned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.unplanned_hotsales_count);
		planned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.HOT_SALES
						.ordinal()][CountType.PERFORMED_PLANNED_COUNT.ordinal()]));

		planned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.unplanned_delivery_count);
		planned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.DISTRIBUTION
						.ordinal()][CountType.PERFORMED_PLANNED_COUNT.ordinal()]));

		planned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.unplanned_cashing_count);
		planned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.COLLECTION
						.ordinal()][CountType.PERFORMED_PLANNED_COUNT.ordinal()]));

		planned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.unplanned_backoffice_count);
		planned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.RETURN
						.ordinal()][CountType.PERFORMED_PLANNED_COUNT.ordinal()]));

		planned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.unplanned_customer_survey_count);
		planned_total_visit_count_label
				.setText(String
						.valueOf(counts[StatisticsCategory.CUSTOMER_SURVEY
								.ordinal()][CountType.PERFORMED_PLANNED_COUNT
								.ordinal()]));

		// row 2
		TextView unplanned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.cold_order_count);
		unplanned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.ORDER
						.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
						.ordinal()]));

		unplanned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.cold_hotsales_count);
		unplanned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.HOT_SALES
						.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
						.ordinal()]));

		unplanned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.cold_delivery_count);
		unplanned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.DISTRIBUTION
						.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
						.ordinal()]));

		unplanned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.cold_cashing_count);
		unplanned_total_visit_count_label.setText(String.valueOf(counts[StatisticsCategory.COLLECTION
				.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT.ordinal()]));

		unplanned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.cold_backoffice_count);
		unplanned_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.RETURN
						.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
						.ordinal()]));

		unplanned_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.cold_customer_survey_count);
		unplanned_total_visit_count_label
				.setText(String
						.valueOf(counts[StatisticsCategory.CUSTOMER_SURVEY
								.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
								.ordinal()]));

		// row 3
		TextView incomplete_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.incomplete_order_count);
		incomplete_total_visit_count_label.setText(String.valueOf(counts[StatisticsCategory.ORDER
				.ordinal()][CountType.UNEXECUTED_COUNT.ordinal()]));

		incomplete_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.incomplete_hotsales_count);
		incomplete_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.HOT_SALES
						.ordinal()][CountType.UNEXECUTED_COUNT.ordinal()]));

		incomplete_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.incomplete_delivery_count);
		incomplete_total_visit_count_label.setText(String.valueOf(counts[StatisticsCategory.DISTRIBUTION
				.ordinal()][CountType.UNEXECUTED_COUNT.ordinal()]));

		incomplete_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.incomplete_cashing_count);
		incomplete_total_visit_count_label.setText(String.valueOf(counts[StatisticsCategory.COLLECTION
				.ordinal()][CountType.UNEXECUTED_COUNT.ordinal()]));

		incomplete_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.incomplete_backoffice_count);
		incomplete_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.RETURN
						.ordinal()][CountType.UNEXECUTED_COUNT.ordinal()]));

		incomplete_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.incomplete_customer_survey_count);
		incomplete_total_visit_count_label
				.setText(String
						.valueOf(counts[StatisticsCategory.CUSTOMER_SURVEY
								.ordinal()][CountType.UNEXECUTED_COUNT
								.ordinal()]));

		// row 4
		TextView known_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.known_order_count);
		known_total_visit_count_label.setText(String.valueOf(counts[StatisticsCategory.ORDER
				.ordinal()][CountType.INDEFINITE_COUNT.ordinal()]));

		known_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.known_hotsales_count);
		known_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.HOT_SALES
						.ordinal()][CountType.INDEFINITE_COUNT.ordinal()]));

		known_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.known_delivery_count);
		known_total_visit_count_label.setText(String.valueOf(counts[StatisticsCategory.DISTRIBUTION
				.ordinal()][CountType.INDEFINITE_COUNT.ordinal()]));

		known_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.known_cashing_count);
		known_total_visit_count_label.setText(String.valueOf(counts[StatisticsCategory.COLLECTION
				.ordinal()][CountType.INDEFINITE_COUNT.ordinal()]));

		known_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.known_backoffice_count);
		known_total_visit_count_label
				.setText(String.valueOf(counts[StatisticsCategory.RETURN
						.ordinal()][CountType.INDEFINITE_COUNT.ordinal()]));

		known_total_visit_count_label = (TextView) rootView
				.findViewById(R.id.known_customer_survey_count);
		known_total_visit_count_label.setText(String
				.valueOf(counts[StatisticsCategory.CUSTOMER_SURVEY.ordinal()][CountType.INDEFINITE_COUNT
						.ordinal()]));

		// row 1
		TextView label = (TextView) rootView
				.findViewById(R.id.unplanned_order_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.ORDER.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
				.ordinal()]));

		label = (TextView) rootView.findViewById(R.id.unplanned_hotsales_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.HOT_SALES.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
				.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.unplanned_delivery_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.DISTRIBUTION
				.ordinal()][PriceType.PERFORMED_PLANNED_PRICE.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.unplanned_cashing_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.COLLECTION
				.ordinal()][PriceType.PERFORMED_PLANNED_PRICE.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.unplanned_backoffice_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.RETURN
				.ordinal()][PriceType.PERFORMED_PLANNED_PRICE.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.unplanned_customer_survey_price);
		label.setText(AppUtils
				.formatPrice((double) prices[StatisticsCategory.CUSTOMER_SURVEY.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
						.ordinal()]));

		// row 2
		label = (TextView) rootView
				.findViewById(R.id.cold_order_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.ORDER.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE
				.ordinal()]));

		label = (TextView) rootView.findViewById(R.id.cold_hotsales_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.HOT_SALES.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE
				.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.cold_delivery_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.DISTRIBUTION
				.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.cold_cashing_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.COLLECTION
				.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.cold_backoffice_price);
		label.setText(AppUtils.formatPrice((double) prices[StatisticsCategory.RETURN
				.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.cold_customer_survey_price);
		label.setText(AppUtils
				.formatPrice((double) prices[StatisticsCategory.CUSTOMER_SURVEY.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE
						.ordinal()]));

		// row 3

		label = (TextView) rootView.findViewById(R.id.percentage_order_count);
		label.setText("%"
				+ String.valueOf(percentages[StatisticsCategory.ORDER
						.ordinal()][PercentageType.COVERED_PERCENTAGE
						.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.percentage_hotsales_count);
		label.setText("%"
				+ String.valueOf(percentages[StatisticsCategory.HOT_SALES
						.ordinal()][PercentageType.COVERED_PERCENTAGE
						.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.percentage_delivery_count);
		label.setText("%"
				+ String.valueOf(percentages[StatisticsCategory.DISTRIBUTION
						.ordinal()][PercentageType.COVERED_PERCENTAGE
						.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.percentage_cashing_count);
		label.setText("%"
				+ String.valueOf(percentages[StatisticsCategory.COLLECTION
						.ordinal()][PercentageType.COVERED_PERCENTAGE
						.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.percentage_backoffice_count);
		label.setText("%"
				+ String.valueOf(percentages[StatisticsCategory.RETURN
						.ordinal()][PercentageType.COVERED_PERCENTAGE
						.ordinal()]));

		label = (TextView) rootView
				.findViewById(R.id.percentage_customer_survey_count);
		label.setText("%"
				+ String.valueOf(percentages[StatisticsCategory.CUSTOMER_SURVEY
						.ordinal()][PercentageType.COVERED_PERCENTAGE
						.ordinal()]));
	}

	/**
	 * Runs computeStatistics off the main thread and binds the result on it. The String result is
	 * always null and carries nothing.
	 */
	private class LoadStatisticsTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			// A business failure ends the computation early. Whatever was counted so far is still
			// shown by onPostExecute.
			// Clears every accumulator before the load runs, so the arrays start from zero for
			// each task.
			resetCounters();
			// computeStatistics reads the tour record and calls services synchronously, which is
			// why it runs in doInBackground rather than on the main thread.
			try {
				computeStatistics();
			} catch (BusinessException be) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// isAdded guards against the fragment having left its activity while the task ran. In
			// that case getActivity and the views cannot be used, and the results are dropped.
			if (isAdded()) {
				TourStatisticsReportFragment.this.bindCounts();
				TourStatisticsReportFragment.this.dismissProgress();
			}
		}
	}

	/**
	 * Walks the tour's deliveries (getReviews) and each delivery's visits (getSegments). It picks
	 * a category from the visit status sort key: "1" order, "2" hotsales, "3" distribution, "4"
	 * collection, "5" return, "7" customer survey. A visit with any other key adds nothing.
	 * Lookups inside the distribution and collection branches, and the count helpers, catch their
	 * own BusinessException and fall back to null, zero or an empty list. Calls that are not
	 * wrapped let the exception end the whole run.
	 */
	private void computeStatistics() throws BusinessException {
		List<ServiceOrder> tourDeliveries = tour.getReviews();
		// A null delivery list skips the walk, but the percentage loop at the end still runs over
		// the zeroed arrays.
		if (tourDeliveries != null) {
			for (ServiceOrder tourDelivery : tourDeliveries) {
				Long tourDeliveryId = tourDelivery.getId();
				for (Assignment2 visit : tourDelivery.getSegments()) {
					String visitDescription = visit.getTitle();
					// A visit without a title gets its description from
					// drataNoService.describeActivity. The branches below compare this description
					// against "1" to "4".
					if (visitDescription == null)
						visitDescription = drataNoService.describeActivity(visit);
					NamedEntry visitStatusType = visit.getStatus();
					// The isActive flag is what this code treats as planned. It decides whether
					// the visit feeds totalCounts and, for orders and hotsales, whether its files
					// count as planned or unplanned.
					boolean isVisitPlanned = visit.isActive();

					if (visitStatusType.getSortKey().equals("1")) {
						// order
						sectionLoaded[StatisticsCategory.ORDER.ordinal()] = true;
						// Only planned visits enter the percentage. For example, three planned
						// order visits described "4", "3" and "2" give total 3 and completed 2,
						// and they also add 1 to UNEXECUTED_COUNT.
						if (isVisitPlanned) {
							totalCounts[StatisticsCategory.ORDER.ordinal()]++;
							if (visitDescription.equals("4")) {
								completedCounts[StatisticsCategory.ORDER
										.ordinal()]++;
							} else if (visitDescription.equals("2")) {
								counts[StatisticsCategory.ORDER.ordinal()][CountType.UNEXECUTED_COUNT
										.ordinal()]++;
							} else if (visitDescription.equals("1")) {
								counts[StatisticsCategory.ORDER.ordinal()][CountType.INDEFINITE_COUNT
										.ordinal()]++;
							} else if (visitDescription.equals("3")) {
								completedCounts[StatisticsCategory.ORDER
										.ordinal()]++;
							}
						}

						// Every file attached to the visit is loaded through
						// statusService.loadOrder by its id. Each file adds one to the planned or
						// unplanned performed count, chosen by the visit's flag, and adds its
						// price when the price is non-null.
						if (visit.getFiles() != null) {
							for (BaseEntity receipt : visit
									.getFiles()) {

								BaseEntity pr = statusService
										.loadOrder(
												receipt.getId(),
												false, false);

								if (isVisitPlanned) {
									counts[StatisticsCategory.ORDER.ordinal()][CountType.PERFORMED_PLANNED_COUNT
											.ordinal()]++;
									if (pr.getPrice() != null)
										prices[StatisticsCategory.ORDER
												.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
												.ordinal()] += Float
												.valueOf(pr.getPrice().floatValue());

								} else {
									counts[StatisticsCategory.ORDER.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
											.ordinal()]++;
									if (pr.getPrice() != null)
										prices[StatisticsCategory.ORDER
												.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE
												.ordinal()] += Float
												.valueOf(pr.getPrice().floatValue());
								}
							}
						}
					} else if (visitStatusType.getSortKey().equals("2")) { // hotsales
						sectionLoaded[StatisticsCategory.HOT_SALES.ordinal()] = true;
						if (isVisitPlanned) {
							totalCounts[StatisticsCategory.HOT_SALES.ordinal()]++;

							if (visitDescription.equals("4")) {
								completedCounts[StatisticsCategory.HOT_SALES
										.ordinal()]++;
							} else if (visitDescription.equals("2")) {
								counts[StatisticsCategory.HOT_SALES.ordinal()][CountType.UNEXECUTED_COUNT
										.ordinal()]++;
							} else if (visitDescription.equals("1")) {
								counts[StatisticsCategory.HOT_SALES.ordinal()][CountType.INDEFINITE_COUNT
										.ordinal()]++;
							} else if (visitDescription.equals("3")) {
								completedCounts[StatisticsCategory.HOT_SALES
										.ordinal()]++;
							}
						}

						// Same tally as for orders, except that each file id is loaded through
						// tourDeliveryService.findClientForUpdate.
						if (visit.getFiles() != null) {
							for (BaseEntity receipt : visit
									.getFiles()) {

								BaseEntity pr = tourDeliveryService
										.findClientForUpdate(
												receipt.getId(),
												false, false);

								if (isVisitPlanned) {
									counts[StatisticsCategory.HOT_SALES
											.ordinal()][CountType.PERFORMED_PLANNED_COUNT
											.ordinal()]++;
									if (pr.getPrice() != null)
										prices[StatisticsCategory.HOT_SALES
												.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
												.ordinal()] += Float
												.valueOf(pr.getPrice().floatValue());

								} else {
									counts[StatisticsCategory.HOT_SALES
											.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
											.ordinal()]++;
									if (pr.getPrice() != null)
										prices[StatisticsCategory.HOT_SALES
												.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE
												.ordinal()] += Float
												.valueOf(pr.getPrice().floatValue());
								}
							}
						}
					} else if (visitStatusType.getSortKey().equals("3")) { // distribution
						sectionLoaded[StatisticsCategory.DISTRIBUTION.ordinal()] = true;
						// The setting is read once per distribution visit. It decides whether a
						// status "5" or "6" entry also needs a matching tour item before it counts
						// as performed.
						boolean isReasonMandatory = deliveryService
								.getSettingBoolean("PartialDeliveryReasonIsMandatory");

						// first count the visit if it is planned

						if (isVisitPlanned) {
							totalCounts[StatisticsCategory.DISTRIBUTION
									.ordinal()]++;
							if (visitDescription.equals("4")) {
								completedCounts[StatisticsCategory.DISTRIBUTION
										.ordinal()]++;
							} else if (visitDescription.equals("2")
									|| visitDescription.equals("1")) {
								// not counted as covered
							} else if (visitDescription.equals("3")) {
								// not counted as covered
							}

						}

						// count entries of tour delivery table

						List<SalesDocument> customers = new ArrayList<SalesDocument>();

						// Delivery entries come from three lists, all fetched by the delivery id:
						// visit summaries here, sales documents by tour item, and cold invoices.
						// Each list has its own status type check.
						customers.addAll(assignmentService
								.listVisitSummaries(tourDeliveryId,
										false, false));
						for (SalesDocument customer : customers) {
							String status = customer.getStatus()
									.getCode();
							String statusSortKey = customer.getStatus()
									.getSortKey();

							// Entries whose status code is not SALES_ASSIGNMENT_STATUS_TYPE are
							// skipped without being counted.
							if (status.equals("SALES_ASSIGNMENT_STATUS_TYPE")) {
								// Sort keys 2, 4, 5 and 6 need the linked invoice c. Keys 5 and 6
								// may also need the tour item found by the tour's secondary id,
								// the delivery's place id, the visit status id and the entry id.
								if (statusSortKey.equals("2")
										|| statusSortKey
										.equals("5")
										|| statusSortKey
										.equals("4")
										|| statusSortKey
										.equals("6")) {

									BaseEntity c = null;

									Booking order = null;
									try {
										c = visitService
												.findInvoiceBySalesAssignment(
														customer.getId(),
														false, false);
										order = drataNoService
												.findTourItem(
														tour.getSecondaryId(),
														tourDelivery
																.getPlace()
																.getId(),
														visit.getStatus()
																.getId(),
														customer.getId());
									} catch (BusinessException exp) {
										// If either lookup fails, both are treated as missing. An
										// entry with sort key 2, 4, 5 or 6 then adds nothing to
										// any count.
										c = null;
										order = null;
									}
									// Worked case: sort key "5", invoice found, setting true and
									// no tour item gives INDEFINITE_COUNT plus one, and the
									// invoice price is not added. The same entry with the setting
									// false counts as performed planned and adds the price.
									if (statusSortKey.equals("5")
											|| statusSortKey.equals("6")) {

										if (c != null) {
											if (isReasonMandatory) {

												if (order != null) {

													counts[StatisticsCategory.DISTRIBUTION
															.ordinal()][CountType.PERFORMED_PLANNED_COUNT
															.ordinal()]++;
													if (c.getPrice() != null)
														prices[StatisticsCategory.DISTRIBUTION
																.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
																.ordinal()] += Float
																.valueOf(c.getPrice().floatValue());
												} else {
													counts[StatisticsCategory.DISTRIBUTION
															.ordinal()][CountType.INDEFINITE_COUNT
															.ordinal()]++;
												}
											} else {
												counts[StatisticsCategory.DISTRIBUTION
														.ordinal()][CountType.PERFORMED_PLANNED_COUNT
														.ordinal()]++;
												if (c.getPrice() != null)
													prices[StatisticsCategory.DISTRIBUTION
															.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
															.ordinal()] += Float
															.valueOf(c.getPrice().floatValue());
											}
										}
									} else {

										if (c != null) {
											counts[StatisticsCategory.DISTRIBUTION
													.ordinal()][CountType.PERFORMED_PLANNED_COUNT
													.ordinal()]++;
											if (c.getPrice() != null)
												prices[StatisticsCategory.DISTRIBUTION
														.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
														.ordinal()] += Float
														.valueOf(c.getPrice().floatValue());
										}
									}

								} else {
									// Sort key "3" counts as unexecuted. Any other key outside 2,
									// 4, 5 and 6 counts as indefinite.
									if (statusSortKey.equals("3")) { // incomplete
										counts[StatisticsCategory.DISTRIBUTION
												.ordinal()][CountType.UNEXECUTED_COUNT
												.ordinal()]++;
									} else { // others.
										counts[StatisticsCategory.DISTRIBUTION
												.ordinal()][CountType.INDEFINITE_COUNT
												.ordinal()]++;
									}

								}
							}
						}

						// count entries of order table

						List<SalesDocument> orders = new ArrayList<SalesDocument>(
								orderService.getSalesDocsByTourItem(tourDeliveryId, false, false));
						for (SalesDocument corder : orders) {
							String status = corder.getStatus()
									.getCode();
							String statusSortKey = corder.getStatus()
									.getSortKey();

							// Same rules as the summary list above, applied to sales documents
							// whose status code is ORDER_ASSIGNMENT_STATUS_TYPE. Their invoice is
							// found with findInvoiceByOrderAssignment.
							if (status.equals("ORDER_ASSIGNMENT_STATUS_TYPE")) {
								if (statusSortKey.equals("2")
										|| statusSortKey
										.equals("5")
										|| statusSortKey
										.equals("4")
										|| statusSortKey
										.equals("6")) {

									BaseEntity c = null;

									Booking order = null;
									try {
										c = visitService.findInvoiceByOrderAssignment(
												corder.getId(), false,
												false);
										order = drataNoService
												.findTourItem(
														tour.getSecondaryId(),
														tourDelivery
																.getPlace()
																.getId(),
														visit.getStatus()
																.getId(),
														corder.getId());
									} catch (BusinessException exp) {
										c = null;
										order = null;
									}
									if (statusSortKey.equals("5")
											|| statusSortKey.equals("6")) {

										if (c != null) {
											if (isReasonMandatory) {

												if (order != null) {

													counts[StatisticsCategory.DISTRIBUTION
															.ordinal()][CountType.PERFORMED_PLANNED_COUNT
															.ordinal()]++;
													if (c.getPrice() != null)
														prices[StatisticsCategory.DISTRIBUTION
																.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
																.ordinal()] += Float
																.valueOf(c.getPrice().floatValue());
												} else {
													counts[StatisticsCategory.DISTRIBUTION
															.ordinal()][CountType.INDEFINITE_COUNT
															.ordinal()]++;
												}
											} else {
												counts[StatisticsCategory.DISTRIBUTION
														.ordinal()][CountType.PERFORMED_PLANNED_COUNT
														.ordinal()]++;
												if (c.getPrice() != null)
													prices[StatisticsCategory.DISTRIBUTION
															.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
															.ordinal()] += Float
															.valueOf(c.getPrice().floatValue());
											}
										}
									} else {

										if (c != null) {
											counts[StatisticsCategory.DISTRIBUTION
													.ordinal()][CountType.PERFORMED_PLANNED_COUNT
													.ordinal()]++;
											if (c.getPrice() != null)
												prices[StatisticsCategory.DISTRIBUTION
														.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
														.ordinal()] += Float
														.valueOf(c.getPrice().floatValue());
										}
									}

								} else {
									if (statusSortKey.equals("3")) { // incomplete
										counts[StatisticsCategory.DISTRIBUTION
												.ordinal()][CountType.UNEXECUTED_COUNT
												.ordinal()]++;
									} else { // others.
										counts[StatisticsCategory.DISTRIBUTION
												.ordinal()][CountType.INDEFINITE_COUNT
												.ordinal()]++;
									}

								}
							}
						}

						// count entries of cold invoice table

						List<SalesDocument> invoices = new ArrayList<SalesDocument>();

						invoices.addAll(invoiceService.loadInvoices(
								tourDeliveryId, false, false));
						for (SalesDocument invoice : invoices) {
							String status = invoice.getStatus()
									.getCode();
							String statusSortKey = invoice.getStatus()
									.getSortKey();

							// Unlike the two lists above, an invoice whose status code is not
							// COLD_DEFINITIVE_INVOICE_STATUS_TYPE is counted as indefinite rather
							// than skipped. Sort keys 2 and 4 count as performed planned and add
							// the invoice's own price.
							if (status
									.equals("COLD_DEFINITIVE_INVOICE_STATUS_TYPE")) {
								if (statusSortKey.equals("2")
										|| statusSortKey.equals("4")) {

									counts[StatisticsCategory.DISTRIBUTION
											.ordinal()][CountType.PERFORMED_PLANNED_COUNT
											.ordinal()]++;
									if (invoice.getPrice() != null)
										prices[StatisticsCategory.DISTRIBUTION
												.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
												.ordinal()] += Float
												.valueOf(invoice.getPrice().floatValue());
									continue;
								} else {
									if (statusSortKey.equals("3")) { // incomplete
										counts[StatisticsCategory.DISTRIBUTION
												.ordinal()][CountType.UNEXECUTED_COUNT
												.ordinal()]++;
									} else { // others.
										counts[StatisticsCategory.DISTRIBUTION
												.ordinal()][CountType.INDEFINITE_COUNT
												.ordinal()]++;
									}
								}

							} else {
								counts[StatisticsCategory.DISTRIBUTION
										.ordinal()][CountType.INDEFINITE_COUNT
										.ordinal()]++;
							}
						}

					} else if (visitStatusType.getSortKey().equals("4")) { // collection
						sectionLoaded[StatisticsCategory.COLLECTION.ordinal()] = true;

						// For distribution, collection, return and survey visits, only description
						// "4" counts as covered. Descriptions "1", "2" and "3" raise only the
						// total.
						if (isVisitPlanned) {
							totalCounts[StatisticsCategory.COLLECTION.ordinal()]++;
							if (visitDescription.equals("4")) {
								completedCounts[StatisticsCategory.COLLECTION
										.ordinal()]++;
							} else if (visitDescription.equals("2")
									|| visitDescription.equals("1")) {
								// not counted as covered
							} else if (visitDescription.equals("3")) {
								// not counted as covered
							}
						}

						// count collections

						Long driverId = drataNoService
								.getCurrentTourId();

						// Counts the collection list items for the delivery's place and the id
						// returned by getCurrentTourId. That count seeds the indefinite formula
						// below.
						int orderPriceSize = orderLineService
								.listCollectionListItems(
										tourDelivery.getPlace().getId(),
										driverId).size();
						// Sums the four helper counts for this visit's delivery. This collection
						// branch is the only place countTotal is used.
						int totalVisitCount = countTotal(visit);

						List<ProcessRecord> results = new ArrayList<ProcessRecord>();

						try {
							// A failed inventory lookup leaves results empty, and each count and
							// sum below is then taken over the empty list.
							results = returnService
									.listInventoryForZone(visit.getId());
						} catch (BusinessException exp) {

						}

						int planned = returnService
								.countInvoiceLinkedSentWithActivityRecord(results);
						int unplanned = returnService
								.countGroupSentWithoutActivityRecord(results);
						int diff = returnService
								.countInvoiceLinkedSentWithoutActivityRecord(results);
						int accepted = returnService
								.countInvoiceLinkedConfirmed(results);
						int rejected = returnService
								.countUnlinked(results);
						int expired = returnService
								.countGroupSentWithActivityRecord(results);
						int spareOffered = returnService
								.countGroupConfirmed(results);
						int spareAccepted = returnService
								.countInvoiceLinkedDraftOrCancelled(results);
						int spareDisabled = returnService
								.countGroupDraftOrCancelled(results);

						// Performed planned is planned + expired, performed unplanned is diff +
						// unplanned, and unexecuted is spareAccepted + spareDisabled.
						counts[StatisticsCategory.COLLECTION.ordinal()][CountType.PERFORMED_PLANNED_COUNT
								.ordinal()] += (planned + expired);
						counts[StatisticsCategory.COLLECTION.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
								.ordinal()] += (diff + unplanned);
						counts[StatisticsCategory.COLLECTION.ordinal()][CountType.UNEXECUTED_COUNT
								.ordinal()] += (spareAccepted + spareDisabled);
						// Indefinite is everything the two totals hold minus the classified
						// counts, with diff not subtracted. Example: orderPriceSize 5 and
						// totalVisitCount 3 give 8; with planned 2, unplanned 1, expired 1,
						// spareAccepted 1 and the rest 0, it adds 8 - 5 = 3. Nothing clamps the
						// result, so it can be negative.
						counts[StatisticsCategory.COLLECTION.ordinal()][CountType.INDEFINITE_COUNT
								.ordinal()] += (orderPriceSize
								+ totalVisitCount - planned - unplanned
								- expired - accepted - spareAccepted
								- spareOffered - rejected - spareDisabled);

						double plannedSold = returnService
								.sumInvoiceLinkedSentWithActivityRecord(results);
						double plannedUnsold = returnService
								.sumGroupSentWithActivityRecord(results);

						double unplannedSold = returnService
								.sumInvoiceLinkedDraftOrCancelled(results);
						double unplannedUnsold = returnService
								.sumGroupDraftOrCancelled(results);
						double undefinedSold = returnService
								.sumUnlinked(results);

						// The double sums are added to float cells. The compound assignment
						// narrows them implicitly.
						prices[StatisticsCategory.COLLECTION.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
								.ordinal()] += plannedSold + plannedUnsold;

						prices[StatisticsCategory.COLLECTION.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE
								.ordinal()] += unplannedSold + unplannedUnsold
								+ undefinedSold;
					} else if (visitStatusType.getSortKey().equals("5")) { // return
						sectionLoaded[StatisticsCategory.RETURN.ordinal()] = true;
						if (isVisitPlanned) {
							totalCounts[StatisticsCategory.RETURN.ordinal()]++;
							if (visitDescription.equals("4")) {
								completedCounts[StatisticsCategory.RETURN
										.ordinal()]++;
							} else if (visitDescription.equals("2")
									|| visitDescription.equals("1")) {
								// not counted as covered
							} else if (visitDescription.equals("3")) {
								// not counted as covered
							}
						}

						// count entries of permit table

						List<SalesDocument> customers = new ArrayList<SalesDocument>();

						// Return permits are fetched by the delivery id. Only those with status
						// code RETURN_PERMIT_STATUS_TYPE are tallied: keys 2 and 4 count as
						// performed planned when a return invoice exists, key 3 as unexecuted, and
						// any other key as indefinite.
						customers.addAll(surveyService
								.listTourItemReturnPermits(tourDeliveryId,
										false, false));

						for (SalesDocument customer : customers) {
							String status = customer.getStatus()
									.getCode();
							String statusSortKey = customer.getStatus()
									.getSortKey();

							if (status.equals("RETURN_PERMIT_STATUS_TYPE")) {

								if (statusSortKey.equals("2")
										|| statusSortKey.equals("4")) {

									BaseEntity cust = sendingService
											.findReturnInvoiceByPermitOrNull(
													customer.getId(), false,
													false);
									// A permit with key 2 or 4 but no return invoice adds nothing.
									if (cust != null) {
										counts[StatisticsCategory.RETURN
												.ordinal()][CountType.PERFORMED_PLANNED_COUNT
												.ordinal()]++;
										if (cust.getPrice() != null)
											prices[StatisticsCategory.RETURN
													.ordinal()][PriceType.PERFORMED_PLANNED_PRICE
													.ordinal()] += Float
													.valueOf(cust.getPrice().floatValue());
									}

								} else {
									if (statusSortKey.equals("3")) { // incomplete
										counts[StatisticsCategory.RETURN
												.ordinal()][CountType.UNEXECUTED_COUNT
												.ordinal()]++;
									} else { // others.
										counts[StatisticsCategory.RETURN
												.ordinal()][CountType.INDEFINITE_COUNT
												.ordinal()]++;
									}

								}

							}
						}

						// count entries of Supplier table

						List<SalesDocument> custs = new ArrayList<SalesDocument>();

						// The second return source is fetched by the visit id, not the delivery
						// id. Documents typed SENDING_SALES_DOC_TYPE with key 1 or 2 count as
						// performed unplanned with their price, and any other key counts as
						// indefinite.
						custs.addAll(sendingService
								.listActivityReturnInvoices(visit.getId()));

						for (SalesDocument cust : custs) {
							String status = cust.getStatus()
									.getCode();
							String statusSortKey = cust.getStatus()
									.getSortKey();

							if (status.equals("SENDING_SALES_DOC_TYPE")) {
								if (statusSortKey.equals("2")
										|| statusSortKey.equals("1")) {
									counts[StatisticsCategory.RETURN.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
											.ordinal()]++;
									if (cust.getPrice() != null)
										prices[StatisticsCategory.RETURN
												.ordinal()][PriceType.PERFORMED_UNPLANNED_PRICE
												.ordinal()] += Float.valueOf(cust
												.getPrice().floatValue());
								} else {
									counts[StatisticsCategory.RETURN.ordinal()][CountType.INDEFINITE_COUNT
											.ordinal()]++;
								}

							}
						}
					} else if (visitStatusType.getSortKey().equals("7")) { // customer
						// survey
						sectionLoaded[StatisticsCategory.CUSTOMER_SURVEY.ordinal()] = true;
						if (isVisitPlanned) {
							totalCounts[StatisticsCategory.CUSTOMER_SURVEY
									.ordinal()]++;
							if (visitDescription.equals("4")) {
								completedCounts[StatisticsCategory.CUSTOMER_SURVEY
										.ordinal()]++;
							} else if (visitDescription.equals("2")
									|| visitDescription.equals("1")) {
								// not counted as covered
							} else if (visitDescription.equals("3")) {
								// not counted as covered
							}
						}

						// count customer surveys
						List<Reminder> customers = garlaToService
								.listDocuments(tourDeliveryId);
						if (customers != null && !customers.isEmpty()) {
							for (Reminder customer : customers) {
								String status = customer.getStatus()
										.getCode();
								String statusSortKey = customer
										.getStatus().getSortKey();

								if (status
										.equals("CUSTOMER_SURVEY_STATUS_TYPE")) {
									// Keys 0, 1, 5 and 7 are treated as performed. The isCompleted
									// flag, not the visit's planned flag, chooses between the
									// planned and unplanned counts.
									if (statusSortKey.equalsIgnoreCase(String
											.valueOf(0))
											|| statusSortKey
											.equalsIgnoreCase(String
													.valueOf(1))
											|| statusSortKey
											.equalsIgnoreCase(String
													.valueOf(7))
											|| statusSortKey
											.equalsIgnoreCase(String
													.valueOf(5))) {
										if (customer.isCompleted()) {
											counts[StatisticsCategory.CUSTOMER_SURVEY
													.ordinal()][CountType.PERFORMED_PLANNED_COUNT
													.ordinal()]++;
											continue;
										} else {
											counts[StatisticsCategory.CUSTOMER_SURVEY
													.ordinal()][CountType.PERFORMED_UNPLANNED_COUNT
													.ordinal()]++;
										}
									} else {
										if (statusSortKey
												.equalsIgnoreCase(String
														.valueOf(3))) { // incomplete
											counts[StatisticsCategory.CUSTOMER_SURVEY
													.ordinal()][CountType.UNEXECUTED_COUNT
													.ordinal()]++;
										} else { // others.
											counts[StatisticsCategory.CUSTOMER_SURVEY
													.ordinal()][CountType.INDEFINITE_COUNT
													.ordinal()]++;
										}
									}
								}
							}
						}

					}
				}
			}

			// set percentages
			for (StatisticsCategory category : StatisticsCategory.values()) {

				// Float division, then truncation by the int cast. For example, 2/3 * 100 = 66.66
				// becomes 66. A category with no planned visits gives 0/0 = NaN, which the cast
				// turns into 0.
				percentages[category.ordinal()][PercentageType.COVERED_PERCENTAGE
						.ordinal()] = (int) ((completedCounts[category
						.ordinal()] / totalCounts[category.ordinal()]) * 100.0f);

			}
		}

	}

	/**
	 * Counts sales for the delivery returned by visit.getGrade(), restricted to three status
	 * entries looked up by type code and sort key. Any BusinessException leaves the result at 0.
	 */
	private int countInvoices(Assignment2 visit) {
		int result = 0;
		ServiceOrder tourDelivery = visit.getGrade();
		try {
			NamedEntry statusDone = tourService
					.findAddress(
							"COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
							"2");
			NamedEntry statusClosed = tourService
					.findAddress(
							"COLD_DEFINITIVE_INVOICE_STATUS_TYPE",
							"4");
			NamedEntry statusinvoice = tourService.findAddress(
					"SENDING_SALES_DOC_TYPE", "6");

			result = invoiceService.countSales(tourDelivery
					.getId(), new NamedEntry[]{
					statusDone, statusClosed, statusinvoice}, false, false);
		} catch (BusinessException exp) {

		}

		return result;
	}

	/**
	 * Finds the first segment of the same delivery with status sort key "3", then counts customer
	 * invoices for the delivery's place and that segment. With no such segment, or on failure, it
	 * returns 0.
	 */
	private int countLinkedReturns(Assignment2 visit) {
		ServiceOrder tourDelivery = visit.getGrade();
		int result = 0;
		Assignment2 selectedVisit = findVisitByStatus(tourDelivery,
				"3");
		if (selectedVisit != null) {
			try {
				result = visitService.countCustomerInvoices(tourDelivery
						.getPlace().getId(), selectedVisit.getId());
			} catch (BusinessException exp) {

			}
		}
		return result;
	}

	/**
	 * The total feeds only the collection indefinite formula. Each term falls back to 0 on its own
	 * failure, so one failed lookup lowers the total without stopping the run.
	 */
	private int countTotal(Assignment2 visit) {
		int result = countOrderLinked(visit) + countInvoices(visit)
				+ countLinkedReturns(visit) + countReturns(visit);
		return result;
	}

	/**
	 * Counts customer invoices by activity for the delivery's place id and this visit's id,
	 * passing true as the third argument. On failure it returns 0.
	 */
	private int countReturns(Assignment2 visit) {
		ServiceOrder tourDelivery = visit.getGrade();
		Long storeId = tourDelivery.getPlace().getId();
		int result = 0;
		try {
			result = permitService.countCustomerInvoicesByActivity(storeId, visit.getId(), true);
		} catch (BusinessException exp) {

		}
		return result;
	}

	/**
	 * Like countLinkedReturns, but it looks for the first segment with sort key "2" and counts
	 * through tourDeliveryService.
	 */
	private int countOrderLinked(Assignment2 visit) {
		int result = 0;
		ServiceOrder tourDelivery = visit.getGrade();
		Assignment2 selectedVisit = findVisitByStatus(tourDelivery,
				"2");
		if (selectedVisit != null) {
			try {
				result = tourDeliveryService.countCustomerInvoices(tourDelivery.getPlace()
						.getId(), selectedVisit.getId());
			} catch (BusinessException exp) {

			}
		}
		return result;
	}

	/**
	 * Returns the first matching segment in list order, or null if none matches. Later segments
	 * with the same key are ignored. The delivery's segment list must not be null.
	 */
	private Assignment2 findVisitByStatus(ServiceOrder tourDelivery,
										  String statusSortKey) {
		for (Assignment2 visit : tourDelivery.getSegments()) {
			if (visit.getStatus().getSortKey().equals(statusSortKey)) {
				return visit;
			}
		}

		return null;
	}

	// collection is at index 3
	private void hideCollectionSection() {
		LinearLayout parent;
		View target;
		TextView label;

		parent = (LinearLayout) rootView.findViewById(R.id.label_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.label_border_cashing_col);
		target.setVisibility(View.GONE);
		label = (TextView) rootView.findViewById(R.id.label_cashing_col);
		label.setVisibility(View.GONE);

		parent = (LinearLayout) rootView.findViewById(R.id.caption_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.caption_border_cashing_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.caption_cashing_col);
		parent.setVisibility(View.GONE);

		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.statistics_border_cashing_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_cashing_col);
		parent.setVisibility(View.GONE);

	}

	/**
	 * Same three-row hiding as the collection case, for the customer survey column.
	 */
	private void hideGarlaToSection() {
		LinearLayout parent;
		View target;
		TextView label;

		parent = (LinearLayout) rootView.findViewById(R.id.label_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.label_border_customer_survey_col);
		target.setVisibility(View.GONE);
		label = (TextView) rootView.findViewById(R.id.label_customer_survey_col);
		label.setVisibility(View.GONE);

		parent = (LinearLayout) rootView.findViewById(R.id.caption_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.caption_border_customer_survey_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.caption_customer_survey_col);
		parent.setVisibility(View.GONE);

		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.statistics_border_customer_survey_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_customer_survey_col);
		parent.setVisibility(View.GONE);

	}

	// hotsales
	private void hideHotSalesSection() {
		LinearLayout parent;
		View target;
		TextView label;

		parent = (LinearLayout) rootView.findViewById(R.id.label_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.label_border_hotsales_col);
		target.setVisibility(View.GONE);
		label = (TextView) rootView.findViewById(R.id.label_hotsales_col);
		label.setVisibility(View.GONE);

		parent = (LinearLayout) rootView.findViewById(R.id.caption_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.caption_border_hotsales_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.caption_hotsales_col);
		parent.setVisibility(View.GONE);

		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.statistics_border_hotsales_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_hotsales_col);
		parent.setVisibility(View.GONE);

	}

	// delivery
	private void hideDistributionSection() {
		LinearLayout parent;
		View target;
		TextView label;

		parent = (LinearLayout) rootView.findViewById(R.id.label_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.label_border_delivery_col);
		target.setVisibility(View.GONE);
		label = (TextView) rootView.findViewById(R.id.label_delivery_col);
		label.setVisibility(View.GONE);

		parent = (LinearLayout) rootView.findViewById(R.id.caption_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.caption_border_delivery_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.caption_delivery_col);
		parent.setVisibility(View.GONE);

		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.statistics_border_delivery_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_delivery_col);
		parent.setVisibility(View.GONE);

	}

	/**
	 * Same three-row hiding as the collection case, for the backoffice column, which shows the
	 * RETURN category.
	 */
	private void hideReturnSection() {
		LinearLayout parent;
		View target;
		TextView label;

		parent = (LinearLayout) rootView.findViewById(R.id.label_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.label_border_backoffice_col);
		target.setVisibility(View.GONE);
		label = (TextView) rootView.findViewById(R.id.label_backoffice_col);
		label.setVisibility(View.GONE);

		parent = (LinearLayout) rootView.findViewById(R.id.caption_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.caption_border_backoffice_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.caption_backoffice_col);
		parent.setVisibility(View.GONE);

		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.statistics_border_backoffice_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_backoffice_col);
		parent.setVisibility(View.GONE);

	}

	// order
	private void hideOrderSection() {
		LinearLayout parent;
		View target;
		TextView label;

		parent = (LinearLayout) rootView.findViewById(R.id.label_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.label_border_order_col);
		target.setVisibility(View.GONE);
		label = (TextView) rootView.findViewById(R.id.label_order_col);
		label.setVisibility(View.GONE);

		parent = (LinearLayout) rootView.findViewById(R.id.caption_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.caption_border_order_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.caption_order_col);
		parent.setVisibility(View.GONE);

		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_section_row);
		parent.setWeightSum(parent.getWeightSum() - 1.0f);
		target = rootView.findViewById(R.id.statistics_border_order_col);
		target.setVisibility(View.GONE);
		parent = (LinearLayout) rootView
				.findViewById(R.id.statistics_order_col);
		parent.setVisibility(View.GONE);

	}

	/**
	 * Setting every sectionLoaded flag to false means any category that gets no visit in this run
	 * is hidden when the results are bound.
	 */
	private void resetCounters() {
		for (int i = 0; i < categoryCount; i++) {
			sectionLoaded[i] = false;
		}

		for (int i = 0; i < categoryCount; i++) {
			totalCounts[i] = 0;
		}

		for (int i = 0; i < categoryCount; i++) {
			completedCounts[i] = 0;
		}

		for (int i = 0; i < categoryCount; i++) {
			for (int j = 0; j < countTypeCount; j++) {
				counts[i][j] = 0;
			}
		}

		for (int i = 0; i < categoryCount; i++) {
			for (int j = 0; j < priceTypeCount; j++) {
				prices[i][j] = 0;
			}

		}

		for (int i = 0; i < categoryCount; i++) {
			for (int j = 0; j < percentageTypeCount; j++) {
				percentages[i][j] = 0;
			}
		}
	}

	/**
	 * Declaration order fixes the array index of each category. bindCounts addresses cells by
	 * constant name, so reordering changes only the indices, not which cell shows what.
	 */
	private enum StatisticsCategory {
		ORDER, HOT_SALES, DISTRIBUTION, COLLECTION, RETURN, CUSTOMER_SURVEY
	}

	/**
	 * Second index of counts. Each value is bound to its own row of cells.
	 */
	private enum CountType {
		PERFORMED_PLANNED_COUNT, PERFORMED_UNPLANNED_COUNT, UNEXECUTED_COUNT, INDEFINITE_COUNT
	}

	/**
	 * Second index of prices. Only the first two constants are written by computeStatistics or
	 * read by bindCounts.
	 */
	private enum PriceType {
		PERFORMED_PLANNED_PRICE, PERFORMED_UNPLANNED_PRICE, COVERED_PERCENTAGE
	}

	/**
	 * Second index of percentages. Its single constant gives every category one percentage cell.
	 */
	private enum PercentageType {
		COVERED_PERCENTAGE
	}
}
