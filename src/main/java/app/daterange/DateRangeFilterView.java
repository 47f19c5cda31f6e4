/*
 * Binds two date labels and two arrow buttons in a given view to a start/end date pair, seeded
 * from a DateRange that DateRangeUtils builds at construction. Tapping a label opens a Gregorian
 * or Shamsi picker, chosen by the app calendar type. The picked day, converted to Gregorian when
 * needed, replaces that end of the range. The arrow buttons move the whole range by its own length
 * through DateRangeUtils.previousRange and nextRange. After a picker, shift or reset, the labels
 * are redrawn and the listener is told; setStartDate and setEndDate change the dates silently.
 */
package app.daterange;

import com.sg.norsalor.R;
import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;

import app.calendar.CalendarType;
import app.calendar.DatePickerDialog;
import app.util.DateTimeUtils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

public class DateRangeFilterView {
	private final Fragment fragment;
	private final View view;
	private final DateRangeListener listener;

	/**
	 * Working dates shown in the labels; pickers, shifts and the getters replace them or change
	 * them in place, while range stays as the default to return to.
	 */
	private Date startDate;
	private Date endDate;
	private final DateRange range;

	public DateRangeFilterView(Fragment fragment, View view, DateRangeListener listener, String defaultDateRange) {
		this.fragment = fragment;
		this.view = view;
		this.listener = listener;

		// The option may be null, CURRENT_WEEK or an integer day count; any other text makes
		// rangeFromOption throw NumberFormatException.
		range = DateRangeUtils.rangeFromOption(defaultDateRange);

		setupViews();
	}

	public DateRangeFilterView(Fragment fragment, View view, DateRangeListener listener, boolean salesRange) {
		this.fragment = fragment;
		this.view = view;
		this.listener = listener;

		// True reads the user's default sales filter setting; false starts the range on this
		// week's Saturday and ends it today.
		if (salesRange) {
			range = DateRangeUtils.defaultSalesRange();
		} else {
			range = DateRangeUtils.thisWeekRange();
		}

		setupViews();
	}

	private void notifyChanged() {
		listener.onRangeChanged();
	}

	/**
	 * Seeds the picker with the current start date, as Gregorian fields or converted to a
	 * JalaliDate, and routes the choice to the matching start handler.
	 */
	private void showStartPicker() {
		if (DateTimeUtils.getCalendarType() == CalendarType.Gregorian) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startDate);

			new DatePickerDialog.Builder(CalendarType.Gregorian)
					.setShowsTitle(false)
					.setShowsDay(true)
					.setMaxYear(calendar.get(Calendar.YEAR) - 1)
					.setMinYear(calendar.get(Calendar.YEAR))
					.setAllowFuture(true)
					.setInitialCalendar(calendar)
					.withCalendarListener(this::onStartDateSet)
					.show(fragment.getParentFragmentManager(), "");
		} else {
			JalaliDate today = CalendarConverter.toJalali(startDate);
			new DatePickerDialog.Builder(CalendarType.Shamsi)
					.setShowsTitle(false)
					.setShowsDay(true)
					.setMaxYear(today.getYear() - 1)
					.setMinYear(today.getYear())
					.setAllowFuture(true)
					.setInitialDate(today.getDay(), today.getMonth(), today.getYear())
					.withDateListener(this::onShamsiStartDateSet)
					.show(fragment.getParentFragmentManager(), "");
		}
	}

	/**
	 * Mirror of showStartPicker for the end date.
	 */
	private void showEndPicker() {
		if (DateTimeUtils.getCalendarType() == CalendarType.Gregorian) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(endDate);

			new DatePickerDialog.Builder(CalendarType.Gregorian)
					.setShowsTitle(false)
					.setShowsDay(true)
					.setMaxYear(calendar.get(Calendar.YEAR) - 1)
					.setMinYear(calendar.get(Calendar.YEAR))
					.setAllowFuture(true)
					.setInitialCalendar(calendar)
					.withCalendarListener(this::onEndDateSet)
					.show(fragment.getParentFragmentManager(), "");
		} else {
			JalaliDate today = CalendarConverter.toJalali(endDate);
			new DatePickerDialog.Builder(CalendarType.Shamsi)
					.setShowsTitle(false)
					.setShowsDay(true)
					.setMaxYear(today.getYear() - 1)
					.setMinYear(today.getYear())
					.setAllowFuture(true)
					.setInitialDate(today.getDay(), today.getMonth(), today.getYear())
					.withDateListener(this::onShamsiEndDateSet)
					.show(fragment.getParentFragmentManager(), "");
		}
	}

	private void onStartClick(View view) {
		showStartPicker();
	}

	private void onEndClick(View view) {
		showEndPicker();
	}

	private void onForwardClick(View view) {
		shiftForward();
	}

	private void onBackClick(View view) {
		shiftBack();
	}

	/**
	 * The chosen day is cut to midnight before it is stored; the labels refresh before the
	 * listener fires, so a listener reads the new value.
	 */
	private void onStartDateSet(Calendar date) {
		DateRangeUtils.setStartOfDay(date);
		startDate = date.getTime();
		updateLabels();
		notifyChanged();
	}

	/**
	 * Shamsi pickers report day, month and year separately; they are converted to a Gregorian Date
	 * and then normalised as on the Gregorian path.
	 */
	private void onShamsiStartDateSet(int day, int month, int year) {
		Date gregorianDate = CalendarConverter.toGregorian(new JalaliDate(year, month, day));
		Calendar date = Calendar.getInstance();
		date.setTime(gregorianDate);

		DateRangeUtils.setStartOfDay(date);
		startDate = date.getTime();
		updateLabels();
		notifyChanged();
	}

	/**
	 * The end date is also stored at the start of its day here; getEndDate moves it to the last
	 * millisecond when it is read.
	 */
	private void onEndDateSet(Calendar date) {
		DateRangeUtils.setStartOfDay(date);
		endDate = date.getTime();
		updateLabels();
		notifyChanged();
	}

	private void onShamsiEndDateSet(int day, int month, int year) {
		Date gregorianDate = CalendarConverter.toGregorian(new JalaliDate(year, month, day));
		Calendar date = Calendar.getInstance();
		date.setTime(gregorianDate);

		DateRangeUtils.setStartOfDay(date);
		endDate = date.getTime();
		updateLabels();
		notifyChanged();
	}

	private void setupViews() {
		TextView startLabel = view.findViewById(R.id.startDateTxt);
		TextView endLabel = view.findViewById(R.id.endDateTxt);

		startLabel.setOnClickListener(this::onStartClick);
		endLabel.setOnClickListener(this::onEndClick);

		// Fresh Date objects copied from the range keep later in-place changes, such as
		// getStartDate normalising startDate, from altering range, which resetToDefault reads
		// again.
		startDate = new Date(DateTimeUtils.getCurrentTimeMillis());
		startDate.setTime(range.getStart().getTime());

		endDate = new Date(DateTimeUtils.getCurrentTimeMillis());
		endDate.setTime(range.getEnd().getTime());

		ImageButton previousBtn = view.findViewById(R.id.previousButton);
		ImageButton nextBtn = view.findViewById(R.id.nextButton);

		// The previous button is wired to shiftForward and the next button to shiftBack; each one's
		// placeholder image points its way and carries the word for what it does.
		previousBtn.setOnClickListener(this::onForwardClick);
		nextBtn.setOnClickListener(this::onBackClick);
		previousBtn.setImageResource(R.drawable.ic_keyboard_arrow_right_turned);
		previousBtn.setContentDescription(view.getContext().getString(R.string.date_range_later));
		nextBtn.setImageResource(R.drawable.ic_keyboard_arrow_left);
		nextBtn.setContentDescription(view.getContext().getString(R.string.date_range_earlier));

		updateLabels();
	}

	/**
	 * Replaces both dates with the period of equal length just before the current start; the
	 * arithmetic is in DateRangeUtils.previousRange.
	 */
	public void shiftBack() {
		DateRange nextRange = DateRangeUtils.previousRange(new DateRange(startDate, endDate));
		endDate = nextRange.getEnd();
		startDate = nextRange.getStart();
		updateLabels();
		notifyChanged();
	}

	/**
	 * Replaces both dates with the period of equal length that starts the day after the current
	 * end.
	 */
	public void shiftForward() {
		DateRange nextRange = DateRangeUtils.nextRange(new DateRange(startDate, endDate));
		endDate = nextRange.getEnd();
		startDate = nextRange.getStart();
		updateLabels();
		notifyChanged();
	}

	/**
	 * Normalises the stored Date to midnight in place before returning it, so callers receive the
	 * held instance, not a copy.
	 */
	public Date getStartDate() {
		DateRangeUtils.setStartOfDay(startDate);
		return startDate;
	}

	/**
	 * Moves the stored end Date in place to 23:59:59.999 of its day, so the returned bound covers
	 * the whole last day.
	 */
	public Date getEndDate() {
		DateRangeUtils.setEndOfDay(endDate);
		return endDate;
	}

	/**
	 * Looks the labels up in view on each call and formats both dates with the app's date
	 * formatter.
	 */
	public void updateLabels() {
		TextView startLabel = view.findViewById(R.id.startDateTxt);
		TextView endLabel = view.findViewById(R.id.endDateTxt);
		startLabel.setText(DateTimeUtils.formatDate(startDate));
		endLabel.setText(DateTimeUtils.formatDate(endDate));
	}

	/**
	 * Restores copies of the range from construction, then redraws and notifies as a picker change
	 * does.
	 */
	public void resetToDefault() {
		startDate = new Date(DateTimeUtils.getCurrentTimeMillis());
		startDate.setTime(range.getStart().getTime());

		endDate = new Date(DateTimeUtils.getCurrentTimeMillis());
		endDate.setTime(range.getEnd().getTime());
		updateLabels();
		notifyChanged();
	}

	/**
	 * Moves the caller's Date to midnight and keeps that reference; labels and listener are left
	 * untouched, and updateLabels redraws them.
	 */
	public void setStartDate(Date startDate) {
		DateRangeUtils.setStartOfDay(startDate);
		this.startDate = startDate;
	}

	/**
	 * Same as setStartDate, but moves the Date to the end of its day.
	 */
	public void setEndDate(Date endDate) {
		DateRangeUtils.setEndOfDay(endDate);
		this.endDate = endDate;
	}
}
