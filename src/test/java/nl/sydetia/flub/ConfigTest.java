/*
 * Runs Config.http_request against a throwaway JDK HttpServer. The body comes back line by line,
 * each line ended with "\n", while an error status or a port with nothing listening gives null.
 * getString(null) must give an empty string.
 */
package nl.sydetia.flub;

import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import static org.junit.Assert.*;

public class ConfigTest {

    @Test
    public void httpRequestReturnsBodyLineByLineAndNullOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, read back later from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "een\r\ntwee".getBytes();
            // Both paths send the same body, so the null for /fout comes from the 500 status
            // alone.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fout") ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals("een\ntwee\n", Config.http_request("GET", url + "/regels"));
            assertNull(Config.http_request("GET", url + "/fout"));
        } finally {
            server.stop(0);
        }

        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(Config.http_request("GET", "http://127.0.0.1:" + closedPort + "/"));
    }

    @Test
    public void emptyScoreSlotShowsNothing() {
        assertEquals("", Config.getString((Integer) null));
    }
}
