// Stand-in for the ROM list server: GET /sysupdate/sys_s8cjbupdate.json answers the ROMs it was
// given ("name:ver" each) as a JSON list of {name, ver}.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class RomServer {
    private final HttpServer server;

    public RomServer(int port, String... roms) throws IOException {
        StringBuilder json = new StringBuilder("[");
        for (String rom : roms) {
            String[] nv = rom.split(":", 2);
            if (json.length() > 1) json.append(',');
            json.append("{\"name\":\"").append(nv[0]).append("\",\"ver\":\"").append(nv[1]).append("\"}");
        }
        String list = json.append(']').toString();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sysupdate/sys_s8cjbupdate.json", ex -> NetdiskServer.answer(ex, list));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new RomServer(7777, args);
        System.out.println("ROM list stand-in on 127.0.0.1:7777");
    }
}
