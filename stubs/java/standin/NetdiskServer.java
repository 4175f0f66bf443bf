// Stand-in for the net-disk server: login and form upload on 127.0.0.1 at the port Urls.SERVER
// names. Stored uploads are kept in memory by file name.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class NetdiskServer {
    public final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private final HttpServer server;
    private final String user;
    private final String password;
    private volatile String token;

    public NetdiskServer(int port, String user, String password) throws IOException {
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/user/login", this::login);
        server.createContext("/clouddiskfile/fileUpload", this::upload);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        if (user.equals(form.get("username")) && password.equals(form.get("password"))) {
            token = UUID.randomUUID().toString();
            answer(ex, "{\"code\":200,\"data\":{\"token\":\"" + token + "\",\"uer_id\":\"1\"}}");
        } else {
            answer(ex, "{\"code\":401,\"msg\":\"wrong user name or password\"}");
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (token == null || !token.equals(ex.getRequestHeaders().getFirst("token"))) {
            answer(ex, "{\"code\":401,\"msg\":\"not logged in\"}");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("filename=\"");
        if (part < 0) {
            answer(ex, "{\"code\":400,\"msg\":\"no file\"}");
            return;
        }
        String name = text.substring(part + 10, text.indexOf('"', part + 10));
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n" + new String(boundary, StandardCharsets.ISO_8859_1), start);
        stored.put(name, Arrays.copyOfRange(body, start, end));
        System.out.println("net-disk stored " + name + " (" + (end - start) + " bytes)");
        answer(ex, "{\"code\":200,\"msg\":\"stored\"}");
    }

    static void answer(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new NetdiskServer(8000, args[0], args[1]);
        System.out.println("net-disk stand-in on 127.0.0.1:8000");
    }
}
