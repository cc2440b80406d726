/*
 * Repeats a body activity while an XPath condition is true. The condition is compiled once per
 * execution, evaluated against the empty node shared with Assign, and re-evaluated after each
 * iteration. Each iteration runs the body in a new child context from the execution engine. stop
 * clears the running flag and terminates the iteration in progress, while halt and resume toggle a
 * pause that the loop polls between iterations.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpression;

import org.w3c.dom.Node;

public class While extends Activity {

	/** Class logger */
    private static final Logger logger = Logger.getLogger(While.class.getPackage().getName());

	/** To evaluate non-statements, the loop invariant must be applied to something */
	private static final Node EMPTY_NODE = Assign.EMPTY_NODE;
	
	/**  Loop invariant for the loop */
    private String condition;
    
    /** Namespace information for XPath */
    private NamespaceContext nsContext;
    
    /**
     * The body runs once per iteration; the constructor makes this loop its enclosing construct.
     */
    private Activity activity;

    /**
     * Constructor for While.
     * 
     * @param condition Loop invariant for the loop.
     * @param nsContext Namespace information for XPath.
     *  @param activity Activity executed in the loop.
     */
    public While(String condition, NamespaceContext nsContext,
            Activity activity, String identifier) {
        super(identifier);
        this.condition = condition;
        this.nsContext = nsContext;
        this.activity = activity;
        activity.setEnclosingConstruct(this);

    }
    
    public String getCondition() {
        return condition;
    }

    public NamespaceContext getNamespaceContext() {
        return nsContext;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.WHILE;
    }
    
    @Override
    public List<Activity> getActivities() {
        return Collections.unmodifiableList(Arrays.asList(this.activity));
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);        
    }

    @Override
    public ConstructInstance createInstance() {
        return new ConstructInstance() {
            
            private Context currentContext;
            private boolean running;
            private boolean paused;
            @Override
            public void execute(Context context) throws Fault {
                XPath xpath = context.getExecutionEngine().getXPath(context, nsContext);
                 
                try {
                    // Compiled once, so each iteration only evaluates the already parsed
                    // expression.
                    XPathExpression compiled = xpath.compile(condition);
                    // Checked before the first iteration, so a condition that is false at the
                    // start runs the body zero times.
                    Boolean value = (Boolean) compiled.evaluate(EMPTY_NODE,XPathConstants.BOOLEAN);
                    running = true;
                    while (running && value.booleanValue()) {
                        // A paused loop polls every ten seconds; the running check after this lets
                        // a stop issued during the pause end the loop.
                        while (paused) {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!running) 
                            return;
                        
                        currentContext = context.getExecutionEngine().createContextFor(
                                activity, context);
                        
                        // Blocks until this iteration's body completes; a Fault from it leaves the
                        // loop and propagates, and the XPath is still released in finally.
                        currentContext.start();
                        // Re-evaluated after every iteration, so the body must change whatever the
                        // condition reads, or the loop continues until stopped.
                        value = (Boolean) compiled.evaluate(EMPTY_NODE,XPathConstants.BOOLEAN);
                        if (!value.booleanValue()) {
                            logger.info("Loop invariant " + condition + " evaluated to false");
                        } else if (!running)
                            logger.info("While loop has been stopped.");
                    }
                   
                } catch (XPathException xpe) {
                    // A condition that fails to compile or evaluate raises a fault.
                    xpe.printStackTrace();
                    throw new Fault("http://docs.oasis-open.org/wsbpel/2.0/process/executable",
                            "subLanguageExecutionFault", xpe);
                } finally {
                    // Returns the borrowed XPath to the engine whether the loop ends normally, by
                    // stop or by a fault.
                    context.getExecutionEngine().releaseXPath(xpath);
                }
            }
            
            @Override
            public void stop(boolean terminationHandling) {
                // Cleared first so that the loop does not start another iteration after the
                // current one is terminated.
                running = false;
                logger.info("While loop stopped.");
                if (currentContext != null)
                    currentContext.terminate(terminationHandling);
            }
            
            @Override
            public ContextConstruct getContextConstruct() {
                return While.this;
            }

            @Override
            public void halt() {
                paused = true;
            }

            @Override
            public void resume() {
                paused = false;              
            }
        };
    }

}
