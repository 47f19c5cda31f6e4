/*
 * Declares one operation that adjusts a given Calendar, returning nothing.
 */
package app.calendar3

import java.util.Calendar

interface CalendarAdjuster {
    fun adjust(calendar: Calendar)
}
