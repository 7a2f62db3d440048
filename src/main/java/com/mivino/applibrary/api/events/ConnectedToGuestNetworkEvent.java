package com.mivino.applibrary.api.events;

/**
 * The phone is on the mesh's guest network.
 */
public class ConnectedToGuestNetworkEvent {
}
