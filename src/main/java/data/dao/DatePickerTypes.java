/*
 * Holds the Shamsi and Gregorian calendar type names as string constants.
 */
package data.dao;

import app.calendar.CalendarType;

public interface DatePickerTypes {

    public static final String SHAMSII = CalendarType.Shamsi.name();
    public static final String GREGORIAN = CalendarType.Gregorian.name();


}
