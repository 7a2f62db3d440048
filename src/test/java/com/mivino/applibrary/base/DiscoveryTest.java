package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.database.RealmManager;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class DiscoveryTest extends KitTestBase {

    @Test
    public void findsEveryUnitAndLogsInToTheGateway() throws Exception {
        startKit();
        Robolectric.buildActivity(SetupSolutionPackActivity.class).setup();
        waitFor("three units", new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
        AccessPointDevice stored = RealmManager.getApDeviceBySerial("MV1000000003");
        assertNotNull(stored);
        assertEquals("Office", stored.getName());
    }
}
