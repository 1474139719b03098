/*
 * Stand-in for the library's API server (the maker's server, which can't be had here): plain HTTP
 * on 127.0.0.1, answering the item, device and list requests from a JSON data file.
 *
 * Start: ApiServer <port> <secret key> [data file, default stubs/server/data.json]
 *
 * The endpoint is the path's first segment. A signed request (one with request_id) must carry
 * X-Signature, the SHA-256 of path|query|body|first half of the secret, or it gets result code 9;
 * each answer to it carries X-Response-Signature, the SHA-256 of request_id|answer|second half of
 * the secret. Answers are JSON, URL-encoded.
 */
package apiserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each exchange is read whole, and its query and form body are merged into one parameter map,
 * where the body's value wins on a repeated name. The map is then checked and filtered against the
 * data file's array for the endpoint, and the exchange is closed in every case. A data file
 * lacking that endpoint's array, or an entry lacking the field being matched, gives a 500 with no
 * body. An unsigned request to an unknown path gives a 404 with no body.
 */
public final class ApiServer implements HttpHandler {
    private final HttpServer server;
    private final String secretKey;
    private final JSONObject data;

    public ApiServer(int port, String secretKey, File dataFile) throws IOException, JSONException {
        this.secretKey = secretKey;
        this.data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]), args[1],
                new File(args.length > 2 ? args[2] : "stubs/server/data.json"));
        System.out.println("API server stand-in listening on 127.0.0.1:" + server.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String body = new String(exchange.getRequestBody().readAllBytes(), ISO_8859_1);
            Map<String, String> params = form(uri.getRawQuery());
            params.putAll(form(body));
            String requestId = params.get("request_id");
            String half = secretKey.substring(0, secretKey.length() / 2);
            String signature = exchange.getRequestHeaders().getFirst("X-Signature");

            JSONObject answer = new JSONObject();
            if (requestId != null && !sha256(uri.getPath() + '|' + uri.getQuery() + '|' + body + '|' + half).equals(signature)) {
                answer.put("result_code", 9);
            } else {
                String endpoint = endpoint(uri.getPath());
                if (endpoint == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                JSONArray entries = data.getJSONArray(endpoint);
                JSONArray found = new JSONArray();
                for (int i = 0; i < entries.length(); i++) {
                    if (matches(endpoint, entries.getJSONObject(i), params)) {
                        found.put(entries.getJSONObject(i));
                    }
                }
                answer.put("result_code", 0);
                answer.put(endpoint.equals("list") ? "items" : "list", found);
            }
            String json = answer.toString();
            if (requestId != null) {
                exchange.getResponseHeaders().add("X-Response-Signature",
                        sha256(requestId + '|' + json + '|' + secretKey.substring(secretKey.length() / 2)));
            }
            byte[] out = URLEncoder.encode(json, UTF_8).getBytes(ISO_8859_1);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
        } catch (JSONException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String endpoint(String path) {
        for (String endpoint : new String[] { "item", "device", "list" }) {
            if (path.startsWith("/" + endpoint)) {
                return endpoint;
            }
        }
        return null;
    }

    // Items whose title holds the query, devices of the device type, list entries of the user.
    private static boolean matches(String endpoint, JSONObject entry, Map<String, String> params) throws JSONException {
        if (endpoint.equals("item")) {
            return entry.getString("title").contains(String.valueOf(params.get("query")));
        } else if (endpoint.equals("device")) {
            return entry.getString("device_type").equals(params.get("device_type"));
        }
        return entry.getString("user_id").equals(params.get("user_id"));
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
            }
        }
        return params;
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(ISO_8859_1));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
