package com.mivino.applibrary.api.events;

/**
 * SSDP found a unit: its IP and where its rootDesc.xml is.
 */
public class RootDescUrlFoundEvent {
    private final String rootDeviceIp;
    private final String rootDescXml;

    public RootDescUrlFoundEvent(String rootDeviceIp, String rootDescXml) {
        this.rootDeviceIp = rootDeviceIp;
        this.rootDescXml = rootDescXml;
    }

    public String getRootDeviceIp() {
        return rootDeviceIp;
    }

    /**
     * The URL of the unit's rootDesc.xml, from the LOCATION of its SSDP answer.
     */
    public String getRootDescXml() {
        return rootDescXml;
    }
}
