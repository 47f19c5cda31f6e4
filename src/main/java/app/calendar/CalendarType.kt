/*
 * Declares the two calendar systems, Shamsi and Gregorian, as enum constants.
 */
package app.calendar

enum class CalendarType {
    Shamsi,
    Gregorian;
}
