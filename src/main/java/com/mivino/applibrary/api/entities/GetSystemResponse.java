/*
 * Gson fills the fields by their JSON names, and the echoed version and id are kept alongside
 * result and error. The constructor lets code build an answer directly.
 */
package com.mivino.applibrary.api.entities;

/**
 * The JSON-RPC answer to getSystem.
 */
public class GetSystemResponse {
    private String version;
    private SystemResult result;
    private int id;
    private Error error;

    public GetSystemResponse(String version, SystemResult result, int id, Error error) {
        this.version = version;
        this.result = result;
        this.id = id;
        this.error = error;
    }

    public String getVersion() {
        return version;
    }

    public SystemResult getResult() {
        return result;
    }

    public int getId() {
        return id;
    }

    public Error getError() {
        return error;
    }
}
