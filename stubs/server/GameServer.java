// Stand-in for the game's server (not here): a small HTTPS server on 127.0.0.1:443 that makes
// and keeps orders in memory. stubs/hosts points api.game.example at it; its key is stubs/server.p12.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static int nextOrder = 1;

    public static void start() throws Exception {
        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException e) {
            return; // already serving in this JVM
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GameServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getQuery();
            byte[] out = answer(query.substring(query.indexOf("a=") + 2), body).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static synchronized JSONObject answer(String action, String body) throws JSONException {
        JSONObject in;
        try {
            in = new JSONObject(body);
        } catch (JSONException e) {
            in = new JSONObject();
        }
        String userToken = in.optString("userToken");
        JSONObject ret = new JSONObject();
        if (action.equals("getPayShowType")) {
            ret.put("show_type", Integer.parseInt(System.getProperty("show_type", "1")));
        } else if (action.equals("appPayBack")) {
            ret = orders.get(in.optString("order_id"));
            if (ret == null || !ret.getString("userToken").equals(userToken)) return error("unknown order");
        } else if (action.equals("alipayPrePay") || action.equals("unifiedOrderNew")) {
            String payId = in.optString("pay_id");
            if (userToken.isEmpty() || payId.isEmpty()) return error("userToken and pay_id are required");
            String orderId = "order-" + nextOrder++;
            ret.put("order_id", orderId).put("userToken", userToken).put("pay_id", payId);
            if (action.equals("alipayPrePay")) {
                ret.put("orderString", "out_trade_no=" + orderId + "&pay_id=" + payId);
            } else {
                String nonce = Long.toHexString(System.nanoTime());
                ret.put("appid", "sevenrun").put("partnerid", "1").put("prepayid", orderId)
                        .put("package", "Sign=WXPay").put("noncestr", nonce)
                        .put("timestamp", System.currentTimeMillis() / 1000)
                        .put("sign", Integer.toHexString((orderId + nonce).hashCode()));
            }
            orders.put(orderId, ret);
        } else {
            return error("unknown action " + action);
        }
        return new JSONObject().put("error", 0).put("ret", ret);
    }

    private static JSONObject error(String msg) throws JSONException {
        return new JSONObject().put("error", -1).put("msg", msg);
    }
}
