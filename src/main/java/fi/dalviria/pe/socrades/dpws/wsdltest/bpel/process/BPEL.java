package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process;

import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ConstructInstance;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ExecutionEngine;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Class that represents a BPEL process specification read from a BPEL
 * definition file.
 * 
 */
public class BPEL implements ContextConstruct {

    /** Logger for this class. */
    private static final Logger logger = Logger.getLogger(BPEL.class
            .getPackage().getName());

    /** The name of this process. */
    private String name;

    /** File name of the BPEL process definition. */
    private String fileName;

    /** File URL of the BPEL process definition. */
    private String fileUrl;

    /** All of the port types that this process can be accessed through. */
    private List<PortType> portTypes;

    /** The root activity of the process. */
    private Activity activity;

    /** All of the variables defined in the process scope. */
    private Map<String, Variable> variables;

    /** Activities that initialise the variables of the process scope. */
    private List<Activity> variableInitialisers;

    /** All of the partner links defined in the process scope. */
    private Map<String, PartnerLink> partnerLinks;

    /** All of the fault handlers of the process scope. */
    private List<FaultHandler> faultHandlers;

    /**
     * Create a new BPEL process handler.
     * 
     * @param processName
     *            Name of this process.
     * @param fileName
     *            File name of the BPEL definition.
     * @param fileUrl
     *            File URL of the BPEL definition.
     * @param activity
     *            Root activity of this process.
     * @param partnerLinks
     *            Partner links defined in the process scope.
     * @param variables
     *            Variables defined in the process scope.
     * @param variableInitialisers
     *            List of the activity used to initialise the variables of the
     *            process scope.
     * @param faultHandlers
     *            Fault handlers of the process scope.
     * @summary Create a new BPEL process handler.
     */
    public BPEL(String processName, String fileName, String fileUrl,
            Activity activity, Map<String, PartnerLink> partnerLinks,
            Map<String, Variable> variables,
            List<Activity> variableInitialisers,
            List<FaultHandler> faultHandlers) {

        name = processName;
        this.fileName = fileName;
        this.fileUrl = fileUrl;
        // The maps and lists are copied, so later changes to the caller's collections do not reach
        // this process.
        this.variables = new HashMap<String, Variable>(variables);
        this.variableInitialisers = new ArrayList<Activity>(
                variableInitialisers);

        this.partnerLinks = new HashMap<String, PartnerLink>(partnerLinks);
        portTypes = new ArrayList<PortType>();
        // The loop reads the caller's map, not the copy, but both hold the same entries at this
        // point.
        for (PartnerLink partnerLink : partnerLinks.values()) {
            /*
             * Determine all of the port types that this process accepts
             * external invocations at.
             */
            PortType portType = partnerLink.getMyRole();
            // A port type shared by several partner links is listed once, so getPortTypes and
            // equals see no duplicates.
            if (portType != null && !portTypes.contains(portType)) {
                portTypes.add(portType);
            }
        }

        this.faultHandlers = new ArrayList<FaultHandler>(faultHandlers);
        for (FaultHandler faultHandler : faultHandlers) {
            // Each fault handler resolves variables through its enclosing construct, so it must
            // point back at this process before any lookup.
            faultHandler.setEnclosingConstruct(this);
        }

        this.activity = activity;
        // The root activity must not be null; a null activity fails here with a
        // NullPointerException.
        activity.setEnclosingConstruct(this);
    }

    /**
     * Determine if this BPEL process is ready to execute, all of the needed
     * services should be available through a partner link.
     * 
     * @return True if this BPEL process has enough services specified.
     * @summary Determine if this BPEL process is ready to execute.
     */
    public boolean isReadyToExecute() {
        // Only partner links with a partner role that this process may initialise are checked; the
        // others never block execution.
        for (PartnerLink partnerLink : partnerLinks.values()) {
            /*
             * Go through all of the partner links that can initiate the
             * communication with the partner.
             */
            if (partnerLink.getPartnerRole() != null
                    && partnerLink.isCanInitializePartner()) {
                // A partner served by another BPEL process is ready only if that process is
                // present and ready, which is checked recursively.
                if (partnerLink.getUseBPEL()) {
                    BPEL bpel = partnerLink.getBPEL();
                    if (bpel == null || !bpel.isReadyToExecute()) {
                        /* The BPEL orchestration isn't ready to be used. */
                        return false;
                    }
                } else if (partnerLink.getEndpointURL() == null) {
                    /* The needed endpoint is not defined. */
                    return false;
                }
            }
        }
        // A process with no partner links, or none that it must initialise, is always ready.
        return true;
    }

    /**
     * Get the fault handlers specified for the scope this BPEL process
     * executes in.
     * 
     * @return The fault handlers for this scope.
     * @summary Get the fault handlers for this scope.
     */
    public List<FaultHandler> getFaultHandlers() {
        return Collections.unmodifiableList(faultHandlers);
    }

    /**
     * Get the root activity of this BPEL process.
     * 
     * @return Root activity of this process.
     * @summary Get the root activity of this process.
     */
    public Activity getActivity() {
        return activity;
    }

    @Override
    public List<Activity> getActivities() {
        // The list holds only the root activity and cannot change size.
        return Arrays.asList(activity);
    }

    @Override
    public ContextConstruct getVariableContext(String name) {
        // Only this process scope is searched; there is no enclosing construct to fall back to.
        if (variables.get(name) != null) {
            return this;
        }
        return null;
    }

    @Override
    public Map<String, PartnerLink> getPartnerLinks() {
        return Collections.unmodifiableMap(partnerLinks);
    }

    @Override
    public PartnerLink getPartnerLink(String name) {
        // The lookup matches on the name stored in each link rather than on the map key.
        for (PartnerLink link : partnerLinks.values()) {
            if (link.getName().equals(name)) {
                return link;
            }
        }
        return null;
    }

    @Override
    public Variable getVariable(String name) {
        return variables.get(name);
    }

    /**
     * Get all of the variables declared in the scope of this process. These
     * are usually the variables used for the service input and output.
     * 
     * @return The variables of this process scope.
     * @summary Get all of the declared variables.
     */
    @Override
    public Map<String, Variable> getVariables() {
        return Collections.unmodifiableMap(variables);
    }

    @Override
    public String toString() {
        // The file name is preferred; the process name is used only when no file name was given.
        if (fileName == null) {
            return getName();
        }
        return fileName;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof already returns false for null, so no separate null check is needed.
        if (!(obj instanceof BPEL)) {
            return false;
        }
        BPEL other = (BPEL) obj;
        // Equality uses the file name and the port type order; the name, URL and activities are
        // ignored. hashCode is not overridden, so equal processes may still hash differently.
        return Objects.equals(fileName, other.fileName)
                && portTypes.equals(other.portTypes);
    }

    /**
     * Get all of the port types that this BPEL process can receive
     * invocations through.
     * 
     * @return The port types of this BPEL process.
     * @summary Get the port types of this BPEL process.
     */
    public List<PortType> getPortTypes() {
        return Collections.unmodifiableList(portTypes);
    }

    /**
     * Get the name of this BPEL process.
     * 
     * @return Name of this BPEL process.
     * @summary Get the name of this BPEL process.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the file URL of the BPEL process specification.
     * 
     * @return File URL of the BPEL process specification.
     * @summary Get the file URL of the BPEL process specification.
     */
    public String getFileUrl() {
        return fileUrl;
    }

    /**
     * Set the name of this BPEL process.
     * 
     * @param name
     *            Name of this BPEL process.
     * @summary Set the name of this BPEL process.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getContextPathString() {
        // The process is the root of the context path, so paths of enclosed constructs start with
        // an empty prefix.
        return "";
    }

    @Override
    public ContextConstruct getEnclosingConstruct() {
        // A process is always the outermost construct.
        return null;
    }

    @Override
    public void setEnclosingConstruct(ContextConstruct enclosingConstruct) {
        // The call is only logged and the enclosing construct stays null.
        logger
                .severe("Cannot set enclosing construct for a BPEL process.");
    }

    @Override
    public void accept(BPELVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public ConstructInstance createInstance() {
        return new BPELInstance();
    }

    /**
     * Instance interface for the BPEL process.
     * 
     */
    public class BPELInstance implements ConstructInstance {

        /** Context where the subprocess of this BPEL activity is executed. */
        private Context subContext;

        @Override
        public void execute(Context context) throws Fault {
            // The process context is a scope, and its fault handlers are the ones a fault inside
            // it is matched against.
            context.setScope(true);
            context.setFaultHandlers(faultHandlers);

            ExecutionEngine engine = context.getExecutionEngine();
            try {

                // The root activity runs in a child context of the given one.
                subContext = engine.createContextFor(activity, context);
                subContext.start();

            } catch (Fault fault) {
                // BPEL faults go back to the caller so that fault handling can take place.
                throw fault;
            } catch (Exception e) {
                // Any other failure is printed and stops the whole engine instead of being turned
                // into a fault.
                e.printStackTrace();
                context.getExecutionEngine().stop();
            }
        }

        @Override
        public void stop(boolean terminationHandling) {
            // Stopping before execute has created the sub-context does nothing.
            if (subContext != null) {
                ConstructInstance subInstance = subContext.getConstruct();
                subInstance.stop(terminationHandling);
            }
        }

        @Override
        public BPEL getContextConstruct() {
            return BPEL.this;
        }

        @Override
        public void halt() {
        }

        @Override
        public void resume() {
        }
    }

    @Override
    public List<Activity> getVariableInitialisers() {
        return Collections.unmodifiableList(variableInitialisers);
    }
}
