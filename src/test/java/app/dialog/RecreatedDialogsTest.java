package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.data.MainBrokerData;
import com.sg.norsalor.ui.dratano.ProductReturnInvoiceItemPriceDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.calc.AutoCompletePair;
import app.calc.PelriVoItemDialog;
import app.model2.CartItem;
import app.model2.Item;
import app.model2.PelriVoRequestItemData;
import app.product.expiry.DocDetailDialog;
import app.receipt.SettlementCalculator;
import app.util.Pair2;

/**
 * Dialogs whose objects are handed in by their opener, shown on a screen that the system then recreates (a rotation;
 * a process restore likewise): the recreated screen comes back without them and without a crash.
 */
@RunWith(RobolectricTestRunner.class)
public class RecreatedDialogsTest {

    /** The permissions granted, as the splash asks them: no permission dialog over the screens. */
    @Before
    public void grantPermissions() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void aDocumentsDetailShownAndItsScreenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        CartItem doc = new CartItem(1L);
        doc.setDocNumber("12");
        // as the order items' discount button shows it
        DocDetailDialog.newInstance(doc, false, Arrays.asList(new Pair2<>("Discount", "10"))).show(screen.get().getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) screen.get().getSupportFragmentManager().getFragments().get(0);
        assertEquals("12", ((TextView) shown.getView().findViewById(R.id.doc_no_value)).getText().toString());

        // the screen recreated: the dialog, whose document is lost, is closed
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theBrokerFilterShownAndItsScreenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        List<MainBrokerData> chosen = new ArrayList<>();
        BrokerFilterDialog.BrokerFilterListener listener = new BrokerFilterDialog.BrokerFilterListener() {
            public void onBrokerSelected(MainBrokerData broker) { chosen.add(broker); }
            public void onCleared() { chosen.add(null); }
        };
        List<MainBrokerData> brokers = Arrays.asList(new MainBrokerData(1L, 11L, "Ali"), new MainBrokerData(2L, 12L, "Reza"));
        // as the vehicle stock's filter shows it: the second broker picked and applied reaches the listener
        new BrokerFilterDialog(screen.get(), brokers, listener).showFor(screen.get().getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("VehicleRepositoryFilterDialog");
        ((Spinner) shown.getView().findViewById(R.id.broker_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        shown.getView().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reza", chosen.get(0).getName());

        // shown again, and the screen recreated
        new BrokerFilterDialog(screen.get(), brokers, listener).showFor(screen.get().getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("VehicleRepositoryFilterDialog"));
    }

    @Test
    public void aProductsPricesShownAndItsScreenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        CartItem product = new CartItem(1L);
        product.setCode("P-1");
        // as a return invoice's item selection row shows it
        ProductReturnInvoiceItemPriceDialog.newInstance(product).show(screen.get().getFragmentManager(), "prices");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment shown = (android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("prices");
        assertEquals("P-1", ((TextView) shown.getView().findViewById(R.id.product_code)).getText().toString());

        // the screen recreated: the dialog, whose product is lost, is closed
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getFragmentManager().findFragmentByTag("prices"));
    }

    @Test
    public void aSettlementShownAndItsScreenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        SettlementCalculator settlement = new SettlementCalculator(1, Arrays.asList(new BigDecimal("400000")),
                Arrays.asList(new Date()), Arrays.asList(30));
        settlement.calculate();
        // as a group receipt's chosen invoices show it
        settlement.showDialog(screen.get(), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment shown = (android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("settlement");
        assertEquals("400000", ((TextView) shown.getView().findViewById(R.id.totalTextView)).getText().toString());

        // the screen recreated: the dialog, whose settlement is lost, is closed
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getFragmentManager().findFragmentByTag("settlement"));
    }

    @Test
    public void aReturnPermitsLineShownAndItsScreenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Item invoiceLine = new Item();
        invoiceLine.setPrice(25000.0);
        AutoCompletePair picked = new AutoCompletePair();
        picked.setItem(invoiceLine);
        PelriVoRequestItemData line = new PelriVoRequestItemData();
        line.setUnit(picked);
        // as a return permit's invoice lines open it for the picked line
        new PelriVoItemDialog(new ArrayList<>(), new ArrayList<PelriVoRequestItemData>(), line, () -> { })
                .showDialog(screen.get().getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment shown = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("PelriVoRequestItemwithBaseDialog");
        assertEquals("25000", ((EditText) shown.getView().findViewById(R.id.amountField)).getText().toString());

        // the screen recreated: the dialog, whose line is lost, is closed
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("PelriVoRequestItemwithBaseDialog"));
    }

    @Test
    public void aReturnLinesReasonShownAndItsScreenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // as a return document's line opens it for its reason
        new app.calc.ReturnReasonDialog(new PelriVoRequestItemData(), 0, false, position -> { })
                .show(screen.get().getSupportFragmentManager(), "TAG");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("TAG")).getDialog().isShowing());

        // the screen recreated: the dialog, whose line is lost, is closed
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void aDatePickerShownAndItsScreenRestoredAfterItsProcess() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // as a date range filter opens it for its start date
        new app.calendar.DatePickerDialog.Builder(app.calendar.CalendarType.Gregorian)
                .setInitialCalendar(java.util.Calendar.getInstance())
                .withCalendarListener(calendar -> { })
                .show(screen.get().getSupportFragmentManager(), "TAG");
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        screen.saveInstanceState(state).pause().stop();

        // the process gone and the screen restored from its state: the dialog, whose Builder is lost, is closed
        ActivityController<FragmentActivity> restored = Robolectric.buildActivity(FragmentActivity.class).setup(state);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(restored.get().getSupportFragmentManager().findFragmentByTag("TAG"));
    }
}
