/*
 * Drives the splash screen under Robolectric through its location-permission flow: an explanation
 * dialog first, then a coarse-location request with code 1000, then one of three outcomes. It may
 * count down to the setup screen, show a dialog offering to ask again or close, or move on at once
 * on a touch. Each test builds the activity with a launcher intent through launch(), clicks
 * buttons or feeds permission results, and runs the main looper with idle() so posted work happens
 * before the asserts. nextScreen() drains started intents, and assertSetupStartedOnce() polls for
 * the setup screen and then checks that no second start follows.
 */
package com.fenvilin.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;

import com.mivino.applibrary.base.KitTestBase;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

public class SplashActivityTest extends KitTestBase {
    /**
     * Both the grant given to the shadow application and the permission array passed to
     * onRequestPermissionsResult use this one entry, matching what the splash requests.
     */
    private static final String[] COARSE = {Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void explainsThenAsksForLocation() {
        SplashActivity splash = launch();
        // No request exists while the explanation dialog is up; the ask comes only after its
        // positive button.
        assertNull(shadowOf(splash).getLastRequestedPermission());
        closeExplanation();
        assertAskedForLocation(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void grantedGoesOnToSetupAfterTheCountdown() throws Exception {
        SplashActivity splash = launch();
        closeExplanation();
        shadowOf(app).grantPermissions(COARSE);
        // Taken after the grant but before the result is delivered, so the time measured once the
        // setup screen appears covers the whole countdown of at least 1000 ms.
        long granted = new Date().getTime();
        splash.onRequestPermissionsResult(1000, COARSE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetupStartedOnce(splash);
        assertTrue(new Date().getTime() - granted >= 1000);
    }

    @Test
    public void declinedOffersToAskAgainOrClose() {
        SplashActivity splash = launch();
        closeExplanation();
        // Kept so the next request can be told apart by identity, since both carry the same code
        // and permission.
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();

        // Ask again must issue a fresh request object rather than leave the old one as the latest,
        // and the activity stays open.
        decline(splash).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(first, shadowOf(splash).getLastRequestedPermission());
        assertAskedForLocation(shadowOf(splash).getLastRequestedPermission());
        assertFalse(splash.isFinishing());

        // The second decline goes through the same dialog; Close finishes the splash and no screen
        // with a component is started.
        decline(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(nextScreen(splash));
    }

    @Test
    public void touchGoesOnAtOnceAndALatePermissionResultChangesNothing() throws Exception {
        SplashActivity splash = launch();
        closeExplanation();
        // A touch skips the countdown and moves on before any permission result has arrived.
        splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(SetupSolutionPackActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());

        shadowOf(app).grantPermissions(COARSE);
        // A result arriving after the splash has already moved on must not start a countdown of
        // its own.
        splash.onRequestPermissionsResult(1000, COARSE, new int[]{PackageManager.PERMISSION_GRANTED});
        // longer than the countdown, so a countdown started by the late result would have fired
        Thread.sleep(1500);
        idle();
        // The first start was drained above, so any intent here would be a second start caused by
        // the late result.
        assertNull(nextScreen(splash));
    }

    @Test
    public void alreadyGrantedCountsDownRightAfterTheUpdateCheck() throws Exception {
        shadowOf(app).grantPermissions(COARSE);
        SplashActivity splash = launch();
        // With the permission granted up front, neither the explanation dialog nor a request
        // appears, and the countdown starts on its own.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertSetupStartedOnce(splash);
    }

    @Test
    public void aSecondLauncherStartIntoARunningTaskCloses() {
        ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, launcherIntent());
        // Marking the activity as not the task root before create() makes the launcher start look
        // like a re-entry into a running task, which the splash answers by finishing during
        // create.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
    }

    private SplashActivity launch() {
        // setup() takes the activity through create, start and resume; idling afterwards runs work
        // posted in those steps, such as showing the explanation dialog.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        idle();
        return splash;
    }

    private Intent launcherIntent() {
        // The MAIN action with the LAUNCHER category matches a start from the home screen, as the
        // task-root test needs.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void closeExplanation() {
        // The explanation is the latest dialog shown; it must already be visible, and its positive
        // button leads to the permission request.
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void assertAskedForLocation(ShadowActivity.PermissionsRequest request) {
        assertNotNull(request);
        assertEquals(1000, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
    }

    private static AlertDialog decline(SplashActivity splash) {
        // Feeding a denial and idling lets the activity show its dialog fragment under the tag
        // LimitedActionDialog; the button labels confirm it is the ask-again-or-close dialog.
        splash.onRequestPermissionsResult(1000, COARSE, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        DialogFragment limited = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("LimitedActionDialog");
        AlertDialog dialog = (AlertDialog) limited.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Ask again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    /**
     * The next screen the splash started, passing over the system's permission prompt (an intent
     * without a component), or null.
     */
    private static Intent nextScreen(SplashActivity splash) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so this loop consumes the intents
        // it skips, and a later call sees only later starts.
        while ((intent = shadowOf(splash).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null)
                return intent;
        }
        return null;
    }

    private static void assertSetupStartedOnce(final SplashActivity splash) throws Exception {
        final Intent[] started = new Intent[1];
        // The countdown runs on its own time, so the check is polled through waitFor rather than
        // asserted once; the one-element array carries the found intent out of the anonymous
        // class.
        waitFor("the setup screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = nextScreen(splash);
                return started[0] != null;
            }
        });
        assertEquals(SetupSolutionPackActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Idling after the first start and then finding nothing more proves the setup screen is
        // started only once.
        idle();
        assertNull(nextScreen(splash));
    }
}
