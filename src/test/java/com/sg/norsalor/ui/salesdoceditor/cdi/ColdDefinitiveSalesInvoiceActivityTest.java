package com.sg.norsalor.ui.salesdoceditor.cdi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmSpinner;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.sg.norsalor.ui.tour.TourActivity;
import com.sg.norsalor.ui.tour.touritem.TourItemAdapter;
import com.sg.norsalor.ui.tour.touritem.TourItemListFragment;
import com.sg.norsalor.ui.tour.touritem.TourItemOperationActivity;

import app.action.ActionItem;
import app.sales.ServiceLocator;
import stubs.server.CompanyServer;
import testing.LoggedIn;
import testing.PhoneScreen;
import testing.ProcessState;
import testing.TourScreen;
import testing.VisitDocument;

/**
 * A cold definitive invoice the server made for a visit: received with the tour, listed on the visit's page,
 * opened from it in its editor with its line and sent from there for the server's price (delivered); its delivery
 * cancelled from the editor's document actions.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdDefinitiveSalesInvoiceActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        // the seed's tour, its visit carrying a cold definitive invoice the server made for it (3 x product 301)
        server = VisitDocument.serverWith("coldDefinitiveInvoices", VisitDocument.threeOfProduct301("\"id\": \"801\", \"number\": \"CDI-801\","));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theVisitsReceivedInvoiceOpensInItsEditorAndIsSentForItsPrice() throws Exception {
        // the seed's distribution agent opens the visit's document from the visit's page
        TourItemListFragment page = VisitDocument.visitPage(server, app);
        page.onDetail(0);
        shadowOf(Looper.getMainLooper()).idle();
        ColdDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                shadowOf(page.getActivity()).getNextStartedActivity());

        // its header (itemeditor.DrataNoHeaderFragment) titles it and lists the plants ('no selection' first), locked
        assertEquals("Definitive invoice", ((android.widget.TextView) editor.findViewById(R.id.toolbar).findViewById(R.id.tvTitle)).getText().toString());
        DmSpinner plants = editor.findViewById(R.id.plants);
        assertEquals(2, plants.getAdapter().getCount());
        assertFalse(plants.isEnabled());

        // Send: the editor saves the invoice, then delivers it; the server prices its line (3 x 25,000) and holds it.
        VisitDocument.sendForPrice(server, editor, "deliverColdDefinitiveInvoice");

        // back on the visit, its row on the documents page (the last) shows the delivered invoice's total at a phone's size
        androidx.viewpager.widget.ViewPager pages = page.getActivity().findViewById(R.id.viewPager);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        RecyclerView rows = page.getView().findViewById(R.id.tour_item_list);
        ((TourItemAdapter) rows.getAdapter()).refresh();
        shadowOf(Looper.getMainLooper()).idle();
        PhoneScreen.layOut(page.getActivity());
        android.view.View total = rows.getChildAt(0).findViewById(R.id.extra_price_text);
        org.junit.Assert.assertTrue(PhoneScreen.shown(total));
        assertEquals("75,000", PhoneScreen.words(total));
    }

    @Test
    public void theInvoicesLineIsShownNumbered() throws Exception {
        ColdDefinitiveSalesInvoiceActivity editor = VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class,
                VisitDocument.openFromVisit(server, app));
        // its line's row reads its number (the row its line actions find it by), not "null"
        RecyclerView lines = editor.findViewById(R.id.drata_no_items_list);
        lines.measure(0, 0);
        lines.layout(0, 0, 480, 800);
        assertEquals("1", ((android.widget.TextView) lines.getChildAt(0).findViewById(R.id.id_text)).getText().toString());
    }

    @Test
    public void theDeliveredInvoicesDeliveryIsCancelledFromItsEditorsDocumentActions() throws Exception {
        ActivityController<TourItemOperationActivity> visit = delivered();

        // the delivered invoice opened again; its document action (the config's copyDocument) cancels the delivery, confirmed
        ColdDefinitiveSalesInvoiceActivity editor = openInvoice(visit.get());
        java.io.File image = new java.io.File(editor.getFilesDir(), editor.getDocument().getCode() + ".png");
        org.junit.Assert.assertTrue(image.createNewFile());
        assertEquals("Cancel delivery", shadowOf(editor).getOptionsMenu().findItem(R.id.action_cancel_delivery).getTitle().toString());
        shadowOf(editor).clickMenuItem(R.id.action_cancel_delivery);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoggedIn.waitFor(() -> !server.received("cancelDeliveryColdDefinitiveInvoice").isEmpty());
        assertEquals(JsonParser.parseString("{tourId: '501', id: '801'}"), server.received("cancelDeliveryColdDefinitiveInvoice").get(0));
        LoggedIn.waitFor(() -> "1".equals(status(editor.getDocument().getId())));
        assertEquals("1", status(editor.getDocument().getId())); // COLD_DEFINITIVE_INVOICE_STATUS_TYPE 1: to deliver again
        assertFalse(image.exists()); // the image stored under its code goes with the cancelled delivery
    }

    /** The delivered invoice's Cancel delivery, its question declined: nothing is sent and the image stored under its code stays. */
    @Test
    public void aDeclinedCancelDeliveryKeepsTheInvoicesStoredImage() throws Exception {
        ColdDefinitiveSalesInvoiceActivity editor = openInvoice(delivered().get());
        java.io.File image = new java.io.File(editor.getFilesDir(), editor.getDocument().getCode() + ".png");
        org.junit.Assert.assertTrue(image.createNewFile());
        shadowOf(editor).clickMenuItem(R.id.action_cancel_delivery);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.received("cancelDeliveryColdDefinitiveInvoice").size());
        org.junit.Assert.assertTrue(image.exists());
    }

    /** Delivered, reopened from the visit's page: shown (Print, Cancel delivery), with no Save and no Send; not delivered again. */
    @Test
    public void theDeliveredInvoiceReopensShownNotDeliveredAgain() throws Exception {
        ColdDefinitiveSalesInvoiceActivity editor = openInvoice(delivered().get());
        android.view.Menu options = shadowOf(editor).getOptionsMenu();
        assertNull(options.findItem(R.id.action_save));
        assertNull(options.findItem(R.id.send));
        assertNotNull(options.findItem(R.id.print));
        assertNotNull(options.findItem(R.id.action_cancel_delivery));
        // a send asked for anyway goes nowhere: the stand-in holds the one delivery
        shadowOf(editor).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.received("deliverColdDefinitiveInvoice").size());
    }

    /** Its delivery refused by the server ("Request failed"): reopened, it is offered Send again and delivered once. */
    @Test
    public void aRefusedDeliveryIsDeliveredAgainOnce() throws Exception {
        ActivityController<TourItemOperationActivity> visit = visit();
        // the server no longer knows the visit's customer: it refuses the delivery
        com.google.gson.JsonArray customers = server.held("nonParentCustomers").getAsJsonArray();
        com.google.gson.JsonElement customer = null;
        for (com.google.gson.JsonElement c : customers) if (c.getAsJsonObject().get("id").getAsLong() == 101L) customer = c;
        customers.remove(customer);
        ColdDefinitiveSalesInvoiceActivity editor = openInvoice(visit.get());
        shadowOf(editor).clickMenuItem(R.id.send);
        String failed = editor.getString(R.string.string_7f1203f1);
        LoggedIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && failed.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals(0, server.received("deliverColdDefinitiveInvoice").size());

        // known again; the invoice reopened from the visit's page is delivered, once
        customers.add(customer);
        visit.pause().resume();
        ColdDefinitiveSalesInvoiceActivity reopened = openInvoice(visit.get());
        assertNotNull(shadowOf(reopened).getOptionsMenu().findItem(R.id.send));
        VisitDocument.sendForPrice(server, reopened, "deliverColdDefinitiveInvoice");
        assertEquals(1, server.received("deliverColdDefinitiveInvoice").size());
    }

    /**
     * The delivered invoice's line, drawn at a phone's size: its Detail, tapped in the line's strip, shows the line
     * (product, quantity, unit) with nothing to change; its Confirm stores and sends nothing of the delivered invoice.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theDeliveredInvoicesLineDetailShowsItsLine() throws Exception {
        ColdDefinitiveSalesInvoiceActivity editor = openInvoice(delivered().get());
        PhoneScreen.layOut(editor);
        android.view.View row = ((RecyclerView) editor.findViewById(R.id.drata_no_items_list)).findViewHolderForAdapterPosition(0).itemView;
        PhoneScreen.tap(row);
        PhoneScreen.layOut(editor);
        android.view.View detail = null;
        for (android.view.View button : row.findViewWithTag("CURRENT_SWIPED_BUTTON").getTouchables())
            if (button.getTag() instanceof ActionItem && ((ActionItem) button.getTag()).getType() == ActionItem.ActionType.DETAIL) detail = button;
        PhoneScreen.tap(detail);
        android.view.View line = editor.getSupportFragmentManager().findFragmentByTag("DrataNoItemDialog").getView();
        assertEquals("Mineral water 1.5l", ((android.widget.TextView) line.findViewById(R.id.product_name)).getText().toString());
        com.google.android.material.textfield.TextInputLayout quantity = line.findViewById(R.id.quantityLayout);
        assertEquals("3.0", quantity.getEditText().getText().toString());
        assertFalse(quantity.isEnabled());
        assertEquals("Piece", ((DmSpinner) line.findViewById(R.id.product_unit)).getSelectedItem().toString());
        line.findViewById(R.id.confirm_sales_doc_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", status(editor.getDocument().getId())); // still delivered
        assertEquals(1, server.received("deliverColdDefinitiveInvoice").size());
    }

    /**
     * distributor1 receives the tour from the main menu, opens and starts it there, opens the visit from its row and
     * delivers the invoice from its editor (sent for the server's price); back on the visit.
     */
    private ActivityController<TourItemOperationActivity> delivered() throws Exception {
        ActivityController<TourItemOperationActivity> visit = visit();
        VisitDocument.sendForPrice(server, openInvoice(visit.get()), "deliverColdDefinitiveInvoice");
        visit.pause().resume();
        return visit;
    }

    /** distributor1 receives the tour from the main menu, opens and starts it there, and opens the visit from its row. */
    private ActivityController<TourItemOperationActivity> visit() throws Exception {
        TourActivity tour = TourScreen.openFromMenu(TourScreen.receiveFromMenu(server, "distributor1"));
        tour.findViewById(R.id.start_button).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<TourItemOperationActivity> visit = Robolectric.buildActivity(TourItemOperationActivity.class,
                TourScreen.tapVisit(tour)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return visit;
    }

    /** The visit's invoice row's Detail: its editor, with its line. */
    private static ColdDefinitiveSalesInvoiceActivity openInvoice(TourItemOperationActivity visit) {
        TourItemListFragment page = null;
        for (Fragment f : visit.getSupportFragmentManager().getFragments())
            if (f instanceof TourItemListFragment) page = (TourItemListFragment) f;
        ((TourItemAdapter) ((RecyclerView) page.getView().findViewById(R.id.tour_item_list)).getAdapter())
                .setItemType(0, ActionItem.ActionType.DETAIL);
        shadowOf(Looper.getMainLooper()).idle();
        return VisitDocument.editor(ColdDefinitiveSalesInvoiceActivity.class, shadowOf(visit).getNextStartedActivity());
    }

    private static String status(Long invoice) {
        try {
            return ServiceLocator.getColdDefinitiveInvoiceService().findClientForUpdate(invoice, false, false).getStatus().getSortKey();
        } catch (com.sg.norsalor.business.exception.BusinessException e) {
            throw new AssertionError(e);
        }
    }
}
