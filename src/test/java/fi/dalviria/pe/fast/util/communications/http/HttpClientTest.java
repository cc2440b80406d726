package fi.dalviria.pe.fast.util.communications.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.HTTPServerThread;
import fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket.TCPSocketServer;
import fi.dalviria.pe.fast.util.communications.http.HttpConstants.HttpStatusCode;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * HTTP between HttpClient and a TCPSocketServer with an HTTPServerThread on 127.0.0.1, and the
 * body framings the client reads.
 */
public class HttpClientTest {

    private TCPSocketServer server;
    private int port;
    /**
     * Server threads add to it while the test thread reads it, hence a thread-safe list.
     */
    private final List<HttpRequest> received = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() {
        // The factory makes one HTTPServerThread per accepted socket; only processRequest is
        // overridden.
        server = new TCPSocketServer((socket, tcpServer) -> new HTTPServerThread(socket, tcpServer) {
            @Override
            protected HttpResponse processRequest(HttpRequest request) {
                received.add(request);
                byte[] body = ("echo:" + new String(request.getContent(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                // The read-only default headers, as the WS-Eventing sink answers.
                return new HttpResponse(HttpStatusCode.OK, HTTPServerThread.DEFAULT_HEADERS, body);
            }
        });
        // Port 0 lets the system pick a free port; start returns the port actually bound.
        port = server.start("127.0.0.1", 0);
        assertTrue(port > 0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void postsARequestAndReadsTheResponse() throws Exception {
        // The host and port are given again apart from the URL and match it.
        HttpResponse response = HttpClient.sendHttpRequest("http://127.0.0.1:" + port + "/service/echo",
                "text/plain", "hello".getBytes(StandardCharsets.UTF_8), 5000, "127.0.0.1", port, null);

        assertEquals(HttpStatusCode.OK, response.getStatusCode());
        assertEquals("echo:hello", new String(response.getContent(), StandardCharsets.UTF_8));
        // "echo:hello" is 10 bytes, so the server's Content-Length is 10.
        assertEquals("10", response.getHeaders().get("Content-Length"));
        HttpRequest request = received.get(0);
        // The recorded request URI holds only the path, not the scheme or host.
        assertEquals("/service/echo", request.getRequestUri());
        assertEquals("text/plain", request.getHeaders().get("Content-Type"));
    }

    @Test
    public void rejectsAMethodOtherThanPostWith405() throws Exception {
        // A raw socket is used to send a GET that sendHttpRequest would not send.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.getOutputStream().write("GET /x HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            HttpResponse response = HttpClient.readResponseMessage(socket.getInputStream());
            assertEquals(HttpStatusCode.METHOD_NOT_ALLOWED, response.getStatusCode());
            assertEquals("POST", response.getHeaders().get("Allow"));
        }
        // The rejected GET never reaches processRequest, so nothing is recorded.
        assertTrue(received.isEmpty());
    }

    @Test
    public void decodesAChunkedBody() throws Exception {
        // Chunk sizes are hexadecimal: 4 for "Wiki", 5 for "pedia", E (14) for "
        // in\r\n\r\nchunks.", then 0 ends the body; CRLFs inside a chunk stay part of the data.
        String message = "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "4\r\nWiki\r\n5\r\npedia\r\nE\r\n in\r\n\r\nchunks.\r\n0\r\n\r\n";
        HttpResponse response = HttpClient.readResponseMessage(
                new ByteArrayInputStream(message.getBytes(StandardCharsets.US_ASCII)));

        assertEquals("Wikipedia in\r\n\r\nchunks.", new String(response.getContent(), StandardCharsets.US_ASCII));
    }

    @Test
    public void readsContentLengthBodiesAndNoBodyWithoutFraming() throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new ByteArrayInputStream("abcdefgh".getBytes(StandardCharsets.US_ASCII))));
        Map<String, String> headers = new HashMap<>();
        // The lower-case header name is found too.
        headers.put("content-length", "5");
        // Only the first 5 of the 8 bytes are read, leaving "fgh" in the reader.
        assertArrayEquals("abcde".getBytes(StandardCharsets.US_ASCII), HttpClient.readMessageContent(headers, reader));

        // With neither Content-Length nor chunked encoding the result is null, even though bytes
        // remain.
        assertNull(HttpClient.readMessageContent(new HashMap<>(), reader));
    }

    @Test
    public void sendsTheQueryInTheRequestLine() throws Exception {
        HttpClient.sendHttpRequest("http://127.0.0.1:" + port + "/service/echo?id=7",
                "text/plain", "hello".getBytes(StandardCharsets.UTF_8), 5000, "127.0.0.1", port, null);

        // The query string stays part of the request URI the server sees.
        assertEquals("/service/echo?id=7", received.get(0).getRequestUri());
    }
}
