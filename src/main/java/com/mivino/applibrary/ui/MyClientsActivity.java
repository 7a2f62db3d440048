/*
 * Lists the model's clients, keeps that list current while the screen is in the foreground, and
 * hands a tapped client to the model's action for it. onCreate fills clientList from the client
 * map and binds it to the adapter. onResume refreshes the list and subscribes to
 * DeviceListChangedEvent, whose handler refreshes again, and onPause disposes that subscription.
 * Each refresh rebuilds the same list instance the adapter was given.
 */
package com.mivino.applibrary.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.events.DeviceListChangedEvent;
import com.mivino.applibrary.base.BaseActivity;
import com.mivino.applibrary.base.DeviceListArrayAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MyClientsActivity extends BaseActivity<MyClientsActivity> implements AdapterView.OnItemClickListener {

    /**
     * List View Adapter.
     */
    public DeviceListArrayAdapter<Client> adapter = null;

    /**
     * Client List.
     */
    List<Client> clientList = new ArrayList<>();

    /**
     * List View.
     */
    private ListView listView;
    /**
     * Empty View.
     */
    private TextView emptyView;

    /**
     * Event bus subscription.
     */
    private Disposable subscription;

    /**
     * Initialize my client activity.
     *
     * @param savedInstanceState saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_clients);

        listView = findViewById(R.id.detailList);
        emptyView = findViewById(android.R.id.empty);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(this);
        // Row order follows the iteration order of the client map's values.
        clientList.addAll(getModel().getClientMap().values());
        adapter = new DeviceListArrayAdapter<>(this, R.layout.activity_device_detail_list_item, clientList, getModel().getGuestNetworkName());
        listView.setAdapter(adapter);
    }

    /**
     * Refresh UI.
     */
    private void refreshUi() {
        // The update is posted to the main looper, so it runs on the UI thread after the current
        // message finishes.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The list is cleared and refilled in place rather than replaced, because the
                // adapter was given this instance.
                clientList.clear();
                clientList.addAll(getModel().getClientMap().values());
                adapter.notifyDataSetChanged();
                listView.invalidateViews();
            }
        });
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing before subscribing picks up changes made while paused, even if no new event
        // arrives.
        refreshUi();

        // Subscribed here and disposed in onPause, so events are handled only while in the
        // foreground; the error consumer keeps RxJava from treating a bus error as unhandled.
        this.subscription = this.getModel().getBus().register(DeviceListChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListChangedEvent>() {
                    @Override
                    public void accept(DeviceListChangedEvent event) throws Exception {
                        refreshUi();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the event bus are ignored.
                    }
                });
    }

    /**
     * On pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Disposing stops refreshes while the activity is not in the foreground; the next onResume
        // makes a new subscription.
        if (subscription != null) subscription.dispose();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the list view's adapter, so position matches the order of
        // clientList.
        Client client = (Client) listView.getItemAtPosition(position);
        this.onAction(getModel().actionModel.getClientActivityAction(client));
    }
}
