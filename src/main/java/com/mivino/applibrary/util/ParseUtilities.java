/*
 * Turns the text into a list of Device objects in line order. Each non-blank line is parsed as a
 * JSON object, its "type" value looks up a class in DEVICE_TYPES, and Gson fills an instance of
 * that class from the same object. Any line that can't be handled makes the whole call throw an
 * IOException that names the line, so a caller gets every record or none.
 */
package com.mivino.applibrary.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivino.applibrary.api.entities.topology.ConfigDevice;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.EthDevice;
import com.mivino.applibrary.api.entities.topology.FriendlyInfo;
import com.mivino.applibrary.api.entities.topology.MeshDevice;
import com.mivino.applibrary.api.entities.topology.StaDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a unit's topology.txt and friendlyinfo.txt: one JSON record a line, whose type picks the
 * Device class (the format is written down in stubs/README.md). Records of other types are
 * skipped.
 */
public class ParseUtilities {
    private static final Gson GSON = new Gson();
    /**
     * Keys are the record types. A type missing here looks up as null, and that is how records of
     * other types are skipped.
     */
    private static final Map<String, Class<? extends Device>> DEVICE_TYPES = new HashMap<>();

    static {
        DEVICE_TYPES.put("config", ConfigDevice.class);
        DEVICE_TYPES.put("mesh", MeshDevice.class);
        DEVICE_TYPES.put("sta", StaDevice.class);
        DEVICE_TYPES.put("eth", EthDevice.class);
        DEVICE_TYPES.put("friendly", FriendlyInfo.class);
    }

    public static List<Device> topologyFileToList(String topology) throws IOException {
        List<Device> devices = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new StringReader(topology));
        String line;
        while ((line = reader.readLine()) != null) {
            // Blank or whitespace-only lines, such as a trailing newline, are passed over rather
            // than treated as bad records.
            if (line.trim().isEmpty())
                continue;
            try {
                JsonObject record = JsonParser.parseString(line).getAsJsonObject();
                // A record without "type" makes get return null and the call throw. The catch
                // turns that, like bad JSON or a line that is not an object, into the IOException.
                Class<? extends Device> deviceClass = DEVICE_TYPES.get(record.get("type").getAsString());
                if (deviceClass != null)
                    devices.add(GSON.fromJson(record, deviceClass));
            } catch (RuntimeException e) {
                throw new IOException("Not a topology record: " + line, e);
            }
        }
        return devices;
    }
}
