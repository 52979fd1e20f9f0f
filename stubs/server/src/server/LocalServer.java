// Replacement, JDK only, for the two servers this SDK talks to and that can't be had here: the
// SDK's server (/order, /certification) and the game's pay server (/query/<channel>,
// /pay/<channel>). See stubs/server in README.md.
// Run: java stubs/server/src/server/LocalServer.java [port] [balance of a new openid]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class LocalServer {
    private static final Pattern USER_ID = Pattern.compile("\"userId\"\\s*:\\s*\"[^\"]+\"");
    private static final Pattern IDS = Pattern.compile("\"ids\"\\s*:\\s*\"[^\"]+\"");

    private static final int RATIO = 10;// 1 元 = 10 平台币 (WG_RATIO of uxmw_config.properties), the unit of balances

    private final HttpServer http;
    private final int startBalance;
    private final Map<String, Integer> balances = new HashMap<>();// openid -> 余额
    private final Map<String, Integer> orders = new HashMap<>();// serial -> total_price
    private final Set<String> paidOrders = new HashSet<>();
    private final List<String> certifications = new ArrayList<>();

    private LocalServer(int port, int startBalance) throws IOException {
        this.startBalance = startBalance;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/order", this::order);
        route("/query", this::query);
        route("/pay", this::pay);
        route("/certification", this::certification);
        http.start();
    }

    public static LocalServer start(int port, int startBalance) throws IOException {
        return new LocalServer(port, startBalance);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int balance = args.length > 1 ? Integer.parseInt(args[1]) : 100;
        start(port, balance);
        System.out.println("listening on 127.0.0.1:" + port + ", a new openid starts with " + balance);
    }

    private interface Answer {
        String answer(Map<String, String> form);
    }

    private void route(String path, Answer answer) {
        http.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                synchronized (LocalServer.this) {
                    reply = answer.answer(parseForm(body));
                }
                byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private String order(Map<String, String> form) {
        String serial = form.get("serial");
        int totalPrice;
        try {
            totalPrice = Integer.parseInt(form.get("total_price"));
        } catch (NumberFormatException e) {
            return "{\"code\":400,\"msg\":\"bad total_price\"}";
        }
        if (isEmpty(serial) || orders.containsKey(serial)) {
            return "{\"code\":400,\"msg\":\"bad serial\"}";
        }
        orders.put(serial, totalPrice);
        return "{\"code\":200,\"data\":{\"serial\":\"" + serial + "\",\"total_price\":" + totalPrice + "}}";
    }

    private String query(Map<String, String> form) {
        String openId = form.get("openid");
        if (isEmpty(openId)) {
            return "{\"code\":400,\"msg\":\"no openid\"}";
        }
        return "{\"code\":200,\"data\":{\"balance\":" + balances.getOrDefault(openId, startBalance) + "}}";
    }

    // 记录过的订单只扣一次, 余额不足时不扣
    private String pay(Map<String, String> form) {
        String openId = form.get("openid");
        Integer price = orders.get(form.get("serial"));
        if (isEmpty(openId) || price == null || paidOrders.contains(form.get("serial"))) {
            return "fail";
        }
        int balance = balances.getOrDefault(openId, startBalance);
        if (balance < price * RATIO) {
            return "fail";
        }
        balances.put(openId, balance - price * RATIO);
        paidOrders.add(form.get("serial"));
        return "success";
    }

    private String certification(Map<String, String> form) {
        String data = form.get("data");
        if (isEmpty(data) || !data.trim().startsWith("{") || !USER_ID.matcher(data).find() || !IDS.matcher(data).find()) {
            return "{\"status\":\"fail\"}";
        }
        certifications.add(data);
        return "{\"status\":\"success\"}";
    }
}
