package com.mivino.applibrary.api.events;

/**
 * The gateway unit came up or went down.
 */
public class GatewayApStatusChangedEvent {
    private final boolean alive;

    public GatewayApStatusChangedEvent(boolean alive) {
        this.alive = alive;
    }
}
