/*
 * Binds one row per FormItem in a RecyclerView, and each row edits the matching ChildCustomer of a
 * Customer2. For every position the holder resets its title, hides every input and detaches the
 * watchers it added last time. It then picks one input from the item's type sort key: decimal,
 * text, date, yes/no choice or lookup. Edits are written straight into the ChildCustomer as
 * strings, or null when empty. Date taps go through the adapter's picker helpers. The choice,
 * lookup and date paths need the context captured in onAttachedToRecyclerView.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.ChildCustomer;
import app.model2.Customer2;
import app.model2.FormItem;
import app.model2.MeasurementRecord;
import app.daterange.DateRangeUtils;
import app.calendar.CalendarType;
import app.calendar.DatePickerDialog;
import app.sales.ServiceLocator;
import app.service.SalesService;
import app.state.ReadinessChecks;
import app.ui.helpers.UiHelper;
import app.ui.numeric.DecimalKeyListener;
import app.ui.numeric.SpinnerAdapter2;
import app.util.DateTimeUtils;

import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomerFieldAdapter extends RecyclerView.Adapter<CustomerFieldAdapter.FieldViewHolder> {
	/**
	 * One row per element; getItemCount and bind index into this list directly, so adapter
	 * positions equal list indexes.
	 */
	private List<FormItem> items;
	/**
	 * Only when true does disableIfReadOnly consult ReadinessChecks for the customer's id.
	 */
	private boolean editable;

	/**
	 * Read once from the customer in the constructor and searched by findField for every bound
	 * row.
	 */
	private List<ChildCustomer> customFields;
	/**
	 * Null until onAttachedToRecyclerView; string resources, spinner adapters and the date
	 * picker's fragment manager all read it.
	 */
	private Context context;
	private Customer2 customer;
	/**
	 * Fetched from ServiceLocator when the adapter is created; bindLookupField asks it for the
	 * lookup list on every bind.
	 */
	private SalesService lookupData = ServiceLocator.getSalesService();

	public CustomerFieldAdapter(List<FormItem> items, Customer2 customer, boolean editable) {
		this.items = items;
		customFields = customer.getCustomFields();
		this.customer = customer;
		this.editable = editable;
	}

	/**
	 * Holds every possible input of a row, and only the ones chosen by bindField are made visible.
	 * The three watcher fields keep the listeners just added so the next bind can remove them.
	 */
	class FieldViewHolder extends RecyclerView.ViewHolder {
		DmTextView titleTextView;
		FrameLayout controlLayout;
		DmSpinner choiceSpinner;
		TextInputLayout stringLayout;
		TextInputLayout amountLayout;
		DmTextView dateTextView;
		DmSpinner lookupSpinner;
		DmEditText lookupEditText;
		TextWatcher stringWatcher;
		TextWatcher amountWatcher;
		TextWatcher lookupWatcher;

		public FieldViewHolder(View itemView) {
			super(itemView);
			titleTextView = itemView.findViewById(R.id.tv_title);
			controlLayout = itemView.findViewById(R.id.fl_data_control);
			choiceSpinner = itemView.findViewById(R.id.sp_choice);
			stringLayout = itemView.findViewById(R.id.etl_string);
			amountLayout = itemView.findViewById(R.id.etl_amount);
			dateTextView = itemView.findViewById(R.id.tv_date);
			lookupSpinner = itemView.findViewById(R.id.sp_lookup);
			lookupEditText = itemView.findViewById(R.id.et_lookup);
		}

		/**
		 * Callers match options by their text, not by position, because the list has two entries
		 * in one case and three in the other. The stored value "true" lands on index 1 for a
		 * mandatory field with a value and on index 2 otherwise.
		 */
		private ArrayList<String> buildChoices(ChildCustomer customField) {
			ArrayList<String> options = new ArrayList<>();

			boolean mandatory = customField.getParentCustomer().getMandatory();

			// A mandatory field that already has a value cannot go back to "not set".
			if (mandatory && customField.getValue() != null) {
				options.add(CustomerFieldAdapter.this.context.getResources().getString(R.string.cancel_number));
				options.add(CustomerFieldAdapter.this.context.getResources().getString(R.string.yes));
			} else {
				options.add(CustomerFieldAdapter.this.context.getResources().getString(R.string.not_set));
				options.add(CustomerFieldAdapter.this.context.getResources().getString(R.string.cancel_number));
				options.add(CustomerFieldAdapter.this.context.getResources().getString(R.string.yes));
			}

			return options;
		}

		/**
		 * Runs first on every bind because holders are recycled. Without removing the watchers,
		 * setting the new row's text would fire the previous row's watcher and write into that
		 * row's ChildCustomer.
		 */
		private void hideAllInputs() {
			choiceSpinner.setVisibility(View.GONE);
			stringLayout.setVisibility(View.GONE);
			amountLayout.setVisibility(View.GONE);
			dateTextView.setVisibility(View.GONE);
			lookupSpinner.setVisibility(View.GONE);
			lookupEditText.setVisibility(View.GONE);
			stringLayout.getEditText().removeTextChangedListener(stringWatcher);
			amountLayout.getEditText().removeTextChangedListener(amountWatcher);
			lookupEditText.removeTextChangedListener(lookupWatcher);
		}

		/**
		 * When editable is false ReadinessChecks is not consulted and the controls keep their
		 * current enabled state.
		 */
		private void disableIfReadOnly() {
			if (editable) {
				if (!ReadinessChecks.canEdit(customer.getId())) {
					choiceSpinner.setEnabled(false);
					stringLayout.setEnabled(false);
					amountLayout.setEnabled(false);
					dateTextView.setEnabled(false);
					lookupSpinner.setEnabled(false);
					lookupEditText.setEnabled(false);
				}
			}
		}

		/**
		 * Maps the stored string "true", "false" or null onto the spinner by comparing option
		 * texts, and maps the selected option text back the same way.
		 */
		private void bindChoiceField(ChildCustomer customField) {
			choiceSpinner.setVisibility(View.VISIBLE);

			if (customField.isMandatory())
				titleTextView.setText(titleTextView.getText() + "*");

			ArrayList<String> options = buildChoices(customField);

			SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(context, R.layout.dm_spinner_dropdown_item, options);
			adapter.setDropDownViewResource(R.layout.dm_spinner_dropdown_item);

			choiceSpinner.setAdapter(adapter);

			String trueText = context.getResources().getString(R.string.yes);
			String falseText = context.getResources().getString(R.string.cancel_number);
			String nullText = context.getResources().getString(R.string.not_set);

			// A value that is not null and is not "true" or "false" in any case matches no branch,
			// so no selection is made here.
			if(customField.getValue() == null) {

				for (int i = 0; i < options.size(); i++) {
					if (options.get(i).equals(nullText)) {
						choiceSpinner.setSelection(i);
						break;
					}
				}
			} else if(customField.getValue().equalsIgnoreCase(String.valueOf(true))){
				for (int i = 0; i < options.size(); i++) {
					if (options.get(i).equals(trueText)) {
						choiceSpinner.setSelection(i);
						break;
					}
				}
			} else if(customField.getValue().equalsIgnoreCase(String.valueOf(false))) {
				for (int i = 0; i < options.size(); i++) {
					if (options.get(i).equals(falseText)) {
						choiceSpinner.setSelection(i);
						break;
					}
				}
			}

			// Registered after the initial selection is set; each selection writes back the value
			// its option text stands for, with null for the not-set option.
			choiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if(choiceSpinner.getSelectedItem().equals(trueText)) {
						customField.setValue(String.valueOf(true));
					}
					if(choiceSpinner.getSelectedItem().equals(falseText)) {
						customField.setValue(String.valueOf(false));
					}
					if(choiceSpinner.getSelectedItem().equals(nullText)) {
						customField.setValue(null);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		/**
		 * The value is epoch milliseconds as a decimal string, the same form onGregorianDateSet
		 * and onShamsiDateSet store; a null value shows blank text.
		 */
		private void bindDateField(ChildCustomer customField) {
			dateTextView.setVisibility(View.VISIBLE);

			if (customField.isMandatory())
				titleTextView.setText(titleTextView.getText() + "*");

			if (customField.getValue() != null)
				dateTextView.setText(DateTimeUtils.formatDate(new Date(Long.parseLong(customField.getValue()))));
			else
				dateTextView.setText("");

			dateTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Date date;
					// The picker opens on the stored date, or on the current time when none is
					// stored.
					if (customField.getValue() != null) {
						date = new Date(Long.valueOf(customField.getValue()));
					} else {
						date = new Date(DateTimeUtils.getCurrentTimeMillis());
					}

					showDatePicker(date, (TextView) v, customField);
				}
			});
		}

		/**
		 * Shows a spinner and a text box together. The spinner choice goes to setKind and the
		 * typed text goes to setValue, so one field carries both.
		 */
		private void bindLookupField(ChildCustomer customField) {
			// Loaded on every bind; the spinner names come from this same list in the same order,
			// so a spinner position indexes straight into it.
			final List<MeasurementRecord> lookups = lookupData.listAllOrderLines();

			lookupSpinner.setVisibility(View.VISIBLE);
			lookupEditText.setVisibility(View.VISIBLE);

			if (customField.isMandatory())
				titleTextView.setText(titleTextView.getText() + "*");

			// Filled before the watcher below is attached, so loading the saved text does not
			// write it back.
			lookupEditText.setText(customField.getValue());

			SpinnerAdapter2<String> adapter = new SpinnerAdapter2<>(
					context, R.layout.dm_spinner_dropdown_item, toNameList(lookups));

			adapter.setDropDownViewResource(R.layout.dm_spinner_dropdown_item);

			lookupSpinner.setAdapter(adapter);

			// Selects the first lookup whose id equals the stored kind's id; with no kind or no
			// match no selection is made here.
			if (customField.getKind() != null) {
				for (int i = 0; i < lookups.size(); i++) {
					if (customField.getKind().getId() == lookups.get(i).getId()) {
						lookupSpinner.setSelection(i);
						break;
					}
				}
			}

			lookupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					MeasurementRecord selected = lookups.get(position);
					customField.setKind(selected);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

			// Kept in lookupWatcher so hideAllInputs can detach it before the holder is rebound;
			// empty or whitespace-only text clears the value to null.
			lookupEditText.addTextChangedListener(lookupWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = s.toString().trim();

					if (value.length() == 0)
						customField.setValue(null);
					else
						customField.setValue(value);
				}
			});
		}

		/**
		 * The title row is hidden and its text reused as the input hint, with "*" appended for
		 * mandatory fields.
		 */
		private void bindDecimalField(ChildCustomer customField) {
			titleTextView.setVisibility(View.GONE);
			amountLayout.setVisibility(View.VISIBLE);

			amountLayout.setHint(titleTextView.getText());

			amountLayout.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

			if (customField.isMandatory())
				amountLayout.setHint(amountLayout.getHint() + "*");

			// Shows the stored text as it is; it is only re-scaled once the user edits it.
			if (customField.getValue() != null) {
				amountLayout.getEditText().setText(customField.getValue());
			} else {
				amountLayout.getEditText().setText("");
			}

			// The key listener limits what can be typed, but text like "." still reaches new
			// BigDecimal; such text leaves the value unset.
			final DecimalKeyListener keyListener = new DecimalKeyListener(false, true, 22, 6);
			amountLayout.getEditText().setKeyListener(keyListener);
			// Every edit stores the number rounded half up to six decimal places as plain text.
			// For example, "2.5" becomes "2.500000", "1.23456789" becomes "1.234568", and "1E+3"
			// becomes "1000.000000" rather than exponent form.
			amountLayout.getEditText().addTextChangedListener(amountWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = s.toString().trim();
					if (value.length() == 0)
						customField.setValue(null);
					else {
						try {
							BigDecimal number = new BigDecimal(value);
							number = number.setScale(6, RoundingMode.HALF_UP);
							customField.setValue(number.toPlainString());
						} catch (NumberFormatException e) {
							customField.setValue(null);
						}
					}
				}
			});
		}

		/**
		 * Same hint handling as the decimal field, but the trimmed text is stored unchanged, and
		 * empty or whitespace-only text becomes null.
		 */
		private void bindTextField(ChildCustomer customField) {
			titleTextView.setVisibility(View.GONE);
			stringLayout.setVisibility(View.VISIBLE);

			stringLayout.setHint(titleTextView.getText());

			if (customField.isMandatory())
				stringLayout.setHint(stringLayout.getHint() + "*");

			if (customField.getValue() != null) {
				stringLayout.getEditText().setText(customField.getValue());
			} else {
				stringLayout.getEditText().setText("");
			}
			// Attached only after the initial setText, so filling the box does not write the
			// stored value back.
			stringLayout.getEditText().addTextChangedListener(stringWatcher = new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String value = s.toString().trim();
					if (value.length() == 0)
						customField.setValue(null);
					else
						customField.setValue(value);
				}
			});
		}

		/**
		 * findField returns null when the customer has no field for this item. Sort keys "1" to
		 * "5" pick decimal, text, date, choice and lookup; any other key leaves only the title
		 * showing.
		 */
		private void bindField(FormItem customerContact) {
			hideAllInputs();

			ChildCustomer customField = findField(customerContact);

			String dataType = customerContact.getType().getSortKey();

			if (dataType.equalsIgnoreCase("1")) {
				bindDecimalField(customField);
			} else if (dataType.equalsIgnoreCase("2")) {
				bindTextField(customField);
			} else if (dataType.equalsIgnoreCase("3")) {
				bindDateField(customField);
			} else if (dataType.equalsIgnoreCase("4")) {
				bindChoiceField(customField);
			} else if (dataType.equalsIgnoreCase("5")) {
				bindLookupField(customField);
			}
		}

		/**
		 * The title text is set fresh before bindField, so the "*" each bind method appends for
		 * mandatory fields never builds up on a recycled holder.
		 */
		public void bind(int index) {
			disableIfReadOnly();
			final FormItem customerContact = items.get(index);

			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(customerContact.getTitle());

			bindField(customerContact);

			// Status code "3" disables the whole row's view tree after the inputs are bound.
			if (customer.getStatus() != null && customer.getStatus().getCode().equals("3"))
				UiHelper.disableViewTree((ViewGroup) itemView);
		}
	}

	/**
	 * Kept in the same order as the input so a spinner position maps back to the same
	 * MeasurementRecord.
	 */
	private List<String> toNameList(List<MeasurementRecord> lookups) {
		List<String> names = new ArrayList<>();
		for (MeasurementRecord kind : lookups)
			names.add(kind.getName());
		return names;
	}

	/**
	 * Passes the picked calendar through DateRangeUtils.setStartOfDay, then shows the formatted
	 * date and stores its milliseconds as a string.
	 */
	private void onGregorianDateSet(TextView textView, ChildCustomer customField, Calendar selectedCal) {
		DateRangeUtils.setStartOfDay(selectedCal);
		Date selectedDate = selectedCal.getTime();
		textView.setText(DateTimeUtils.formatDate(selectedDate));
		customField.setValue(String.valueOf(selectedDate.getTime()));
	}

	/**
	 * Converts the picked Jalali day, month and year to a Gregorian Date and stores it in the same
	 * millisecond form as the Gregorian path, so the stored value does not depend on the calendar
	 * in use.
	 */
	private void onShamsiDateSet(TextView textView, ChildCustomer customField, int day, int month, int year) {
		final Date date = CalendarConverter.toGregorian(new JalaliDate(year, month, day));
		final Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		DateRangeUtils.setStartOfDay(cal);
		final Date selectedDate = cal.getTime();
		textView.setText(DateTimeUtils.formatDate(selectedDate));
		customField.setValue(String.valueOf(selectedDate.getTime()));
	}

	/**
	 * Chooses the dialog by DateTimeUtils.getCalendarType(). The year bounds passed are the
	 * initial date's year and the year 100 below it, so an initial year of 1402 passes 1302 and
	 * 1402.
	 */
	private void showDatePicker(Date selectedDate, TextView textView, ChildCustomer customField) {
		if (DateTimeUtils.getCalendarType() == CalendarType.Gregorian) {
			Calendar selectedCal = Calendar.getInstance();
			selectedCal.setTime(selectedDate);
			new DatePickerDialog.Builder(CalendarType.Gregorian)
					.setShowsTitle(false)
					.setShowsDay(true)
					.setMaxYear(selectedCal.get(Calendar.YEAR) - 100)
					.setMinYear(selectedCal.get(Calendar.YEAR))
					.setAllowFuture(true)
					.setInitialCalendar(selectedCal)
					.withCalendarListener(selectedCalendar -> onGregorianDateSet(textView, customField, selectedCalendar))
					.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
		} else {
			// The initial date is converted to Jalali so the Shamsi dialog gets its day, month and
			// year in that calendar.
			final JalaliDate selectedJalali = CalendarConverter.toJalali(selectedDate);
			new DatePickerDialog.Builder(CalendarType.Shamsi)
					.setShowsTitle(false)
					.setShowsDay(true)
					.setMaxYear(selectedJalali.getYear() - 100)
					.setMinYear(selectedJalali.getYear())
					.setAllowFuture(true)
					.setInitialDate(selectedJalali.getDay(),
							selectedJalali.getMonth(),
							selectedJalali.getYear())
					.withDateListener((day, month, year) -> onShamsiDateSet(textView, customField, day, month, year))
					.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
		}
	}

	/**
	 * Linear search that returns the first custom field whose parent equals the form item, or null
	 * when none does.
	 */
	private ChildCustomer findField(FormItem customerContact) {
		for (ChildCustomer field : customFields) {
			if (customerContact.equals(field.getParentCustomer())) {
				return field;
			}
		}

		return null;
	}

	@Override
	public void onBindViewHolder(@NonNull CustomerFieldAdapter.FieldViewHolder holder, int position) {
		holder.bind(position);
	}

	@NonNull
	@Override
	public CustomerFieldAdapter.FieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false because RecyclerView adds the row view itself.
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_customer_field, parent, false);
		return new FieldViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Captures the context used by the bind methods; it is null before this call.
	 */
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		this.context = recyclerView.getContext();
	}
}
