/*
 * Checks the gateway login after the kit's admin password is changed following the default login.
 * A wrong password shows the invalid-credentials toast and clears the token both in the model and
 * in saved preferences, and the right one stores a new token in both. Each GatewayApReadyEvent
 * marks a finished login followed by its guest check, so the test waits for a count of 1 and then
 * 2.
 */
package com.mivino.applibrary.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.events.GatewayApReadyEvent;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends KitTestBase {
    private static final String GATEWAY = "127.0.0.2";

    @Test
    public void wrongPasswordClearsTheTokenAndTheRightOneStoresANewOne() throws Exception {
        startKit();
        // Joining through the gateway's MAC puts the phone on the mesh, so the first login and
        // guest check run on their own.
        connectWifi("Home-Mesh", kit.unit(GATEWAY).getMac());
        final EventCounter ready = new EventCounter(model, GatewayApReadyEvent.class);
        Robolectric.buildActivity(SetupSolutionPackActivity.class).setup();
        waitFor("the default login and guest check", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready.get() == 1;
            }
        });
        String defaultToken = model.getAuthToken(GATEWAY);
        // Changed only after the default login, so the token in hand was issued under the old
        // password.
        kit.setAdminPassword("s3cret");

        model.sendLoginRequest(GATEWAY, "admin", "wrong");
        waitFor("the invalid credentials message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.getString(R.string.invalid_credentials).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(model.hasAuthToken(GATEWAY));
        // Saved tokens are keyed by serial number, here the gateway's.
        assertNull(model.userPreferences.getLastValidAuthToken("MV1000000002"));

        model.sendLoginRequest(GATEWAY, "admin", "s3cret");
        waitFor("the guest check with the new token", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready.get() == 2;
            }
        });
        String token = model.getAuthToken(GATEWAY);
        assertTrue(model.hasAuthToken(GATEWAY));
        // A fresh login must not bring back the earlier token.
        assertNotEquals(defaultToken, token);
        assertEquals(token, model.userPreferences.getLastValidAuthToken("MV1000000002"));
    }
}
