/*
 * Stand-in for the game server and the pay server (the real ones can't be had here): a small HTTP
 * server on this machine that keeps each device's sound and animation settings, takes the device
 * information the app posts, builds pay orders and serves the files of a folder (the update package).
 *
 * Run: java stubs/server/com/zensania/server/GameServer.java [port] [folder]
 * The port defaults to 18090, the one AppConfig names.
 */
package com.zensania.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static final int DEFAULT_PORT = 18090;

    private static final Pattern SETTING = Pattern.compile("/players/setting/([15])/([01])");
    private static final Pattern ORDER = Pattern.compile("/orders/alipayOrderCreate/([^/]+)/([^/]+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** udid -> {sound_effect, animation_enabled} */
    private final Map<String, String[]> settings = new ConcurrentHashMap<>();
    /** The fields of the last device information posted. */
    private volatile Map<String, String> collected = new LinkedHashMap<>();
    private final File folder;
    private final HttpServer server;

    public GameServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Sets a device's settings: "0" off, "1" on. */
    public void setSettings(String udid, String soundEffect, String animationEnabled) {
        settings.put(udid, new String[] { soundEffect, animationEnabled });
    }

    public Map<String, String> collected() {
        return collected;
    }

    private String[] settingsOf(String udid) {
        return settings.computeIfAbsent(udid, k -> new String[] { "1", "1" });
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        Matcher m;
        if (path.startsWith("/players/getPlayerSetting/")) {
            String[] s = settingsOf(path.substring("/players/getPlayerSetting/".length()));
            send(ex, 200, "application/json", "{\"sound_effect\":\"" + s[0] + "\",\"animation_enabled\":\"" + s[1] + "\"}");
        } else if ((m = SETTING.matcher(path)).find()) {
            String[] s = settingsOf(String.valueOf(query.get("udid")));
            s[m.group(1).equals("1") ? 0 : 1] = m.group(2);
            page(ex, path);
        } else if (path.equals("/Players/collectInfo") && ex.getRequestMethod().equals("POST")) {
            collected = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            System.out.println("collectInfo " + collected);
            send(ex, 200, "text/plain", "ok");
        } else if ((m = ORDER.matcher(path)).matches()) {
            String userCode = m.group(1);
            String pointId = m.group(2);
            if (userCode.matches("\\w+") && pointId.matches("\\d+")) {
                String order = "out_trade_no=" + userCode + "-" + pointId + "-" + System.currentTimeMillis()
                        + "&subject=points " + pointId + "&buyer=" + userCode;
                send(ex, 200, "application/json", "{\"status\":\"success\",\"orderInfo\":\"" + order + "\"}");
            } else {
                send(ex, 200, "application/json", "{\"status\":\"fail\"}");
            }
        } else if (folder != null && new File(folder, path).isFile()) {
            file(ex, new File(folder, path));
        } else {
            page(ex, path);
        }
    }

    private void page(HttpExchange ex, String path) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h1>" + path + "</h1></body></html>");
    }

    private void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Serves a file whole, or the part a Range header asks for. */
    private void file(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long start = 0;
        long end = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            start = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(m.group(2)));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(end - start + 1));
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(code, end - start + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            long left = end - start + 1;
            while (left > 0) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                out.write(buffer, 0, len);
                left -= len;
            }
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = args.length > 1 ? new File(args[1]) : null;
        new GameServer(port, folder).start();
        System.out.println("game server stand-in on http://localhost:" + port
                + (folder != null ? ", serving " + folder.getAbsolutePath() : ""));
    }
}
