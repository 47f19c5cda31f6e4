package app.calendar3;

/**
 * The date picker dialog as its day and year views see it: the picked date, the names to show and
 * where a pick goes.
 */
public interface DatePickerController {

    void onDateSelected(int day, int month, int year);

    void setYear(int year);

    int getFirstDayOfWeek();

    int getDay();

    int getMonth();

    int getYear();

    String[] getMonths();

    String[] getWeekDays();
}
