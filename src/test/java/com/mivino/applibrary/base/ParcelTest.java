/*
 * Checks that access points, clients, device items and config records survive being written to an
 * Android Parcel and read back, and that the unit detail screen shows what its launching action
 * carries. The records come from one topology text parsed by ParseUtilities.topologyFileToList.
 * roundTrip() checks both equality and that reading consumes exactly the bytes written.
 */
package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.entities.DeviceItem;
import com.mivino.applibrary.api.entities.topology.ConfigDevice;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.FriendlyInfo;
import com.mivino.applibrary.api.entities.topology.StaDevice;
import com.mivino.applibrary.ui.NodeDetailActivity;
import com.mivino.applibrary.util.ParseUtilities;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ParcelTest extends KitTestBase {
    /**
     * Three newline-separated JSON records, of type config, mesh and sta, parsed in that order;
     * rxbytes exceeds the int range (above 2 147 483 647) and the sta uptime is fractional, so the
     * equality checks cover both.
     */
    private static final String TOPOLOGY =
            "{\"type\":\"config\",\"ownaddr\":\"02:00:00:00:00:02\",\"uptime\":3600,\"ownaddr2g\":\"02:00:00:00:01:02\","
                    + "\"ipaddr\":\"127.0.0.2\",\"gw\":true,\"channel\":36,\"channel2g\":6,\"cca\":12.5,\"cca2g\":30.25,"
                    + "\"fwversion\":\"2.1.7\",\"apibuild\":\"17\",\"rxbytes\":5000000000,\"rxpkt\":10,\"rxmcast\":1,\"txbytes\":2000,\"txpkt\":20}\n"
                    + "{\"type\":\"mesh\",\"ownaddr\":\"02:00:00:00:00:02\",\"uptime\":3600,\"mac\":\"02:00:00:00:00:03\",\"txpr\":866,\"rssi\":-52}\n"
                    + "{\"type\":\"sta\",\"ownaddr\":\"02:00:00:00:00:02\",\"uptime\":120.5,\"mac\":\"a4:00:00:00:00:01\",\"txbytes\":123456}\n";

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Rewinding to position 0 is required because writing leaves the position at the end,
            // where reading would find nothing.
            parcel.setDataPosition(0);
            T copy = creator.createFromParcel(parcel);
            // Bytes left over mean the writer wrote fields the reader skipped, which an equality
            // check alone could miss.
            assertEquals("bytes left unread", 0, parcel.dataAvail());
            return copy;
        } finally {
            // Recycled in finally so that a failed assertion still returns the parcel.
            parcel.recycle();
        }
    }

    private static FriendlyInfo friendlyInfo() {
        return new FriendlyInfo("02:00:00:00:00:02", "friendly", 120, "a4:00:00:00:00:01", 1700000000L, "Anna's phone", "anna-phone");
    }

    private static AccessPointDevice gateway() throws IOException {
        return new AccessPointDevice("MV1000000002", "127.0.0.2", "1.4", ParseUtilities.topologyFileToList(TOPOLOGY), "Living room",
                false, "mesh-1", Collections.<Device>singletonList(friendlyInfo()), true, false, "token-1", "1.0.0", true, false,
                true, null, false, "02:00:00:00:00:02", "02:00:00:00:01:02", "2.1.7", true);
    }

    private static Client client(Date lastSeen) throws IOException {
        // Index 2 is the sta record, the third line of the topology.
        StaDevice sta = (StaDevice) ParseUtilities.topologyFileToList(TOPOLOGY).get(2);
        return new Client("Office", "MV1000000003", sta, friendlyInfo(), lastSeen, "54.2");
    }

    @Test
    public void accessPointComesBackEqualWithItsRecordsClasses() throws Exception {
        AccessPointDevice gateway = gateway();
        AccessPointDevice copy = roundTrip(gateway, AccessPointDevice.CREATOR);
        assertEquals(gateway, copy);
        // The last topology date is not carried, so the copy has none even though it equals the
        // original.
        assertNull(copy.getLastTopologyDate());
        assertEquals(3, copy.getDeviceList().size());
        // Each position must keep its concrete record class, not just equal contents.
        for (int i = 0; i < 3; i++) {
            assertEquals(gateway.getDeviceList().get(i).getClass(), copy.getDeviceList().get(i).getClass());
        }
        assertEquals(FriendlyInfo.class, copy.getFriendlyInfoDeviceList().get(0).getClass());
    }

    @Test
    public void clientComesBackEqual() throws Exception {
        Client client = client(new Date(1700000000123L));
        assertEquals(client, roundTrip(client, Client.CREATOR));
    }

    @Test
    public void deviceItemKeepsTheDevicesOfAListThatIsNotAnArrayList() throws Exception {
        // Wrapping in an unmodifiable list hands the constructor a list that is not an ArrayList,
        // which must still keep its devices.
        List<Device> devices = Collections.unmodifiableList(ParseUtilities.topologyFileToList(TOPOLOGY));
        assertEquals(devices, new DeviceItem("127.0.0.2", "MV1000000002", devices).getDeviceList());
    }

    @Test
    public void configMasterKeepsNullTrueAndFalse() throws Exception {
        String config = TOPOLOGY.substring(0, TOPOLOGY.indexOf('\n'));
        // The suffixes leave the master key out, set it true, or set it false; the config line has
        // one closing brace, so replace inserts the key once, just before it.
        for (String master : new String[]{"", ",\"master\":true", ",\"master\":false"}) {
            List<Device> parsed = ParseUtilities.topologyFileToList(config.replace("}", master + "}"));
            ConfigDevice device = (ConfigDevice) parsed.get(0);
            ConfigDevice copy = roundTrip(device, ConfigDevice.CREATOR);
            assertEquals(master, device, copy);
            // getMaster is compared directly so that a missing key stays distinct from false after
            // the copy.
            assertEquals(master, device.getMaster(), copy.getMaster());
        }
    }

    @Test
    public void unitDetailScreenShowsWhatTheActionCarries() throws Exception {
        // The intent comes from the model's action model for the gateway, so the screen shows
        // exactly what that action carries.
        Activity nodeScreen = Robolectric.buildActivity(NodeDetailActivity.class, app.getModel().actionModel.getNodeDetailActivityAction(gateway())).setup().get();
        assertEquals("Name: Living room\nIP: 127.0.0.2\nSerial number: MV1000000002\nFirmware: 2.1.7\nState: online, gateway",
                ((TextView) nodeScreen.findViewById(R.id.detailText)).getText().toString());
    }
}
