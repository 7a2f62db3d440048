package com.mivino.applibrary.api.events;

/**
 * The unit's rootDesc.xml named it an internet gateway device and gave its serial number.
 */
public class RootDescXmlGathered {
    private final String ip;

    public RootDescXmlGathered(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }
}
