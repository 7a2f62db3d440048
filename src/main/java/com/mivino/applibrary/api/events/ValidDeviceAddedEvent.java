/*
 * Carries the IP of the unit that answered, which getIp returns.
 */
package com.mivino.applibrary.api.events;

/**
 * The unit answered getVersion.
 */
public class ValidDeviceAddedEvent {
    private final String ip;

    public ValidDeviceAddedEvent(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
