/*
 * Splash screen that first runs a remote update check, then asks for coarse location on Android M
 * and later, and finally moves on after a one-second countdown or a user gesture.
 * onUpdateCheckCompleted is the hinge: it either starts the timer or shows an explanation dialog.
 * Dismissing that dialog triggers the permission request, and the request's result either starts
 * the timer or shows a declined dialog. dismiss is the single exit toward the next screen and is
 * guarded by the volatile dismissed flag, because the timer path and UI events can both reach it.
 */
package com.fenvilin.android.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;

import com.mivino.applibrary.Configuration;
import com.mivino.applibrary.base.BaseActivity;
import com.mivino.applibrary.ui.activation.UserActivationActivity;
import com.mivino.applibrary.ui.setup.SetupSolutionPackActivity;
import com.mivino.applibrary.util.MessageDialogFragment;
import com.fenvilin.android.R;

import java.util.Timer;
import java.util.TimerTask;

import tr.com.turkcellteknoloji.turkcellupdater.Message;
import tr.com.turkcellteknoloji.turkcellupdater.UpdaterDialogManager;

public class SplashActivity extends BaseActivity<SplashActivity> implements UpdaterDialogManager.UpdaterUiListener {
    /**
     * Request code used when asking for the coarse location permission
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = Configuration.PERMISSION_REQUEST_COARSE_LOCATION;

    /**
     * Timer instance to schedule and manage task executions for this activity
     */
    private final Timer mTimer = new Timer();
    /**
     * Set once the splash has moved on. It is read by initializeTimer and dismiss, so the next
     * activity is started only once.
     */
    private volatile boolean dismissed;

    /**
     * Remote file url that will be used to check for updates
     */
    private final static String UPDATE_URL = "https://updates.vendor.example/updates.json";

    /**
     * Manager that handles all update checks and update installation dialogs
     */
    private UpdaterDialogManager updaterDialogManager;
    /**
     * Defines update check status
     */
    private boolean updateCheckCompleted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before anything else because dismiss reads it; the activation branch there needs it
        // to be false.
        Configuration.STRONG_APPLICATION = true ;

        // When the launcher reopens the app while this activity is not the task root, a task is
        // already running, so this extra launcher instance finishes itself.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The method does not read savedInstanceState; it consults only the updateCheckCompleted
        // field and the launch intent.
        initializeUpdateManager(savedInstanceState);
    }

    /**
     * Updater by default is always enabled (via the code) for this activity.
     * @param savedInstanceState Previous saved state if exists
     */
    void initializeUpdateManager(Bundle savedInstanceState) {
        if (updateCheckCompleted) {
            return;
        }
        if (UPDATE_URL == null) {
            return;
        }
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        // Only a MAIN-action launch runs the update check. Any other intent returns before a
        // manager exists, so onUpdateCheckCompleted never fires and only a user gesture can
        // dismiss the splash.
        if (!action.equals(Intent.ACTION_MAIN)) {
            return;
        }
        // startUpdateCheck receives this activity as both context and UI listener, and the
        // listener's onUpdateCheckCompleted continues the splash flow.
        updaterDialogManager = new UpdaterDialogManager(UPDATE_URL);
        updaterDialogManager.startUpdateCheck(this, this);
        updaterDialogManager.setActivity(this);
        updaterDialogManager.setListener(this);
    }

    @Override
    public void onExitApplication() {
        // Called by the updater when the app should close, so the splash finishes without starting
        // another screen.
        finish();
    }

    /**
     * Schedules the splash countdown using {@link Timer}
     */
    private void initializeTimer() {
        // The task fires once, 1000 ms after scheduling, on the Timer's background thread. Once the
        // splash has gone on, dismiss has cancelled the timer and there is nothing to count down.
        if (!dismissed)
            mTimer.schedule(new CountDown(), 1000);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial press dismisses; the later move and up events of the same gesture are
        // still consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            dismiss();
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        dismiss();
        return true;
    }

    /**
     * Kills timer then continues with the next activity
     */
    public void dismiss() {
        // The timer is cancelled before the flag check so that a repeated caller also stops it;
        // Timer.cancel tolerates repeated calls.
        mTimer.cancel();
        if (dismissed) {
            return;
        }
        dismissed = true;

        // A missing "initialRun" key counts as a first run.
        SharedPreferences settings = getSharedPreferences("my_preferences", MODE_PRIVATE);
        boolean initialRun = settings.getBoolean("initialRun", true);
        // Activation is shown only on a first run with STRONG_APPLICATION false. For example,
        // initialRun true with STRONG_APPLICATION true goes to SetupSolutionPackActivity.
        if ((initialRun == true) && (Configuration.STRONG_APPLICATION == false))
        {

            startActivity(new Intent(this, UserActivationActivity.class));
            finish();
        } else
        {
            startActivity(new Intent(this, SetupSolutionPackActivity.class));
            finish();
        }
    }

    /**
     * Timer task that dismisses the splash screen on the UI thread.
     */
    private class CountDown extends TimerTask {
        /**
         * Runs on the Timer thread, so the UI work is posted with runOnUiThread and dismiss runs
         * on the UI thread.
         */
        @Override
        public void run() {
            // run on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // dismiss the splash screen
                    dismiss();
                }


            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the coarse-location code is handled; other request codes fall through the switch
        // and are ignored.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    initializeTimer();

                } else {

                    // The tag ties this dialog to onMessageDialogFragmentResult, where the
                    // negative button finishes the activity and any other result on M or later
                    // asks for the permission again.
                    MessageDialogFragment.show(
                            getHostFragmentManager(),
                            "LimitedActionDialog",
                            0,
                            getString(R.string.permission_request_dialog_declined_caption),
                            getString(R.string.permission_request_dialog_declined_content),
                            getString(R.string.permission_request_dialog_accept_button),
                            null,
                            getString(R.string.permission_request_dialog_denied_button)
                    );
                }
                return;
            }
        }
    }

    @Override
    public void onMessageDialogFragmentResult(String tag, MessageDialogFragment.Result result) {
        if (tag.equals("LimitedActionDialog")) {
            if (result == MessageDialogFragment.Result.NEGATIVE_BUTTON_CLICKED) {
                finish();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
            }
        }
    }

    @Override
    public boolean onDisplayMessage(Message message) {
        return false;
    }

    @Override
    public void onUpdateCheckCompleted() {
        // Set first so that a later initializeUpdateManager call returns early instead of starting
        // a second check.
        updateCheckCompleted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_request_dialog_caption));
                builder.setMessage(getString(R.string.permission_request_dialog_content));
                builder.setPositiveButton(R.string.base_ok, null);
                // The request is made on dismiss rather than on the OK button, so closing the
                // dialog in any way still leads to the system permission prompt.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ActivityCompat.requestPermissions(SplashActivity.this,
                                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
                        }
                    }
                });
                builder.show();

            } else {
                initializeTimer();
            }
        }
        else {
            // Before M, permissions are granted at install time, so the countdown starts straight
            // away.
            initializeTimer();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending countdown from dismissing a destroyed activity, and clearing
        // the updater's activity and listener keeps it from calling back into this one.
        mTimer.cancel();
        if (updaterDialogManager != null) {
            updaterDialogManager.setActivity(null);
            updaterDialogManager.setListener(null);
        }
        super.onDestroy();
    }
}
