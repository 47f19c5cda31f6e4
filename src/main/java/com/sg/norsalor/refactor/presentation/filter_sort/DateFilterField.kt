/*
 * Shows the expiration-date filter as a chip and lets the user set it through a date picker dialog
 * or clear it. Every change goes out through updateFiltersAndSort as a copy of the state given at
 * construction, with only expirationDate replaced. The class holds no state of its own, so it
 * shows a new date only once it is built again with the updated state. Selecting the chip opens
 * the picker, whose listener writes the picked date back, and closing the chip sets the date to
 * null.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import app.amount.input.chipContent
import app.calendar.DatePickerDialog
import app.calendar3.CalendarAdjuster
import app.ui.helpers.PelriVoSettings
import app.util.DateTimeUtils
import java.util.Calendar

/**
 * Handles rendering of date filter field and date picker logic.
 */
class DateFilterField(
    private val filterAndSortState: FilterAndSortState,
    private val updateFiltersAndSort: (FilterAndSortState) -> Unit,
    private val context: Context,
) {

    @Composable
    fun renderDateField() {
        // A null expirationDate gives a null label, which shows the chip with no value.
        chipContent(
            label = filterAndSortState.expirationDate?.let {
                // The label uses the picker type from PelriVoSettings, the same setting the dialog
                // builder receives.
                DateTimeUtils.formatDateForCalendar(
                    it,
                    PelriVoSettings.getDatePickerType()
                )
            },
            icon = dateRangeIconLambda,
            onClose = { clearDateFilter() },
            onSelect = { openDatePicker(context, filterAndSortState, updateFiltersAndSort) }
        )
    }

    private fun clearDateFilter() {
        updateFiltersAndSort(
            filterAndSortState.copy(
                expirationDate = null,
            )
        )
    }

    private fun openDatePicker(
        context: Context,
        filterAndSortState: FilterAndSortState,
        updateFiltersAndSort: (FilterAndSortState) -> Unit,
    ) {
        val builder = DatePickerDialog.Builder(PelriVoSettings.getDatePickerType())
        // With no date set, no initial date is passed, so the dialog opens on its own default.
        filterAndSortState.expirationDate?.let { builder.setInitialDate(it) }
        // The listener keeps the state snapshot passed in, and the picked date replaces the date
        // in that snapshot.
        val dialog = builder.withCalendarListener(object : CalendarAdjuster { override fun adjust(pickedDate: Calendar) {
            applyPickedDate(
                updateFiltersAndSort,
                filterAndSortState,
                pickedDate,
            )
        } })
        // The cast requires the context to be an AppCompatActivity; any other Context throws
        // ClassCastException here.
        dialog.show((context as AppCompatActivity).supportFragmentManager, null)
    }

    private fun applyPickedDate(
        updateFiltersAndSort: (FilterAndSortState) -> Unit,
        filterAndSortState: FilterAndSortState,
        pickedDate: Calendar,
    ) {
        // Calendar.time gives the picked instant as a Date, including its time-of-day fields.
        updateFiltersAndSort(
            filterAndSortState.copy(
                expirationDate = pickedDate.time,
            )
        )
    }
}
