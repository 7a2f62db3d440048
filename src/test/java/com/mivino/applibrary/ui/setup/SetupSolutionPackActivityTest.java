/*
 * Checks the setup screen against the default kit: it waits until the unit count text equals the
 * units_found string formatted with 3, then clicks three rows in turn. Each click must start its
 * own activity, the last one named only by a class-name string.
 */
package com.mivino.applibrary.ui.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.base.KitTestBase;
import com.mivino.applibrary.ui.MyClientsActivity;
import com.mivino.applibrary.ui.NetworkMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class SetupSolutionPackActivityTest extends KitTestBase {

    @Test
    public void countsTheUnitsAndOpensTheScreens() throws Exception {
        startKit();
        final SetupSolutionPackActivity setup = Robolectric.buildActivity(SetupSolutionPackActivity.class).setup().get();
        final TextView unitCount = (TextView) setup.findViewById(R.id.unitCount);
        waitFor("three units on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The text is compared with the string resource formatted with 3, so any wording
                // of that resource passes.
                return unitCount.getText().toString().equals(setup.getString(R.string.units_found, 3));
            }
        });

        int[] rows = {R.id.networkMapRow, R.id.myClientsRow, R.id.settingsRow};
        String[] screens = {NetworkMapActivity.class.getName(), MyClientsActivity.class.getName(),
                "com.fenvilin.android.ui.ApplicationSettingsActivity"};
        for (int i = 0; i < rows.length; i++) {
            setup.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes each intent off Robolectric's queue, so each pass reads
            // the one its own click started.
            assertEquals(screens[i], shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
