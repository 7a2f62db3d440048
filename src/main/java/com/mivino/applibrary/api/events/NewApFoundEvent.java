package com.mivino.applibrary.api.events;

import com.mivino.applibrary.api.entities.AccessPointDevice;

/**
 * A unit not discovered before joined the mesh.
 */
public class NewApFoundEvent {
    private final AccessPointDevice accessPointDevice;

    public NewApFoundEvent(AccessPointDevice accessPointDevice) {
        this.accessPointDevice = accessPointDevice;
    }
}
