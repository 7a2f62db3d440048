/*
 * Checks, against the local mesh kit, that the app's polling turns each unit's topology and
 * friendly-name files into model state. The first test waits until every unit has had several
 * topology.txt requests and every client has a name and a data rate. It then checks those values,
 * the mesh's saved client map and the units' alive and gateway flags, and that a firmware change
 * on one unit reaches both the model and the database. The second test stops units one at a time
 * and expects the model to drop each one and stop polling it, with a gateway status event only
 * when the gateway goes.
 */
package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.events.DeviceListChangedEvent;
import com.mivino.applibrary.api.events.GatewayApStatusChangedEvent;
import com.mivino.applibrary.database.RealmManager;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

public class PollingTest extends KitTestBase {
    private static final String[] UNITS = {"127.0.0.2", "127.0.0.3", "127.0.0.4"};
    /** The default kit's clients: MAC, friendly name, unit name, bytes per second. */
    private static final String[][] CLIENTS = {
            {"3c:22:fb:10:00:01", "Anna's phone", "Living room", "250000"},
            {"3c:22:fb:10:00:02", "Kitchen tablet", "Living room", "40000"},
            {"3c:22:fb:10:00:03", "Work laptop", "Office", "900000"},
            {"3c:22:fb:10:00:04", "TV", "Bedroom", "1500000"}};

    @Test
    public void pollsUnitsAndTheirNamedClients() throws Exception {
        startKit();
        // The counter is made before startApp so it also counts the device-list changes from the
        // first round of polls.
        final EventCounter changes = new EventCounter(model, DeviceListChangedEvent.class);
        startApp();
        waitFor("two polls of every unit with named clients", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String ip : UNITS) {
                    // Every unit must have had at least three topology.txt requests before the
                    // wait can end.
                    if (kit.unit(ip).requests("/topology.txt") < 3)
                        return false;
                }
                for (String[] client : CLIENTS) {
                    Client found = model.getClientMap().get(client[0]);
                    // A client is ready only with both friendly info and a data rate; in the kit
                    // these come from two files, friendlyinfo.txt and topology.txt.
                    if (found == null || found.getFriendlyInfo() == null || found.getDataRate() == null)
                        return false;
                }
                // With three units this needs at least six DeviceListChangedEvent.
                return changes.get() >= 2 * UNITS.length;
            }
        });
        for (String[] client : CLIENTS) {
            Client found = model.getClientMap().get(client[0]);
            assertEquals(client[1], found.getFriendlyInfo().getFriendlyname());
            assertEquals(client[2], found.getConnectedNodeName());
            // The expected rate is bytes per second times 8 over 1048576, so the phone's 250000
            // gives 2000000 / 1048576 ≈ 1.907, checked within 0.01, with the MAC as the failure
            // message.
            assertEquals(client[0], Long.parseLong(client[3]) * 8 / 1048576.0, Double.parseDouble(found.getDataRate()), 0.01);
            assertNotNull(found.getLastSeenDate());
        }
        // The saved map is keyed by mesh id; "mesh-1" is the id the kit gives in its getSystem
        // answer, and the wait ends only when all four clients are in it.
        waitFor("the clients saved for the mesh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, Client> saved = model.userPreferences.getClientMap("mesh-1");
                return saved != null && saved.size() == CLIENTS.length;
            }
        });
        for (String ip : UNITS) {
            AccessPointDevice unit = model.getApMap().get(ip);
            assertTrue(ip, unit.isAlive());
            assertEquals(ip, "127.0.0.2".equals(ip), unit.isGatewayAp());
            assertNotNull(ip, unit.getLastTopologyDate());
        }

        // The office unit then reports 2.2.0 in its topology config record and its getSystem
        // answer; the wait needs the model entry, found by IP, and the database row, found by
        // serial MV1000000003, to both show it.
        kit.unit("127.0.0.3").setFirmware("2.2.0");
        waitFor("the new firmware in the model and the database", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2.2.0".equals(model.getApMap().get("127.0.0.3").getFirmware())
                        && "2.2.0".equals(RealmManager.getApDeviceBySerial("MV1000000003").getFirmware());
            }
        });
        // The bedroom unit keeps the kit's default firmware, so the change must stay with the one
        // unit.
        assertEquals("2.1.7", model.getApMap().get("127.0.0.4").getFirmware());
    }

    @Test
    public void aUnitThatStopsAnsweringIsForgottenAndNoLongerPolled() throws Exception {
        startKit();
        // The phone is put on the office unit's 5 GHz MAC before the app starts.
        connectWifi("Home-Mesh", kit.unit("127.0.0.3").getMac());
        // Counting from before startApp, the test expects one gateway status event once the units
        // are polled and the bedroom unit is lost, and a second when the gateway stops.
        final EventCounter gatewayStatus = new EventCounter(model, GatewayApStatusChangedEvent.class);
        startApp();
        waitFor("every unit polled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String ip : UNITS) {
                    AccessPointDevice unit = model.getApMap().get(ip);
                    if (unit == null || unit.getLastTopologyDate() == null)
                        return false;
                }
                return true;
            }
        });
        model.ssdpTracker.stopTimer();
        // The entry is fetched while the unit is still up, so its isAlive flag can be read after
        // its IP leaves the model's IP set and serial map.
        final AccessPointDevice bedroom = model.getApMap().get("127.0.0.4");
        kit.unit("127.0.0.4").stop();
        waitFor("the bedroom unit forgotten", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Forgotten means all three at once: marked not alive, IP gone from the root
                // device IP set, and no serial kept for that IP.
                return !bedroom.isAlive() && !model.getRootDeviceIpSet().contains("127.0.0.4")
                        && !model.getSerialNumberMap().containsKey("127.0.0.4");
            }
        });
        // The unit answers again from here on, and its count is taken now; if the model still
        // polled it, the count would grow during the gateway's next two polls.
        kit.unit("127.0.0.4").start();
        int bedroomPolls = kit.unit("127.0.0.4").requests("/topology.txt");
        final int gatewayPolls = kit.unit("127.0.0.2").requests("/topology.txt");
        waitFor("two more polls of the gateway", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return kit.unit("127.0.0.2").requests("/topology.txt") >= gatewayPolls + 2;
            }
        });
        // An unchanged count shows the forgotten unit is not polled again although it answers.
        assertEquals(bedroomPolls, kit.unit("127.0.0.4").requests("/topology.txt"));
        // Losing a unit that is not the gateway added no gateway status event.
        assertEquals(1, gatewayStatus.get());

        final AccessPointDevice gateway = model.getApMap().get("127.0.0.2");
        kit.unit("127.0.0.2").stop();
        waitFor("the gateway down", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Stopping the gateway must raise the second status event and drop it the same way
                // as the bedroom unit.
                return gatewayStatus.get() == 2 && !gateway.isAlive() && !model.getRootDeviceIpSet().contains("127.0.0.2");
            }
        });
        assertFalse(model.isGatewayApAlive());
    }
}
