/*
 * Tests a wrapper around an Apache HTTP request against an in-process HTTP server that writes back
 * the request method and its Authorization header. The first test checks that the user and
 * password arrive as Basic auth, and that the status and body are kept. The second checks that a
 * failed connection comes out as an IOException.
 */
package me.nortavel.ormsync.rest;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.apache.http.client.methods.HttpGet;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpWrapperTest {

    private HttpServer server;

    // answers with the method and the Authorization header it got, 401 when there is none
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = (exchange.getRequestMethod() + " " + auth).getBytes("UTF-8");
            // The status tells the test whether the header arrived: 200 with it, 401 without.
            exchange.sendResponseHeaders(auth == null ? 401 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void sendsTheRequestWithPreemptiveBasicAuthAndKeepsTheAnswer() throws IOException {
        HttpWrapper wrapper = new HttpWrapper(new HttpGet("http://127.0.0.1:" + server.getAddress().getPort() + "/users"), "anna", "secret");
        wrapper.execute();

        assertEquals(200, wrapper.getResultCode());
        // The echoed body is the method, a space and the header, so the expected header is "Basic
        // " plus the Base64 of user:password with no line breaks (NO_WRAP).
        assertEquals("GET Basic " + Base64.encodeToString("anna:secret".getBytes(), Base64.NO_WRAP), wrapper.getResultBody());
    }

    @Test(expected = IOException.class)
    public void rethrowsAFailedConnection() throws IOException {
        int port = server.getAddress().getPort();
        // The server is stopped before the request, so nothing listens on the port and connecting
        // fails.
        server.stop(0);
        new HttpWrapper(new HttpGet("http://127.0.0.1:" + port + "/users"), null, null).execute();
    }
}
