package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.tcp.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
            assertEquals(port, server.start(port + 1));
            assertEquals("127.0.0.1:" + port, server.getAddress());
        } finally {
            server.stop();
        }
    }
}
