/*
 * Checks discovery against the kit: which units end up in the model's access point map, which one
 * is the gateway and what is stored for it, and how the guest-network check posts its events. It
 * also covers how units that fail the version call or report another device type are dropped, how
 * the minimum-app-version rule sorts units when Configuration.STRONG_APPLICATION is off, and how
 * reported API versions are mapped. Each test adjusts the kit before startApp(), so discovery sees
 * the changed units from the first search, and then polls the model with waitFor().
 */
package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.events.ConnectedToGuestNetworkEvent;
import com.mivino.applibrary.api.events.GatewayApReadyEvent;
import com.mivino.applibrary.api.events.WarningEvent;
import com.mivino.applibrary.database.RealmManager;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Callable;

public class DiscoveryTest extends KitTestBase {

    @Test
    public void findsEveryUnitAndLogsInToTheGateway() throws Exception {
        startKit();
        startApp();
        waitFor("three units", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the gateway's token as well as three units ensures the login has
                // finished before the gateway's details are read.
                return model.getApMap().size() == 3 && model.hasAuthToken("127.0.0.2");
            }
        });
        AccessPointDevice gateway = model.getApMap().get("127.0.0.2");
        assertTrue(gateway.isGatewayAp());
        assertEquals("MV1000000002", gateway.getSerialNumber());
        assertEquals("Living room", gateway.getName());
        assertEquals("2.1.7", gateway.getFirmware());
        assertEquals("mesh-1", gateway.getMesh_id());
        assertFalse(model.getApMap().get("127.0.0.3").isGatewayAp());
        // The non-gateway unit is read back from the Realm store by serial number, so discovered
        // units are persisted and not only held in memory.
        AccessPointDevice stored = RealmManager.getApDeviceBySerial("MV1000000003");
        assertNotNull(stored);
        assertEquals("Office", stored.getName());
    }

    @Test
    public void guestNetworkCheckTellsReadyFromConnectedToGuest() throws Exception {
        startKit();
        connectWifi("Home-Mesh", kit.unit("127.0.0.3").getMac());
        final EventCounter ready = new EventCounter(model, GatewayApReadyEvent.class);
        final EventCounter guest = new EventCounter(model, ConnectedToGuestNetworkEvent.class);
        startApp();
        waitFor("the gateway ready", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready.get() == 1;
            }
        });
        assertFalse(model.isConnectedToGuestNetwork());
        assertEquals(0, guest.get());

        connectWifi("Guest-Mesh", kit.unit("127.0.0.2").getMac());
        // The check is run again explicitly after switching to the guest network; the ready count
        // stays at 1, so this check posts only the guest event.
        model.sendGetGuestNetworkRequest();
        waitFor("the guest network noticed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return guest.get() == 1;
            }
        });
        assertTrue(model.isConnectedToGuestNetwork());
        assertEquals(1, ready.get());
    }

    @Test
    public void guestNetworkWarningWithNoScreenInFrontOnlyPostsItsEvent() {
        EventCounter warnings = new EventCounter(model, WarningEvent.class);
        // No kit and no activity are needed: with no screen in front, showing the warning only
        // posts one WarningEvent.
        model.showDialog();
        assertEquals(1, warnings.get());
    }

    @Test
    public void unitsFailingDiscoveryAreForgotten() throws Exception {
        startKit();
        kit.unit("127.0.0.3").setFailGetVersion(true);
        kit.unit("127.0.0.4").setDeviceType("urn:schemas-upnp-org:device:MediaServer:1");
        startApp();
        waitFor("the gateway found and both faulty units dropped", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Set<String> roots = model.getRootDeviceIpSet();
                // Each faulty unit must have been contacted, with a request count above zero,
                // before its absence from the root set counts as proof that it was dropped rather
                // than not yet reached.
                return model.getApMap().containsKey("127.0.0.2")
                        && kit.unit("127.0.0.3").requests("/jsonrpc") > 0 && !roots.contains("127.0.0.3")
                        && kit.unit("127.0.0.4").requests("/rootDesc.xml") > 0 && !roots.contains("127.0.0.4");
            }
        });
        for (String ip : new String[]{"127.0.0.3", "127.0.0.4"}) {
            assertFalse(ip, model.getApMap().containsKey(ip));
            assertFalse(ip, model.getSerialNumberMap().containsKey(ip));
        }
        // The unit with the other device type is dropped before any topology poll is sent to it.
        assertEquals(0, kit.unit("127.0.0.4").requests("/topology.txt"));
    }

    @Test
    public void outsideStrongBuildUnitsNeedingANewerAppAreKeptOut() throws Exception {
        // KitTestBase sets this back to true before every test, so the change stays within this
        // test.
        Configuration.STRONG_APPLICATION = false;
        startKit();
        kit.unit("127.0.0.3").setMinAppVersion("1.2.0");
        kit.unit("127.0.0.4").setMinAppVersion("1.2.0");
        kit.unit("127.0.0.4").setBoxManagable(false);
        startApp();
        final Set<String> unmanageable = ReflectionHelpers.getField(model, "unManagableApSet");
        waitFor("the units sorted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getApMap().containsKey("127.0.0.2") && model.getApMap().containsKey("127.0.0.4")
                        && unmanageable.contains("127.0.0.3");
            }
        });
        assertFalse(model.getApMap().containsKey("127.0.0.3"));
        assertFalse(model.getValidDeviceIpSet().contains("127.0.0.3"));
        assertEquals("1.2.0", model.getApMap().get("127.0.0.4").getMinAppVersion());
    }

    @Test
    public void apiVersionsAreMappedToTheSupportedOnes() throws Exception {
        startKit();
        kit.addUnit("127.0.0.5", "MV1000000005", "Hall", false);
        kit.addUnit("127.0.0.6", "MV1000000006", "Attic", false);
        // Each row holds an address, the API version that unit reports and the version the model
        // is expected to store, such as 1.3.2 mapping to 1.2.0 and 1.0.7 to 1.0.4.
        final String[][] versions = {
                {"127.0.0.2", "1.3.2", "1.2.0"},
                {"127.0.0.3", "1.0.2", "1.0.0"},
                {"127.0.0.4", "1.1.3", "1.1.0"},
                {"127.0.0.5", "1.5.0", "1.4.0"},
                {"127.0.0.6", "1.0.7", "1.0.4"}};
        for (String[] unit : versions)
            kit.unit(unit[0]).setApiVersion(unit[1]);
        startApp();
        waitFor("five units", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getApMap().size() == versions.length;
            }
        });
        for (String[] unit : versions)
            assertEquals(unit[1], unit[2], model.getApMap().get(unit[0]).getVersion());
    }
}
