package com.sg.norsalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The code names resources by R and by the numbers of the original build (MainMenuActivity: 2131558478). */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    private final Context context =
            new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme);

    @Test
    public void mainMenuLayoutInflatesUnderTheAppThemeByItsPinnedNumber() {
        View menu = LayoutInflater.from(context).inflate(2131558478, null);

        assertTrue(menu.findViewById(R.id.main_menu_fab) instanceof FloatingActionButton);
        assertEquals(R.layout.main_menu_layout, 2131558478);
    }

    @Test
    public void pinnedNumericStringReadsItsText() {
        assertEquals("Add a partial delivery reason", context.getString(0x7f12004b));
    }
}
