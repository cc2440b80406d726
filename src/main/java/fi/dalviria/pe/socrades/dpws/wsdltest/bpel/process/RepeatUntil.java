/*
 * Models the BPEL repeatUntil activity as a construct that holds one body activity, a condition
 * string and the namespace context for that condition. createInstance returns the runtime object.
 * Its execute method compiles the condition once, then for each pass asks the execution engine for
 * a context for the body, starts it and evaluates the condition, ending when the condition is true
 * or stop has cleared the running flag. halt and resume set a pause flag that execute checks only
 * between passes, and stop also terminates the body context of the current pass.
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

/**
 * The repeatUntil loop: the body runs at least once, and again until the
 * condition evaluated after each pass is true.
 */
public class RepeatUntil extends Activity {

	/** Class logger */
    private static final Logger logger = Logger.getLogger(RepeatUntil.class.getPackage().getName());

	/** To evaluate non-statements, the condition must be applied to something */
	private static final Node EMPTY_NODE = Assign.EMPTY_NODE;
	
	/** Condition that ends the loop */
    private String condition;
    
    /** Namespace information for XPath */
    private NamespaceContext nsContext;
    
    /**
     * The body activity run on each pass.
     */
    private Activity activity;

    /**
     * Constructor for RepeatUntil.
     * 
     * @param condition Condition that ends the loop when true.
     * @param activity Activity executed in the loop.
     * @param identifier Identifier of the activity.
     * @param nsContext Namespace information for XPath.
     */
    public RepeatUntil(String condition, Activity activity, String identifier,
            NamespaceContext nsContext) {
        super(identifier);
        this.condition = condition;
        this.nsContext = nsContext;
        this.activity = activity;
        // Registering the loop as the body's enclosing construct links the body back to this loop;
        // a null activity fails here with a NullPointerException.
        activity.setEnclosingConstruct(this);
    }
    
    public String getCondition() {
        return this.condition;
    }

    public NamespaceContext getNamespaceContext() {
        return this.nsContext;
    }

    @Override
    public ActivityType getActivityType() {
        return ActivityType.REPEAT_UNTIL;
    }
    
    @Override
    public List<Activity> getActivities() {
        // A one-element list holding the body; callers cannot change it.
        return Collections.unmodifiableList(Arrays.asList(this.activity));
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);        
    }

    @Override
    public ConstructInstance createInstance() {
        return new ConstructInstance() {
            
            // The body context of the latest pass, kept so stop can terminate it; null before the
            // first pass.
            private Context currentContext;
            private boolean running;
            private boolean paused;
            @Override
            public void execute(Context context) throws Fault {
                // The XPath object comes from the engine for this context and namespace context,
                // and the finally block hands it back on every path out of execute.
                XPath xpath = context.getExecutionEngine().getXPath(context, nsContext);
                 
                try {
                    // Compiled once and reused on every pass.
                    XPathExpression compiled = xpath.compile(condition);
                    Boolean value = Boolean.FALSE;
                    running = true;
                    // The condition is checked after every pass, so the body runs at least once.
                    while (running && !value.booleanValue()) {
                        // While halted, the thread checks the flag every ten seconds, so resume
                        // can take up to that long to take effect; an interrupt is printed and the
                        // wait goes on.
                        while (paused) {
                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // A stop that comes during a pause ends execute here without another pass.
                        if (!running) 
                            return;
                        
                        currentContext = context.getExecutionEngine().createContextFor(
                                activity, context);
                        
                        currentContext.start();
                        // The result follows XPath boolean conversion, so a non-empty node set or
                        // a non-zero number counts as true and ends the loop.
                        value = (Boolean) compiled.evaluate(EMPTY_NODE,XPathConstants.BOOLEAN);
                        if (value.booleanValue()) {
                            logger.info("Loop condition " + condition + " evaluated to true");
                        } else if (!running)
                            logger.info("RepeatUntil loop has been stopped.");
                    }
                   
                } catch (XPathException xpe) {
                    xpe.printStackTrace();
                    // A condition that fails to compile or evaluate becomes the WS-BPEL
                    // subLanguageExecutionFault, with the XPath error as its cause.
                    throw new Fault("http://docs.oasis-open.org/wsbpel/2.0/process/executable",
                            "subLanguageExecutionFault", xpe);
                } finally {
                    context.getExecutionEngine().releaseXPath(xpath);
                }
            }
            
            @Override
            public void stop(boolean terminationHandling) {
                // Clearing the flag ends the loop at its next check, and terminating the current
                // body context cuts the running pass short, passing on whether termination
                // handling is wanted.
                running = false;
                logger.info("RepeatUntil loop stopped.");
                if (currentContext != null)
                    currentContext.terminate(terminationHandling);
            }
            
            @Override
            public ContextConstruct getContextConstruct() {
                return RepeatUntil.this;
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
