/*
 * Tests the parsing and calculation rules behind polling without starting the kit. Topology text
 * is built line by line from JSON records, parsed with ParseUtilities.topologyFileToList and fed
 * to TopologyScheduler's throughput calculation and to the model's gateway choice and ordering.
 * The helpers build inputs holding only the fields each case needs.
 */
package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mivino.applibrary.TopologyScheduler;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.topology.ConfigDevice;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.EthDevice;
import com.mivino.applibrary.api.entities.topology.FriendlyInfo;
import com.mivino.applibrary.api.entities.topology.MeshDevice;
import com.mivino.applibrary.api.entities.topology.StaDevice;
import com.mivino.applibrary.util.ParseUtilities;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RulesTest extends KitTestBase {

    @Test
    public void topologyLinesBecomeDevices() throws IOException {
        // Seven lines go in, one empty and one of the unknown type "radar"; five devices come out
        // in input order, so both of those are skipped.
        List<Device> devices = parse(config("127.0.0.2", true, null), "",
                "{\"type\":\"mesh\",\"ownaddr\":\"a\",\"uptime\":5,\"mac\":\"b\",\"txpr\":433,\"rssi\":-50}",
                sta("c", 4, 100),
                "{\"type\":\"eth\",\"ownaddr\":\"a\",\"uptime\":5,\"mac\":\"d\",\"idle\":1.5}",
                "{\"type\":\"friendly\",\"ownaddr\":\"a\",\"uptime\":5,\"mac\":\"c\",\"rtime\":7,\"friendlyname\":\"TV\",\"dhcpname\":\"tv\"}",
                "{\"type\":\"radar\",\"ownaddr\":\"a\",\"uptime\":5}");
        assertEquals(5, devices.size());
        ConfigDevice config = (ConfigDevice) devices.get(0);
        assertEquals("127.0.0.2", config.getIpaddr());
        assertTrue(config.isGw());
        // The config built with a null master has no master key at all, and the field reads back
        // as null.
        assertNull(config.getMaster());
        assertEquals(433, ((MeshDevice) devices.get(1)).getTxpr());
        assertEquals(100, ((StaDevice) devices.get(2)).getTxbytes());
        assertEquals("d", ((EthDevice) devices.get(3)).getMac());
        assertEquals("TV", ((FriendlyInfo) devices.get(4)).getFriendlyname());
        // A line that is not JSON fails the whole parse with IOException instead of being skipped.
        try {
            parse(sta("c", 4, 100), "not a record");
            fail("a line that is not a record was read");
        } catch (IOException expected) {
        }
    }

    @Test
    public void throughputComesFromTheGrowthOfBytesOverUptime() throws IOException {
        TopologyScheduler scheduler = new TopologyScheduler(model, "127.0.0.2");
        // The first list is the previous poll, the second the current one. Only a MAC present in
        // both whose uptime grew gets a rate: "reconnected" fell from 100 to 5 seconds, "gone" is
        // absent now and "new" was absent before, so only "a" is left.
        HashMap<String, String> rates = scheduler.calculateThroughput(
                parse(sta("a", 10, 1000), sta("reconnected", 100, 5000), sta("gone", 10, 0)),
                parse(sta("a", 34, 1000 + 1048576), sta("reconnected", 5, 6000), sta("new", 10, 10)));
        // "a" grew by 1048576 bytes in 34 − 10 = 24 seconds: 1048576 × 8 / 1048576 / 24 =
        // 0.33333…, which the expected text shows with four decimals and the last rounded up.
        assertEquals("0.3334", rates.get("a"));
        assertEquals(1, rates.size());

        // With no previous poll the rate is the average since connecting: 1048576 bytes in 8
        // seconds gives 8 / 8 = 1, and an uptime of zero gives "0" instead of a division.
        HashMap<String, String> averages = scheduler.calculateThroughput(null,
                parse(sta("a", 8, 1048576), sta("justConnected", 0, 0)));
        assertEquals("1", averages.get("a"));
        assertEquals("0", averages.get("justConnected"));
    }

    @Test
    public void gatewayIsTheWiredUnitUnlessAMasterIsNamed() throws IOException {
        // With no master key anywhere, the config whose gw is true decides.
        model.setGateWayDeviceIp(parse(config("127.0.0.3", false, null), config("127.0.0.2", true, null)));
        assertEquals("127.0.0.2", model.getGateWayDeviceIp());
        model.setGateWayDeviceIp(parse(config("127.0.0.2", true, false), config("127.0.0.4", false, true)));
        assertEquals("127.0.0.4", model.getGateWayDeviceIp());

        AccessPointDevice office = unit("127.0.0.3", false);
        AccessPointDevice gateway = unit("127.0.0.2", true);
        // The gateway is passed second and must come out first, with none of the three dropped.
        List<AccessPointDevice> ordered = model.getOrderedSetByGatewayAp(Arrays.asList(office, gateway, unit("127.0.0.4", false)));
        assertSame(gateway, ordered.get(0));
        assertEquals(3, ordered.size());
    }

    /**
     * Each line gets a trailing newline, so an empty argument becomes a blank line in the text.
     */
    private static List<Device> parse(String... lines) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : lines)
            text.append(line).append('\n');
        return ParseUtilities.topologyFileToList(text.toString());
    }

    private static String config(String ip, boolean gw, Boolean master) {
        // ownaddr is "m" followed by the IP, so each config has its own owner; the master key is
        // left out when master is null.
        return "{\"type\":\"config\",\"ownaddr\":\"m" + ip + "\",\"uptime\":5,\"ipaddr\":\"" + ip + "\",\"gw\":" + gw
                + (master == null ? "" : ",\"master\":" + master) + "}";
    }

    private static String sta(String mac, double uptime, long txbytes) {
        return "{\"type\":\"sta\",\"ownaddr\":\"a\",\"uptime\":" + uptime + ",\"mac\":\"" + mac + "\",\"txbytes\":" + txbytes + "}";
    }

    private static AccessPointDevice unit(String ip, boolean gateway) {
        return new AccessPointDevice("S" + ip, ip, "1.2.0", new ArrayList<Device>(), ip, false, "mesh-1", null, gateway,
                false, null, "1.0.0", false, false, true, null, true, null, null, "2.1.7", gateway);
    }
}
