package com.mivino.applibrary.api.entities;

/**
 * The guest network of the mesh: its SSID.
 */
public class GuestNetworkResult {
    private String name;

    public String getName() {
        return name;
    }
}
