/*
 * Drives the app through one walk from launch to the licences screen inside Robolectric, moving
 * every activity through its lifecycle by hand. start strings the steps together, and follow and
 * back move between ActivityControllers in the order Android would. click performs a tap and
 * returns its activity so it can be passed into follow. show renders the screen, with any open
 * dialog, into a bitmap, and describe prints its visible text.
 */
package com.fenvilin.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilin.android.ui.SplashActivity;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.base.KitTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: the app run as a user runs it, against the access point stand-in. The application
 * and SplashActivity come from the manifest; each screen the user reaches is printed and saved
 * as a PNG under target/start/. Run by name: mvn test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends KitTestBase {
    /**
     * Counts the saved screens so the files sort in the order they were visited; the first is
     * 01-splash.png.
     */
    private int screenNumber = 0;

    @Test
    public void start() throws Exception {
        startKit();
        connectWifi("Home-Mesh", kit.unit("127.0.0.3").getMac());

        // A launcher intent, as the home screen would send, so the splash sees the same action and
        // category it gets on a device.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        // The splash shows a dialog about location before it asks for the permission; the test
        // waits for it, captures it, then confirms with its positive button.
        waitFor("the location explanation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        show(splash.get(), "splash");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test prints the requested permission, grants it and calls the activity's result
        // callback itself, because nothing else answers the request here.
        System.out.println("Location permission asked: " + shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        splash.get().onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});

        // follow without a click waits for whatever the splash starts once it has the permission.
        ActivityController<?> setup = follow(splash);
        // The home screen is captured only after the model holds three units and four clients.
        waitFor("the three units and their clients", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return model.getApMap().size() == 3 && model.getClientMap().size() == 4;
            }
        });
        Thread.sleep(6000);
        // Draining the main looper after the pause runs updates posted meanwhile, such as the unit
        // count refresh, before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idle();
        show(setup.get(), "setup");

        // click runs as an argument, so the tap happens before follow starts looking for the
        // screen it opened.
        ActivityController<?> map = follow(setup, click(setup.get(), com.mivino.applibrary.R.id.networkMapRow));
        show(map.get(), "network-map");
        ActivityController<?> node = follow(map, click(map.get(), firstUnitIcon(map.get())));
        show(node.get(), "unit");
        // The back steps undo the forward ones in reverse, so the setup screen is resumed again
        // before its next row is clicked.
        back(node, map);
        back(map, setup);

        ActivityController<?> clients = follow(setup, click(setup.get(), com.mivino.applibrary.R.id.myClientsRow));
        show(clients.get(), "my-clients");
        ListView list = (ListView) clients.get().findViewById(com.mivino.applibrary.R.id.detailList);
        // Clicking the first row through the ListView fires its item click listener, which starts
        // the client screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ActivityController<?> client = follow(clients);
        show(client.get(), "client");
        back(client, clients);
        back(clients, setup);

        ActivityController<?> settings = follow(setup, click(setup.get(), com.mivino.applibrary.R.id.settingsRow));
        show(settings.get(), "settings");
        // aboutRow and licensesRow are the application's own ids, unlike the library ids used for
        // the earlier rows.
        ActivityController<?> about = follow(settings, click(settings.get(), R.id.aboutRow));
        show(about.get(), "about");
        ActivityController<?> licences = follow(about, click(about.get(), R.id.licensesRow));
        show(licences.get(), "licences");
    }

    private static Activity click(Activity activity, int viewId) {
        return click(activity, activity.findViewById(viewId));
    }

    private static Activity click(Activity activity, View view) {
        view.performClick();
        return activity;
    }

    /**
     * Unit icons are the ImageView children of the map container. The first one is returned, and a
     * map with none fails the test.
     */
    private static View firstUnitIcon(Activity activity) {
        ViewGroup units = (ViewGroup) activity.findViewById(com.mivino.applibrary.R.id.relativeContainer);
        for (int i = 0; i < units.getChildCount(); i++) {
            if (units.getChildAt(i) instanceof ImageView)
                return units.getChildAt(i);
        }
        throw new AssertionError("no unit on the map");
    }

    /**
     * Opens the screen the current one started, as Android would: the current one pauses, the
     * next comes up, then the current one stops.
     */
    private static ActivityController<?> follow(ActivityController<?> current, Activity... clicked) throws Exception {
        final Activity activity = current.get();
        // started is a one-element array so the anonymous callback can hand the intent back to
        // this method.
        final Intent[] started = new Intent[1];
        waitFor("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the system's permission prompt is started as an activity too: passed over
                Intent intent = shadowOf(activity).getNextStartedActivity();
                // Only explicit intents are kept, because the next activity's class is loaded from
                // the component name below.
                if (intent != null && intent.getComponent() != null)
                    started[0] = intent;
                return started[0] != null;
            }
        });
        Intent intent = started[0];
        // The current screen pauses before the next is built and set up, and stops only after
        // that.
        current.pause();
        @SuppressWarnings("unchecked")
        ActivityController<?> next = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        current.stop();
        // A screen that finished itself is destroyed; the others stay stopped so back can restart
        // them.
        if (activity.isFinishing())
            current.destroy();
        // Draining the main looper lets work posted during the change run before the caller looks
        // at the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /**
     * Replays the back button: the current screen pauses, the previous one restarts and resumes,
     * then the current one stops and is destroyed, in Android's order.
     */
    private static void back(ActivityController<?> current, ActivityController<?> previous) {
        current.pause();
        previous.restart().resume();
        current.stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity, String name) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at xhdpi, which is two pixels per dp, so the screen is
        // drawn at exactly 720 by 1280.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View root = screen;
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An open dialog is drawn over the screen: black at alpha 128 of 255 dims it, and the
        // dialog, 720 wide and at most 1280 tall, is centred, so a 400-pixel-tall dialog is moved
        // down (1280 - 400) / 2 = 440.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 720, root.getMeasuredHeight());
            canvas.drawARGB(128, 0, 0, 0);
            canvas.translate(0, (1280 - root.getMeasuredHeight()) / 2);
            root.draw(canvas);
        }
        // With a dialog open, root points at the dialog, so only the dialog's text is printed.
        StringBuilder text = new StringBuilder();
        describe(root, text);
        // Every shown activity must be an AppCompatActivity with a support action bar, or the cast
        // or getTitle fails.
        System.out.println("== " + name + " (" + ((AppCompatActivity) activity).getSupportActionBar().getTitle() + ")" + text);
        File folder = new File("target/start");
        folder.mkdirs();
        File file = new File(folder, String.format("%02d-%s.png", ++screenNumber, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    private static void describe(View view, StringBuilder text) {
        // An invisible or gone view is skipped with its whole subtree, so hidden text is never
        // printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Each text is indented three spaces, and so is each line after a line break inside it.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append("\n   ").append(((TextView) view).getText().toString().replace("\n", "\n   "));
        // Map unit icons carry their AccessPointDevice as the view tag, and the line is built from
        // that object rather than from the image.
        if (view instanceof ImageView && view.getTag() instanceof AccessPointDevice) {
            AccessPointDevice unit = (AccessPointDevice) view.getTag();
            text.append("\n   [unit icon: ").append(unit.getName()).append(unit.isAlive() ? ", alive" : ", dead")
                    .append(unit.isWired() ? ", gateway" : "").append(unit.isMyClientConnected() ? ", this phone" : "").append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
