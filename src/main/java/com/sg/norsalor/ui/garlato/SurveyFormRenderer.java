/*
 * Builds one row view per survey question inside a LinearLayout, choosing the row layout from the
 * question's type code, and writes the user's input back into the answers map the caller passed
 * in. The constructor takes the map's keys once and sorts them by id. renderQuestions then clears
 * the container and adds the rows in that order, numbering them from 1. Each row's listeners
 * change the shared map in place, so the caller reads current answers straight from it. Photo rows
 * hand capture to PhotoRequestListener, and the caller must then call setPhotoBitmap with the same
 * field and row view.
 */
package com.sg.norsalor.ui.garlato;

import app.model2.FormField;
import app.model2.MeasurementRecord;
import app.model2.NamedRecord;

import app.util.DateTimeUtils;
import app.util.ListSeparators;

import app.ui.helpers.ImageUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;

import app.documents.ui.ItemSpinnerAdapter;
import app.documents.ui.TextItemAdapter;

import app.calendar.CalendarType;
import app.calendar.DatePickerDialog;

import app.daterange.DateRangeUtils;

import app.sales.ServiceLocator;

import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SurveyFormRenderer {

	private final Context context;
	/**
	 * Caller-owned map that is changed in place. Its keys fix the question set, and the value type
	 * depends on the row: String (text), two-element List (number with unit), byte[] (image), Long
	 * millis (date), Long option id (spinner), Boolean (checkbox) or a comma-separated id String
	 * (multi-choice).
	 */
	private final HashMap<FormField, Object> answers;
	private final LayoutInflater inflater;
	/**
	 * Not final: a unit-based row can replace it with all order lines, and every later unit row
	 * then uses that replacement list.
	 */
	private List<MeasurementRecord> choices;
	private final LinearLayout container;
	private final boolean enabled;
	/**
	 * Lets only the first text, number or date row take focus. renderQuestions never resets it, so
	 * a second render requests no focus.
	 */
	private boolean focusRequested;
	private final PhotoRequestListener listener;
	private final FormField[] questions;

	public SurveyFormRenderer(boolean enabled, Context context,
			HashMap<FormField, Object> answers, LinearLayout container,
			List<MeasurementRecord> choices, PhotoRequestListener listener) {
		super();
		this.context = context;
		this.container = container;
		this.listener = listener;
		this.choices = choices;
		this.answers = answers;
		this.enabled = enabled;
		focusRequested = false;
		// Keys are copied once here, so fields added to the map later are never rendered.
		this.questions = answers.keySet().toArray(new FormField[] {});
		// Ascending getId order decides the display order and the row numbers.
		Arrays.sort(questions, Comparator.comparing(FormField::getId));
		// The context must be an Activity for this cast. The date dialogs further cast it to
		// AppCompatActivity.
		inflater = ((Activity) context).getLayoutInflater();
	}

	/**
	 * Number input with an optional unit spinner. The answer is a list whose element 0 is the
	 * trimmed text and element 1 is the selected unit id, or null when the field is not
	 * unit-based.
	 */
	private View createEditTextWithSpinnerView(FormField field, int rowNo) {
		View view = inflater.inflate(
				R.layout.customer_survey_edit_text_with_spinner_question_row,
				container, false);
		DmTextView star = view
				.findViewById(R.id.customer_survey_question_is_mandatory);
		DmTextView questionName = view
				.findViewById(R.id.customer_survey_question_number_title);
		DmEditText textField = view
				.findViewById(R.id.customer_survey_question_number_edittext);
		DmSpinner spinner = view
				.findViewById(R.id.customer_survey_question_spinner);

		DmTextView questionNo = view
				.findViewById(R.id.customer_survey_question_no_textview);
		questionNo.setText(String.valueOf(rowNo));

		questionName.setText(field.getName());

		if (field.isMandatory())
			star.setVisibility(View.VISIBLE);
		else
			star.setVisibility(View.INVISIBLE);

		// The field is prefilled only when element 0 parses to a number greater than -1. For
		// example, a stored -1 shows an empty box.
		if (answers.get(field) != null
				&& ((List<?>) answers.get(field)).get(0) != null
				&& Double.valueOf(String.valueOf(((List<?>) answers.get(field))
						.get(0))) > -1) {
			double number = Double.parseDouble(String
					.valueOf(((List<?>) answers.get(field)).get(0)));
			// Whole values drop the decimals, so 3.0 shows as "3". A value like 2.5 is shown as
			// its stored string.
			if (number == Math.round(number)) {
				textField.setText(String.format("%.0f", number));
			} else {
				textField.setText(String
						.valueOf(((List<?>) answers.get(field)).get(0)));
			}
		} else {
			textField.setText("");
		}

		if (field.isUnitBased()) {
			spinner.setVisibility(View.VISIBLE);
			// Falls back to every order line when no choices were given or the field does not use
			// entity units. This assignment replaces the field for later rows too.
			if (choices == null || choices.isEmpty() || !field.isUseEntityUnits()) {
				choices = ServiceLocator
						.getSalesService().listAllOrderLines();
			}
			spinner.setAdapter(new TextItemAdapter(context, choices));

			// Element 1 of the stored list is read as the unit id. If no choice has that getId,
			// the spinner keeps its default position.
			if (answers.get(field) != null) {
				Long unitId = Long.valueOf(String.valueOf(((List<?>) answers
						.get(field)).get(1)));
				for (int i = 0; i < choices.size(); i++) {
					if (Objects.equals(choices.get(i).getId(), unitId)) {
						spinner.setSelection(i);
						break;
					}
				}
			} else {
				spinner.setSelection(0);
			}
		} else {
			spinner.setVisibility(View.GONE);
		}

		// Each edit rebuilds the whole answer pair. Blank text stores null, which clears the
		// answer instead of keeping an empty string.
		textField
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
						// The watcher detaches itself while it updates the map and reattaches
						// afterwards, so the update cannot re-enter this callback.
						textField.removeTextChangedListener(this);

						if (s != null && !s.toString().trim().isEmpty()) {
							List<Object> values = new ArrayList<>();
							values.add(0, s.toString().trim());

							if (field.isUnitBased()) {
								// This stores the adapter's id for the selected position, while
								// the prefill above matches element 1 against each choice's getId.
								// The two must agree for a saved unit to show again.
								values.add(1, spinner.getSelectedItemId());
							} else {
								values.add(1, null);
							}
							answers.put(field, values);
						} else {
							answers.put(field, null);
						}
						textField.addTextChangedListener(this);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}
				});

		// Changing the unit rewrites the same pair from the current text, so the answer tracks the
		// unit even when the number is not edited. With empty text the answer becomes null.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				String s = Objects.requireNonNull(textField.getText()).toString();
				if (!s.trim().isEmpty()) {
					List<Object> values = new ArrayList<>();
					values.add(0, s.trim());

					if (field.isUnitBased()) {
						values.add(1, spinner.getSelectedItemId());
					} else {
						values.add(1, null);
					}
					answers.put(field, values);
				} else {
					answers.put(field, null);
				}
				spinner.clearFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spinner.clearFocus();
			}

		});

		// Only the first focusable row of the render takes focus, and only when the form is
		// enabled.
		if (enabled) {
			spinner.setEnabled(true);
			textField.setEnabled(true);
			if (!focusRequested) {
				textField.requestFocus();
				focusRequested = true;
			}
		} else {
			spinner.setEnabled(false);
			textField.setEnabled(false);
		}
		return view;
	}

	/**
	 * Photo question row. The answer is the compressed image bytes stored by setPhotoBitmap, or
	 * null.
	 */
	private View createImageView(FormField field, int rowNo) {
		View view = inflater.inflate(
				R.layout.customer_survey_image_question_row, container, false);
		DmTextView star = view
				.findViewById(R.id.customer_survey_question_is_mandatory);
		DmTextView questionName = view
				.findViewById(R.id.customer_survey_question_image_title);
		ImageView imageView = view
				.findViewById(R.id.customer_survey_question_imageview);
		LinearLayout addPhotoLayout = view
				.findViewById(R.id.customer_survey_question_addimage_layout);
		LinearLayout imageLayout = view
				.findViewById(R.id.customer_survey_question_image_layout);

		DmTextView questionNo = view
				.findViewById(R.id.customer_survey_question_no_textview);
		questionNo.setText(String.valueOf(rowNo));

		questionName.setText(field.getName());

		if (field.isMandatory())
			star.setVisibility(View.VISIBLE);
		else
			star.setVisibility(View.INVISIBLE);

		TextView addImageTextView = view
				.findViewById(R.id.customer_survey_question_addimage_textview);
		// Passes the row view to the listener so that setPhotoBitmap can later find this row's
		// image widgets.
		addPhotoLayout.setOnClickListener(v -> {
			listener.onPhotoRequested(field, view);
		});

		// Tapping the shown image clears the answer and hides the preview, leaving only the add
		// prompt.
		imageLayout.setOnClickListener(v -> {
			answers.put(field, null);
			imageView.setImageBitmap(null);
			addImageTextView.setText(context
					.getString(R.string.customer_survey_addimage_textview_text));
			imageLayout.setVisibility(View.GONE);
		});

		// A stored answer must be a byte[]. It is decoded for the preview and the prompt changes
		// to "change image".
		if (answers.get(field) != null) {
			imageLayout.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(ImageUtils
					.bytesToBitmap((byte[]) answers.get(field)));
			addImageTextView.setText(context
					.getString(R.string.customer_survey_changeimage_textview_text));
		} else {
			addImageTextView.setText(context
					.getString(R.string.customer_survey_addimage_textview_text));
			imageLayout.setVisibility(View.GONE);
			imageView.setImageBitmap(null);
		}

		if (enabled) {
			addPhotoLayout.setEnabled(true);
			imageLayout.setEnabled(true);
		} else {
			addPhotoLayout.setEnabled(false);
			imageLayout.setEnabled(false);
		}

		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	private View createMultiChoiceView(FormField field, int rowNo) {
		View view = inflater.inflate(
				R.layout.customer_survey_multi_choice_question_row, container,
				false);
		DmTextView star = view
				.findViewById(R.id.customer_survey_question_is_mandatory);
		TextView questionName = view
				.findViewById(R.id.customer_survey_question_select_title);
		TextView selectItemsTextView = view
				.findViewById(R.id.customer_survey_question_selectitems);

		DmTextView questionNo = view
				.findViewById(R.id.customer_survey_question_no_textview);
		questionNo.setText(String.valueOf(rowNo));

		questionName.setText(field.getName());
		selectItemsTextView.setText(context
				.getString(R.string.customer_survey_selectitems));

		if (field.isMandatory())
			star.setVisibility(View.VISIBLE);
		else
			star.setVisibility(View.INVISIBLE);

		List<NamedRecord> options = field.getLookupItems();
		// A missing answer counts as an empty id string, so nothing is selected. A stored answer
		// must be a String.
		List<NamedRecord> answerItems = filterOptionsByIds(
				Objects.requireNonNullElse((String) answers.get(field), ""),
				options);

		showSelectedLabels(selectItemsTextView,
				Objects.requireNonNullElse(answerItems, new ArrayList<>()));

		// The dialog is rebuilt from the current answer on every tap, so it always shows the
		// latest saved selection.
		selectItemsTextView.setOnClickListener(v -> {
			showMultiChoiceDialog(field, selectItemsTextView, v);
		});
		selectItemsTextView.setEnabled(enabled);

		return view;
	}

	@SuppressLint("ClickableViewAccessibility")
	private View createSpinnerView(FormField field, int rowNo) {
		View view = inflater.inflate(R.layout.customer_survey_spinner_question_row,
				container, false);
		DmTextView star = view
				.findViewById(R.id.customer_survey_question_is_mandatory);
		TextView questionName = view
				.findViewById(R.id.customer_survey_question_select_title);
		DmSpinner spinner = view
				.findViewById(R.id.customer_survey_question_selectitems);

		DmTextView questionNo = view
				.findViewById(R.id.customer_survey_question_no_textview);
		questionNo.setText(String.valueOf(rowNo));

		questionName.setText(field.getName());

		if (field.isMandatory())
			star.setVisibility(View.VISIBLE);
		else
			star.setVisibility(View.INVISIBLE);

		ItemSpinnerAdapter adapter = new ItemSpinnerAdapter(context,
				field.getLookupItems());
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int position, long id) {
				// The option is read from the adapter by position, not by the id argument, so the
				// stored value is the record's getSrvPk.
				Long optionId = ((NamedRecord) parent.getAdapter().getItem(position))
						.getSrvPk();
				answers.put(field, optionId);
				spinner.clearFocus();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				spinner.clearFocus();
			}

		});
		// Restores the stored id by comparing it with equals against each item's getSrvPk. If
		// nothing matches, the spinner stays where it is; with no answer it goes to position 0.
		if (answers.get(field) != null) {
			for (int i = 0; i < adapter.getItems().size(); i++) {
				if (adapter.getItems().get(i).getSrvPk()
						.equals(answers.get(field))) {
					spinner.setSelection(i);
					break;
				}
			}
		} else {
			spinner.setSelection(0);
		}

		spinner.setEnabled(enabled);
		return view;
	}

	/**
	 * Free-text row. The answer is the trimmed text, and empty text stores "" rather than null.
	 */
	private View createEditTextView(FormField field, int rowNo) {
		View view = inflater.inflate(
				R.layout.customer_survey_edit_text_question_row, container,
				false);
		DmTextView star = view
				.findViewById(R.id.customer_survey_question_is_mandatory);
		TextView questionName = view
				.findViewById(R.id.customer_survey_question_text_title);
		DmEditText editText = view
				.findViewById(R.id.customer_survey_question_edittext);

		DmTextView questionNo = view
				.findViewById(R.id.customer_survey_question_no_textview);
		questionNo.setText(String.valueOf(rowNo));

		questionName.setText(field.getName());

		if (field.isMandatory())
			star.setVisibility(View.VISIBLE);
		else
			star.setVisibility(View.INVISIBLE);

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				editText.removeTextChangedListener(this);
				answers.put(field, s.toString().trim());
				editText.addTextChangedListener(this);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
		// The watcher is attached before this setText, so prefilling also writes back. A null
		// answer becomes "" and a stored "  a " becomes "a".
		if (answers.get(field) != null) {
			editText.setText((String) answers.get(field));
		} else {
			editText.setText("");
		}
		editText.setEnabled(enabled);

		// Unlike the number row, this takes focus even when the form is disabled.
		if (!focusRequested) {
			editText.requestFocus();
			focusRequested = true;
		}

		return view;
	}

	/**
	 * Maps type codes 1–6 and 8 to row builders, and any other code yields null. Rows read the
	 * constructor's enabled flag, not this parameter.
	 */
	private View createQuestionView(FormField field, int rowNo,
									boolean enabled) {
		return switch (field.getType()) {
			case 1 -> createEditTextView(field, rowNo);
			case 2 -> createEditTextWithSpinnerView(field, rowNo);
			case 3 -> createImageView(field, rowNo);
			case 4 -> createDateView(field, rowNo);
			case 5 -> createSpinnerView(field, rowNo);
			case 6 -> createCheckBoxView(field, rowNo);
			case 8 -> createMultiChoiceView(field, rowNo);
			default -> null;
		};

	}

	/**
	 * Stores the checkbox state as a Boolean, including false, so an unchecked box still counts as
	 * answered.
	 */
	private void onCheckChanged(FormField field, CompoundButton button,
			boolean isChecked) {
		answers.put(field, isChecked);
	}

	/**
	 * Opens the date dialog starting from the stored millis, or from the current time when there
	 * is no answer.
	 */
	private void showDatePicker(LinearLayout garlaToDateLayout,
			FormField field, DmTextView garlaToDateTextView, View v) {
		garlaToDateLayout.setEnabled(false);

		Date initial;
		if (answers.get(field) != null) {
			initial = new Date((Long) answers.get(field));
		} else {

			initial = new Date(DateTimeUtils.getCurrentTimeMillis());
		}

		showDatePickerDialog(initial, garlaToDateTextView, field);

		garlaToDateLayout.setEnabled(true);
	}
	/**
	 * Moving the time to the start of the day makes every pick on the same day store the same
	 * millis value.
	 */
	private void applyPickedDate(TextView tv, FormField field, Calendar calendar) {
		DateRangeUtils.setStartOfDay(calendar);
		Date date = calendar.getTime();
		tv.setText(DateTimeUtils.formatDate(date));
		answers.put(field, date.getTime());
	}

	/**
	 * Checkbox row. The answer is a Boolean.
	 */
	private View createCheckBoxView(FormField field, int rowNo) {
		View view = inflater.inflate(R.layout.customer_survey_checkbox_question_row,
				container, false);
		DmTextView star = view
				.findViewById(R.id.customer_survey_question_is_mandatory);
		CheckBox checkBox = view
				.findViewById(R.id.customer_survey_question_checkbox);
		TextView questionName = view
				.findViewById(R.id.customer_survey_question_text_title);

		DmTextView questionNo = view
				.findViewById(R.id.customer_survey_question_no_textview);
		questionNo.setText(String.valueOf(rowNo));

		questionName.setText(field.getName());
		if (field.isMandatory())
			star.setVisibility(View.VISIBLE);
		else
			star.setVisibility(View.INVISIBLE);

		// The listener is attached before setChecked, so setting the prefilled state writes it to
		// the map right away.
		checkBox.setOnCheckedChangeListener(
				(buttonView, isChecked) -> onCheckChanged(field, buttonView,
						isChecked));
		if (answers.get(field) != null) {
			checkBox.setChecked((boolean) answers.get(field));
		} else {
			checkBox.setChecked(false);
		}
		// Writes the state explicitly, so after rendering this field's answer is never null. An
		// unanswered checkbox is saved as false.
		answers.put(field, checkBox.isChecked());
		checkBox.setEnabled(enabled);

		return view;
	}

	/**
	 * Date row. The answer is Long epoch millis at the start of the chosen day.
	 */
	@SuppressLint("SetTextI18n")
	private View createDateView(FormField field, int rowNo) {
		View view = inflater.inflate(R.layout.customer_survey_date_question_row,
				container, false);

		LinearLayout garlaToDateLayout = view
				.findViewById(R.id.customer_survey_question_date_layout);
		DmTextView star = view
				.findViewById(R.id.customer_survey_question_is_mandatory);
		TextView questionName = view
				.findViewById(R.id.customer_survey_question_date_title);
		DmTextView garlaToDateTextView = view
				.findViewById(R.id.customer_survey_question_date_textview);

		DmTextView questionNo = view
				.findViewById(R.id.customer_survey_question_no_textview);
		questionNo.setText(String.valueOf(rowNo));

		questionName.setText(field.getName());
		if (field.isMandatory())
			star.setVisibility(View.VISIBLE);
		else
			star.setVisibility(View.INVISIBLE);

		// A stored answer must be a Long in millis, formatted by DateTimeUtils. Otherwise a blank
		// date mask is shown.
		if (answers.get(field) != null) {
			garlaToDateTextView
					.setText(DateTimeUtils.formatDate(new Date((Long) answers
							.get(field))));
		} else {
			garlaToDateTextView.setText("____/__/__");
		}

		garlaToDateLayout
				.setOnClickListener(v -> showDatePicker(garlaToDateLayout,
						field, garlaToDateTextView, v));
		garlaToDateLayout.setEnabled(enabled);
		if (!focusRequested) {
			garlaToDateTextView.requestFocus();
			focusRequested = true;
		}

		return view;
	}

	/**
	 * Chooses a Gregorian or Shamsi picker from the app's calendar setting. Both allow years from
	 * 100 before the initial date's year up to that year, for example Y-100 to Y, and both also
	 * allow future days.
	 */
	private void showDatePickerDialog(Date date,
			final TextView garlaToDateTextView, FormField field) {
		if (DateTimeUtils.getCalendarType() == CalendarType.Gregorian) {
			final Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);

			new DatePickerDialog.Builder(CalendarType.Gregorian)
					.setShowsTitle(false).setShowsDay(true)
					.setMinYear(calendar.get(Calendar.YEAR) - 100)
					.setMaxYear(calendar.get(Calendar.YEAR)).setAllowFuture(true)
					.setInitialCalendar(calendar)
					.withCalendarListener(pickedDate -> applyPickedDate(
							garlaToDateTextView, field, pickedDate))
					.show(((AppCompatActivity) context)
							.getSupportFragmentManager(), "");
		} else {
			// Converts the initial date to Jalali so the Shamsi picker opens on the same day. Its
			// listener returns day, month and year separately.
			JalaliDate jalaliDate = CalendarConverter.toJalali(date);
			new DatePickerDialog.Builder(CalendarType.Shamsi)
					.setShowsTitle(false).setShowsDay(true)
					.setMinYear(jalaliDate.getYear() - 100).setMaxYear(jalaliDate.getYear())
					.setAllowFuture(true)
					.setInitialDate(jalaliDate.getDay(), jalaliDate.getMonth(), jalaliDate.getYear())
					.withDateListener(
							(day, month, year) -> applyPickedShamsiDate(
									garlaToDateTextView, field, day, month, year))
					.show(((AppCompatActivity) context)
							.getSupportFragmentManager(), "");
		}
	}

	/**
	 * Converts the Shamsi pick back to Gregorian and then applies the same start-of-day step and
	 * millis storage as the Gregorian path.
	 */
	private void applyPickedShamsiDate(TextView tv, FormField field,
                                       int day, int month, int year) {
		Date date = CalendarConverter.toGregorian(new JalaliDate(year, month,
				day));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		DateRangeUtils.setStartOfDay(calendar);
		date = calendar.getTime();
		tv.setText(DateTimeUtils.formatDate(date));
		answers.put(field, date.getTime());
	}

	/**
	 * Updates the label first and then saves the answer, both from the same list returned by the
	 * dialog.
	 */
	private void updateSelectionText(TextView tv, FormField field,
                                     List<NamedRecord> tempSelectedItems) {
		showSelectedLabels(tv, tempSelectedItems);
		saveSelectedOptions(field, tempSelectedItems);
	}

	/**
	 * The dialog arrays follow the map's insertion order. That order matches the options list
	 * because showMultiChoiceDialog builds the map from it in order, so index j means the same
	 * option in both.
	 */
	private void showOptionChooser(
			List<NamedRecord> options,
			LinkedHashMap<NamedRecord, Boolean> selectedOptions,
			Consumer<List<NamedRecord>> onAccept) {
		String[] optionsToPresent = new String[selectedOptions.size()];
		boolean[] presentationSelectionState = new boolean[selectedOptions
				.size()];

		int i = 0;
		for (Map.Entry<NamedRecord, Boolean> optionEntry : selectedOptions
				.entrySet()) {
			optionsToPresent[i] = optionEntry.getKey().getName();
			presentationSelectionState[i] = optionEntry.getValue();
			i++;
		}

		new AlertDialog.Builder(context).setMultiChoiceItems(optionsToPresent,
				presentationSelectionState,
				(dialog, which,
						isChecked) -> presentationSelectionState[which] = isChecked)
				.setPositiveButton(context.getString(R.string.ok),
						(dialog, which) -> onAccept.accept(IntStream
								.range(0, options.size())
								.filter(j -> presentationSelectionState[j])
								.mapToObj(j -> options.get(j))
								.collect(Collectors.toList())))
				.setNegativeButton(context.getString(R.string.delete),
						(dialog, which) -> {
							// The delete button clears every tick, so onAccept gets an empty list
							// and the saved answer becomes "".
							Arrays.fill(presentationSelectionState, false);
							onAccept.accept(IntStream
									.range(0, options.size())
									.filter(j -> presentationSelectionState[j])
									.mapToObj(j -> options.get(j))
									.collect(Collectors.toList()));
						}).show();
	}

	private void showMultiChoiceDialog(FormField field, TextView tv, View view) {
		List<NamedRecord> options = field.getLookupItems();

		List<NamedRecord> answerItems = filterOptionsByIds(
				Objects.requireNonNullElse((String) answers.get(field), ""),
				options);
		// Maps each option to whether it is currently answered. Options that are equal to each
		// other throw instead of merging, which keeps one entry per option so the dialog indexes
		// line up with options.
		final LinkedHashMap<NamedRecord, Boolean> selectedOptions = options
				.stream()
				.collect(
						Collectors.toMap(Function.identity(),
								option -> answerItems.contains(option),
								(first, second) -> {
									throw new IllegalStateException(
											"Duplicate values encountered during merge");
								}, LinkedHashMap::new));

		showOptionChooser(options, selectedOptions,
				selectedItems -> updateSelectionText(tv, field, selectedItems));
	}

	/**
	 * Joins the names with the locale's list separator plus a space. For example, ["A","B"] with
	 * "," gives "A, B". An empty result shows the hint and empty text.
	 */
	private void showSelectedLabels(TextView selectItemsTextView,
                                    List<NamedRecord> answerItems) {
		String questionName = answerItems.stream().map(NamedRecord::getName)
				.collect(Collectors.joining(ListSeparators.getListSeparator() + " "));
		if (questionName.isBlank())
			selectItemsTextView
					.setHint(context.getString(R.string.customer_survey_selectitems));
		selectItemsTextView.setText(questionName.isBlank() ? "" : questionName);
	}

	/**
	 * Parses the stored id string. For example, "12, ,7" gives {12, 7}, because blank parts are
	 * skipped. Returns matching options in options order and drops ids that match no option. A
	 * non-numeric part makes Long.valueOf throw.
	 */
	private List<NamedRecord> filterOptionsByIds(String selectedIds,
			List<NamedRecord> options) {
		Set<Long> selectedIdsSet = Arrays.stream(selectedIds.split(","))
				.map(String::trim).filter(id -> !id.isBlank())
				.map(Long::valueOf).collect(Collectors.toSet());

		return options.stream()
				.filter(option -> selectedIdsSet.contains(option.getSrvPk()))
				.collect(Collectors.toList());
	}

	/**
	 * Writes the ids in list order: options 12 and 7 give "12,7", and an empty list gives "".
	 */
	private void saveSelectedOptions(FormField field,
			List<NamedRecord> tempSelectedItems) {
		String selectedIdsStr = tempSelectedItems.stream()
				.map(option -> option.getSrvPk().toString())
				.collect(Collectors.joining(","));
		answers.put(field, selectedIdsStr);
	}

	/**
	 * Scales the image to the screen's longer side and re-encodes it as JPEG at quality 70. If the
	 * result is still above picSize kilobytes, it scales to the shorter side and encodes once
	 * more.
	 */
	private Bitmap compressBitmap(Bitmap bitmap, long picSize) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int minDimen = Math.min(metrics.heightPixels, metrics.widthPixels);
		int maxDimen = Math.max(metrics.heightPixels, metrics.widthPixels);
		bitmap = ImageUtils.scaleToBound(bitmap, maxDimen, true);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
		bitmap = ImageUtils.bytesToBitmap(os.toByteArray());

		// Size is in whole KB from integer division. For example, 300000 bytes gives 292, so with
		// a picSize of 200 the second, smaller pass runs. Only one extra pass is made.
		if (ImageUtils.bitmapToBytes(bitmap).length / 1024 > picSize) {
			bitmap = ImageUtils.scaleToBound(bitmap, minDimen, true);
			os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, os);
			bitmap = ImageUtils.bytesToBitmap(os.toByteArray());
		}

		return bitmap;
	}

	/**
	 * The caller invokes this after onPhotoRequested, with the same field and row view. It stores
	 * the compressed bytes as the answer and shows a copy scaled to the survey image width.
	 */
	public void setPhotoBitmap(Bitmap photo, FormField field, View view) {
		ImageView imageView = view.findViewById(R.id.customer_survey_question_imageview);
		photo = compressBitmap(photo, field.getPicSize());
		byte[] imageBuffer = ImageUtils.bitmapToBytes(photo);
		answers.put(field, imageBuffer);
		imageView.setImageBitmap(ImageUtils.scaleToWidth(photo, (int) context.getResources()
				.getDimension(R.dimen.survey_image_dimen), false));

		TextView addImageTextView = view.findViewById(R.id.customer_survey_question_addimage_textview);
		addImageTextView.setText(context
				.getString(R.string.customer_survey_changeimage_textview_text));

		LinearLayout imageLayout = view.findViewById(R.id.customer_survey_question_image_layout);
		imageLayout.setVisibility(View.VISIBLE);

		LinearLayout addPhotoLayout = view.findViewById(R.id.customer_survey_question_addimage_layout);
		// Rebinds both click handlers to the same behaviour that createImageView set up, through
		// the named helper methods.
		addPhotoLayout.setOnClickListener(v -> onPickClicked(field, view, v));

		imageLayout.setOnClickListener(v -> resetImageView(addImageTextView,
				field, imageView, imageLayout, v));
	}

	private void onPickClicked(FormField field, View view, View v) {
		listener.onPhotoRequested(field, view);
	}

	/**
	 * Clears the answer and preview and restores the add prompt, in the same way as the image
	 * row's own clear handler.
	 */
	private void resetImageView(TextView addImageTextView, FormField field,
			ImageView imageView, LinearLayout imageLayout, View v) {
		addImageTextView.setText(context
				.getString(R.string.customer_survey_addimage_textview_text));
		answers.put(field, null);
		imageView.setImageBitmap(null);
		imageLayout.setVisibility(View.GONE);
	}

	/**
	 * Removes all existing rows first, so calling this again rebuilds the form from the current
	 * answers and does not stack duplicate rows.
	 */
	public void renderQuestions(boolean enabled) {
		container.removeAllViews();

		int rowNo = 1;
		for (FormField field : questions) {
			View view = createQuestionView(field, rowNo++, enabled);
			container.addView(view);
		}
	}

	/**
	 * The implementer gets a photo for the field and passes it back through setPhotoBitmap
	 * together with the given row view.
	 */
	public interface PhotoRequestListener {
		void onPhotoRequested(FormField field, View view);
	}
}
