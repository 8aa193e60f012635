// Stand-in of the plug-in's update server, on loopback: java stubs.UpdateServer PORT NEWEST_VERSION.
// GET /query.php?v=VERSION_DIGITS&p=NAME answers one line: up to date, or the newer version.
package stubs;

import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        // Dots are dropped, so "1.1" becomes 11, compared with the v digits.
        int newest = Integer.parseInt(args[1].replace(".", ""));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/query.php", exchange -> {
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            String name = query.replaceAll(".*&p=([^&]*)&.*", "$1");
            String answer = Integer.parseInt(query.replaceAll(".*&v=([^&]*)&.*", "$1")) < newest
                    ? "Version " + args[1] + " of " + name + " is available"
                    : name + " is up to date";
            byte[] body = (answer + "\n").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
