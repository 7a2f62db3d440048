/*
 * Checks the path from the application's settings to the library licences. Clicking aboutRow in
 * ApplicationSettingsActivity must start AboutActivity. AboutActivity must show version 1.0.0 and
 * start LicenceActivity, whose text must name each bundled library.
 */
package com.fenvilin.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fenvilin.android.R;
import com.mivino.applibrary.base.KitTestBase;
import com.mivino.applibrary.ui.LicenceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsAndAboutTest extends KitTestBase {

    @Test
    public void aboutRowOpensAbout() {
        Activity settings = Robolectric.buildActivity(ApplicationSettingsActivity.class).setup().get();
        settings.findViewById(R.id.aboutRow).performClick();
        // Only the component of the started intent is checked; the About screen itself is not
        // created in this test.
        assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionNameAndOpensTheLicences() {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The versionCode view holds the version name, compared as displayed text.
        assertEquals("1.0.0", ((TextView) about.findViewById(R.id.versionCode)).getText().toString());

        about.findViewById(R.id.licensesRow).performClick();
        Intent started = shadowOf(about).getNextStartedActivity();
        assertEquals(LicenceActivity.class.getName(), started.getComponent().getClassName());
        // The licence screen is built from the intent About started, so whatever that intent
        // carries reaches the screen under test.
        Activity licences = Robolectric.buildActivity(LicenceActivity.class, started).setup().get();
        String text = ((TextView) licences.findViewById(com.mivino.applibrary.R.id.detailText)).getText().toString();
        for (String library : new String[]{"Android Support Library", "RxJava", "Volley", "Guava", "Gson", "JSR 305"}) {
            // The library name is the assertion message, so a failure says which name is missing
            // from the licences text.
            assertTrue(library, text.contains(library));
        }
    }
}
