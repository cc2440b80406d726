/*
 * Delays execution either for a duration or until a deadline, both given as an XPath expression.
 * The instance evaluates the expression to a string with an XPath object borrowed from the
 * execution engine. It parses that string as an XML Schema duration or dateTime with the
 * activity's DatatypeFactory and converts it to milliseconds measured from when execute began. A
 * non-positive wait returns at once; otherwise the executing thread sleeps, and stop interrupts it
 * to end the wait early.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.Calendar;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

public class Wait extends Activity {
	/**
	 * Activity Logger
	 */
    private static Logger logger = Logger.getLogger("WSDLExplorer");
    
    /**
     * True for a duration, false for a deadline.
     */
    private boolean useDuration;

    /** The expression used as the deadline/duration */
    private String expression;
    
    /**
     * Namespace information for XPath
     */
    private NamespaceContext nsContext;
    
    /**
     * Factory for XMLGregorianCalendars and Durations.
     */
    private DatatypeFactory datatypeFactory;
    
    /**
     * Constructor for Wait.
     * 
     * @param useDuration True for a duration, false for a deadline.
     * @param expression The expression used as the deadline/duration.
     * @param nsContext Namespace information for XPath.
     */
    public Wait(boolean useDuration, String expression,
            NamespaceContext nsContext, String identifier) {
        super(identifier);
        this.useDuration = useDuration;
        this.expression = expression;
        this.nsContext = nsContext;
        try {
            // A missing datatype implementation is treated as unrecoverable: construction fails
            // with an Error, so no Wait exists without a factory.
            this.datatypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException dce) {
            throw new Error("Unable to obtain a datatype builder.");
        }
    }
    
    public boolean isUseDuration() {
        return useDuration;
    }

    public String getExpression() {
        return expression;
    }

    public NamespaceContext getNamespaceContext() {
        return nsContext;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.WAIT;
    }
    
    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        return new WaitInstance();
    }
    
    private class WaitInstance implements ConstructInstance {

        /** Thread handling the waiting */
        private Thread waitThread;
        
        @Override
        public void execute(Context context) throws Fault {
            long waitTime = 0;
            // Captured before evaluation so that both the duration case and the deadline case
            // measure from the same start instant.
            Calendar now = Calendar.getInstance();
            String exprString = null;

            /* Compute the actual duration based on the expression */
            XPath xpath = context.getExecutionEngine().getXPath(context,nsContext);
            
            try {
                // Evaluated with a null context item, and the result is taken as a string for
                // parsing below.
                exprString = (String) xpath.evaluate(expression,(Object)null,XPathConstants.STRING);
            } catch (XPathExpressionException xpee) {
                xpee.printStackTrace();
                Fault fault = new Fault(
                        "http://docs.oasis-open.org/wsbpel/2.0/process/executable",
                        "subLanguageExecutionFault");
                throw fault;
            } finally {    
                // The XPath object is returned to the engine on every path, including the fault
                // path.
                context.getExecutionEngine().releaseXPath(xpath);
                xpath = null;
            }

            try {
                if (useDuration) {
                    Duration duration = datatypeFactory.newDuration(exprString);
                    // Durations are converted relative to now, so calendar units resolve against
                    // the current date; PT5S gives 5000, and P1M gives the length in milliseconds
                    // of the month starting now.
                    waitTime = duration.getTimeInMillis(now); 
                } else {
                    XMLGregorianCalendar deadline = datatypeFactory.newXMLGregorianCalendar(exprString);
                    Calendar end = deadline.toGregorianCalendar();
                    // A deadline that has already passed gives a negative value; for a deadline of
                    // 10:00:30 when now is 10:00:00, the wait is 30000.
                    waitTime = end.getTimeInMillis() - now.getTimeInMillis();
                }
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                Fault fault = new Fault(
                        "http://docs.oasis-open.org/wsbpel/2.0/process/executable",
                        "invalidExpressionValue");
                throw fault;
            }
            
            /* Wait if time > 0 */
            if (waitTime <= 0) {
                logger.info("Wait time is not positive.");
                return;
            }
            try {
                logger.info("Waiting for " + waitTime + " milliseconds in " +
                		getContextPathString() + ".");
                // Recorded so that stop can interrupt this thread while it sleeps.
                waitThread = Thread.currentThread();
                Thread.sleep(waitTime);
            } catch (InterruptedException ie) {
                logger.info("Wait interrupted");
                // An interrupted wait completes normally rather than raising a fault.
                return;
            }

        }

        @Override
        public void stop(boolean terminationHandling) {
            if (waitThread != null) {
                // Clearing the reference makes a second stop call do nothing.
                waitThread.interrupt();
                waitThread = null;
            }
            return;
        }
        
        @Override
        public ContextConstruct getContextConstruct() {
            return Wait.this;
        }

        @Override
        public void halt() {
            
        }

        @Override
        public void resume() {
            
        }
        
    }
}
