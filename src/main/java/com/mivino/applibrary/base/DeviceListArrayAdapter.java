/*
 * Renders each Client as a row inflated from the given layout. getClientName picks the row's
 * title. The detail line formats the station MAC, the connected node name and the data rate into a
 * string resource, with an empty MAC and a rate of "0" when those are missing.
 */
package com.mivino.applibrary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.entities.Entity;
import com.mivino.applibrary.api.entities.topology.FriendlyInfo;
import com.mivino.applibrary.util.ValidationUtilities;

import java.util.List;

/**
 * Rows of clients: the client's name, then its MAC, unit and data rate. It shows the list it is
 * given, so the caller refreshes it by changing that list.
 */
public class DeviceListArrayAdapter<T extends Entity> extends ArrayAdapter<Client> {
    private final int layoutRes;

    public DeviceListArrayAdapter(Context context, int layoutRes, List<Client> items, String guestNetworkName) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
    }

    /**
     * The friendly name, else the DHCP name, else the MAC.
     */
    public static String getClientName(Client client) {
        // The fallbacks go in order. With the friendly name empty and the DHCP name "laptop", the
        // result is "laptop". With both names empty and no station device, it is an empty string.
        FriendlyInfo info = client.getFriendlyInfo();
        if (info != null && !ValidationUtilities.isNullOrEmpty(info.getFriendlyname()))
            return info.getFriendlyname();
        if (info != null && !ValidationUtilities.isNullOrEmpty(info.getDhcpname()))
            return info.getDhcpname();
        return client.getStaDevice() != null ? client.getStaDevice().getMac() : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, and a row is inflated only when none is passed.
        // attachToRoot is false because the list attaches the row itself.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        Client client = getItem(position);
        ((TextView) row.findViewById(R.id.clientName)).setText(getClientName(client));
        ((TextView) row.findViewById(R.id.clientDetail)).setText(getContext().getString(R.string.client_row_detail,
                client.getStaDevice() != null ? client.getStaDevice().getMac() : "",
                client.getConnectedNodeName(),
                client.getDataRate() != null ? client.getDataRate() : "0"));
        return row;
    }
}
