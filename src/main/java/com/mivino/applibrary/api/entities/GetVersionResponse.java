package com.mivino.applibrary.api.entities;

/**
 * The JSON-RPC answer to getVersion: the unit's API version.
 */
public class GetVersionResponse {
    private VersionResult result;

    public VersionResult getResult() {
        return result;
    }
}
