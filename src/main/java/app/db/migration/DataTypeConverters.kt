/*
 * Room type converters that store Date as epoch milliseconds and BigDecimal as Double; the
 * BigDecimal is built from the Double's string form, and nulls pass through unchanged.
 */
package app.db.migration

import androidx.room.TypeConverter
import java.math.BigDecimal
import java.util.Date

class DataTypeConverters {

    @TypeConverter
    fun dateToLong(date: Date?): Long? = date?.time

    @TypeConverter
    fun longToDate(value: Long?): Date? = value?.let { Date(it) }

    @TypeConverter
    fun doubleToBigDecimal(value: Double?): BigDecimal? = value?.let { BigDecimal(it.toString()) }

    @TypeConverter
    fun bigDecimalToDouble(value: BigDecimal?): Double? = value?.toDouble()

}
