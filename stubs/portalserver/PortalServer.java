/* Stand-in for the portal server (its own host can't be had here): a small HTTP server on this
 * machine with only what the app asks of it. Every answer is computed from the request:
 *   GET  home/vp?ver=V     "1" when V is at least the minimum version, "2" when older,
 *                          "3" and the notice's lines when a notice is set.
 *   POST google/check      md=uid (uid, mid), md=ppay (pd, sig, rid), md=fsin (uid): JSON.
 *   GET  any other path    that file from the files folder, for downloads; 404 when there is none.
 * Minimum version, notice and files folder are its settings; by default there is none of them. */
package portalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PortalServer {
    private final HttpServer server;
    private volatile String minVersion;
    private volatile String notice;
    private volatile File files;
    private final Map<String, String> uidByMember = new HashMap<>();
    private final Set<String> creditedOrders = new HashSet<>();
    private final Set<String> subscribedUids = new HashSet<>();

    public PortalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setFiles(File files) {
        this.files = files;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.equals("/home/vp")) {
                reply(exchange, 200, versionAnswer(form(query).get("ver")));
            } else if (path.equals("/google/check") && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(exchange, 200, checkAnswer(form(body)).toString());
            } else {
                sendFile(exchange, path.substring(path.lastIndexOf('/') + 1));
            }
        } catch (Exception e) {
            reply(exchange, 500, String.valueOf(e));
        }
        System.out.println("PortalServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " -> " + exchange.getResponseCode());
    }

    private String versionAnswer(String version) {
        String currentNotice = notice;
        if (currentNotice != null) {
            return "3\n" + currentNotice;
        }
        String min = minVersion;
        return min != null && compareVersions(version == null ? "" : version, min) < 0 ? "2" : "1";
    }

    /** Dotted versions, part by part as numbers: "2.0.10" is newer than "2.0.9". */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? number(pa[i]) : 0;
            int nb = i < pb.length ? number(pb[i]) : 0;
            if (na != nb) {
                return Integer.compare(na, nb);
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized JSONObject checkAnswer(Map<String, String> form) throws Exception {
        String md = form.getOrDefault("md", "");
        switch (md) {
            case "uid": {
                String mid = form.getOrDefault("mid", "");
                if (mid.isEmpty()) {
                    return refuse("E101: no member id");
                }
                String uid = form.getOrDefault("uid", "");
                if (uid.isEmpty()) {
                    uid = uidByMember.computeIfAbsent(mid, m -> UUID.randomUUID().toString());
                }
                return new JSONObject().put("st", "1").put("data", uid);
            }
            case "ppay": {
                String pd = form.getOrDefault("pd", "");
                String sig = form.getOrDefault("sig", "");
                String rid = form.getOrDefault("rid", "");
                String token;
                try {
                    token = new JSONObject(pd).optString("purchaseToken", "");
                } catch (Exception e) {
                    token = "";
                }
                if (token.isEmpty()) {
                    return refuse("E201: no purchase token");
                }
                if (sig.isEmpty() || rid.isEmpty()) {
                    return refuse("E202: no signature or order id");
                }
                if (!creditedOrders.add(rid)) {
                    return refuse("E203: order already credited");
                }
                return new JSONObject().put("st", "1");
            }
            case "fsin": {
                String uid = form.getOrDefault("uid", "");
                return new JSONObject().put("st", subscribedUids.add(uid) ? "1" : "2");
            }
            default:
                return refuse("E001: unknown md " + md);
        }
    }

    private static JSONObject refuse(String error) throws Exception {
        return new JSONObject().put("st", "0").put("error", error);
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File folder = files;
        File file = folder == null || name.isEmpty() ? null : new File(folder, name);
        if (file == null || !file.isFile()) {
            reply(exchange, 404, "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
