/*
 * handle cuts /cloudApp/ from the path, returns the bytes of a file under /applets/ (404 if
 * absent), sends four JSON paths to detail, list or unbound and answers 404 to the rest; any
 * exception becomes a 500 carrying its text. list reads start as a 1-based page of size items
 * (defaults 1 and 20) over sorted folder names, so start=2, size=20 gives entries 20 to 39. detail
 * adds remoteUrl from address() and every file's relative path with its md5, walking sub-folders
 * in name order. A missing code or owner answers 98, a missing applet folder 101.
 */
package miniserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for the mini-program server behind config.xml's hc_mobile_server_address, on 127.0.0.1.
 * It serves the applets of a folder: each sub-folder &lt;root&gt;/&lt;uniqueCode&gt;/ is one applet (its
 * files, served under /applets/&lt;uniqueCode&gt;/); an optional &lt;root&gt;/&lt;uniqueCode&gt;.properties gives
 * name, logoUrl, indexUrl (index.html), type (1) and isFullScreen (0); &lt;root&gt;/unbound.txt lists the
 * codes unbound from the app, one a line. An applet's updateTime is the newest time one of its files
 * was changed, its files' hashes are their md5. Answers are {code: 100, result} or {code, resultDes}.
 */
public class MiniProgramServer {
    private final HttpServer server;
    private final File root;

    private MiniProgramServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Serves the applets of root on 127.0.0.1:port (0: any free port). */
    public static MiniProgramServer start(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final MiniProgramServer mini = new MiniProgramServer(http, root);
        http.createContext("/", exchange -> {
            try {
                mini.handle(exchange);
            } catch (Exception e) {
                mini.send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
        return mini;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().replace("/cloudApp/", "/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/applets/")) {
            File file = new File(root, path.substring("/applets/".length()));
            if (!file.isFile()) {
                send(exchange, 404, new byte[0]);
                return;
            }
            send(exchange, 200, Files.readAllBytes(file.toPath()));
            return;
        }
        JSONObject answer;
        switch (path) {
            case "/applet/detail":
            case "/noToken/sdk/bind/applet/detail":
                answer = detail(query.get("uniqueCode"));
                break;
            case "/applet/selectAppApplet":
                answer = list(query.get("uniqueCode"), query.get("start"), query.get("size"));
                break;
            case "/noToken/sdk/bind/applet/list":
                answer = list(query.get("sdkId"), query.get("start"), query.get("pageSize"));
                break;
            case "/applet/getUnbindApplet":
                answer = unbound(query.get("uniqueCode"));
                break;
            default:
                send(exchange, 404, new byte[0]);
                return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject detail(String code) throws Exception {
        if (isEmpty(code)) {
            return error(98, "参数缺失");
        }
        File dir = new File(root, code);
        if (!dir.isDirectory()) {
            return error(101, "小程序不存在");
        }
        JSONObject result = summary(code);
        Properties meta = meta(code);
        result.put("remoteUrl", address() + "/applets/" + code + "/");
        result.put("indexUrl", meta.getProperty("indexUrl", "index.html"));
        result.put("type", meta.getProperty("type", "1"));
        result.put("isFullScreen", meta.getProperty("isFullScreen", "0"));
        JSONArray files = new JSONArray();
        for (File file : files(dir)) {
            String name = dir.toURI().relativize(file.toURI()).getPath();
            files.put(new JSONObject().put("file", name).put("hash", md5(file)));
        }
        result.put("file", files);
        return ok(result);
    }

    private JSONObject list(String owner, String start, String size) throws Exception {
        if (isEmpty(owner)) {
            return error(98, "参数缺失");
        }
        String[] codes = applets();
        int page = isEmpty(start) ? 1 : Integer.parseInt(start);
        int count = isEmpty(size) ? 20 : Integer.parseInt(size);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * count; i < codes.length && i < page * count; i++) {
            list.put(summary(codes[i]));
        }
        JSONObject appletList = new JSONObject().put("total", codes.length).put("list", list);
        return ok(new JSONObject().put("appAppletList", appletList));
    }

    private JSONObject unbound(String owner) throws Exception {
        if (isEmpty(owner)) {
            return error(98, "参数缺失");
        }
        File file = new File(root, "unbound.txt");
        JSONArray codes = new JSONArray();
        if (file.isFile()) {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    codes.put(line.trim());
                }
            }
        }
        return ok(new JSONObject().put("uniqueCode", codes));
    }

    private JSONObject summary(String code) throws Exception {
        Properties meta = meta(code);
        long updateTime = 0;
        for (File file : files(new File(root, code))) {
            updateTime = Math.max(updateTime, file.lastModified());
        }
        return new JSONObject().put("uniqueCode", code).put("name", meta.getProperty("name", code))
                .put("logoUrl", meta.getProperty("logoUrl", "")).put("updateTime", String.valueOf(updateTime));
    }

    private String[] applets() {
        List<String> codes = new ArrayList<>();
        File[] dirs = root.listFiles();
        for (File dir : dirs == null ? new File[0] : dirs) {
            if (dir.isDirectory()) {
                codes.add(dir.getName());
            }
        }
        String[] sorted = codes.toArray(new String[0]);
        Arrays.sort(sorted);
        return sorted;
    }

    private Properties meta(String code) throws IOException {
        Properties meta = new Properties();
        File file = new File(root, code + ".properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                meta.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return meta;
    }

    private static List<File> files(File dir) {
        List<File> all = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    all.addAll(files(child));
                } else {
                    all.add(child);
                }
            }
        }
        return all;
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject ok(JSONObject result) throws Exception {
        return new JSONObject().put("code", 100).put("resultDes", "成功").put("result", result);
    }

    private static JSONObject error(int code, String resultDes) throws Exception {
        return new JSONObject().put("code", code).put("resultDes", resultDes);
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
