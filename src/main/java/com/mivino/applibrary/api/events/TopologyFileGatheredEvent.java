/*
 * Posted with the unit's IP and whether reading its topology file worked; only the IP has a
 * getter.
 */
package com.mivino.applibrary.api.events;

/**
 * The unit's topology.txt was read.
 */
public class TopologyFileGatheredEvent {
    private final String ip;
    private final boolean success;

    public TopologyFileGatheredEvent(String ip, boolean success) {
        this.ip = ip;
        this.success = success;
    }

    public String getIp() {
        return ip;
    }
}
