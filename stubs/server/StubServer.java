/* Stand-in for the app's own backend server, which can't be had: a small HTTP server on this
 * machine answering the endpoints the app calls (api/...), written from the app's calls.
 * Users are kept in memory; configs and VIP prices come from the data file
 * stubs/server/data.json (or the path in the system property stub.server.data).
 * Success is code 200, as the app checks. */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class StubServer {

    /** The user as the app reads it (JSON names are the field names). */
    static class User {
        String username;
        String password;
        String nickName;
        String loginType;
        int isVip;
        String vipType;
        String vipDay;
        String orderNo;
        boolean openVipFaild;
    }

    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final JsonObject data;
    private final HttpServer http;

    private StubServer(int port) throws IOException {
        String path = System.getProperty("stub.server.data", "stubs/server/data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** The bound port (useful after start(0)). */
    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        StubServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stub server on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        form.putAll(parseForm(body));
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Object answer;
        synchronized (this) {
            answer = answer(endpoint, form);
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Object answer(String endpoint, Map<String, String> form) {
        String username = form.get("username");
        User user = username == null ? null : users.get(username);
        switch (endpoint) {
            case "doRegister":
                if (user != null) {
                    return reply(1, "账号已存在", null);
                }
                user = new User();
                user.username = username;
                user.password = form.get("pwd");
                user.loginType = form.get("loginType");
                user.nickName = form.containsKey("nickName") ? form.get("nickName") : username;
                users.put(username, user);
                return reply(200, "注册成功", user);
            case "dologin":
                if (user == null || !user.password.equals(form.get("pwd"))) {
                    return reply(1, "账号或密码错误", null);
                }
                return reply(200, "登录成功", user);
            case "updateVip":
                if (user == null || !user.password.equals(form.get("psw"))) {
                    return reply(1, "账号或密码错误", null);
                }
                user.isVip = 1;
                user.vipType = form.get("vipType");
                user.vipDay = stringOrNull(data.getAsJsonObject("vipDays"), user.vipType);
                user.orderNo = form.get("orderNo");
                user.openVipFaild = false;
                return reply(200, "开通成功", user);
            case "delAccount":
                if (user == null || !user.password.equals(form.get("password"))) {
                    return reply(1, "账号或密码错误", null);
                }
                users.remove(username);
                return reply(200, "注销成功", null);
            case "updatePassword":
                if (user == null || !user.password.equals(form.get("password"))) {
                    return reply(1, "原密码错误", null);
                }
                user.password = form.get("newPassword");
                return reply(200, "修改成功", user);
            case "queryConfigByKey":
                JsonObject config = data.getAsJsonObject("configs").getAsJsonObject(String.valueOf(form.get("key")));
                if (config == null) {
                    return reply(1, "没有该配置", null);
                }
                config = config.deepCopy();
                config.addProperty("code", 200);
                return config;
            case "queryVipPriceByKey":
                JsonArray prices = data.getAsJsonObject("vipPrices").getAsJsonArray(String.valueOf(form.get("key")));
                if (prices == null) {
                    return reply(1, "没有该配置", null);
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("code", 200);
                answer.add("obj", prices);
                return answer;
            default:
                return null;
        }
    }

    private static Map<String, Object> reply(int code, String msg, User user) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("obj", user);
        return answer;
    }

    private static String stringOrNull(JsonObject object, String key) {
        return key != null && object.has(key) ? object.get(key).getAsString() : null;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
