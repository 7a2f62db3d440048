/*
 * Tests the network map screen with Robolectric, reading it back through describe as each unit's
 * icon name, the visible texts and the number of link arrows MapView draws. The first test grows a
 * kit of its own from one unit to six, moves the phone, taps an icon and stops one unit. The
 * second sets each unit's mesh peer list so only one pair is linked and checks link colours before
 * and after a unit stops. The third checks the add-unit menu item. expectMap retries describe
 * until it matches, since the screen changes after each search.
 */
package com.mivino.applibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.entities.topology.StaDevice;
import com.mivino.applibrary.base.GoogleAnalyticsHelper;
import com.mivino.applibrary.base.KitTestBase;
import com.mivino.applibrary.util.ParseUtilities;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AccessPointStandIn;

public class NetworkMapActivityTest extends KitTestBase {

    @Test
    public void drawsOneToSixUnitsWithStateIconsNamesClientCountsAndLinks() throws Exception {
        // A kit built here instead of the default one lets units be added one by one; pointing the
        // SSDP search port at it makes the app's searches reach this kit.
        kit = new AccessPointStandIn();
        Configuration.SSDP_SEARCH_PORT = kit.getSsdpPort();
        kit.addUnit("127.0.0.2", "MV1000000002", "Living room", true);
        kit.addClient("127.0.0.2", "3c:22:fb:10:00:01", "Anna's phone", "annas-phone", 1000L);
        kit.addClient("127.0.0.2", "3c:22:fb:10:00:02", "Kitchen tablet", "kitchen-tablet", 1000L);
        connectWifi("Home-Mesh", kit.unit("127.0.0.2").getMac());
        // a client not yet placed on a unit counts on none and leaves the others counted
        StaDevice unplaced = (StaDevice) ParseUtilities.topologyFileToList(
                "{\"type\":\"sta\",\"ownaddr\":\"02:00:00:00:00:09\",\"uptime\":1,\"mac\":\"3c:22:fb:10:00:09\",\"txbytes\":1}").get(0);
        model.getClientMap().put(unplaced.getMac(), new Client("", null, unplaced, null, new Date(), "0"));
        NetworkMapActivity map = Robolectric.buildActivity(NetworkMapActivity.class).setup().get();
        // One unit: its icon has both the gateway and mobile suffixes, the phone being on its MAC,
        // and its count is two clients, the unplaced one not counted; one unit has no links.
        expectMap(map, "Living room:green_node_gw_mobile | (2 clients), Living room | links 0");

        kit.addUnit("127.0.0.3", "MV1000000003", "Office", false);
        kit.addClient("127.0.0.3", "3c:22:fb:10:00:03", "Work laptop", "work-laptop", 1000L);
        // Moving the phone to the office unit moves the "_mobile" suffix from the gateway icon to
        // the office icon.
        connectWifi("Home-Mesh", kit.unit("127.0.0.3").getMac());
        model.ssdpTracker.startTimer(true, false);
        // Units that each list the other as mesh peer give two arrows, one per direction.
        expectMap(map, "Living room:green_node_gw, Office:green_node_mobile | (1 client), (2 clients), Living room, Office | links 2");
        icon(map, "Office").performClick();
        Intent started = shadowOf(map).getNextStartedActivity();
        assertEquals(NodeDetailActivity.class.getName(), started.getComponent().getClassName());
        // The tapped unit goes across as the NodeDetailActivity extra, and its serial shows it is
        // the office unit.
        assertEquals("MV1000000003", ((AccessPointDevice) started.getParcelableExtra(NodeDetailActivity.EXTRA_NODE)).getSerialNumber());

        kit.addUnit("127.0.0.4", "MV1000000004", "Bedroom", false);
        model.ssdpTracker.startTimer(true, false);
        // Three units each listing the other two give 3 × 2 = 6 arrows, and the client-less
        // bedroom unit shows "(0 clients)".
        expectMap(map, "Bedroom:green_node, Living room:green_node_gw, Office:green_node_mobile"
                + " | (0 clients), (1 client), (2 clients), Bedroom, Living room, Office | links 6");

        kit.addUnit("127.0.0.5", "MV1000000005", "Hall", false);
        kit.addUnit("127.0.0.6", "MV1000000006", "Study", false);
        kit.addUnit("127.0.0.7", "MV1000000007", "Garage", false);
        model.ssdpTracker.startTimer(true, false);
        // All six must be known before the garage unit stops, or its grey icon could never appear.
        waitFor("six units", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getApMap().size() == 6;
            }
        });
        // The stopped unit keeps its icon, turned grey_node, but its count text is hidden: five
        // counts for six names.
        kit.unit("127.0.0.7").stop();
        // 10 links between the five live units, both ways, and one arrow to the dead one from each
        expectMap(map, "Bedroom:green_node, Garage:grey_node, Hall:green_node, Living room:green_node_gw,"
                + " Office:green_node_mobile, Study:green_node | (0 clients), (0 clients), (0 clients), (1 client),"
                + " (2 clients), Bedroom, Garage, Hall, Living room, Office, Study | links 25");
    }

    @Test
    public void drawsALinkOnlyWhereAUnitsMeshListNamesItsPeer() throws Exception {
        startKit();
        // The kit lists only the IPs given here as mesh neighbours, and with no arguments the
        // bedroom unit lists none.
        kit.unit("127.0.0.2").setPeers("127.0.0.3");
        kit.unit("127.0.0.3").setPeers("127.0.0.2");
        kit.unit("127.0.0.4").setPeers();
        NetworkMapActivity map = Robolectric.buildActivity(NetworkMapActivity.class).setup().get();
        // Only the living room and office pair is linked, once each way; the living room has two
        // clients, the other two one each.
        expectMap(map, "Bedroom:green_node, Living room:green_node_gw, Office:green_node"
                + " | (1 client), (1 client), (2 clients), Bedroom, Living room, Office | links 2");
        int fair = map.getResources().getColor(R.color.linkFair);
        // Both arrows use the linkFair colour.
        assertEquals(Collections.nCopies(2, fair), drawLinks(map));

        kit.unit("127.0.0.3").stop();
        // With the office down, its count text goes, and only the arrow from the living room,
        // which still lists it, is left.
        expectMap(map, "Bedroom:green_node, Living room:green_node_gw, Office:grey_node"
                + " | (1 client), (2 clients), Bedroom, Living room, Office | links 1");
        // That remaining arrow uses the linkDead colour.
        assertEquals(Collections.singletonList(map.getResources().getColor(R.color.linkDead)), drawLinks(map));
    }

    @Test
    public void addUnitItemSendsItsAnalyticsEventAndOpensSetup() {
        NetworkMapActivity map = Robolectric.buildActivity(NetworkMapActivity.class).setup().get();
        shadowOf(map).clickMenuItem(R.id.addNewNode);
        List<Map<String, String>> hits = app.getTracker().getHits();
        // One click gives exactly one analytics hit, and its action is the enum constant's name.
        assertEquals(1, hits.size());
        assertEquals(GoogleAnalyticsHelper.Events.ADD_MIVINO_UNIT_CLICKED.name(), hits.get(0).get("action"));
        assertEquals(SetupSolutionPackActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * If waitFor gives up with an AssertionError, the assertEquals on the last description seen
     * fails in its place, with a message showing both texts.
     */
    private void expectMap(final NetworkMapActivity map, final String expected) throws Exception {
        // A one-element array lets the anonymous Callable hand its last reading back.
        final String[] seen = new String[1];
        try {
            waitFor(expected, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    seen[0] = describe(map);
                    return expected.equals(seen[0]);
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, seen[0]);
        }
    }

    /**
     * "name:icon" of each unit, the texts shown under the icons, both sorted, and the links MapView draws.
     */
    private static String describe(NetworkMapActivity map) {
        ViewGroup units = (ViewGroup) map.findViewById(R.id.relativeContainer);
        List<String> icons = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < units.getChildCount(); i++) {
            View view = units.getChildAt(i);
            if (view instanceof ImageView) {
                // Robolectric's shadow gives the resource id the drawable was made from, and its
                // entry name, such as green_node_gw, is what the expected texts use.
                int icon = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                icons.add(((AccessPointDevice) view.getTag()).getName() + ":" + map.getResources().getResourceEntryName(icon));
            } else if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        // Sorting both lists makes the result the same whatever order the views were added in.
        Collections.sort(icons);
        Collections.sort(texts);
        return join(icons) + " | " + join(texts) + " | links " + drawLinks(map).size();
    }

    private static String join(List<String> parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            // The separator goes only between parts, so an empty list gives "".
            text.append(text.length() > 0 ? ", " : "").append(part);
        }
        return text.toString();
    }

    private static ImageView icon(NetworkMapActivity map, String name) {
        ViewGroup units = (ViewGroup) map.findViewById(R.id.relativeContainer);
        for (int i = 0; i < units.getChildCount(); i++) {
            View view = units.getChildAt(i);
            // Only the icons carry an AccessPointDevice tag, and the match is by unit name.
            if (view instanceof ImageView && name.equals(((AccessPointDevice) view.getTag()).getName()))
                return (ImageView) view;
        }
        throw new AssertionError("no icon for " + name);
    }

    /**
     * Lays the screen out, draws its MapView and returns the colour of each link arrow drawn.
     */
    private static List<Integer> drawLinks(NetworkMapActivity map) {
        View root = map.getWindow().getDecorView();
        // The whole window is laid out at 720 by 1280 so MapView has a size before it draws.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        ViewGroup container = (ViewGroup) map.findViewById(R.id.container);
        final List<Integer> arrows = new ArrayList<>();
        // drawPath records only the paint colour and paints nothing, so each drawPath call MapView
        // makes counts as one arrow.
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                arrows.add(paint.getColor());
            }
        };
        for (int i = 0; i < container.getChildCount(); i++) {
            // Only MapView children of container are drawn; the icons and texts are left out.
            if (container.getChildAt(i) instanceof MapView)
                container.getChildAt(i).draw(canvas);
        }
        return arrows;
    }
}
