/*
 * Shows the parameter form for one server-side report and handles printing it. onCreateView reads
 * the report id and parameter map from the activity's intent, loads the report, then builds the
 * parameter views through ReportParameterViewAdapter. The print action submits the report once
 * required parameters are filled. A local broadcast receiver listens for the get-report result
 * while the fragment is resumed. On success it prints the matching local file at once. On failure,
 * other than the no-sales message, it offers to print an existing local copy and shows that copy's
 * timestamp.
 */
package com.sg.norsalor.ui.report.serverside;

import app.model2.Contract;
import app.model2.Publication;
import app.model2.TextPair;

import app.sales.ServiceLocator;
import app.ui.helpers.AppUtils;
import app.ui.helpers.UiHelper;
import app.util.DateTimeUtils;
import printing.image.PrintImageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.base.BaseFragment;
import com.sg.norsalor.ui.print.layout.ServerSideReportPrintActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ServerSideReportFragment extends BaseFragment {

	/**
	 * Inflated in onCreateView and also used as the snackbar anchor.
	 */
	private View rootView;
	private Publication report;
	/**
	 * Stays null if the report lookup fails; the options menu is then turned off, so the print
	 * action cannot reach it.
	 */
	private ReportParameterViewAdapter controller;
	private LinearLayout reportContainer;
	private ResultReceiver2 resultReceiver;
	/**
	 * Comes from the activity intent and is shared with the parameter views, which write the
	 * chosen codes into it.
	 */
	private Map<Contract, TextPair> reportParameters;

	private void initViews() {
		reportContainer = (LinearLayout) rootView
				.findViewById(R.id.reportContainer);
		// Dereferences report, so it runs only after the lookup in onCreateView succeeded.
		requireActivity().setTitle(report.getSubtitle());
	}

	/**
	 * The file name is passed without its extension.
	 */
	private void openPrintActivity(String title, String customizedfileName) {
		Intent intent = new Intent(this.getActivity(),
				ServerSideReportPrintActivity.class);
		intent.putExtra("SERVER_SIDE_REPORT_TITLE",
				title);
		intent.putExtra(
				"SERVER_SIDE_REPORT_FILE_NAME",
				customizedfileName);
		startActivity(intent);
	}

	private void onPrintConfirmed(String title, String customizedfileName,
								  @SuppressWarnings("unused") DialogInterface dialogInterface,
			@SuppressWarnings("unused") int which) {
		openPrintActivity(title, customizedfileName);
	}

	/**
	 * Does nothing: declining only closes the dialog.
	 */
	private static void onDialogCancelled(
			@SuppressWarnings("unused") DialogInterface dialogInterface,
			@SuppressWarnings("unused") int which) {

	}

	private void printReport() {

		if (controller.isRequiredFilled()) {
			controller.submitReport();
		} else {
			// A missing required parameter shows a dialog only when the controller supplies a
			// message.
			String error = controller.getErrorMessage();
			if (error != null) {
				UiHelper.showSimpleMessageDialog(getActivity(),
						R.string.requirement_title, error);
			}
		}
	}

	private void initController() {
		// Relies on initViews having set reportContainer first.
		controller = new ReportParameterViewAdapter(getActivity(), report,reportParameters);
		controller.populate(reportContainer);
	}



	@Override
	public int getTitleRes() {

		return R.string.title_activity_server_side_report;
	}



	/**
	 * The local file is matched as Report-<revisionId>, then a dash and any text, then the output
	 * format's extension; only the first match returned is used.
	 */
	public void showReport (boolean directPrint)
	{
		String title = report.getSubtitle();
		String fileExtension = PrintImageUtils
				.getOutputFormat().getFileNameExtension();
		// With revision id 42 and extension .pdf, for example, the search pattern is
		// Report-42-.*\.pdf.
		String localReportFileName = String.format("Report-%s", report
				.getRevisionId().toString());
		String localDir = "SG-Distribution/reports";

		File[] files = AppUtils.listMatchingFiles(localDir, localReportFileName
				+ "-.*\\" + fileExtension, true);
		if (files.length > 0) {
			String fileName = files[0].getName();
			// Strips the extension, so Report-42-1234567890.pdf becomes Report-42-1234567890.
			String reportFileName = fileName.substring(0, fileName.lastIndexOf("."));
			if (directPrint) {
				openPrintActivity(title, reportFileName);
			} else {
				// File names look like Report-<revisionId>-<timestamp>
				String[] parts = reportFileName.split("-");

				// File names with any other number of dash-separated parts show no dialog at all.
				if (parts.length == 3) {
					String timestamp = parts[2];

					Calendar calendar = Calendar.getInstance();
					// The third part is read as epoch milliseconds; a non-numeric part makes
					// Long.valueOf throw NumberFormatException.
					calendar.setTimeInMillis(Long.valueOf(timestamp));
					Date date = calendar.getTime();
					String dateText = String.format(requireActivity().getString(
							R.string.report_date_time_format), DateTimeUtils
							.formatDate(date), DateTimeUtils.formatTime(date
							.getTime()));
					String message = String.format(requireActivity().getString(
							R.string.confirm_report_existent_dialog_text),
							dateText);

					// Yes prints the existing local copy; No only closes the dialog.
					UiHelper.showMessageDialogWithCancel(com.sg.norsalor.ui.report.serverside.ServerSideReportFragment.this.getActivity(), R.string.confirm_report_existent_dialog_title,
							message, R.string.yes, (dialog, which) -> onPrintConfirmed(title, reportFileName, dialog, which), R.string.no,
						(dialog, which) ->
								onDialogCancelled (dialog, which));
				}
			}
		}

		else {

			// No matching local file was found, so an error dialog is shown instead.
			UiHelper.showErrorDialog(com.sg.norsalor.ui.report.serverside.ServerSideReportFragment
					.this.getActivity(), R.string.confirm_report_existent_dialog_title, R.string.no_report_exception);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.server_side_report, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.server_side_report_fragment,
				container, false);

		setHasOptionsMenu(true);

		// The id is -1 when the extra is missing and is passed to findReport unchanged.
		Long id = requireActivity().getIntent().getLongExtra(
				"REPORT_ID", -1L);
		// Unchecked cast; the map is null if the intent has no such extra.
		reportParameters = (Map<Contract, TextPair>) requireActivity()
				.getIntent().getSerializableExtra(
						"REPORT_PARAMETERS_MAP");
		try {
			report = ServiceLocator.getReturnService().findReport(id, true);
		} catch (BusinessException e) {

			UiHelper.showErrorDialog(getActivity(), R.string.report_error,
					R.string.error_get_report);
			// Hides the menu so that print cannot run without a report or controller.
			setHasOptionsMenu(false);
			return rootView;
		}
		// Runs only when the lookup succeeded, and relies on report not being null.
		initViews();

		initController();

		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_print) {
			printReport();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}



	@Override
	public void onPause() {
		super.onPause();
		if (resultReceiver != null) {
			LocalBroadcastManager.getInstance(requireActivity())
					.unregisterReceiver(resultReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// One receiver is reused. It is registered on each resume and unregistered on each pause,
		// so results arrive only while the fragment is visible.
		if (resultReceiver == null) {
			resultReceiver = new ResultReceiver2();
		}
			IntentFilter filter = new IntentFilter();
			filter.addAction("REQUEST_RESULT");
			LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
					resultReceiver, filter);
	}

	private class ResultReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("REQUEST_RESULT")) {
				String actionType = intent
						.getStringExtra("ACTION_TYPE");

				if (actionType != null
						&& actionType
								.equalsIgnoreCase("ACTION_TYPE_GET_REPORT")) {

					// A missing result code defaults to 2 and is handled as a failure.
					int status = intent.getIntExtra(
							"EXTRA_RESULT_CODE",
							2);
					if (status == 1) {

						Intent callbackIntent = intent
								.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA");
						// Prints directly only when the callback intent confirms that the report
						// was received.
						if (callbackIntent != null && callbackIntent.getBooleanExtra("REPORT_RECEIVED", false)) {

							UiHelper
									.showSnackbarLong(
											com.sg.norsalor.ui.report.serverside.ServerSideReportFragment.this.requireActivity(),
											ServerSideReportFragment.this.rootView,
											getString(R.string.report_received));

						showReport(true);

					}
					} else if (status == 2) {

						String errorMessage = intent
								.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE");
						String errorMessage2 = 					requireActivity().getString(
								R.string.noSaleReportExceptionText);
						// The no-sales message is shown as it is; any other failure falls back to
						// a stored copy.
						if (errorMessage != null && errorMessage.equalsIgnoreCase(errorMessage2)) {

							UiHelper.showSimpleMessageDialog(
									ServerSideReportFragment.this.getActivity(),
									R.string.report_receiving, errorMessage);
						}
								else

						{
							// Asks before printing a stored copy, or shows the no-report error if
							// no file matches.
							showReport(false);
							}

					}
					}

				}
			}

		}
	}
