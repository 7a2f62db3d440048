package com.mivino.applibrary.api.events;

/**
 * The gateway unit was added to the model.
 */
public class GatewayApFoundEvent {
    private final String ip;

    public GatewayApFoundEvent(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
