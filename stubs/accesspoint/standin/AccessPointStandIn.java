/*
 * Stand-in for the mesh kit's access points (a device), for tests and the start; not the real
 * firmware. It follows the formats in stubs/README.md: SSDP on a UDP port of 127.0.0.1, and per
 * unit an HTTP server on <unit ip>:80 serving rootDesc.xml, topology.txt, friendlyinfo.txt and
 * /jsonrpc. Every answer is worked out from the state kept here.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class AccessPointStandIn implements Closeable {

    private static final String IGD_URN = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    private static final String MESH_ID = "mesh-1";
    private static final String GUEST_NETWORK_NAME = "Guest-Mesh";

    private final Map<String, Unit> units = new LinkedHashMap<String, Unit>();
    private final List<Client> clients = new ArrayList<Client>();
    private final Set<String> tokens = new HashSet<String>();
    private final SecureRandom random = new SecureRandom();
    private final DatagramSocket ssdpSocket;
    private String adminPassword = "";

    public AccessPointStandIn() throws IOException {
        ssdpSocket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[2048];
                while (!ssdpSocket.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        ssdpSocket.receive(packet);
                        answerSearch(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8),
                                packet.getAddress(), packet.getPort());
                    } catch (IOException e) {
                        // closed, or one bad datagram: the loop condition decides
                    }
                }
            }
        }, "ssdp-standin");
        thread.setDaemon(true);
        thread.start();
    }

    public int getSsdpPort() {
        return ssdpSocket.getLocalPort();
    }

    public static AccessPointStandIn startDefaultKit() throws IOException {
        AccessPointStandIn kit = new AccessPointStandIn();
        try {
            kit.addUnit("127.0.0.2", "MV1000000002", "Living room", true);
            kit.addUnit("127.0.0.3", "MV1000000003", "Office", false);
            kit.addUnit("127.0.0.4", "MV1000000004", "Bedroom", false);
            kit.addClient("127.0.0.2", "3c:22:fb:10:00:01", "Anna's phone", "annas-phone", 250000L);
            kit.addClient("127.0.0.2", "3c:22:fb:10:00:02", "Kitchen tablet", "kitchen-tablet", 40000L);
            kit.addClient("127.0.0.3", "3c:22:fb:10:00:03", "Work laptop", "work-laptop", 900000L);
            kit.addClient("127.0.0.4", "3c:22:fb:10:00:04", "TV", "smart-tv", 1500000L);
        } catch (IOException e) {
            kit.close();
            throw e;
        }
        return kit;
    }

    public Unit addUnit(String ip, String serial, String name, boolean gateway) throws IOException {
        Unit unit = new Unit(ip, serial, name, gateway);
        synchronized (this) {
            if (units.containsKey(ip)) {
                throw new IllegalArgumentException("a unit already has " + ip);
            }
            units.put(ip, unit);
        }
        try {
            unit.start();
        } catch (IOException e) {
            synchronized (this) {
                units.remove(ip);
            }
            throw e;
        }
        return unit;
    }

    public synchronized Unit unit(String ip) {
        return units.get(ip);
    }

    public synchronized Client addClient(String unitIp, String mac, String friendlyName, String dhcpName, long bytesPerSecond) {
        if (!units.containsKey(unitIp)) {
            throw new IllegalArgumentException("no unit at " + unitIp);
        }
        Client client = new Client(unitIp, mac, friendlyName, dhcpName, bytesPerSecond);
        clients.add(client);
        return client;
    }

    public synchronized void setAdminPassword(String password) {
        adminPassword = password;
    }

    private String getMeshId() {
        return MESH_ID;
    }

    @Override
    public void close() {
        List<Unit> all;
        synchronized (this) {
            all = new ArrayList<Unit>(units.values());
        }
        for (Unit unit : all) {
            unit.stop();
        }
        ssdpSocket.close();
    }

    private void answerSearch(String message, InetAddress address, int port) throws IOException {
        if (!message.contains("M-SEARCH")) {
            return;
        }
        String st = null;
        for (String line : message.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("ST")) {
                st = line.substring(colon + 1).trim();
            }
        }
        // A UPnP root device also answers an M-SEARCH whose ST is ssdp:all or upnp:rootdevice.
        // This stub answers only an ST that equals the gateway device type exactly, and it replies
        // at once whatever MX says.
        if (!IGD_URN.equals(st)) {
            return;
        }
        List<Unit> running = new ArrayList<Unit>();
        synchronized (this) {
            for (Unit unit : units.values()) {
                if (unit.isRunning()) {
                    running.add(unit);
                }
            }
        }
        for (Unit unit : running) {
            String answer = "HTTP/1.1 200 OK\r\n"
                    + "CACHE-CONTROL: max-age=120\r\n"
                    + "ST: " + IGD_URN + "\r\n"
                    + "USN: uuid:" + unit.serial + "::" + IGD_URN + "\r\n"
                    + "LOCATION: http://" + unit.ip + "/rootDesc.xml\r\n"
                    + "\r\n";
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ssdpSocket.send(new DatagramPacket(bytes, bytes.length, address, port));
        }
    }

    /** "02:4d:56:<band>:00:<last octet>", band 00 for 5 GHz and 01 for 2.4 GHz. */
    private static String macFor(String ip, int band) {
        int octet = lastOctet(ip);
        return String.format("02:4d:56:%02x:00:%02x", band, octet);
    }

    private static int lastOctet(String ip) {
        return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
    }

    private static double seconds(long fromMillis, long nowMillis) {
        return Math.max(0L, nowMillis - fromMillis) / 1000.0;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        return error;
    }

    public class Unit {
        private final String ip;
        private final String serial;
        private final String name;
        private final boolean gateway;
        private final Map<String, Integer> requestCounts = new HashMap<String, Integer>();
        private volatile String firmware = "2.1.7";
        private volatile String apiVersion = "1.3.2";
        private volatile String minAppVersion = "1.0.0";
        private volatile boolean boxManagable = true;
        private volatile String deviceType = IGD_URN;
        private volatile boolean failGetVersion;
        private volatile List<String> peers;
        private volatile HttpServer server;
        private ExecutorService executor;
        private volatile long startedMillis;

        Unit(String ip, String serial, String name, boolean gateway) {
            this.ip = ip;
            this.serial = serial;
            this.name = name;
            this.gateway = gateway;
        }

        public String getMac() { return macFor(ip, 0); }
        public String getMac2g() { return macFor(ip, 1); }
        public void setFirmware(String fw) { firmware = fw; }
        public void setApiVersion(String v) { apiVersion = v; }
        public void setMinAppVersion(String v) { minAppVersion = v; }
        public void setBoxManagable(boolean b) { boxManagable = b; }
        public void setDeviceType(String urn) { deviceType = urn; }
        public void setFailGetVersion(boolean b) { failGetVersion = b; }
        public void setPeers(String... ips) { peers = new ArrayList<String>(Arrays.asList(ips)); }

        public synchronized void stop() {
            if (server != null) {
                server.stop(0);
                executor.shutdownNow();
                server = null;
                executor = null;
            }
        }

        public synchronized void start() throws IOException {
            if (server != null) {
                return;
            }
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), 80), 0);
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "http-standin-" + ip);
                    thread.setDaemon(true);
                    return thread;
                }
            });
            created.setExecutor(executor);
            created.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    try {
                        serve(exchange);
                    } finally {
                        exchange.close();
                    }
                }
            });
            startedMillis = System.currentTimeMillis();
            created.start();
            server = created;
        }

        public boolean isRunning() {
            return server != null;
        }

        public int requests(String path) {
            synchronized (requestCounts) {
                Integer count = requestCounts.get(path);
                return count == null ? 0 : count;
            }
        }

        private void serve(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            synchronized (requestCounts) {
                requestCounts.put(path, requests(path) + 1);
            }
            boolean get = "GET".equals(exchange.getRequestMethod());
            if (get && "/rootDesc.xml".equals(path)) {
                send(exchange, 200, "text/xml", rootDesc());
            } else if (get && "/topology.txt".equals(path)) {
                send(exchange, 200, "text/plain", topology());
            } else if (get && "/friendlyinfo.txt".equals(path)) {
                send(exchange, 200, "text/plain", friendlyInfo());
            } else if ("POST".equals(exchange.getRequestMethod()) && "/jsonrpc".equals(path)) {
                String answer = jsonRpc(readBody(exchange.getRequestBody()));
                if (answer != null) {
                    send(exchange, 200, "application/json", answer);
                } else {
                    send(exchange, 500, "text/plain", "unavailable\n");
                }
            } else {
                send(exchange, 404, "text/plain", "Not found\n");
            }
        }

        private String rootDesc() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
                    + "  <specVersion><major>1</major><minor>0</minor></specVersion>\n"
                    + "  <device>\n"
                    + "    <deviceType>" + xml(deviceType) + "</deviceType>\n"
                    + "    <friendlyName>" + xml(name) + "</friendlyName>\n"
                    + "    <modelName>MV-100</modelName>\n"
                    + "    <serialNumber>" + xml(serial) + "</serialNumber>\n"
                    + "  </device>\n"
                    + "</root>\n";
        }

        private String topology() {
            long now = System.currentTimeMillis();
            double uptime = seconds(startedMillis, now);
            List<String> peerIps = new ArrayList<String>();
            List<Client> mine = new ArrayList<Client>();
            synchronized (AccessPointStandIn.this) {
                if (peers != null) {
                    peerIps.addAll(peers);
                } else {
                    for (String other : units.keySet()) {
                        if (!other.equals(ip)) {
                            peerIps.add(other);
                        }
                    }
                }
                mine.addAll(clientsOn(ip));
            }
            long clientBytes = 0;
            for (Client client : mine) {
                clientBytes += client.txbytesAt(now);
            }
            // The unit's own counters: its clients' traffic plus a little management traffic.
            long txbytes = clientBytes + (long) (uptime * 1200);
            long rxbytes = clientBytes / 8 + (long) (uptime * 900);
            int octet = lastOctet(ip);
            StringBuilder out = new StringBuilder();
            JsonObject config = record("config", uptime);
            config.addProperty("ownaddr2g", getMac2g());
            config.addProperty("ipaddr", ip);
            config.addProperty("gw", gateway);
            config.addProperty("master", gateway);
            config.addProperty("channel", 36);
            config.addProperty("channel2g", 6);
            config.addProperty("cca", 10 + octet % 7);
            config.addProperty("cca2g", 25 + octet % 11);
            config.addProperty("fwversion", firmware);
            config.addProperty("apibuild", apiVersion);
            config.addProperty("rxbytes", rxbytes);
            config.addProperty("rxpkt", rxbytes / 1000);
            config.addProperty("rxmcast", (long) (uptime * 2));
            config.addProperty("txbytes", txbytes);
            config.addProperty("txpkt", txbytes / 1200);
            out.append(config).append('\n');
            for (String peer : peerIps) {
                // Deterministic per pair, the same in both directions.
                int a = Math.min(octet, lastOctet(peer));
                int b = Math.max(octet, lastOctet(peer));
                JsonObject mesh = record("mesh", uptime);
                mesh.addProperty("mac", macFor(peer, 0));
                mesh.addProperty("txpr", 300L + (a * 31 + b * 17) % 567);
                mesh.addProperty("rssi", -45 - (a * 7 + b * 13) % 31);
                out.append(mesh).append('\n');
            }
            for (Client client : mine) {
                JsonObject sta = record("sta", seconds(client.addedMillis, now));
                sta.addProperty("mac", client.mac);
                sta.addProperty("txbytes", client.txbytesAt(now));
                out.append(sta).append('\n');
            }
            return out.toString();
        }

        private String friendlyInfo() {
            long now = System.currentTimeMillis();
            List<Client> mine;
            synchronized (AccessPointStandIn.this) {
                mine = clientsOn(ip);
            }
            StringBuilder out = new StringBuilder();
            for (Client client : mine) {
                JsonObject friendly = record("friendly", seconds(client.addedMillis, now));
                friendly.addProperty("mac", client.mac);
                friendly.addProperty("rtime", client.addedMillis / 1000);
                friendly.addProperty("friendlyname", client.friendlyName);
                friendly.addProperty("dhcpname", client.dhcpName);
                out.append(friendly).append('\n');
            }
            return out.toString();
        }

        private JsonObject record(String type, double uptime) {
            JsonObject record = new JsonObject();
            record.addProperty("type", type);
            record.addProperty("ownaddr", getMac());
            record.addProperty("uptime", uptime);
            return record;
        }

        private String jsonRpc(String body) {
            JsonObject answer = new JsonObject();
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                answer.add("id", null);
                answer.add("error", error(-32700, "Parse error"));
                return answer.toString();
            }
            answer.add("version", request.get("version"));
            answer.add("id", request.get("id"));
            JsonElement methodElement = request.get("method");
            String method = methodElement != null && methodElement.isJsonPrimitive() ? methodElement.getAsString() : "";
            JsonObject params = request.has("params") && request.get("params").isJsonObject()
                    ? request.getAsJsonObject("params") : new JsonObject();
            JsonObject result = new JsonObject();
            JsonObject error = null;
            if ("getVersion".equals(method)) {
                if (failGetVersion) {
                    return null;
                } else {
                    result.addProperty("version", apiVersion);
                }
            } else if ("getSystem".equals(method)) {
                result.addProperty("name", name);
                result.addProperty("model", "MV-100");
                result.addProperty("firmware", firmware);
                result.addProperty("mac", getMac());
                result.addProperty("is_default_placeholder", false);
                result.addProperty("mesh_id", getMeshId());
            } else if ("getConfiguration".equals(method)) {
                result.addProperty("min_app_version", minAppVersion);
                result.addProperty("is_box_managable", boxManagable);
            } else if ("login".equals(method)) {
                synchronized (AccessPointStandIn.this) {
                    if ("admin".equals(param(params, "username")) && adminPassword.equals(param(params, "password"))) {
                        String token = new BigInteger(128, random).toString(16);
                        tokens.add(token);
                        result.addProperty("token", token);
                    } else {
                        error = error(10009, "Login failed");
                    }
                }
            } else if ("getGuestNetwork".equals(method)) {
                synchronized (AccessPointStandIn.this) {
                    if (tokens.contains(param(params, "token"))) {
                        result.addProperty("name", GUEST_NETWORK_NAME);
                    } else {
                        error = error(10010, "Token failed");
                    }
                }
            } else {
                error = error(-32601, "Method not found");
            }
            if (error != null) {
                answer.add("error", error);
            } else {
                answer.add("result", result);
            }
            return answer.toString();
        }
    }

    public class Client {
        private final String unitIp;
        private final String mac;
        private final String friendlyName;
        private final String dhcpName;
        private final long bytesPerSecond;
        private final long addedMillis = System.currentTimeMillis();

        Client(String unitIp, String mac, String friendlyName, String dhcpName, long bytesPerSecond) {
            this.unitIp = unitIp;
            this.mac = mac;
            this.friendlyName = friendlyName;
            this.dhcpName = dhcpName;
            this.bytesPerSecond = bytesPerSecond;
        }

        long txbytesAt(long nowMillis) {
            return (long) (bytesPerSecond * seconds(addedMillis, nowMillis));
        }
    }

    /** Callers hold the kit's lock. */
    private List<Client> clientsOn(String unitIp) {
        List<Client> result = new ArrayList<Client>();
        for (Client client : clients) {
            if (client.unitIp.equals(unitIp)) {
                result.add(client);
            }
        }
        return result;
    }

    private static String param(JsonObject params, String key) {
        JsonElement value = params.get(key);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int read;
        while ((read = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, read);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
