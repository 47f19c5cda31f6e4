package report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;
import com.sg.norsalor.ui.report.dratano.order.OrderReportPerCustomerActivity;
import com.sg.norsalor.ui.report.dratano.order.OrderReportPerProductActivity;
import com.sg.norsalor.ui.report.payment.PaymentReportPerPaymentTypeActivity;

import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.calendar.CalendarType;
import app.calendar.DatePickerDialog;
import app.dateconversion.CalendarConverter;
import app.dateconversion.JalaliDate;
import app.util.DateTimeUtils;
import stubs.server.CompanyServer;
import testing.ProcessState;
import testing.ReportsMenu;
import testing.TourScreen;

/**
 * The report filter lists the received tours that started in the report's date range; a range whose end the user
 * picked before its start lists none, though the tour's day lies between the two dates.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFilterDialogTest {

    private CompanyServer server;
    private MainMenuActivity menu;

    @Before
    public void logInAndReceiveTheTour() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
        menu = TourScreen.receiveFromMenu(server, "visitor1"); // T-501, started 2025-12-06, from the main menu
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aReversedRangeListsNoTour() {
        OrderReportPerCustomerActivity report = Robolectric.buildActivity(OrderReportPerCustomerActivity.class,
                ReportsMenu.open(menu, menu.getString(R.string.order_report_per_customer_title))).setup().get();

        pick(report, R.id.startDateTxt, 2025, 12, 1);
        assertEquals(3, tourChoices(report)); // session, day, T-501

        pick(report, R.id.startDateTxt, 2025, 12, 10);
        pick(report, R.id.endDateTxt, 2025, 12, 1);
        assertEquals(2, tourChoices(report)); // session and day only
    }

    /** Each report's filter (the three kinds these reports open), shown when the system recreates the report, is closed. */
    @Test
    public void aReportsFilterShownAndItsScreenRecreatedIsClosed() throws Exception {
        for (Class<? extends FragmentActivity> screen : java.util.Arrays.asList(OrderReportPerCustomerActivity.class,
                OrderReportPerProductActivity.class, PaymentReportPerPaymentTypeActivity.class)) {
            // as the main menu's report tile opens it
            ActivityController<? extends FragmentActivity> report = Robolectric.buildActivity(screen, new Intent(menu, screen)).setup();
            shadowOf(report.get()).clickMenuItem(R.id.action_customer_filter);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(screen.getSimpleName(), report.get().getSupportFragmentManager().findFragmentByTag("ReportFilterDialog"));

            report.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(screen.getSimpleName(), report.get().getSupportFragmentManager().findFragmentByTag("ReportFilterDialog"));
        }
    }

    /** Taps the date label, picks the (Gregorian) day in the picker's calendar and presses done. */
    private static void pick(FragmentActivity screen, int label, int year, int month, int day) {
        screen.findViewById(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) find(screen, DatePickerDialog.class);
        if (DateTimeUtils.getCalendarType() == CalendarType.Gregorian) {
            picker.onDateSelected(day, month, year);
        } else {
            JalaliDate date = CalendarConverter.toJalali(new GregorianCalendar(year, month - 1, day).getTime());
            picker.onDateSelected(date.getDay(), date.getMonth(), date.getYear());
        }
        assertEquals("Done", ((TextView) picker.getDialog().findViewById(R.id.done)).getText().toString());
        org.junit.Assert.assertTrue(picker.getDialog().findViewById(R.id.done).getHeight() > 0);
        picker.getDialog().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the report's filter and counts the choices of its period list, then closes it. */
    private static int tourChoices(FragmentActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_customer_filter);
        shadowOf(Looper.getMainLooper()).idle();
        ReportFilterDialog filter = (ReportFilterDialog) find(screen, ReportFilterDialog.class);
        int count = ((Spinner) filter.getDialog().findViewById(R.id.spSalesPeriod)).getAdapter().getCount();
        assertEquals("Apply", ((TextView) filter.getDialog().findViewById(R.id.btnOK)).getText().toString());
        filter.getDialog().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return count;
    }

    private static Fragment find(FragmentActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
