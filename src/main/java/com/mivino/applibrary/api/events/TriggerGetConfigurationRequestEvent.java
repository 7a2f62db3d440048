package com.mivino.applibrary.api.events;

/**
 * The unit answered getSystem; its configuration comes next.
 */
public class TriggerGetConfigurationRequestEvent {
    private final String ip;

    public TriggerGetConfigurationRequestEvent(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
