package com.mivino.applibrary.api.events;

/**
 * A topology poll updated the units and clients.
 */
public class DeviceListChangedEvent {
}
