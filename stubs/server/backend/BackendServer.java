/*
 * Stand-in for the company's backend (its servers can't be had here): answers the login, the POS
 * sign-in and serves the update files from www/ beside this file. Accounts come from accounts.txt
 * beside it. Listens on port 80 of this machine; the hosts file in stubs/ (-Djdk.net.hosts.file)
 * points the app's server names at it.
 *
 * Run from the project root: java stubs/server/backend/BackendServer.java
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static final Path HOME = Paths.get("stubs", "server", "backend");
    // 登录令牌的有效分钟数
    public static final int TOKEN_MINUTES = 120;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("backend listening on port 80");
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod())) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (path.equals("/netapi/Login/Token")) {
                    send(exchange, 200, login(field(body, "EmpNO"), field(body, "Password")));
                } else if (path.equals("/netapi/CCB/Sign_Pos")) {
                    send(exchange, 200, signPos(field(body, "userid")));
                } else {
                    send(exchange, 404, "");
                }
            } else {
                Path file = HOME.resolve("www").resolve(path.substring(1)).normalize();
                if (file.startsWith(HOME.resolve("www")) && Files.isRegularFile(file)) {
                    byte[] data = Files.readAllBytes(file);
                    exchange.sendResponseHeaders(200, data.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(data);
                    }
                } else {
                    send(exchange, 404, "");
                }
            }
        } finally {
            exchange.close();
        }
    }

    static String login(String empNo, String password) throws IOException {
        if (empNo == null || password == null) {
            return result(1, "请输入用户名和密码", "");
        }
        for (String[] account : accounts()) {
            if (account[0].equals(empNo)) {
                if (!account[1].equals(password)) {
                    return result(1, "密码错误", "");
                }
                return "{\"State\":0,\"Result1\":" + quote(UUID.randomUUID().toString())
                        + ",\"Result2\":" + quote(String.valueOf(TOKEN_MINUTES))
                        + ",\"Obj\":{\"Name\":" + quote(account[2]) + ",\"ID\":" + Integer.parseInt(account[3]) + "}}";
            }
        }
        return result(1, "用户不存在", "");
    }

    static String signPos(String userId) throws IOException {
        for (String[] account : accounts()) {
            if (account[3].equals(userId)) {
                return result(0, "签到成功", "");
            }
        }
        return result(1, "签到失败：用户不存在", "");
    }

    // accounts.txt: 工号,密码,姓名,ID 一行一个，#开头为注释
    static List<String[]> accounts() throws IOException {
        return Files.readAllLines(HOME.resolve("accounts.txt"), StandardCharsets.UTF_8).stream()
                .filter(line -> !line.isBlank() && !line.startsWith("#"))
                .map(line -> line.trim().split(","))
                .toList();
    }

    // Reads one value of a flat JSON object: a string or a bare number.
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(1) != null ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
    }

    static String result(int state, String result1, String result2) {
        return "{\"State\":" + state + ",\"Result1\":" + quote(result1) + ",\"Result2\":" + quote(result2) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
