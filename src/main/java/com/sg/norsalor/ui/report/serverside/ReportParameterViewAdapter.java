/*
 * Builds an Android form of input widgets for a report's parameters, keeps the entered values in a
 * map keyed by parameter object, and sends them to the server. The constructor takes the parameter
 * list from the report and either keeps the map it was given or seeds a new one from each
 * parameter's default value. populate must run before any view builder, because it sets the
 * inflater; it picks a builder from each parameter's data type, and data type 5 then branches on
 * the parameter type into spinners or autocomplete fields filled from service lists. The text,
 * check box and date listeners write into the parameter's TextPair and put it back into the shared
 * map, which isRequiredFilled checks and submitReport sends. The apply*Values methods prefill
 * data-type-5 parameters with ids or codes taken from a business object.
 */
package com.sg.norsalor.ui.report.serverside;

import app.model2.Identifiable;
import app.model2.PelriVoData;
import app.model2.OrderData;
import app.model2.Profile;
import app.model2.ContactLink;
import app.model2.Customer2;
import app.model2.Document4;
import app.model2.OrderDocument;
import app.model2.SalesDocument;
import app.model2.SalesArea2;
import app.model2.FormSection;
import app.model2.ListContainer;
import app.model2.Enrollment;
import app.model2.Publication;
import app.model2.ServiceOrder;
import app.model2.Contract;
import app.model2.ColdDefinitiveInvoiceData;
import app.model2.ContractItem;
import app.model2.TextPair;
import app.model2.NonDefinitiveInvoice;
import app.model2.MeasurementRecord;
import app.model2.ReturnInvoiceData;
import app.model2.Order2;
import app.model2.Suggestion;

import app.util.UserSession;
import app.util.DateTimeUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.cl.http.rest.RestServiceController;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.service.SalesService;
import app.service.CatalogService;
import app.service.DocumentService2;
import app.service.StockService;

import app.sales.ServiceLocator;

import app.daterange.DateRangeUtils;

import app.autocomplete.PagedAutoCompleteAdapter;
import app.autocomplete.CatalogAutoCompleteAdapter;
import app.autocomplete.ParameterAutoCompleteAdapter;
import app.autocomplete.VisitorAutoCompleteAdapter;

import app.calendar.CalendarType;
import app.calendar.DatePickerDialog;

import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;

public class ReportParameterViewAdapter {

	/**
	 * Holds the StockService, despite the field name; bindCatalogSpinner, bindTypeSpinner,
	 * bindYearSpinner, bindCategorySpinner and bindGroupSpinner read their lists from it.
	 */
	private final StockService catalogService = ServiceLocator.getStockService();
	/**
	 * Holds the CatalogService; only bindInvoiceSpinner uses it.
	 */
	private final CatalogService invoiceService = ServiceLocator.getCatalogService();
	/**
	 * Holds the SalesService; only bindStockSpinner uses it.
	 */
	private final SalesService stockService = ServiceLocator.getSalesService();

	private final Context context;
	/**
	 * Stays null until populate sets it, so every create*View method must run after populate.
	 */
	private LayoutInflater inflater;
	private final Publication report;
	/**
	 * Parameters in the order the report returns them; every pos or i argument in this class is an
	 * index into this list.
	 */
	private List<Contract> parameters;
	/**
	 * Shared value map. Each parameter keeps one TextPair that listeners change in place and put
	 * back under the same key, so a map passed in by the caller sees every edit.
	 */
	private Map<Contract, TextPair> parameterValues;
	/**
	 * Set by isRequiredFilled and read through getErrorMessage.
	 */
	private String errorMessage = null;
	/**
	 * Supplies the customer and enrollment lists; its calls can throw BusinessException, which the
	 * two binders that use it catch.
	 */
	private final DocumentService2 reportDataService = ServiceLocator.getDocumentService();

	/**
	 * A null map makes loadParameterValues create one entry per parameter from its default. A
	 * non-null map is kept as it is and is not reseeded.
	 */
	public ReportParameterViewAdapter(Context context, Publication report, Map<Contract, TextPair> parameterValues) {
		this.context = context;
		this.report = report;
		this.parameterValues = parameterValues;
		this.loadParameterValues();
	}

	/**
	 * Builds the row for a data-type-5 parameter. The parameter type picks both the layout and the
	 * binder. A type with no case, such as 0 for a parameter with no type, still gets the spinner
	 * layout and title but no bound data.
	 */
	private View createTypedView(final int pos, ViewGroup parent) {
		final Contract parameter = this.parameters.get(pos);

		int parameterType1 = this.getParameterType(pos);
		View view;
		ReportParameterDataDmAutoCompleteTextView autoCompleteTextView = null;
		ReportParameterDataDmSpinner spinner = null;
		// These parameter types are picked through an autocomplete search, the rest through a spinner
		if (parameterType1 == 7 || parameterType1 == 8 || parameterType1 == 9 || parameterType1 == 12
				|| parameterType1 == 13 || parameterType1 == 14 || parameterType1 == 15
				|| parameterType1 == 16) {
			view = this.inflater.inflate(R.layout.report_parameter_data_with_dm_autocomplete, parent, false);
			DmTextView textView = view.findViewById(R.id.report_parameter_autocomplete_dataName);
			textView.setText(parameter.getTitle());

			// A required parameter gets a trailing asterisk. The endsWith check stops a title that
			// already ends with one from getting a second.
			if (parameter.isRequired() && !textView.getText().toString().endsWith("*")) {
				textView.setText(textView.getText() + "*");
			}

			autoCompleteTextView = view.findViewById(R.id.report_parameter_data_with_dm_autocomplete_AutoCompleteTextView);
			autoCompleteTextView.setAutoCompleteDelay(1000);
		}
		else {
			view = this.inflater.inflate(R.layout.report_parameter_data_with_dm_spinner, parent, false);
			DmTextView textView = view.findViewById(R.id.report_parameter_dataName);
			textView.setText(parameter.getTitle());

			if (parameter.isRequired() && !textView.getText().toString().endsWith("*")) {
				textView.setText(textView.getText() + "*");
			}

			spinner = view.findViewById(R.id.report_parameter_dataSpinner);
			spinner.setPrompt(parameter.getTitle());
		}

		// Only the widget found for the chosen layout is non-null. Each case must therefore match
		// the layout test above: autocomplete cases get autoCompleteTextView, and spinner cases
		// get spinner.
		switch (parameterType1) {
		case 1:
			this.bindTypeSpinner(pos, spinner);
			break;
		case 2:
			this.bindGroupSpinner(pos, spinner);
			break;
		case 3:
			this.bindYearSpinner(pos, spinner);
			break;
		case 4:
			this.bindCategorySpinner(pos, spinner);
			break;
		case 5:
			this.bindInvoiceSpinner(pos, spinner);
			break;
		case 6:
			this.bindCatalogSpinner(pos, spinner);
			break;
		case 7:
			this.bindPersonAutoComplete(pos, autoCompleteTextView);
			break;
		case 8:
			this.bindCityAutoComplete(pos, autoCompleteTextView);
			break;
		case 9:
			this.bindFilteredAutoComplete(pos, autoCompleteTextView);
			break;
		case 10:
			this.bindStockSpinner(pos, spinner);
			break;
		case 11:
			this.bindPaymentSpinner(pos, spinner);
			break;
		case 17:
			this.bindServiceSpinner(pos, spinner);
			break;
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
			this.bindCustomAutoComplete(pos, autoCompleteTextView, parameter);
			break;
		}

		return view;
	}

	/**
	 * Binds a paged autocomplete adapter; the search and the writing of the value happen inside
	 * bindParameter.
	 */
	private void bindPersonAutoComplete(final int pos, ReportParameterDataDmAutoCompleteTextView autocomplete) {
		PagedAutoCompleteAdapter adapter = new PagedAutoCompleteAdapter(this.context,
				R.layout.report_parameter_data_dm_autocomplete_textiew_item);

		autocomplete.bindParameter(pos, adapter, this.parameters, this.parameterValues);
	}

	/**
	 * Lists the CatalogService entries for the current sales office, then preselects the first
	 * enabled one. For example, disabled, enabled, enabled selects index 1. If no entry is
	 * enabled, the selection stays as bindParameter left it.
	 */
	private void bindInvoiceSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<Order2> transactions = this.invoiceService.listSalesOfficeCurrencies(
				UserSession.getInstance().getCurrentSalesOfficeId());
		spinner.bindParameter(pos, transactions, ReportParameterViewAdapter::extractTitle,
				this.parameters, this.parameterValues);

		int max = transactions.size();
		for (int i = 0; i < max; ++i) {
			if (transactions.get(i).getEnabled()) {
				spinner.setSelection(i);
				break;
			}
		}
	}

	private void bindCityAutoComplete(final int pos, ReportParameterDataDmAutoCompleteTextView autocomplete) {
		CatalogAutoCompleteAdapter adapter = new CatalogAutoCompleteAdapter(this.context,
				R.layout.report_parameter_data_dm_autocomplete_textiew_item);

		autocomplete.bindParameter(pos, adapter, this.parameters, this.parameterValues);
	}

	/**
	 * Lists order lines from the SalesService and labels them with extractCode, which returns each
	 * record's name.
	 */
	private void bindStockSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<MeasurementRecord> stocks = this.stockService.listAllOrderLines();
		spinner.bindParameter(pos, stocks, ReportParameterViewAdapter::extractCode,
				this.parameters, this.parameterValues);
	}

	/**
	 * Passes the parameter's own type to the adapter, which lets types 12 to 16 share this one
	 * binder.
	 */
	private void bindCustomAutoComplete(final int pos, ReportParameterDataDmAutoCompleteTextView autocomplete,
			Contract parameter) {
		ParameterAutoCompleteAdapter adapter = new ParameterAutoCompleteAdapter(this.context,
				R.layout.report_parameter_data_dm_autocomplete_textiew_item, parameter.getType());

		autocomplete.bindParameter(pos, adapter, this.parameters, this.parameterValues);
	}

	/**
	 * Lists kinds from the StockService, labelled by each Profile's code.
	 */
	private void bindCatalogSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<Profile> catalogs = this.catalogService.listKinds();
		spinner.bindParameter(pos, catalogs, ReportParameterViewAdapter::extractDescription,
				this.parameters, this.parameterValues);
	}

	/**
	 * Lists plants from the StockService, labelled by each Document4's subtitle.
	 */
	private void bindTypeSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<Document4> types = this.catalogService.getPlants();
		spinner.bindParameter(pos, types, ReportParameterViewAdapter::extractGroupName,
				this.parameters, this.parameterValues);
	}

	private void bindFilteredAutoComplete(final int pos, ReportParameterDataDmAutoCompleteTextView autocomplete) {
		VisitorAutoCompleteAdapter adapter = new VisitorAutoCompleteAdapter(this.context,
				R.layout.report_parameter_data_dm_autocomplete_textiew_item);
		autocomplete.bindParameter(pos, adapter, this.parameters, this.parameterValues);
	}

	/**
	 * Lists the contact links for the current sales office, labelled by their code.
	 */
	private void bindYearSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<ContactLink> years = this.catalogService.listSalesAreas(
				UserSession.getInstance().getCurrentSalesOfficeId());
		spinner.bindParameter(pos, years, ReportParameterViewAdapter::extractTypeName,
				this.parameters, this.parameterValues);
	}

	/**
	 * Lists all sales areas, with no office filter, labelled by name.
	 */
	private void bindCategorySpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<SalesArea2> categories = this.catalogService.listSalesAreas();
		spinner.bindParameter(pos, categories, ReportParameterViewAdapter::extractStatusName,
				this.parameters, this.parameterValues);
	}

	private void bindGroupSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<FormSection> groups = this.catalogService.listFormSections();
		spinner.bindParameter(pos, groups, ReportParameterViewAdapter::extractSectionTitle,
				this.parameters, this.parameterValues);
	}

	/**
	 * Starts from an empty list so that a BusinessException from listCustomers still binds the
	 * spinner, just with no items.
	 */
	private void bindServiceSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<Customer2> services = new ArrayList<>();

		try {
			services = this.reportDataService.listCustomers(false);
		}
		catch (BusinessException ignored) {
		}

		spinner.bindParameter(pos, services, ReportParameterViewAdapter::extractLabel,
				this.parameters, this.parameterValues);
	}

	private void bindPaymentSpinner(final int pos, ReportParameterDataDmSpinner spinner) {
		List<Enrollment> payments = new ArrayList<>();
		// The pattern takes three values in this order: name, formatted creation date and
		// formatted creation time.
		String pattern = this.context.getString(R.string.enrollment_data_display);

		// A BusinessException leaves the list empty, as in bindServiceSpinner.
		try {
			payments = this.reportDataService.getEnrollments();
		}
		catch (BusinessException ignored) {
		}

		spinner.bindParameter(pos, payments,
				item -> ReportParameterViewAdapter.formatDateLabel(pattern, item), this.parameters,
				this.parameterValues);
	}

	/**
	 * Used only with the Enrollment list from bindPaymentSpinner, which keeps the cast valid. The
	 * creation date is read twice: once formatted as a date, and once as milliseconds formatted as
	 * a time.
	 */
	private static String formatDateLabel(String pattern, Identifiable item) {
		return String.format(pattern, ((Enrollment) item).getName(),
				DateTimeUtils.formatDate(((Enrollment) item).getCreatedDate()),
				DateTimeUtils.formatTime(((Enrollment) item).getCreatedDate().getTime()));
	}

	/**
	 * Label providers for the spinners. Each one casts to the element type of the list it is
	 * paired with, so it must stay with that binder. The returned field is whatever the cast
	 * type's getter gives, which does not always match the method name.
	 */
	private static String extractLabel(Identifiable item) {
		return ((Customer2) item).getLabel();
	}

	private static String extractSectionTitle(Identifiable item) {
		return ((FormSection) item).getTitle();
	}

	private static String extractStatusName(Identifiable item) {
		return ((SalesArea2) item).getName();
	}

	private static String extractTypeName(Identifiable item) {
		return ((ContactLink) item).getCode();
	}

	private static String extractGroupName(Identifiable item) {
		return ((Document4) item).getSubtitle();
	}

	private static String extractDescription(Identifiable item) {
		return ((Profile) item).getCode();
	}

	private static String extractCode(Identifiable item) {
		return ((MeasurementRecord) item).getName();
	}

	private static String extractTitle(Identifiable item) {
		return ((Order2) item).getTitle();
	}

	/**
	 * Used by createSpinnerView to label the parameter's own ContractItem entries by code.
	 */
	private static String extractName(Identifiable item) {
		return ((ContractItem) item).getCode();
	}

	/**
	 * Opens a Gregorian or Shamsi picker according to the app's calendar setting, starting at
	 * currentDate. For an initial year Y, setMaxYear gets Y-100 and setMinYear gets Y. The context
	 * must be an AppCompatActivity for the fragment manager. Both callbacks receive the same
	 * TextPair and parameter, so the picked date lands in this parameter's entry.
	 */
	private void showDatePicker(Date currentDate, TextView targetTextView, int pos) {
		final Contract parameter = this.parameters.get(pos);
		final TextPair parameterValue = this.parameterValues.get(parameter);

		if (DateTimeUtils.getCalendarType() == CalendarType.Gregorian) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(currentDate);

			DatePickerDialog builder = new DatePickerDialog.Builder(CalendarType.Gregorian).setShowsTitle(false)
					.setShowsDay(true).setMaxYear(calendar.get(Calendar.YEAR) - 100)
					.setMinYear(calendar.get(Calendar.YEAR)).setAllowFuture(true).setInitialCalendar(calendar)
					.withCalendarListener((gregorianCalendar) ->
											  this.onGregorianDatePicked(targetTextView, parameterValue, parameter,
																		 gregorianCalendar));
			builder.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "");
		}
		else {
			// Converts the initial date so that the Shamsi picker opens on the matching day, month
			// and year.
			JalaliDate currentJalaliDate = CalendarConverter.toJalaliDate(currentDate);

			DatePickerDialog builderPersian = new DatePickerDialog.Builder(CalendarType.Shamsi)
					.setShowsTitle(false).setShowsDay(true).setMaxYear(currentJalaliDate.getYear() - 100)
					.setMinYear(currentJalaliDate.getYear()).setAllowFuture(true)
					.setInitialDate(currentJalaliDate.getDay(), currentJalaliDate.getMonth(), currentJalaliDate.getYear())
					.withDateListener((d, m, y) ->
											  this.onShamsiDatePicked(targetTextView, parameterValue, parameter, d, m, y));
			builderPersian.show(((AppCompatActivity) this.context).getSupportFragmentManager(), "");
		}
	}

	/**
	 * Turns the picked Shamsi day into a Date, moves it to the start of that day, and then follows
	 * the same steps as the Gregorian callback.
	 */
	private void onShamsiDatePicked(TextView targetTextView, TextPair parameterValue, Contract parameter, int d,
			int m, int y) {
		Date date = CalendarConverter.toDate(new JalaliDate(y, m, d));

		Calendar gregorianCalendar = Calendar.getInstance();
		gregorianCalendar.setTime(date);
		DateRangeUtils.setStartOfDay(gregorianCalendar);

		Date selectedDate = gregorianCalendar.getTime();
		targetTextView.setText(DateTimeUtils.formatDate(selectedDate));
		// Stores the value as a decimal count of milliseconds after adjustForDaylightSaving.
		// onDateFieldClicked and createDateView parse this format back with Long.parseLong.
		parameterValue.setValue(String.valueOf(DateTimeUtils.adjustForDaylightSaving(selectedDate.getTime())));

		this.parameterValues.put(parameter, parameterValue);
	}

	/**
	 * Changes the picker's own Calendar to the start of the day, so the stored value and the text
	 * always refer to midnight of the chosen day.
	 */
	private void onGregorianDatePicked(TextView targetTextView, TextPair parameterValue, Contract parameter,
			Calendar calendar) {
		DateRangeUtils.setStartOfDay(calendar);

		Date date = calendar.getTime();
		targetTextView.setText(DateTimeUtils.formatDate(date));
		parameterValue.setValue(String.valueOf(DateTimeUtils.adjustForDaylightSaving(date.getTime())));

		this.parameterValues.put(parameter, parameterValue);
	}

	/**
	 * Opens the picker at the current time, or at the stored date when the value is non-empty. A
	 * stored value must be a decimal millisecond count, as the pickers write it, or parseLong
	 * throws NumberFormatException.
	 */
	private void onDateFieldClicked(TextPair parameterValue, int pos, View view) {
		Date initialDate = new Date(DateTimeUtils.getCurrentTimeMillis());

		if (parameterValue.getValue() != null && !parameterValue.getValue().isEmpty()) {
			long millis = Long.parseLong(parameterValue.getValue());
			initialDate = new Date(millis);
		}
		this.showDatePicker(initialDate, (TextView) view, pos);
	}

	/**
	 * Keys each new entry by the parameter object taken from getChapters. All later lookups use
	 * those same objects from the parameters list.
	 */
	private void loadParameterValues() {
		this.parameters = this.report.getChapters();

		if (this.parameterValues == null) {
			this.parameterValues = new HashMap<>();
			for (Contract parameter : this.parameters) {
				TextPair value = new TextPair();
				value.setParameterId(parameter.getId());
				value.setValue(parameter.getDefaultValue());
				this.parameterValues.put(parameter, value);
			}
		}
	}

	/**
	 * Builds a spinner for data types 6 and 7, whose choices are the parameter's own items rather
	 * than a service list.
	 */
	private View createSpinnerView(int i, ViewGroup parent) {
		final Contract parameter = this.parameters.get(i);

		View spinnerLayout = this.inflater.inflate(R.layout.report_parameter_data_with_dm_spinner, parent, false);

		DmTextView parameterNameTextView = spinnerLayout.findViewById(R.id.report_parameter_dataName);
		ReportParameterDataDmSpinner spinner = spinnerLayout.findViewById(R.id.report_parameter_dataSpinner);
		ReportParameterDataDmSpinner.ItemTextProvider getTextFromItem = ReportParameterViewAdapter::extractName;
		spinner.bindParameter(i, parameter.getItems(), getTextFromItem, this.parameters, this.parameterValues);

		parameterNameTextView.setText(parameter.getTitle());

		if (parameter.isRequired() && !parameterNameTextView.getText().toString().endsWith("*")) {
			parameterNameTextView.setText(parameterNameTextView.getText() + "*");
		}

		return spinnerLayout;
	}

	/**
	 * Shows a stored date as formatted text. A click opens the picker for this row's index, and
	 * the picker writes back into the same TextPair.
	 */
	private View createDateView(final int i, ViewGroup parent) {
		final Contract parameter = this.parameters.get(i);
		final TextPair parameterValue = this.parameterValues.get(parameter);

		View dateLayout = this.inflater.inflate(R.layout.report_parameter_data_with_dm_datepicker, parent, false);

		DmTextView parameterNameTextView = dateLayout.findViewById(R.id.report_parameter_datepicker_dataName);
		DmTextView dateTextView = dateLayout.findViewById(R.id.report_parameter_data_dm_datePicker_textview);

		dateTextView.setOnClickListener(view -> this.onDateFieldClicked(parameterValue, i, view));

		parameterNameTextView.setText(parameter.getTitle());
		if (parameter.isRequired() && !parameterNameTextView.getText().toString().endsWith("*")) {
			parameterNameTextView.setText(parameterNameTextView.getText() + "*");
		}

		if (parameterValue.getValue() != null && !parameterValue.getValue().isEmpty()) {
			long reportDate = Long.parseLong(parameterValue.getValue());
			dateTextView.setText(DateTimeUtils.formatDate(new Date(reportDate)));
		}

		return dateLayout;
	}

	/**
	 * Builds the field for data type 1, which stores trimmed text; empty input is stored as an
	 * empty string, not null.
	 */
	private View createTextInputView(final int i, ViewGroup parent) {
		final Contract parameter = this.parameters.get(i);
		final TextPair parameterValue = this.parameterValues.get(parameter);

		View textInputLayout = this.inflater.inflate(R.layout.report_parameter_data_with_dm_textfield, parent, false);

		final TextInputLayout dm_textInput = textInputLayout.findViewById(R.id.report_parameter_dataTextInput);

		dm_textInput.setHint(parameter.getTitle());
		if (parameter.isRequired() && !dm_textInput.getHint().toString().endsWith("*")) {
			dm_textInput.setHint(dm_textInput.getHint() + "*");
		}

		dm_textInput.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The watcher detaches itself while it writes and reattaches afterwards, so no
				// nested call to it can run during the update.
				dm_textInput.getEditText().removeTextChangedListener(this);

				parameterValue.setValue(editable.toString().trim());
				ReportParameterViewAdapter.this.parameterValues.put(parameter, parameterValue);

				dm_textInput.getEditText().addTextChangedListener(this);
			}
		});

		// The watcher is already attached, so this setText runs it and the stored value is
		// rewritten trimmed. For example, a default of " 5 " becomes "5", and a null value becomes
		// an empty string.
		if (parameterValue.getValue() != null) {
			dm_textInput.getEditText().setText(parameterValue.getValue());
		}
		else {
			dm_textInput.getEditText().setText("");
		}

		return textInputLayout;
	}

	/**
	 * Builds a check box whose value is the string "true" or "false".
	 */
	private View createCheckBoxView(final int i, ViewGroup parent) {
		final Contract parameter = this.parameters.get(i);
		final TextPair parameterValue = this.parameterValues.get(parameter);

		View checkBoxLayout = this.inflater.inflate(R.layout.report_parameter_checkbox, parent, false);

		CheckBox dm_parameterCheckBox = checkBoxLayout.findViewById(R.id.report_parameter_dmCheckBox);

		dm_parameterCheckBox.setText(parameter.getTitle());
		if (parameter.isRequired() && !dm_parameterCheckBox.getText().toString().endsWith("*")) {
			dm_parameterCheckBox.setText(dm_parameterCheckBox.getText() + "*");
		}

		// The listener is attached before setChecked below, so setChecked fires it whenever the
		// state changes. A stored "TRUE" checks the box, and the listener rewrites the value as
		// "true".
		dm_parameterCheckBox.setOnCheckedChangeListener((check, bool) ->
																this.onCheckboxChanged(parameterValue, parameter,
																					   check, bool));

		// Boolean.parseBoolean is true only for "true", ignoring case. Any other non-empty value
		// leaves the box unchecked, and because the state does not change, the listener does not
		// fire and the value is not rewritten.
		if (parameterValue.getValue() != null && !parameterValue.getValue().isEmpty()) {
			dm_parameterCheckBox.setChecked(Boolean.parseBoolean(parameterValue.getValue()));
		}
		else {
			// A missing value becomes "false", so a required check box always counts as filled in
			// isRequiredFilled.
			dm_parameterCheckBox.setChecked(false);
			parameterValue.setValue(String.valueOf(false));
			this.parameterValues.put(parameter, parameterValue);
		}

		return checkBoxLayout;
	}

	/**
	 * Builds the field for data type 2. It differs from createTextInputView only in storing null,
	 * rather than text, when the input is empty or whitespace.
	 */
	private View createNullableTextInputView(final int i, ViewGroup parent) {
		final Contract parameter = this.parameters.get(i);
		final TextPair parameterValue = this.parameterValues.get(parameter);

		View textInputLayout = this.inflater.inflate(R.layout.simple_parameter_data_with_dm_textfield, parent, false);

		final TextInputLayout dm_textInput = textInputLayout.findViewById(R.id.simple_report_parameter_dataTextInput);

		dm_textInput.setHint(parameter.getTitle());

		if (parameter.isRequired() && !dm_textInput.getHint().toString().endsWith("*")) {
			dm_textInput.setHint(dm_textInput.getHint() + "*");
		}

		dm_textInput.getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				dm_textInput.getEditText().removeTextChangedListener(this);

				// Whitespace-only input such as "   " is stored as null, which isRequiredFilled
				// treats as missing.
				if (editable == null || editable.toString().isBlank()) {
					parameterValue.setValue(null);
					ReportParameterViewAdapter.this.parameterValues.put(parameter, parameterValue);
				}
				else {
					parameterValue.setValue(editable.toString().trim());
					ReportParameterViewAdapter.this.parameterValues.put(parameter, parameterValue);
				}

				dm_textInput.getEditText().addTextChangedListener(this);
			}
		});

		if (parameterValue.getValue() != null) {
			dm_textInput.getEditText().setText(parameterValue.getValue());
		}
		else {
			dm_textInput.getEditText().setText("");
		}

		return textInputLayout;
	}

	private void onCheckboxChanged(TextPair parameterValue, Contract parameter, CompoundButton checkBox,
			boolean isChecked) {
		parameterValue.setValue(String.valueOf(isChecked));
		this.parameterValues.put(parameter, parameterValue);
	}

	/**
	 * Sends every value in the map, in the map's iteration order, together with the report id. The
	 * values are copied into an ArrayList, a Serializable collection, for the intent extra. The
	 * context must be an Activity for the request call.
	 */
	public void submitReport() {
		ArrayList<TextPair> values = new ArrayList<>(this.parameterValues.values());

		Intent intent = new Intent();
		intent.putExtra("SHOW_PROGRESS_DIALOG", true);
		intent.putExtra("SHOW_CONFIRM_DIALOG", true);
		intent.putExtra("SHOW_RECALL_ERROR_DIALOG", true);
		intent.putExtra("REPORT_ID", this.report.getId());
		intent.putExtra("REPORT_PARAMETER_VALUE_DATA_LIST", values);
		RestServiceController.getInstance().sendRequest((Activity) this.context, "ACTION_TYPE_GET_REPORT",
														intent, null);
	}

	public int getParameterType(int i) {
		final Contract parameter = this.parameters.get(i);

		// The type's sort key holds the numeric parameter type; a parameter with no type yields 0,
		// which no binder handles.
		return parameter.getType() != null ? Integer.parseInt(parameter.getType().getSortKey()) : 0;
	}

	public int getParameterDataType(int i) {
		Contract parameter = this.parameters.get(i);

		// The data type has no null check, so every parameter must carry one whose sort key parses
		// as an int.
		return Integer.parseInt(parameter.getDataType().getSortKey());
	}

	/**
	 * Loops use this count to index parameters, so the map must hold exactly one entry per
	 * parameter.
	 */
	public int getParameterCount() {
		return this.parameterValues.size();
	}

	public Map<Contract, TextPair> getParameterValues() {
		return this.parameterValues;
	}

	/**
	 * Requires an Activity context for the inflater. Views are added in list order: 1 text, 2
	 * nullable text, 3 check box, 4 date, 5 typed by parameter type, and 6 or 7 the parameter's
	 * own items.
	 */
	public void populate(ViewGroup parametersLayout) {
		this.inflater = ((Activity) this.context).getLayoutInflater();

		View parameterLayout = null;
		for (int i = 0; i < this.getParameterCount(); ++i) {
			switch (this.getParameterDataType(i)) {
				case 1:
					parameterLayout = this.createTextInputView(i, parametersLayout);
					break;
				case 2:
					parameterLayout = this.createNullableTextInputView(i, parametersLayout);
					break;
				case 3:
					parameterLayout = this.createCheckBoxView(i, parametersLayout);
					break;
				case 4:
					parameterLayout = this.createDateView(i, parametersLayout);
					break;
				case 5:
					parameterLayout = this.createTypedView(i, parametersLayout);
					break;
				case 6:
				case 7:
					parameterLayout = this.createSpinnerView(i, parametersLayout);
					break;
			}
			parametersLayout.addView(parameterLayout);
		}
	}

	/**
	 * Stops at the first required parameter whose value is null or empty and builds a message from
	 * its title. For example, if A is required and filled but B is required and empty, the method
	 * returns false with B's title in the message.
	 */
	public boolean isRequiredFilled() {
		for (Contract parameter : this.parameters) {
			if (parameter.isRequired()) {
				TextPair value = this.parameterValues.get(parameter);
				String id = value.getValue();
				if (id == null || id.isEmpty()) {
					this.errorMessage = this.context.getString(R.string.report_parameter_required_title);
					this.errorMessage = String.format(this.errorMessage, parameter.getTitle());

					return false;
				}
				// A required parameter that passes clears any message left from an earlier failing
				// check.
				this.errorMessage = null;
			}
		}
		return true;
	}

	/**
	 * Fills data-type-5 parameters from an order document: type 1 from the warehouse code, type 2
	 * from the condition code, and type 16 from the second id value. Other types, and lookups that
	 * return null, keep their current values.
	 */
	public void applyOrderValues(OrderDocument i) {
		if (i != null) {
			String codeValue;
			for (int j = 0; j < this.getParameterCount(); ++j) {
				codeValue = null;
				if (this.getParameterDataType(j) == 5) {
					int parameterType = this.getParameterType(j);
					Contract parameterKey = this.parameters.get(j);
					TextPair parameterValue = this.parameterValues.get(parameterKey);

					switch (parameterType) {
						case 1:
							if (i.getWarehouse() != null) {
								codeValue = i.getWarehouse().getCode().toString();
							}
							break;
						case 2:
							if (i.getCondition() != null) {
								codeValue = i.getCondition().getCode();
							}
							break;
						case 16:
							// As in the other cases, a null second id value here is skipped.
							if (i.getSecondIdValue() != null) {
								codeValue = i.getSecondIdValue().toString();
							}
					}

					if (codeValue != null) {
						parameterValue.setValue(codeValue);
						this.parameterValues.put(parameterKey, parameterValue);
					}
				}
			}
		}
	}

	/**
	 * Fills data-type-5 parameters from a sales document according to the parameter type. Types
	 * with no case, and lookups that return null, keep their current values. The map is updated
	 * only; views already built are not refreshed by this method.
	 */
	public void applyRecordValues(SalesDocument i) {
		if (i != null) {
			String codeValue;
			for (int j = 0; j < this.getParameterCount(); ++j) {
				codeValue = null;
				if (this.getParameterDataType(j) == 5) {
					int parameterType = this.getParameterType(j);
					Contract parameterKey = this.parameters.get(j);
					TextPair parameterValue = this.parameterValues.get(parameterKey);

					switch (parameterType) {
						// Types 1, 2 and 7 test several subtypes in a row with no else between
						// them, so an object that matches more than one takes the value from the
						// last match.
						case 1:
							if (i instanceof ColdDefinitiveInvoiceData) {
								if (((ColdDefinitiveInvoiceData) i).getWarehouse() != null) {
									codeValue = ((Document4) ((ColdDefinitiveInvoiceData) i).getWarehouse()).getCode();
								}
							}
							if (i instanceof NonDefinitiveInvoice) {
								if (((NonDefinitiveInvoice) i).getWarehouse() != null) {
									codeValue = ((Document4) ((NonDefinitiveInvoice) i).getWarehouse()).getCode();
								}
							}
							if (i instanceof ReturnInvoiceData) {
								if (((ReturnInvoiceData) i).getWarehouse() != null) {
									codeValue = ((Document4) ((ReturnInvoiceData) i).getWarehouse()).getCode();
								}
							}
							if (i instanceof PelriVoData) {
								if (((PelriVoData) i).getWarehouse() != null) {
									codeValue = ((Document4) ((PelriVoData) i).getWarehouse()).getCode();
								}
							}
							if (i instanceof OrderData) {
								if (((OrderData) i).getWarehouse() != null) {
									codeValue = ((Document4) ((OrderData) i).getWarehouse()).getCode();
								}
							}
							break;
						case 2:
							if (i instanceof ColdDefinitiveInvoiceData) {
								if (((ColdDefinitiveInvoiceData) i).getCondition() != null) {
									codeValue = ((FormSection) ((ColdDefinitiveInvoiceData) i).getCondition()).getCode();
								}
							}
							if (i instanceof NonDefinitiveInvoice) {
								if (((NonDefinitiveInvoice) i).getCondition() != null) {
									codeValue = ((FormSection) ((NonDefinitiveInvoice) i).getCondition()).getCode();
								}
							}
							if (i instanceof ReturnInvoiceData) {
								if (((ReturnInvoiceData) i).getCondition() != null) {
									codeValue = ((FormSection) ((ReturnInvoiceData) i).getCondition()).getCode();
								}
							}
							if (i instanceof OrderData) {
								if (((OrderData) i).getWarehouse() != null) {
									codeValue = ((Document4) ((OrderData) i).getWarehouse()).getCode();
								}
							}
							break;
						case 3:
							if (i.getSalesArea() != null) {
								codeValue = i.getSalesArea().getId().toString();
							}
							break;
						case 4:
							if (i.getUserCyvoTro() != null) {
								codeValue = i.getUserCyvoTro().getId().toString();
							}
							break;
						case 5:
							if (i.getSaleType() != null) {
								codeValue = i.getSaleType().getCode().toString();
							}
							break;
						case 6:
							if (i.getPaymentAgreement() != null) {
								codeValue = i.getPaymentAgreement().getId().toString();
							}
							break;
						case 7:
							if (i instanceof ListContainer) {
								if (((ListContainer) i).getTourActivity() != null) {
									codeValue = ((ListContainer) i).getTourActivity().getId().toString();
								}
							}
							if (i instanceof ColdDefinitiveInvoiceData) {
								if (((ColdDefinitiveInvoiceData) i).getTourActivity() != null) {
									codeValue = ((Suggestion) ((ColdDefinitiveInvoiceData) i).getTourActivity()).getId().toString();
								}
							}
							if (i instanceof NonDefinitiveInvoice) {
								if (((NonDefinitiveInvoice) i).getTourActivity() != null) {
									codeValue = ((Suggestion) ((NonDefinitiveInvoice) i).getTourActivity()).getId().toString();
								}
							}
							if (i instanceof ReturnInvoiceData) {
								if (((ReturnInvoiceData) i).getTourActivity() != null) {
									codeValue = ((ReturnInvoiceData) i).getTourActivity().getId().toString();
								}
							}
							if (i instanceof PelriVoData) {
								if (((PelriVoData) i).getTourActivity() != null) {
									codeValue = ((Suggestion) ((PelriVoData) i).getTourActivity()).getId().toString();
								}
							}
							break;
						case 8:
							if (i.getPlace() != null) {
								codeValue = ((Customer2) i.getPlace()).getId().toString();
							}
							break;
						// Needs both details and payment to be non-null. The value is the
						// payment's secondary id, read through an Enrollment cast.
						case 11:
							if (i.getDetails() != null && i.getPayment() != null) {
								codeValue = ((Enrollment) i.getPayment()).getSecondaryId().toString();
							}
							break;
						// Types 12 to 15 all take the second id value but accept different
						// document types. For example, a ReturnInvoiceData fills a type-13
						// parameter but not a type-12 one.
						case 12:
							if ((i instanceof ListContainer || i instanceof ColdDefinitiveInvoiceData
									|| i instanceof NonDefinitiveInvoice) && i.getSecondIdValue() != null) {
								codeValue = i.getSecondIdValue().toString();
							}
							break;
						case 13:
							if (i instanceof ReturnInvoiceData && i.getSecondIdValue() != null) {
								codeValue = i.getSecondIdValue().toString();
							}
							break;
						case 14:
							if (i instanceof PelriVoData && i.getSecondIdValue() != null) {
								codeValue = i.getSecondIdValue().toString();
							}
							break;
						case 15:
							if (i instanceof OrderData && i.getSecondIdValue() != null) {
								codeValue = i.getSecondIdValue().toString();
							}
							break;
					}

					if (codeValue != null) {
						parameterValue.setValue(codeValue);
						this.parameterValues.put(parameterKey, parameterValue);
					}
				}
			}
		}
	}

	/**
	 * Only type-11 parameters change; they take the enrollment's secondary id.
	 */
	public void applyPaymentValues(Enrollment i) {
		if (i != null) {
			String codeValue;
			for (int j = 0; j < this.getParameterCount(); ++j) {
				codeValue = null;
				if (this.getParameterDataType(j) == 5) {
					int parameterType = this.getParameterType(j);
					Contract parameterKey = this.parameters.get(j);
					TextPair parameterValue = this.parameterValues.get(parameterKey);

					if (parameterType == 11) {
						codeValue = i.getSecondaryId().toString();
					}

					if (codeValue != null) {
						parameterValue.setValue(codeValue);
						this.parameterValues.put(parameterKey, parameterValue);
					}
				}
			}
		}
	}

	/**
	 * Types 8 and 17 both take the place id, and type 11 takes the customer's second id. The extra
	 * check on parameterValue skips any parameter with no map entry.
	 */
	public void applyDeliveryValues(ServiceOrder i) {
		if (i != null) {
			String codeValue;
			for (int j = 0; j < this.getParameterCount(); ++j) {
				codeValue = null;
				if (this.getParameterDataType(j) == 5) {
					int parameterType = this.getParameterType(j);
					Contract parameterKey = this.parameters.get(j);
					TextPair parameterValue = this.parameterValues.get(parameterKey);

					switch (parameterType) {
						case 8:
							if (i.getPlace() != null) {
								codeValue = i.getPlace().getId().toString();
							}
							break;
						case 11:
							codeValue = i.getCustomer().getSecondId().toString();
							break;
						case 17:
							if (i.getPlace() != null) {
								codeValue = i.getPlace().getId().toString();
							}
							break;
					}

					if (codeValue != null && parameterValue != null) {
						parameterValue.setValue(codeValue);
						this.parameterValues.put(parameterKey, parameterValue);
					}
				}
			}
		}
	}

	/**
	 * Returns the message from the last failing isRequiredFilled call, or null once a required
	 * parameter has passed after it.
	 */
	public String getErrorMessage() {
		return this.errorMessage;
	}
}
