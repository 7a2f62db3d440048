/*
 * Gson fills the fields by name, so min_app_version and is_box_managable must keep the unit's
 * exact JSON keys, or they stay null and false.
 */
package com.mivino.applibrary.api.entities;

/**
 * The JSON-RPC answer to getConfiguration.
 */
public class GetConfigurationResponse {
    private ConfigurationResult result;

    public ConfigurationResult getResult() {
        return result;
    }

    public static class ConfigurationResult {
        private String min_app_version;
        private boolean is_box_managable;

        public String getMin_app_version() {
            return min_app_version;
        }

        public boolean is_box_managable() {
            return is_box_managable;
        }
    }
}
