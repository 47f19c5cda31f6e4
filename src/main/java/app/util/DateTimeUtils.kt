package app.util

import android.annotation.SuppressLint
import app.calendar.CalendarType
import app.dateconversion.CalendarConverter
import app.locale.Language
import com.sg.norsalor.common.DistributionApplication
import com.sg.norsalor.ui.setting.GeneralSettingFragment
import org.joda.time.DateTimeComparator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Centralized date & time formatting, parsing, and calendar-aware utilities.
 *
 * Handles Gregorian and Shamsi (Persian solar) calendar types
 * based on the device locale. Each call creates its own [SimpleDateFormat] instance.
 *
 * Timezone handling uses shared preferences to support
 * daylight-saving offset correction.
 */
object DateTimeUtils {

    // ==================== Formatting / Parsing ====================

    /**
     * Formats a [java.util.Date] for display using the calendar system
     * appropriate to the device locale.
     */
    @JvmStatic
    fun formatDate(date: Date): String {
        // English and Kurdish locales get Gregorian output; any other locale, including unknown
        // ones, gets the Shamsi conversion.
        val isGregorianLocale = listOf(Language.English, Language.Kurdish)
            .contains(Language.findByLanguage(Locale.getDefault().language))
        return if (isGregorianLocale) {
            // Locale.ENGLISH keeps Latin digits whatever the device locale is.
            SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(date)
        } else {
            CalendarConverter.fromDate(date).toDateString()
        }
    }

    /**
     * Formats a [java.util.Date] for display using the given [CalendarType].
     */
    @JvmStatic
    fun formatDateForCalendar(date: Date, calendarType: CalendarType): String {
        return when (calendarType) {
            CalendarType.Shamsi -> CalendarConverter.fromDate(date).toDateString()
            CalendarType.Gregorian -> SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(date)
        }
    }

    /** Compares two dates ignoring time-of-day. */
    @JvmStatic
    fun compareDates(date1: Date, date2: Date): Int {
        // Result is negative, zero or positive like Comparator; time of day is ignored.
        return DateTimeComparator.getDateOnlyInstance().compare(date1, date2)
    }

    /** Returns the current time as a [Date], shifted like [getCurrentTimeMillis]. */
    @JvmStatic
    fun now(): Date = Date(getCurrentTimeMillis())

    /**
     * Returns the current time in milliseconds since epoch, plus one hour
     * when the daylight saving setting is enabled.
     */
    @JvmStatic
    fun getCurrentTimeMillis(): Long {
        val daylightSavingSeconds =
            DistributionApplication.getInstance().getDefaultPreferences()
                .getBoolean(GeneralSettingFragment.DAYLIGHT_SAVING_KEY, false)
        val time = Date().time
        // Adds 3,600,000 ms, exactly one hour, when the daylight saving setting is on; the device
        // zone is not consulted.
        return if (daylightSavingSeconds) time + 3600000 else time
    }

    /** Adds one hour to the given time when the daylight saving setting is enabled. */
    @JvmStatic
    fun adjustForDaylightSaving(time: Long): Long {
        return if (DistributionApplication.getInstance().getDefaultPreferences()
                .getBoolean(GeneralSettingFragment.DAYLIGHT_SAVING_KEY, false)
        ) time + 3600000 else time
    }

    /** Returns the calendar type based on the device locale. */
    @JvmStatic
    fun getCalendarType(): CalendarType {
        return if (listOf(Language.English, Language.Kurdish)
                .contains(Language.findByLanguage(Locale.getDefault().language))
        ) {
            CalendarType.Gregorian
        } else {
            CalendarType.Shamsi
        }
    }

    /** Formats a time portion (HH:mm) of the given [Date]. */
    @JvmStatic
    fun formatTimeOfDay(date: Date): String = formatTime(date.time)

    /** Formats the given millis as HH:mm. */
    @JvmStatic
    fun formatTime(date: Long): String = formatTimeWithPattern(date, "HH:mm")

    /**
     * Formats the given millis using a custom pattern, taking one hour off
     * when the daylight saving setting is enabled and the time falls in daylight time.
     */
    @JvmStatic
    @SuppressLint("SimpleDateFormat")
    fun formatTimeWithPattern(date: Long, formatPattern: String): String {
        val isGregorianLocale = listOf(Language.English, Language.Kurdish)
            .contains(Language.findByLanguage(Locale.getDefault().language))
        // Gregorian locales use Latin digits; others keep the device locale's own digits.
        val locale = if (isGregorianLocale) Locale.ENGLISH else Locale.getDefault()
        val simpleDateFormat = SimpleDateFormat(formatPattern, locale)
        val realTime = DistributionApplication.getInstance().getDefaultPreferences()
            .getBoolean(GeneralSettingFragment.DAYLIGHT_SAVING_KEY, false)
        val isDaylightSaving = TimeZone
            .getDefault().inDaylightTime(Date(date))
        // Subtracts one hour only when both the setting is on and the device zone is in daylight
        // time at that instant, e.g. 14:30 becomes 13:30.
        return simpleDateFormat.format(
            if (realTime && isDaylightSaving) date - TimeUnit.HOURS.toMillis(1) else date
        )
    }

    // ==================== Parsing ====================

    /** Converts the given [String] into a Gregorian [Date]. */
    @JvmStatic
    fun parseGregorianDate(gregorian: String): Date? =
        SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).parse(gregorian)

    // ==================== Timezone / DST ====================

    /** Persists the timezone standard name and UTC offset. */
    @JvmStatic
    fun saveTimeZone(timeZoneStandardName: String, utcOffsetTotalMilliseconds: Long) {
        val settingEdit = DistributionApplication.getInstance().getDefaultPreferences().edit()
        settingEdit.putString("TimeZoneStandardName", timeZoneStandardName)
        settingEdit.putLong("UtcOffsetTotalMilliseconds", utcOffsetTotalMilliseconds)
        // commit writes synchronously, so the values are stored before this returns; avoid calling
        // it on the main thread in hot paths.
        settingEdit.commit()
    }

    /** Returns `true` when the given [deviceTimeZone] matches the persisted timezone name or offset. */
    @JvmStatic
    fun isDeviceTimeZone(deviceTimeZone: TimeZone): Boolean {
        // A match on either name or raw offset is enough; rawOffset excludes daylight time while
        // the stored offset may not.
        val timeZoneName = DistributionApplication.getInstance().getDefaultPreferences()
            .getString("TimeZoneStandardName", "")
        val offsetMilliseconds = DistributionApplication.getInstance().getDefaultPreferences()
            .getLong("UtcOffsetTotalMilliseconds", -1)
        return deviceTimeZone.displayName == timeZoneName ||
            deviceTimeZone.rawOffset.toLong() == offsetMilliseconds
    }

    /** Returns the persisted timezone standard name. */
    @JvmStatic
    fun getTimeZoneStandardName(): String? {
        return DistributionApplication.getInstance().getDefaultPreferences()
            .getString("TimeZoneStandardName", "")
    }

    /** Returns the default timezone's UTC offset text in hours and minutes (e.g., "+04:00"). */
    @JvmStatic
    fun getTimeZoneOffsetText(): String {
        val timeZone: TimeZone = TimeZone.getDefault()
        // getOffset includes daylight time at the current instant, unlike rawOffset.
        val offsetMilliseconds: Int = timeZone.getOffset(System.currentTimeMillis())
        // Integer division truncates toward zero, so -3:30 gives hours -3 and minutes 30, printed
        // as "-03:30".
        val hours = offsetMilliseconds / 3600000
        val minutes = Math.abs((offsetMilliseconds / 60000) % 60)
        // %+03d always prints a sign and two digits, e.g. 4 hours 30 minutes gives "+04:30".
        return String.format(Locale.ENGLISH, "%+03d:%02d", hours, minutes)
    }
}
