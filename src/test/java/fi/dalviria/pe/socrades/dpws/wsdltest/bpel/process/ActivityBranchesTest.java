/*
 * Runs the BPEL process from bpel/branches.bpel through one ExecutionEngine and checks each
 * activity's reply, fault or result. The process and engine are static: readProcess sets both
 * before any test, and stopEngine cleans up the engine after all of them. request wraps a payload
 * element in a SOAP envelope for the named operation of the first port type, and run executes it
 * and returns the first element of the reply body. The round-trip test swaps the static process
 * for a re-read copy, calls the other test methods directly, and restores the original in a
 * finally block.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import fi.dalviria.pe.fast.orchestrationtools.utilities.dom.XMLUtility;
import fi.dalviria.pe.fast.ws.impl.eventing.EventingClientSocketFactory;
import fi.dalviria.pe.fast.ws.soap.SOAPMessageBuilderDOMFactory;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ExecutionEngine;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELReader;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.util.BPELSerializer;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Collections;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * The branches of the activities, through bpel/branches.bpel: its pick runs one onMessage branch
 * per operation of the request, and each branch exercises one kind of activity.
 */
public class ActivityBranchesTest {

    /**
     * Namespace of the payload elements and of the fault names the process replies with.
     */
    private static final String NS = "http://example.org/bpel/branches";

    /**
     * The helpers read this at each call, so replacing it redirects every later request; only the
     * round-trip test replaces it, and it restores it.
     */
    private static BPEL process;

    private static ExecutionEngine engine;

    /**
     * Each test gets a fresh folder, so the copied branches.wsdl never meets an existing file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void readProcess() throws Exception {
        process = new BPELReader().readBPEL(
                new File(ActivityBranchesTest.class.getResource("/bpel/branches.bpel").toURI()));
        assertNotNull(process);
        engine = new ExecutionEngine(SOAPMessengerSocketFactory.getSharedInstance().createMessenger(),
                EventingClientSocketFactory.getSharedInstance());
    }

    @AfterClass
    public static void stopEngine() {
        engine.cleanUp();
    }

    private static SOAPMessage request(String operationName, String payload) throws Exception {
        Operation operation = process.getPortTypes().get(0).getOperations().get(operationName);
        // The builder is namespace aware, so the n: prefix of the payload resolves to NS.
        Element content = DocumentBuilderFactory.newDefaultNSInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(payload))).getDocumentElement();
        return SOAPMessageBuilderDOMFactory.getSharedInstance().getBuilder(BPELConstants.wsaVersion)
                .createOperationSOAPEnvelopeWithContent(operation, "urn:test", Collections.singletonList(content));
    }

    /** Runs the process on a request for the operation and gives the reply's body element. */
    private static Element run(String operationName, String payload) throws Exception {
        SOAPMessage reply = engine.executeProcess(process, request(operationName, payload), Collections.emptyMap());
        assertNotNull(operationName + " gave no reply", reply);
        // Only the first child element of the body is returned.
        return XMLUtility.getChildElements(reply.getSOAPBody()).next();
    }

    private static String number(String operationName, int n) throws Exception {
        return run(operationName, "<n:number xmlns:n='" + NS + "'>" + n + "</n:number>").getTextContent();
    }

    @Test
    public void ifRunsTheFirstTrueBranchOrElse() throws Exception {
        // 15 takes the first true branch and 5 a later one; 0 falls through to else.
        assertEquals("big", number("classify", 15));
        assertEquals("small", number("classify", 5));
        // The else branch replies with a fault, which the run ends with.
        try {
            // When the reply is a fault, executeProcess throws Fault instead of returning a
            // message, so reaching fail means no fault came.
            engine.executeProcess(process, request("classify", "<n:number xmlns:n='" + NS + "'>0</n:number>"),
                    Collections.emptyMap());
            fail("no fault reply");
        } catch (Fault fault) {
            assertEquals(new QName(NS, "refused"), fault.getName());
            SOAPFault soapFault = fault.getFaultData().getSOAPBody().getFault();
            // The fault name is carried both as the Fault's name and as the first subcode of the
            // SOAP fault, whose detail text is compared after trimming whitespace.
            assertEquals(new QName(NS, "refused"), soapFault.getFaultSubcodes().next());
            assertEquals("none", soapFault.getDetail().getTextContent().trim());
        }
    }

    @Test
    public void repeatUntilRunsTheBodyBeforeTestingTheCondition() throws Exception {
        // With 0 the body still runs once, giving one x; with 3 it runs three times.
        assertEquals("x", number("repeat", 0));
        assertEquals("xxx", number("repeat", 3));
    }

    @Test
    public void loopWhoseConditionFailsToCompileFaults() throws Exception {
        // "1 +" is an incomplete expression, so neither loop's condition can compile; the loops
        // are built directly and run through executeConstruct with null as the second argument.
        for (Activity loop : new Activity[] { new While("1 +", null, new Empty("body"), "while"),
                new RepeatUntil("1 +", new Empty("body"), "repeat", null) }) {
            try {
                engine.executeConstruct(loop, null);
                fail(loop + " ended without a fault");
            } catch (Fault fault) {
                assertEquals("subLanguageExecutionFault", fault.getName().getLocalPart());
            }
        }
    }

    @Test
    public void forEachCountsFromStartToFinalInclusive() throws Exception {
        // The reply "123" shows the count running 1, 2, 3; with 0 as the final value the body
        // never runs and the text is empty.
        assertEquals("123", number("count", 3));
        assertEquals("", number("count", 0));
    }

    @Test
    public void faultWithDataIsCaughtIntoAVariableAndRethrownToTheOuterScope() throws Exception {
        assertEquals("inner-outer", number("fault", 1));
    }

    @Test
    public void assignCopiesLiteralsVariablesPartsAndQueries() throws Exception {
        Element pair = run("copy", "<n:pair xmlns:n='" + NS + "'><n:first>A</n:first><n:second>B</n:second></n:pair>");
        assertEquals("pair", pair.getLocalName());
        // first is replaced by a literal, and second takes the request's first value, A.
        assertEquals("literal", XMLUtility.getChildText(pair, new QName(NS, "first")));
        assertEquals("A", XMLUtility.getChildText(pair, new QName(NS, "second")));
    }

    private static String serialize(BPEL bpel) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BPELSerializer(out).serialize(bpel);
        // toString decodes with the platform default charset, the same one getBytes uses when the
        // text is written to the file.
        return out.toString();
    }

    /**
     * The process written back by BPELSerializer passes the reader's schema validation, reads
     * into the same tree (it writes back to the same text) and runs every branch the same.
     */
    @Test
    public void processWrittenBackReadsAndRunsTheSame() throws Exception {
        String text = serialize(process);
        // The import names branches.wsdl relative to the process file, so the process is written
        // next to a copy of it.
        File wsdl = new File(ActivityBranchesTest.class.getResource("/bpel/branches.wsdl").toURI());
        Files.copy(wsdl.toPath(), new File(folder.getRoot(), "branches.wsdl").toPath());
        File written = new File(folder.getRoot(), "branches.bpel");
        Files.write(written.toPath(), text.getBytes());

        BPEL original = process;
        BPEL copy = new BPELReader().readBPEL(written);
        assertNotNull(copy);
        // Serialising the re-read tree must give exactly the first text, so anything the reader or
        // the serializer drops or changes shows up here.
        assertEquals(text, serialize(copy));
        try {
            // The other tests read the static field, so this assignment makes them run against the
            // copy; the finally restores the original even if one fails, since JUnit may run later
            // tests in any order.
            process = copy;
            ifRunsTheFirstTrueBranchOrElse();
            repeatUntilRunsTheBodyBeforeTestingTheCondition();
            forEachCountsFromStartToFinalInclusive();
            faultWithDataIsCaughtIntoAVariableAndRethrownToTheOuterScope();
            assignCopiesLiteralsVariablesPartsAndQueries();
        } finally {
            process = original;
        }
    }
}
