package com.sg.norsalor.ui.salesdoceditor.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.customerlist.CustomerListActivity;
import com.sg.norsalor.ui.dratano.DrataNoItemAdapter2;
import com.sg.norsalor.ui.mainmenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.model2.CartItem;
import app.model2.DrataNoItem;
import com.google.gson.JsonObject;
import stubs.server.CompanyServer;
import testing.AddItems;
import testing.LoggedIn;
import testing.ProcessState;
import testing.MenuReceive;
import testing.PhoneScreen;

/** Products picked in the order's multi-selection screen, with their quantities, come back to the editor as its lines. */
@RunWith(RobolectricTestRunner.class)
public class MultipleOrderItemSelectionActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private CompanyServer server;
    private final MenuReceive requests = new MenuReceive();

    @Before
    public void startServer() throws Exception {
        ProcessState.reset();
        server = CompanyServer.start();
    }

    @After
    public void stopServer() {
        requests.stop();
        server.stop();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void twoProductsPickedWithTheirQuantitiesBecomeTheOrdersLinesPricedAndSent() throws Exception {
        MultipleOrderItemSelectionActivity pick = openSelection();
        OrderActivity order = this.order;

        // the juice's row (product 302) raised to 1, then the water's to 2 and confirmed
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        layOut(rows);
        int juice = 0;
        while (((DrataNoItemAdapter2) rows.getAdapter()).getItem(juice).getSrvPk() != 302L) juice++;
        rows.scrollToPosition(juice);
        // drawn at a phone's size, the row's "one more" is tapped where it shows; its "one less" shows then
        PhoneScreen.layOut(pick);
        View row = rows.findViewHolderForAdapterPosition(juice).itemView;
        assertEquals("One more", PhoneScreen.words(row.findViewById(R.id.increment_button)));
        PhoneScreen.tap(row.findViewById(R.id.increment_button));
        PhoneScreen.layOut(pick);
        assertEquals("One less", PhoneScreen.words(rows.findViewHolderForAdapterPosition(juice).itemView.findViewById(R.id.decrement_button)));
        pickTwoOfTheWater(pick);

        // back in the editor: a line of 2 of the water and one of the juice
        AddItems.backTo(order, pick);
        assertEquals(2, order.getDocument().getDrataNoItems().size());
        DrataNoItem line = order.getDocument().getDrataNoItems().get(1);
        assertEquals(2.0, line.getQuantity(), 0.001);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());

        // Send: the editor saves the order, has the server price it (the user confirms) and sends it
        shadowOf(order).clickMenuItem(R.id.send);
        shadowOf(Looper.getMainLooper()).idle();
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
            View yes = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (d.isShowing() && yes != null && yes.getVisibility() == View.VISIBLE) yes.performClick();
        }
        LoggedIn.waitFor(() -> !server.received("placePricedOrder").isEmpty());
        JsonObject sent = server.received("placePricedOrder").get(0).getAsJsonObject();
        assertEquals(2, sent.getAsJsonArray("items").size());
        // priced by the server from its prices: 2 x 25,000 for the water, 60,000 for the juice
        assertEquals(110000.0, sent.get("price").getAsDouble(), 0.001);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSearchShowsOnlyTheMatchingRowsAndTheirOneMoreAddsTheSearchedProductAlone() throws Exception {
        MultipleOrderItemSelectionActivity pick = openSelection();
        // "water" typed in the search: one row, drawn with the water, whose One more picks it
        RecyclerView rows = searchWater(pick);
        PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.increment_button));
        // the search cleared: both rows again, and the water's One more raises it to 2
        ((TextView) pick.findViewById(R.id.selection_search)).setText("");
        PhoneScreen.layOut(pick);
        assertEquals(2, rows.getAdapter().getItemCount());
        int water = 0;
        while (((DrataNoItemAdapter2) rows.getAdapter()).getItem(water).getSrvPk() != 301L) water++;
        rows.scrollToPosition(water);
        PhoneScreen.layOut(pick);
        View row = rows.findViewHolderForAdapterPosition(water).itemView;
        assertTrue(PhoneScreen.words(row).contains("Mineral water 1.5l"));
        PhoneScreen.tap(row.findViewById(R.id.increment_button));
        PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));

        // the editor gets the water alone, 2 of it
        AddItems.backTo(order, pick);
        assertEquals(1, order.getDocument().getDrataNoItems().size());
        DrataNoItem line = order.getDocument().getDrataNoItems().get(0);
        assertEquals(301L, line.getProduct().getSrvPk().longValue());
        assertEquals(2.0, line.getQuantity(), 0.001);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theListScrolledToItsEndShowsTheNextPageAndPicksNoneOfIt() throws Exception {
        // 60 products at the server, priced and in stock: the list shows them 50 a page
        for (int id = 303; id <= 360; id++) {
            copyOfTheWater("products", "id", id).addProperty("name", "Product " + id);
            copyOfTheWater("productsPrices", "productRef", id);
            copyOfTheWater("productsInventory", "productId", id);
        }
        MultipleOrderItemSelectionActivity pick = openSelection();
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        PhoneScreen.layOut(pick);
        assertEquals(50, rows.getAdapter().getItemCount());

        // scrolled to its end as a user does: the next page's products follow as rows, none of them picked
        for (int scrolls = 0; scrolls < 100 && rows.canScrollVertically(1); scrolls++) {
            rows.scrollBy(0, 1000);
            PhoneScreen.layOut(pick);
        }
        assertEquals(60, rows.getAdapter().getItemCount());
        java.util.Set<Long> shown = new java.util.HashSet<>();
        for (CartItem row : ((DrataNoItemAdapter2) rows.getAdapter()).getItems()) shown.add(row.getSrvPk());
        assertEquals(60, shown.size());
        assertTrue(pick.getSelectedItemMap().isEmpty());
        View last = rows.findViewHolderForAdapterPosition(59).itemView;
        CartItem lastProduct = ((DrataNoItemAdapter2) rows.getAdapter()).getItem(59);
        assertTrue(PhoneScreen.words(last).contains(lastProduct.getName()));

        // One more on the last row, then OK: the editor gets that product alone
        PhoneScreen.tap(last.findViewById(R.id.increment_button));
        PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));
        AddItems.backTo(order, pick);
        assertEquals(1, order.getDocument().getDrataNoItems().size());
        assertEquals(lastProduct.getSrvPk(), order.getDocument().getDrataNoItems().get(0).getProduct().getSrvPk());
    }

    @Test
    public void aRowsDetailDialogTakesTheQuantityForThePickedRows() throws Exception {
        MultipleOrderItemSelectionActivity pick = openSelection();
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        layOut(rows);
        int water = 0;
        while (((DrataNoItemAdapter2) rows.getAdapter()).getItem(water).getSrvPk() != 301L) water++;
        rows.scrollToPosition(water);
        layOut(rows);
        // a tap on the row (taps closer than a second apart are ignored) opens its detail: the product, its units, a quantity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layOut(rows);
        rows.findViewHolderForAdapterPosition(water).itemView.findViewById(R.id.item_root).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View detail = ((OrderItemFragment) pick.getSupportFragmentManager()
                .findFragmentByTag("MultipleDrataNoItemSelectionDialog")).getView();
        assertEquals("Mineral water 1.5l", ((TextView) detail.findViewById(R.id.productName)).getText().toString());
        ((TextView) detail.findViewById(R.id.productQuantity)).setText("4");
        detail.findViewById(R.id.button_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the row is among the picked ones with quantity 4
        CartItem picked = pick.getSelectedItemMap().values().iterator().next();
        assertEquals(301L, picked.getSrvPk().longValue());
        assertEquals(4.0, picked.getWeight(), 0.001);
    }

    private OrderActivity order;

    /** A copy of the water's entry in the server's held list, under another product id, added to the list. */
    private JsonObject copyOfTheWater(String held, String idName, long id) {
        JsonObject copy = server.held(held).getAsJsonArray().get(0).getAsJsonObject().deepCopy();
        copy.addProperty(idName, id);
        server.held(held).getAsJsonArray().add(copy);
        return copy;
    }

    /** The main menu's new order for the first customer, its items page's "add items": the selection screen. */
    private MultipleOrderItemSelectionActivity openSelection() throws Exception {
        MainMenuActivity menu = LoggedIn.mainMenu(server, "visitor1", "secret");
        requests.click(menu, 2131362783); // Receive basic data
        requests.click(menu, 2131362785); // Receive customers
        requests.click(menu, 2131362786); // Receive products' inventory
        // the main menu's new order: the customer list, whose pick opens the order editor
        menu.onOptionsItemSelected(shadowOf(menu).getOptionsMenu().findItem(R.id.menu_new_order));
        CustomerListActivity customers = Robolectric.buildActivity(CustomerListActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        RecyclerView customerRows = customers.findViewById(R.id.rv_customer);
        LoggedIn.waitFor(() -> customerRows.getChildCount() == 2);
        customerRows.getChildAt(0).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        order = Robolectric.buildActivity(OrderActivity.class,
                shadowOf(customers).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the items page's "add items" opens the selection screen for the order
        return AddItems.open(order, MultipleOrderItemSelectionActivity.class);
    }

    /** In a multi-selection screen: the water's row (product 301), its quantity raised to 2, confirmed. */
    public static void pickTwoOfTheWater(Activity pick) {
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        layOut(rows);
        int water = 0;
        while (((DrataNoItemAdapter2) rows.getAdapter()).getItem(water).getSrvPk() != 301L) water++;
        rows.scrollToPosition(water);
        layOut(rows);
        rows.findViewHolderForAdapterPosition(water).itemView.findViewById(R.id.increment_button).performClick();
        layOut(rows);
        rows.findViewHolderForAdapterPosition(water).itemView.findViewById(R.id.increment_button).performClick();
        pick.findViewById(R.id.selection_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    }

    /** In a multi-selection screen at a phone's size: "water" searched leaves one row, drawn with the water; its One more twice, then OK. */
    public static void searchAndPickTwoOfTheWater(Activity pick) {
        RecyclerView rows = searchWater(pick);
        PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.increment_button));
        PhoneScreen.layOut(pick);
        PhoneScreen.tap(rows.getChildAt(0).findViewById(R.id.increment_button));
        PhoneScreen.tap(pick.findViewById(R.id.selection_confirm));
    }

    /** "water" typed in the screen's search at a phone's size: one row, drawn with the water; the list. */
    private static RecyclerView searchWater(Activity pick) {
        RecyclerView rows = pick.findViewById(R.id.selection_list);
        PhoneScreen.layOut(pick);
        ((TextView) pick.findViewById(R.id.selection_search)).setText("water");
        PhoneScreen.layOut(pick);
        assertEquals(1, rows.getChildCount());
        assertTrue(PhoneScreen.words(rows.getChildAt(0)).contains("Mineral water 1.5l"));
        return rows;
    }

    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
