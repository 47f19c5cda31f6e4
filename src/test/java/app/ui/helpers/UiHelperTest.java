package app.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The customer-list router: each document type opens the customer list with that type. */
@RunWith(RobolectricTestRunner.class)
public class UiHelperTest {

    @Test
    public void eachDocumentTypeOpensTheCustomerListWithItsType() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();

        // 1 order, 3 hot sale invoice, 6 return invoice, 9 return permit request (the main menu's items)
        for (int type : new int[] {1, 3, 6, 9}) {
            UiHelper.openCustomerList(menu, type);
            assertOpensCustomerList(shadowOf(menu).getNextStartedActivity(), type);
        }
        UiHelper.openCustomerListType18(menu);
        assertOpensCustomerList(shadowOf(menu).getNextStartedActivity(), 18);
        UiHelper.openCustomerListType19(menu);
        assertOpensCustomerList(shadowOf(menu).getNextStartedActivity(), 19);
        UiHelper.openCustomerListType20(menu);
        assertOpensCustomerList(shadowOf(menu).getNextStartedActivity(), 20);
    }

    private static void assertOpensCustomerList(Intent started, int type) {
        assertEquals("com.sg.norsalor.ui.customerlist.CustomerListActivity", started.getComponent().getClassName());
        assertEquals(type, started.getIntExtra("SALES_DOC_TYPE", -1));
    }
}
