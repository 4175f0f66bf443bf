// Stand-in for the cloud phone (a device) on 127.0.0.1, for a base port P ending in any digit:
//  - P with last digit 6: the stream link of liblrykplayer's stand-in (plain text lines: LOGIN,
//    then VIDEO and ROTATE from here; KEY, TOUCH, TEXT to here);
//  - P itself: the WebSocket of the rentold player ('1 ' offer, '0 ' candidates, '5 ' orientation
//    from here; "6 key", "2|3|4 x y w h", "5 text" to here);
//  - P with last digit 3: the task port, GET /action?do=reboot|wipe&token=...&type=0.
// Both links check the token. Everything received is printed and kept in order in `received`.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Phone {
    public static final String OFFER = "{\"type\":\"offer\",\"sdp\":\"v=0\\r\\nm=video 9 UDP/TLS/RTP/SAVPF 96\\r\\n\"}";
    public static final String CANDIDATE = "{\"candidate\":\"candidate:1 1 udp 2122260223 192.168.1.20 40000 typ host\",\"sdpMid\":\"0\"}";

    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final String token;
    private final Integer rotate;
    private final ServerSocket stream;
    private final WebSocketServer webSocket;
    private final HttpServer task;
    private volatile PrintWriter streamOut;
    private volatile Socket streamSocket;
    private volatile WebSocket link;

    /** rotate: a rotate / orientation notice to send after the link is up, or null for none. */
    public Phone(String port, String token, Integer rotate) throws Exception {
        this.token = token;
        this.rotate = rotate;
        String base = port.substring(0, port.length() - 1);
        stream = new ServerSocket(Integer.parseInt(base + "6"), 5, java.net.InetAddress.getByName("127.0.0.1"));
        new Thread(this::serveStream, "phone-stream").start();
        task = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(base + "3")), 0);
        task.createContext("/action", ex -> {
            record("task " + ex.getRequestURI());
            ex.sendResponseHeaders(200, 2);
            try (OutputStream out = ex.getResponseBody()) {
                out.write("OK".getBytes());
            }
        });
        task.start();
        webSocket = new WebSocketServer(new InetSocketAddress("127.0.0.1", Integer.parseInt(port))) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                if (!handshake.getResourceDescriptor().endsWith("token=" + token)) {
                    record("ws refused " + handshake.getResourceDescriptor());
                    conn.close();
                    return;
                }
                link = conn;
                record("ws open");
                send("1 " + OFFER);
                send("0 " + CANDIDATE);
                if (rotate != null) send("5 " + rotate);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                record("ws " + message);
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                record("ws closed");
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                record("ws error " + ex);
            }

            @Override
            public void onStart() {
            }
        };
        webSocket.setReuseAddr(true);
        webSocket.start();
    }

    private void serveStream() {
        while (!stream.isClosed()) {
            try (Socket s = stream.accept()) {
                streamSocket = s;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                String login = in.readLine();
                record("stream " + login);
                if (login == null || !login.endsWith(" " + token)) continue;
                streamOut = out;
                // H.264 parameter sets of a 1280x720 stream
                out.println("VIDEO 1280 720 0000000167640028acd940 0000000168ebe3cb");
                if (rotate != null) out.println("ROTATE " + rotate);
                for (String line; (line = in.readLine()) != null; ) record("stream " + line);
                record("stream closed");
            } catch (IOException e) {
                // closed
            }
        }
    }

    /** Sends a rotate notice over the stream link and an orientation frame over the WebSocket. */
    public void rotate(int rotate) {
        if (streamOut != null) streamOut.println("ROTATE " + rotate);
        send("5 " + rotate);
    }

    private void send(String frame) {
        if (link != null && link.isOpen()) link.send(ByteBuffer.wrap(frame.getBytes(StandardCharsets.UTF_8)));
    }

    private void record(String what) {
        System.out.println("phone received: " + what);
        received.add(what);
    }

    /** The next thing received that starts with prefix, waiting up to 5 s; null if none. */
    public String next(String prefix) throws InterruptedException {
        for (String s; (s = received.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (s.startsWith(prefix)) return s;
        }
        return null;
    }

    public void stop() throws Exception {
        stream.close();
        if (streamSocket != null) streamSocket.close();
        task.stop(0);
        webSocket.stop(1000);
    }

    public static void main(String[] args) throws Exception {
        new Phone(args[0], args[1], args.length > 2 ? Integer.valueOf(args[2]) : null);
    }
}
