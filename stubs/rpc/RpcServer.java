/*
 * Stand-in for the service's JSON-RPC 2.0 server (https://rpc.fitcoach.example:11002/mobile.rpc),
 * which can't be reached from here. It binds 127.0.0.1:11002 with the certificate in server.p12;
 * the JVM reaches it through the hosts file and truststore.p12 beside it (see the pom's
 * rpc.jvm.args). It does the server's work for the app's three methods: GetAppVerChk against the
 * latest version it is started with, and SetExWalk / GetExWalkLastUpdate over the walks it keeps
 * for each member while it runs.
 */
package rpc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers JSON-RPC 2.0 requests on /mobile.rpc over TLS. handle reads the body, answer parses it
 * and turns call's result or an RpcError into the reply, and call dispatches the three methods
 * under the instance lock. Walks are kept only in this object's map, so they last as long as the
 * object does.
 */
public class RpcServer {

    public static final int PORT = 11002;

    private static final int PARSE_ERROR = -32700;
    private static final int METHOD_NOT_FOUND = -32601;
    private static final int INVALID_PARAMS = -32602;

    private final String latestVersion;
    private final int updateType;
    private final String downloadUrl;
    private final Map<String, List<JSONObject>> walks = new HashMap<>();
    private HttpsServer server;

    private RpcServer(String latestVersion, int updateType, String downloadUrl) {
        this.latestVersion = latestVersion;
        this.updateType = updateType;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Starts the server. updateType (1 forced, 2 recommended) is what GetAppVerChk answers to a
     * version older than latestVersion. The key store is read from stubs/rpc/ under the working
     * directory, the project's folder.
     */
    public static RpcServer start(String latestVersion, int updateType, String downloadUrl) throws Exception {
        RpcServer rpc = new RpcServer(latestVersion, updateType, downloadUrl);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/rpc/server.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        rpc.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        rpc.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        rpc.server.createContext("/mobile.rpc", rpc::handle);
        rpc.server.start();
        return rpc;
    }

    public void stop() {
        server.stop(0);
    }

    /** The walks kept for a member, in the order they arrived. */
    public synchronized List<JSONObject> walksOf(String memAuthKey) {
        return new ArrayList<>(walks.getOrDefault(memAuthKey, new ArrayList<JSONObject>()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        byte[] answer = answer(body.toString(StandardCharsets.UTF_8.name())).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String body) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("jsonrpc", "2.0");
            JSONObject request;
            try {
                request = new JSONObject(body);
            } catch (JSONException e) {
                reply.put("id", JSONObject.NULL);
                return reply.put("error", error(PARSE_ERROR, "Parse error")).toString();
            }
            reply.put("id", request.opt("id") == null ? JSONObject.NULL : request.opt("id"));
            JSONObject params = request.optJSONObject("params");
            try {
                reply.put("result", call(request.optString("method"), params == null ? new JSONObject() : params));
            } catch (RpcError e) {
                reply.put("error", error(e.code, e.getMessage()));
            }
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private synchronized JSONObject call(String method, JSONObject params) throws JSONException, RpcError {
        switch (method) {
            case "GetAppVerChk": {
                String currVersion = required(params, "currVersion");
                required(params, "appType");
                required(params, "osCode");
                boolean isLatest = compareVersions(currVersion, latestVersion) >= 0;
                return new JSONObject().put("isLatest", isLatest)
                        .put("updateType", isLatest ? 0 : updateType)
                        .put("downloadUrl", downloadUrl);
            }
            case "SetExWalk": {
                String member = required(params, "memAuthKey");
                JSONArray walkList;
                try {
                    walkList = new JSONArray(required(params, "walkList"));
                } catch (JSONException e) {
                    throw new RpcError(INVALID_PARAMS, "walkList is not a JSON array");
                }
                List<JSONObject> kept = walks.computeIfAbsent(member, key -> new ArrayList<>());
                for (int i = 0; i < walkList.length(); i++) {
                    kept.add(walkList.getJSONObject(i));
                }
                return new JSONObject().put("count", walkList.length());
            }
            case "GetExWalkLastUpdate": {
                // The kept end times share one format, yyyy-MM-dd HH:mm:ss, so the greatest
                // string is the newest.
                String newest = "";
                for (JSONObject walk : walks.getOrDefault(required(params, "memAuthKey"), new ArrayList<JSONObject>())) {
                    String end = walk.optString("exEndDateTime");
                    if (end.compareTo(newest) > 0) {
                        newest = end;
                    }
                }
                return new JSONObject().put("lastUpdateDate", newest.replace(' ', 'T'));
            }
            default:
                throw new RpcError(METHOD_NOT_FOUND, "Method not found: " + method);
        }
    }

    private static String required(JSONObject params, String name) throws RpcError {
        String value = params.optString(name, "");
        if (value.isEmpty()) {
            throw new RpcError(INVALID_PARAMS, "Missing param: " + name);
        }
        return value;
    }

    /** Dotted versions compared number by number; a missing part counts as 0. */
    static int compareVersions(String a, String b) throws RpcError {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        try {
            for (int i = 0; i < Math.max(left.length, right.length); i++) {
                int l = i < left.length ? Integer.parseInt(left[i].trim()) : 0;
                int r = i < right.length ? Integer.parseInt(right[i].trim()) : 0;
                if (l != r) {
                    return Integer.compare(l, r);
                }
            }
        } catch (NumberFormatException e) {
            throw new RpcError(INVALID_PARAMS, "Not a dotted version: " + a);
        }
        return 0;
    }

    private static class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
