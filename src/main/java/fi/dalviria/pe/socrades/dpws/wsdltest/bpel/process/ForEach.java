package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.TypeVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The loop construct.
 *
 */
public class ForEach extends Activity {

  private static final Logger logger = Logger.getLogger(BPELReader.class.getName());

  /**
   * The scope activity instance associated with the foreach activity.
   */
  private Scope scope;

  /**
   * The variable that the foreach counter is assigned.
   */
  private TypeVariable counter;

  /**
   * The XPath expression that gives the start of the counter scope.
   */
  private String startExpression;

  /**
   * The XPath expression that gives the end of the counter scope.
   */
  private String endExpression;

  /**
   * The namespace context with which the start expression is executed.
   */
  private NamespaceContext startNsContext;

  /**
   * The namespace context with which the end expression is executed.
   */
  private NamespaceContext endNsContext;

  /**
   * Creates a new foreach activity.
   * @param scope the scope executed on each iteration.
   * @param identifier the name of the activity,
   * This may be <code>null</code>.
   */
  public ForEach(Scope scope, TypeVariable counter,
                 String startExpression, NamespaceContext startNsContext,
                 String endExpression, NamespaceContext endNsContext, String identifier) {

    super(identifier);
    this.scope = scope;
    this.counter = counter;
    this.startExpression = startExpression;
    this.endExpression = endExpression;
    this.startNsContext = startNsContext;
    this.endNsContext = endNsContext;
    scope.setEnclosingConstruct(this);
  }

  public String getStartExpression() {
    return startExpression;
  }

  public NamespaceContext getStartNamespaceContext() {
    return startNsContext;
  }

  public String getEndExpression() {
    return endExpression;
  }

  public NamespaceContext getEndNamespaceContext() {
    return endNsContext;
  }

  public ActivityType getActivityType() {
    return ActivityType.FOREACH;
  }

  public Map<String, Variable> getVariables() {
    Map<String, Variable> variables = new HashMap<String, Variable>();
    variables.put(counter.getName(), counter);
    return variables;
  }

  @Override
  public List<Activity> getActivities() {
    // The single child scope is exposed as a read-only one-element list.
    return Collections.unmodifiableList(Arrays.asList(new Activity[]{scope}));
  }

  @Override
  public void accept(BPELVisitor visitor) {
    visitor.visit(this);
  }

  public ConstructInstance createInstance() {
    return new ForEachInstance();
  }

  private class ForEachInstance implements ConstructInstance {


    private boolean running;
    private boolean paused;
    private Context currentContext;

    ForEachInstance() {
    }

    public void execute(Context context) throws Fault {
      running = true;

      // The borrowed XPath must be handed back to the engine; the finally block below does this on
      // every path.
      XPath xpath = context.getExecutionEngine().getXPath(context, startNsContext);
      int startValue;
      int endValue;

      try {
        //Compiles the start and end expressions
        XPathExpression startCompiled = xpath.compile(startExpression);
        // The start expression is already compiled, so the namespace context is switched for the
        // end expression only.
        xpath.setNamespaceContext(endNsContext);
        XPathExpression endCompiled = xpath.compile(endExpression);

        //Get the start value
        Double value = (Double) startCompiled.evaluate(Assign.EMPTY_NODE, XPathConstants.NUMBER);
        // XPath numbers are doubles and are truncated toward zero, so a start of 2.9 begins the
        // loop at 2.
        startValue = value.intValue();

        //Get the end value
        value = (Double) endCompiled.evaluate(Assign.EMPTY_NODE, XPathConstants.NUMBER);
        endValue = value.intValue();

      } catch (XPathExpressionException e) {
        Fault fault = new Fault("http://docs.oasis-open.org/wsbpel/2.0/process/executable",
            "invalidExpressionValue", e);
        throw fault;

      } finally {
        context.getExecutionEngine().releaseXPath(xpath);
        xpath = null;  // to make sure that the xpath is not used after it is released anymore
      }

      logger.info("start value " + startValue + ", end value " + endValue);

      // Both bounds are inclusive: start 1 and end 3 run three iterations, and an end below the
      // start runs none.
      for (int i = startValue; i <= endValue && running; i++) {

        // use halt and use resume to pause the loop at the next iteration
        while (paused) {
          try {
            // While halted the loop is only polled, so resume can take up to ten seconds to be
            // noticed.
            Thread.sleep(10000);
          } catch (InterruptedException ie) {
            ie.printStackTrace();
          }
        }

        // Exit immediately if the activity has been stopped after the halt 
        if (!running) {
          // stop() may arrive during the pause; this check prevents one more iteration from
          // starting.
          break;
        }
        
        // TODO don't use strings but inits & assigns with variables
        String valueString = Integer.toString(i);

        //Set the value of the counter variable for in the current iteration
        Variable counterVariable = context.getVariable(counter.getName());
        // The counter is written into the first text node found at the deepest first child, or a
        // text node is appended if there is none.
        Document document = counterVariable.getDocument();
        Node childNode = document.getDocumentElement();
        while (childNode.hasChildNodes())
          childNode = childNode.getFirstChild();

        if (childNode.getNodeType() == Node.TEXT_NODE)
          ((Text) childNode).replaceWholeText(valueString);
        else
          childNode.appendChild(document.createTextNode(valueString));

        // start an iteration as an anonymous scope (the counter variable is already inserted into the scope)
        currentContext = context.getExecutionEngine().createContextFor(scope, context);
        currentContext.start();
      }

      running = false;
    }

    public ContextConstruct getContextConstruct() {
      return ForEach.this;
    }

    public void stop(boolean terminationHandling) {
      running = false;
      if (currentContext != null) {
        currentContext.terminate(terminationHandling);
      }
    }

    public void halt() {
      paused = true;
    }

    public void resume() {
      paused = false;
    }
  }

}
