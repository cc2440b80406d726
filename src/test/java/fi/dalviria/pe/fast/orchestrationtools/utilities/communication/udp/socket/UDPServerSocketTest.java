/*
 * Starts a UDP server socket on the loopback address and registers a listener that queues each
 * SOAP message it gets. A client datagram socket sends one SOAP 1.2 Probe envelope. The test
 * thread then waits up to five seconds for the parsed message. The server is stopped in finally,
 * so the socket is closed even when an assertion fails.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.communication.udp.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.soap.SOAPMessage;

import org.junit.Test;

/**
 * SOAP-over-UDP: a datagram sent to the server on 127.0.0.1 reaches a registered listener as a
 * parsed SOAP 1.2 message.
 */
public class UDPServerSocketTest {

    /**
     * A WS-Discovery Probe envelope whose header holds a single Action element. The final
     * assertion looks for that element as the header's first child.
     */
    private static final String PROBE = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope'"
            + " xmlns:a='http://schemas.xmlsoap.org/ws/2004/08/addressing'><s:Header>"
            + "<a:Action>http://schemas.xmlsoap.org/ws/2005/04/discovery/Probe</a:Action></s:Header>"
            + "<s:Body/></s:Envelope>";

    @Test
    public void passesAReceivedSoapMessageToTheListeners() throws Exception {
        UDPServerSocket server = new UDPServerSocket();
        // One datagram is sent, so capacity one is enough. The queue hands the message across
        // threads to the poll below.
        BlockingQueue<SOAPMessage> messages = new ArrayBlockingQueue<>(1);
        server.registerListener((message, sourcePort, sourceAddress, targetPort, targetAddress) -> messages.add(message));
        // start returns the bound port, and the client must send to that port.
        int port = server.start("127.0.0.1");
        assertTrue(port > 0);
        // Port 0 lets the system pick any free local port for the client.
        try (DatagramSocket client = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            byte[] data = PROBE.getBytes(StandardCharsets.UTF_8);
            client.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));

            SOAPMessage message = messages.poll(5, TimeUnit.SECONDS);
            assertNotNull(message);
            assertEquals("Action", message.getSOAPHeader().getFirstChild().getLocalName());
        } finally {
            server.stop();
        }
    }
}
