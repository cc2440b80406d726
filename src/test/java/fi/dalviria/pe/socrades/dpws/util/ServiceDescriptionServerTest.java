/*
 * Starts a description server on the loopback address and publishes Calculator.wsdl through it
 * with a new endpoint address. It then reads the published copy back and checks that the service
 * port now carries that address. The server is stopped in finally, so it is released even when an
 * assertion fails.
 */
package fi.dalviria.pe.socrades.dpws.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReader;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.parser.WSDLReaderTest;

import java.net.URL;

import javax.xml.namespace.QName;

import org.junit.Test;

public class ServiceDescriptionServerTest {

    @Test
    public void publishedWsdlIsServedWithTheGivenEndpointAddress() throws Exception {
        ServiceDescriptionServer server = new ServiceDescriptionServer("127.0.0.1");
        assertTrue(server.start() > 0);
        try {
            URL template = WSDLReaderTest.class.getResource("Calculator.wsdl");
            // The template URL is passed both as the resource to read and as its location string;
            // the result is a URL served by this server.
            String published = server.processWsdlTemplate(template, template.toString(), "http://127.0.0.1:1234/calc");
            assertTrue(published, published.startsWith("http://127.0.0.1:" + server.getDescriptionServerPort() + "/"));

            // Reading through the published URL shows what a client of the server receives, not
            // the template itself.
            WSDLData wsdl = new WSDLReader().readWSDLFile(published);
            assertEquals(published, wsdl.getFileUrl());
            assertEquals("http://127.0.0.1:1234/calc", wsdl.getService(new QName("http://example.org/calculator",
                    "CalculatorService")).getPorts().get("CalculatorPort").getAddress());
        } finally {
            server.stop();
        }
    }
}
