package com.sg.norsalor.ui.about;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sg.norsalor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The About page (the manifest's AboutActivity; no screen of the program opens it): the version, the
 * build, the install and update dates, the change log card and the copyright.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionTheChangeLogAndTheCopyright() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String texts = texts(about.getWindow().getDecorView());
        assertTrue(texts, texts.contains(String.format(about.getString(R.string.application_version_name),
                app.util.AppUtils.getVersionName(about))));
        assertTrue(texts, texts.contains(about.getString(R.string.latest_changes)));
        assertTrue(texts, texts.contains(about.getString(R.string.copyright)));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
