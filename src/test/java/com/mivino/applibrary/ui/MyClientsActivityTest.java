/*
 * Drives the client list screen with Robolectric. The activity is opened before the kit exists, so
 * the empty view shows; then the kit and a search are started and the test waits for the four
 * default clients by name. It checks a row's detail text, taps the laptop's row and builds the
 * client detail screen from the intent that tap started.
 */
package com.mivino.applibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.base.KitTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class MyClientsActivityTest extends KitTestBase {

    @Test
    public void listsTheClientsFoundShowsEmptyViewBeforeAndOpensATappedClient() throws Exception {
        // Built before startKit, so the model has no clients and the list must start empty.
        MyClientsActivity activity = Robolectric.buildActivity(MyClientsActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.detailList);
        View empty = activity.findViewById(android.R.id.empty);
        assertEquals(0, names(list).size());
        assertEquals(View.VISIBLE, empty.getVisibility());

        startKit();
        model.ssdpTracker.startTimer(true, false);
        waitFor("the four clients by name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(list).containsAll(Arrays.asList("Anna's phone", "Kitchen tablet", "Work laptop", "TV"));
            }
        });
        // Exactly four rows, since the wait's containsAll would also pass with extra ones.
        assertEquals(4, names(list).size());
        assertEquals(View.GONE, empty.getVisibility());
        int office = names(list).indexOf("Work laptop");
        // The row detail starts with the MAC and the unit name, each followed by " · "; the rest
        // of the text is not checked.
        assertTrue(((TextView) list.getChildAt(office).findViewById(R.id.clientDetail)).getText().toString()
                .startsWith("3c:22:fb:10:00:03 · Office · "));

        // Both position and id are the row index.
        list.performItemClick(list.getChildAt(office), office, office);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClientActivity.class.getName(), started.getComponent().getClassName());
        // The Client goes across as a parcelable extra, and the copy read back must still carry
        // the laptop's MAC.
        Client client = started.getParcelableExtra(ClientActivity.EXTRA_CLIENT);
        assertEquals("3c:22:fb:10:00:03", client.getStaDevice().getMac());
        ClientActivity detail = Robolectric.buildActivity(ClientActivity.class, started).setup().get();
        assertTrue(((TextView) detail.findViewById(R.id.detailText)).getText().toString().startsWith("Name: Work laptop\n"));
    }

    /**
     * ListView creates rows only when laid out, so each read first measures and lays the list out
     * at 720 by 2000 pixels; only rows that fit that height are returned.
     */
    private static List<String> names(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.clientName)).getText().toString());
        }
        return names;
    }
}
