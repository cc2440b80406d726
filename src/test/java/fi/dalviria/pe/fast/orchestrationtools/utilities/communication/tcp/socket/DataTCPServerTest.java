/*
 * Tests DataTCPServer on the loopback address. A second start while the server is running returns
 * the port already in use. A client that connects with no data to send ends the transfer,
 * deactivates the server and notifies listeners. Both tests stop the server in a finally block, so
 * its port is released even when an assertion fails.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The data server on 127.0.0.1: one transfer per start, and listeners told when it ends.
 */
public class DataTCPServerTest {

    @Test
    public void startWhileActiveKeepsTheActivePort() throws Exception {
        DataTCPServer server = new DataTCPServer("127.0.0.1");
        int port = server.start();
        try {
            assertTrue(port > 0);
            // The call asks for a different port, but because the server is active it must return
            // the original one.
            assertEquals(port, server.start(port + 1));
            assertEquals("127.0.0.1:" + port, server.getAddress());
        } finally {
            server.stop();
        }
    }

    @Test
    public void clientBeforeDataEndsTheTransferAndTellsListeners() throws Exception {
        DataTCPServer server = new DataTCPServer("127.0.0.1");
        CountDownLatch ended = new CountDownLatch(1);
        // The latch turns the listener call into something the test thread can wait for with a
        // timeout.
        server.addDataServerListener(event -> ended.countDown());
        int port = server.start();
        try (Socket client = new Socket("127.0.0.1", port)) {
            // The 5 second bound keeps a missing notification from hanging the test.
            assertTrue(ended.await(5, TimeUnit.SECONDS));
            assertFalse(server.isActive());
        } finally {
            server.stop();
        }
    }
}
