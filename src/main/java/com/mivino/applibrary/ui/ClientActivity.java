/*
 * Shows one client's details in a single text view: the Client arrives as a parcelable extra under
 * EXTRA_CLIENT, and its fields fill the client_detail format string.
 */
package com.mivino.applibrary.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.base.BaseActivity;
import com.mivino.applibrary.base.DeviceListArrayAdapter;

/**
 * A client's details: its name, MAC, unit, data rate and when it was last seen.
 */
public class ClientActivity extends BaseActivity<ClientActivity> {
    public static final String EXTRA_CLIENT = "client";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // Callers must put the client under EXTRA_CLIENT, since it is used without a null check. A
        // client with no station device shows an empty MAC, one with no data rate shows "0", and
        // the last-seen text is trimmed before it goes in.
        Client client = getIntent().getParcelableExtra(EXTRA_CLIENT);
        ((TextView) findViewById(R.id.detailText)).setText(getString(R.string.client_detail,
                DeviceListArrayAdapter.getClientName(client),
                client.getStaDevice() != null ? client.getStaDevice().getMac() : "",
                client.getConnectedNodeName(),
                client.getDataRate() != null ? client.getDataRate() : "0",
                getModel().formatleftTime(client.getLastSeenDate()).trim()));
    }
}
