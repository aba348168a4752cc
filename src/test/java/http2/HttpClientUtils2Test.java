/*
 * A Robolectric test that starts a JDK HttpServer on loopback and records every byte of each
 * request body it receives. It then sends a RequestParams with two byte-array parameters through
 * HttpClientUtils2.requestString. After the server stops, it checks the recorded body for each
 * part's name and for the absence of the urlencoded form type.
 */
package http2;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/** The request bodies that HttpClientUtils2 builds, as a server receives them. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientUtils2Test {

    @Test
    public void eachBytePartOfAMultipartRequestGoesUnderItsName() throws Exception {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Port 0 lets the system pick a free port, which getAddress reads back when the URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                received.write(b);
            }
            // The declared length 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            RequestParams request = new RequestParams("http://127.0.0.1:" + server.getAddress().getPort() + "/up.do");
            Map<String, byte[]> bytes = new HashMap<>();
            bytes.put("front", new byte[] {1, 2});
            bytes.put("back", new byte[] {3, 4});
            request.setByteParams(bytes);
            HttpClientUtils2.requestString(request);
        } finally {
            // Stopping in finally shuts the server down even when the request throws.
            server.stop(0);
        }
        // ISO-8859-1 maps each byte to exactly one char, so the raw bytes 1 to 4 cannot break the
        // decoding of the text around them.
        String body = received.toString("ISO-8859-1");
        assertTrue(body, body.contains("name=\"front\""));
        assertTrue(body, body.contains("name=\"back\""));
        assertTrue(body, !body.contains("x-www-form-urlencoded"));
    }
}
