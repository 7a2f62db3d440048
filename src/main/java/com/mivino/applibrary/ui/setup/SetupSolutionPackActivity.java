/*
 * Shows how many units were found, with three rows that start other screens. The count is read
 * from the model on each resume and again whenever the model's bus posts a DeviceListChangedEvent.
 * The subscription made in onResume is disposed in onPause, so updates reach the screen only while
 * it is in front. The activity is its own click listener and tells the rows apart by view
 * identity.
 */
package com.mivino.applibrary.ui.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.events.DeviceListChangedEvent;
import com.mivino.applibrary.base.BaseActivity;
import com.mivino.applibrary.ui.MyClientsActivity;
import com.mivino.applibrary.ui.NetworkMapActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The kit's home screen: how many units were found, and rows to the network map, my clients and
 * the application's settings.
 */
public class SetupSolutionPackActivity extends BaseActivity<SetupSolutionPackActivity> {
    private TextView unitCount, networkMapRow, myClientsRow, settingsRow;
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_solution_pack);
        unitCount = findViewById(R.id.unitCount);
        networkMapRow = findViewById(R.id.networkMapRow);
        myClientsRow = findViewById(R.id.myClientsRow);
        settingsRow = findViewById(R.id.settingsRow);
        networkMapRow.setOnClickListener(this);
        myClientsRow.setOnClickListener(this);
        settingsRow.setOnClickListener(this);
    }

    /**
     * Reads the current count each time rather than keeping one, so the number is right however
     * many events came while the screen was paused.
     */
    private void refreshUi() {
        unitCount.setText(getString(R.string.units_found, getModel().getFoundDeviceCount()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
        // Events are moved to the main thread before refreshUi touches the text view.
        subscription = getModel().getBus().register(DeviceListChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListChangedEvent>() {
                    @Override
                    public void accept(DeviceListChangedEvent event) throws Exception {
                        refreshUi();
                    }
                }, new Consumer<Throwable>() {
                    // Supplying an error consumer stops RxJava from raising an unhandled-error
                    // exception; an error just ends the stream until the next resume subscribes
                    // again.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (subscription != null)
            subscription.dispose();
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by reference against the fields set in onCreate, so any other view that
        // has this listener does nothing.
        if (v == networkMapRow) {
            startActivity(new Intent(this, NetworkMapActivity.class));
        } else if (v == myClientsRow) {
            startActivity(new Intent(this, MyClientsActivity.class));
        } else if (v == settingsRow) {
            // The settings screen is the application's, found by its class name.
            startActivity(new Intent().setClassName(this, getPackageName() + ".ui.ApplicationSettingsActivity"));
        }
    }
}
