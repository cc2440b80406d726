package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpression;

/**
 * This class implements the BPEL if activity.
 *
 *
 */
public class If extends Activity {

  private static final Logger logger = Logger.getLogger(Activity.class.getPackage().getName());
  /**
   * The condition expressions for the execution of the if construct branches.
   */
  private List<String> conditions;
  /**
   * The namespace contexts for the if condition checking.
   */
  private List<NamespaceContext> nsContexts;
  /**
   * The activities that might be executed depending on the condition expressions.
   * The activity at index 0 corresponds to the first branch, the activity at index 1 to the second branch
   * and so on. If there is a final else branch, it will be the last activity in the list.
   */
  private List<Activity> activities;

  /**
   * Creates a new if activity.
   * @param conditions the condition expressions for the if activity
   * @param nsContexts namespace contexts for the conditions
   * @param activities the activities that this if activity may
   * execute. The activity at index 0 corresponds to the first branch, the activity at index 1 to the second branch
   * and so on. If there is a final else branch, it will be the last activity in the list.
   * @param identifier the identifier of the activity.
   * This may be <code>null</code>.
   */
  public If(List<String> conditions, List<NamespaceContext> nsContexts,
            List<Activity> activities, String identifier) {
    super(identifier);

    // There must be at least one condition and one activity per condition, plus at most one extra
    // activity, which becomes the else branch.
    if (conditions.isEmpty()
        || conditions.size() > activities.size()
        || activities.size() > conditions.size() + 1) {

      throw new IllegalArgumentException("Illegal number of conditions/activities!");
    }
    if (nsContexts.size() != conditions.size()) {
      throw new IllegalArgumentException(
          "The number of conditions and namespace contexts must match.");
    }

    this.conditions = new ArrayList<String>(conditions);
    this.nsContexts = new ArrayList<NamespaceContext>(nsContexts);
    this.activities = new ArrayList<Activity>(activities);

    // set this as the enclosing construct for all the activities
    for (Activity currentActivity : activities) {
      currentActivity.setEnclosingConstruct(this);
    }
  }

  public ActivityType getActivityType() {
    return ActivityType.IF;
  }


  public List<String> getConditions() {
    return conditions;
  }

  public List<NamespaceContext> getNamespaceContexts() {
    return nsContexts;
  }

  public void setConditions(List<String> conditions) {
    this.conditions = conditions;
  }

  /**
   * Gets the activities associated with the construct.
   * These should contain the activities in each of the branches of the if element ordered in a list.
   * The conditions corresponding to these activities can be retrieved with {@link If#getConditions}
   *
   * @return a list view of the activities associated with the construct.
   */
  @Override
  public List<Activity> getActivities() {
    return Collections.unmodifiableList(activities);
  }

  @Override
  public void accept(BPELVisitor visitor) {
    visitor.visit(this);
  }

  public ConstructInstance createInstance() {
    return new IfInstance();
  }

  private class IfInstance implements ConstructInstance {

    /**
     * The sub-context being executed, if any.
     */
    private Context subContext;
    
    private boolean stopped;

    public void execute(Context context) throws Fault {
      // Iterate the branches and check the conditions
      XPath xpath = context.getExecutionEngine().getXPath(context, null);
      try {
        // Branches are tried in list order and only the first true condition runs.
        for (int i = 0; i < activities.size() && !stopped; i++) {
          Activity activity = activities.get(i);

          //IF there is no corresponding condition for this activity, this is the else branch
          if (i == conditions.size()) {
            logger.info("Executing else branch.");
            // create anonymous scope for the activity branch
            subContext = context.getExecutionEngine().createContextFor(activity, context);
            subContext.start();
            break;
          }

          if (i < conditions.size()) {

            Object value = null;
            try {
              // Each condition is compiled with its own namespace context, since one XPath object
              // is shared by all branches.
              xpath.setNamespaceContext(nsContexts.get(i));
              XPathExpression compiled = xpath.compile(conditions.get(i));
            
              value = compiled.evaluate(Assign.EMPTY_NODE, XPathConstants.BOOLEAN);

            } catch (XPathException xpe) {
              xpe.printStackTrace();
              throw new Fault("http://docs.oasis-open.org/wsbpel/2.0/process/executable",
                  "subLanguageExecutionFault");
            }

            logger.info(getName() + ": branch " + (i + 1) + " condition evaluated to "
                + value + ".");

            boolean conditionValue = (Boolean) value;
            // The stop flag is checked again because stop may have been requested while the
            // condition was being evaluated.
            if (conditionValue && !stopped) {
              // create anonymous scope for the activity branch
              subContext = context.getExecutionEngine().createContextFor(activity, context);
              subContext.start();
              break;
            }
            
          }
        }
        
      } finally {
        context.getExecutionEngine().releaseXPath(xpath);
      }

    }

    public void stop(boolean terminationHandling) {
      stopped = true;
      if (subContext != null) {
        // Stopping goes through the running branch's construct instead of terminating the
        // sub-context itself.
        subContext.getConstruct().stop(terminationHandling);
      }
    }

    public ContextConstruct getContextConstruct() {
      return If.this;
    }

    public void halt() {
      // do nothing 
    }

    public void resume() {
      // do nothing 
    }
  }

}
