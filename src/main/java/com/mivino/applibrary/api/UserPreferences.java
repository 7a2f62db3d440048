/*
 * Everything is stored in the private "user_preferences" file. Keys are a prefix plus a serial
 * number or mesh id, and maps and lists are kept as Gson JSON strings. Each write uses apply(),
 * which updates the in-memory values at once and writes them to disk in the background. A getter
 * whose key was never saved returns null.
 */
package com.mivino.applibrary.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.entities.LoginParams;

import java.util.HashMap;
import java.util.List;

/**
 * What the app keeps between runs, in SharedPreferences: per unit serial number its MACs and last
 * valid token, per mesh id its clients, guest network and forgotten units and clients.
 */
public class UserPreferences {
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
    }

    public HashMap<String, Client> getClientMap(String meshId) {
        // Gson turns the missing-key null into null, so a mesh with no saved clients yields null,
        // not an empty map.
        return GSON.fromJson(preferences.getString("clients_" + meshId, null), new TypeToken<HashMap<String, Client>>() {
        }.getType());
    }

    public void saveClientMap(HashMap<String, Client> clientMap, String meshId) {
        // The whole map for the mesh is written as one JSON string, replacing the previous one.
        preferences.edit().putString("clients_" + meshId, GSON.toJson(clientMap)).apply();
    }

    public void saveMacAddress(String macAddress, String serialNumber) {
        preferences.edit().putString("mac_" + serialNumber, macAddress).apply();
    }

    public String getMacAddress(String serialNumber) {
        return preferences.getString("mac_" + serialNumber, null);
    }

    public void saveMac2gAddress(String mac2gAddress, String serialNumber) {
        preferences.edit().putString("mac2g_" + serialNumber, mac2gAddress).apply();
    }

    public String getMac2gAddress(String serialNumber) {
        return preferences.getString("mac2g_" + serialNumber, null);
    }

    /**
     * One key for the whole app, not per mesh or unit, so each save replaces the last.
     */
    public void saveGatewayIpAddress(String ip) {
        preferences.edit().putString("gateway_ip", ip).apply();
    }

    /**
     * The IPs of the units forgotten in this mesh, or null.
     */
    public List<String> getForgottenApList(String meshId) {
        return getStringList("forgotten_aps_" + meshId);
    }

    /**
     * The MACs of the clients forgotten in this mesh, or null.
     */
    public List<String> getForgottenClientList(String meshId) {
        return getStringList("forgotten_clients_" + meshId);
    }

    public String getLastValidAuthToken(String serialNumber) {
        return preferences.getString("token_" + serialNumber, null);
    }

    public void onLoggedIn(String serialNumber, String authToken, LoginParams loginParams) {
        // Token and credentials go in one edit, so they are applied together; onLoginInvalid
        // removes the same pair.
        preferences.edit()
                .putString("token_" + serialNumber, authToken)
                .putString("login_" + serialNumber, GSON.toJson(loginParams))
                .apply();
    }

    public void onLoginInvalid(String serialNumber) {
        // Afterwards getLastValidAuthToken returns null for this unit.
        preferences.edit().remove("token_" + serialNumber).remove("login_" + serialNumber).apply();
    }

    public void saveGuestNetworkName(String meshId, String name) {
        preferences.edit().putString("guest_network_" + meshId, name).apply();
    }

    /**
     * Shared by both forgotten-list getters; a missing key parses to null.
     */
    private List<String> getStringList(String key) {
        return GSON.fromJson(preferences.getString(key, null), new TypeToken<List<String>>() {
        }.getType());
    }
}
