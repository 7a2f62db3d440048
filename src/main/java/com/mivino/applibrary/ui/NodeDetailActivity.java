/*
 * Shows one AccessPointDevice, passed as a parcelable under EXTRA_NODE, in the shared detail
 * layout by filling the node_detail format string with its name, IP, serial number, firmware and a
 * state line.
 */
package com.mivino.applibrary.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.base.BaseActivity;

/**
 * A unit's details: its name, IP, serial number, firmware and state.
 */
public class NodeDetailActivity extends BaseActivity<NodeDetailActivity> {
    public static final String EXTRA_NODE = "node";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        AccessPointDevice node = getIntent().getParcelableExtra(EXTRA_NODE);
        String state = getString(node.isAlive() ? R.string.node_alive : R.string.node_dead);
        // For a gateway unit the alive or dead text is wrapped in node_gateway, so the state reads
        // as that string around it rather than being replaced.
        if (node.isGatewayAp())
            state = getString(R.string.node_gateway, state);
        ((TextView) findViewById(R.id.detailText)).setText(getString(R.string.node_detail,
                node.getName(), node.getIp(), node.getSerialNumber(), node.getFirmware(), state));
    }
}
