/*
 * Gson fills result on success and error on failure; either may be null.
 */
package com.mivino.applibrary.api.entities;

/**
 * The JSON-RPC answer to getGuestNetwork.
 */
public class GetGuestNetworkResponse {
    private GuestNetworkResult result;
    private Error error;

    public GuestNetworkResult getResult() {
        return result;
    }

    public Error getError() {
        return error;
    }
}
