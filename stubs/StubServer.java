/*
 * Stand-in for the servers the app talks to, not the real ones: the configuration server (url_mainnet,
 * with url_baknet as its backup on a second port), the login server (url_login on the configured
 * sysdomainname, which is this server's own address) and the update file (urldownload).
 * Start both ports from the project's root with: java stubs/StubServer.java
 * Settings (system properties): stub.version, stub.forceupdate, stub.checkcode, stub.intervaltime,
 * stub.statustime, stub.update (the file served as the update), stub.users (the users file).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves three HTTP paths on the loopback address: /config checks the form's checkcode and then
 * answers with fixed settings, using its own host:port for every domain name; /login checks a
 * secstr derived from the UserID by nested MD5, then looks the user up in a tab-separated file and
 * checks the password; /update.apk streams the configured file, or answers 404 when it is missing.
 */
public class StubServer {
    public static final int MAIN_PORT = 18080;
    public static final int BACKUP_PORT = 18081;

    public String version = System.getProperty("stub.version", "1.0");
    public String forceUpdate = System.getProperty("stub.forceupdate", "0");
    public String checkcode = System.getProperty("stub.checkcode", "666888");
    public Path updateFile = Paths.get(System.getProperty("stub.update", "target/app-res.apk"));
    final int intervalTime = Integer.getInteger("stub.intervaltime", 60);
    final int statusTime = Integer.getInteger("stub.statustime", 30);
    final Path usersFile = Paths.get(System.getProperty("stub.users", "stubs/users.txt"));
    private HttpServer server;

    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/config", this::config);
        server.createContext("/login", this::login);
        server.createContext("/update.apk", this::update);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    void config(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!checkcode.equals(form.get("checkcode"))) {
            answer.put("id", "error");
        } else {
            String self = exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
            answer.put("id", "ok");
            answer.put("version", version);
            answer.put("forceupdate", forceUpdate);
            answer.put("intervaltime", intervalTime);
            answer.put("statustime", statusTime);
            for (String name : new String[] { "sysdomainname", "sys2domainname", "sys3domainname", "webdomainname", "web2domainname", "wapdomainname" }) {
                answer.put(name, self);
            }
            answer.put("urldownload", "http://" + self + "/update.apk");
            answer.put("localpublicip", exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        reply(exchange, answer);
    }

    void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String userId = form.getOrDefault("UserID", "");
        Map<String, Object> answer = new LinkedHashMap<>();
        String[] user = findUser(userId);
        if (!md5Hex(md5Hex(userId).substring(6, 12)).substring(8, 14).equals(form.get("secstr"))) {
            answer.put("id", "4");
        } else if (user == null) {
            answer.put("id", "3");
        } else if (!user[1].equals(form.get("Upassword"))) {
            answer.put("id", "2");
        } else {
            answer.put("id", "ok");
            answer.put("remainstr", user[2]);
            answer.put("secmobile", user[3]);
            answer.put("exceedsim", user[4]);
            answer.put("validityvalue", user[5]);
            answer.put("lineupdatetime", user[6]);
        }
        reply(exchange, answer);
    }

    void update(HttpExchange exchange) throws IOException {
        if (!Files.isRegularFile(updateFile)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, Files.size(updateFile));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(updateFile, out);
        }
    }

    // One user a line: UserID, password, remainstr, secmobile, exceedsim, validityvalue, lineupdatetime, tab-separated
    String[] findUser(String userId) throws IOException {
        List<String> lines = Files.readAllLines(usersFile, StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] fields = line.split("\t");
            if (fields.length == 7 && fields[0].equals(userId)) {
                return fields;
            }
        }
        return null;
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void reply(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : answer.entrySet()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append('"').append(entry.getKey()).append("\":");
            if (entry.getValue() instanceof Integer) {
                json.append(entry.getValue());
            } else {
                json.append('"').append(entry.getValue().toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        byte[] bytes = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5Hex(String message) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(message.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int mainPort = args.length > 0 ? Integer.parseInt(args[0]) : MAIN_PORT;
        int backupPort = args.length > 1 ? Integer.parseInt(args[1]) : BACKUP_PORT;
        new StubServer().start(mainPort);
        new StubServer().start(backupPort);
        System.out.println("stand-in servers on ports " + mainPort + " (main) and " + backupPort + " (backup)");
    }
}
