package fi.dalviria.pe.socrades.dpws.wsdltest.bpel;

import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDFacet;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDPattern;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeContent;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDSimpleTypeRestriction;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.MessageVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.VariablePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.Context;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.engine.ExecutionEngine;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Activity;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ContextConstruct;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.FaultHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.If;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Invoke;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Scope;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.TerminationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessagePart;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.MessageType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Allows changing of a BPEL process partner role, and modifying
 * the contents and contexts of the process to conform to the new partner.
 */
public class BPELModifier {
    
    /** Logger instance. */
    private static final Logger logger = Logger.getLogger(BPELModifier.class.getPackage().getName());
    
    /** Partner link to change. */
    private PartnerLink link;
    
    /** Spec-to-WSDL operation mapping. */
    private Map<Operation, Operation> operationMapping;
    
    /* Map that provides mapping to translate a value in the old constraint to a value in the new constraint.
     *     old constraint type == new constraint type
     * Key is the old constraint
     * Value is the mapping from old WSDL parameter name to new WSDL parameter name
     */
    private Map<MessageType, Map<String, String>> valueMapping;
    
    /* Old message types that need replacing for variables after modification is complete. */
    private Map<Variable, MessageType> oldMessageTypes;
    
    /* Execution context of the process that is changed. */
    private Context context;
    
    /**
     * Constructor.
     */
    public BPELModifier() {
        valueMapping = new HashMap<>();
        oldMessageTypes = new HashMap<>();
    }
    
    /**
     * Changes the BPEL process partner link to conform to the new specified partner role.
     * @param process BPEL process to change.
     * @param link Partner link to change.
     * @param newPartnerRole New partner role for the link.
     * @param operationMapping Operation mapping from specification operations to interface (operation) mapping.
     * @param executionEngine Execution engine which is running the modified process.
     *                        Optional: Pass null if not available.
     * @return True if the change was a success.
     *         False if the change failed.
     */
    public synchronized boolean changePortType(BPEL process,
                                               PartnerLink link,
                                               PortType newPartnerRole,
                                               Map<Operation, Operation> operationMapping,
                                               ExecutionEngine executionEngine) {
        PortType oldPartnerRole = link.getPartnerRole();
        // Nothing is touched when the role is unchanged, so the fields keep whatever an earlier
        // call left in them.
        if (oldPartnerRole.equals(newPartnerRole)) {
            // No modifications needed
            return true;
        }
        // These are kept as fields because the recursive helpers below read them rather than
        // taking them as arguments.
        this.link = link;
        this.operationMapping = operationMapping;
        
        // With no engine the context field is not reset, so a context from an earlier call stays
        // in use.
        if(executionEngine != null){
            context = executionEngine.getCurrentContext();
        }
        
        
        // Create mappings from old parameter values to new parameter values
        valueMapping.clear();
        for (Map.Entry<Operation, Operation> entry : operationMapping.entrySet()) {
            Operation oldOperation = entry.getKey();
            Operation newOperation = entry.getValue();
            
            // Create a mapping from old parameter value to new parameter value
            // If not enough new parameters, this method does not break, but some values cannot be replaced
            List<String> oldValues = getMessageValues(oldOperation.getInputMessage());
            List<String> newValues = getMessageValues(newOperation.getInputMessage());
            // The inner map is created lazily, so a message type gets an entry only if at least
            // one pair exists.
            Map<String, String> mapping = null;
            for (int i = 0; i < oldValues.size(); i++) {
                String oldValue = oldValues.get(i);
                if (i >= newValues.size()) {
                    break;
                }
                
                // Add new mapping to cached map
                if (mapping == null) {
                    mapping = new HashMap<>();
                    // The key is the old message type. If two operations share a type, or an input
                    // and an output share one, the later put replaces the earlier map.
                    valueMapping.put(oldOperation.getInputMessage().getMessageType(), mapping);
                }
                mapping.put(oldValue, newValues.get(i));
            }
            // A null output message, as in a one-way operation, yields an empty list and so adds
            // no mapping.
            oldValues = getMessageValues(oldOperation.getOutputMessage());
            newValues = getMessageValues(newOperation.getOutputMessage());
            mapping = null;
            for (int i = 0; i < oldValues.size(); i++) {
                String oldValue = oldValues.get(i);
                if (i >= newValues.size()) {
                    break;
                }
                
                // Add new mapping to cached map
                if (mapping == null) {
                    mapping = new HashMap<>();
                    valueMapping.put(oldOperation.getOutputMessage().getMessageType(), mapping);
                }
                mapping.put(oldValue, newValues.get(i));
            }
        }
        
        // The role is changed only after the mappings are built from the old operations, and
        // before the activities are rewritten.
        link.setPartnerRole(newPartnerRole);
        
        // Also change in the parsed BPEL instance
        PartnerLink staticLink = process.getPartnerLink(link.getName());
        // The parsed process may hold its own link object for the same name, so it is updated as
        // well.
        if (staticLink != null) {
            staticLink.setPartnerRole(newPartnerRole);
        }
        
        Activity mainActivity = process.getActivity();
        // The result reflects only the activity rewrite. A false result leaves the role already
        // changed and any earlier activity changes in place.
        return modifyActivities(Arrays.asList(mainActivity));
    }
    
    /**
     * Retrieves a list of constraint parameter values specified for the given message object.
     * @param message Message object to parse.
     * @return List of parameter values specified in the given message.
     */
    private List<String> getMessageValues(Message message) {
        List<String> values = new ArrayList<>();
        
        // Input or output can be null
        if (message == null) {
            return values;
        }
        
        // Parts are read in declaration order, which is the order the positional pairing above
        // depends on.
        for (MessagePart part : message.getMessageType().getParts()) {
            // General type is used for search instead of simple type
            // because the simple type values are only one of possibly multiple constraint parameters
            XSDType schemaType = null;
            if (part.getSchemaElement() != null) {
                schemaType = part.getSchemaElement().getType();
            } else {
                schemaType = part.getType();
            }
            // This returns rather than continues, so the first part without a simple type ends the
            // scan and later parts contribute no values.
            if (!(schemaType instanceof XSDSimpleType)) {
                // No parameter values specified
                return values;
            }
            
            XSDSimpleType simpleType = (XSDSimpleType) schemaType;
            XSDSimpleTypeContent content = simpleType.getContent();
            if (!(content instanceof XSDSimpleTypeRestriction)) {
                // No parameter values specified
                return values;
            }
            
            XSDSimpleTypeRestriction restriction = (XSDSimpleTypeRestriction) content;
            Collection<XSDFacet> collection = restriction.getFacets();
            // Only pattern facets count as parameter values. Enumerations and other facets are
            // ignored.
            for (XSDFacet facet : collection) {
                if (!(facet instanceof XSDPattern)) {
                    continue;
                }
                values.add(((XSDPattern) facet).getValue());
            }
        }
        
        return values;
    }
    
    /**
     * Modifies the specified activities and their inner activities.
     * @param activities Activities to modify.
     * @return True if successful, false if not.
     */
    private boolean modifyActivities(List<Activity> activities) {
        for (Activity activity : activities) {
            /* Invoke is not a ContextConstruct but the input variable references
             * have to be placed correctly to work in the engine,
             * so it should be found in activity context itself,
             * not in control structure context.
             */
            if (activity instanceof Invoke) {
                Invoke invoke = (Invoke) activity;
                // Only invokes on the link being changed are rewritten. Invokes on other links are
                // left unchanged.
                if (invoke.getPartnerLink().equals(link)) {
                    // Change operation
                    Operation oldOperation = invoke.getOperation();
                    // The key is the invoke's current, old operation, so a mapping for it must
                    // exist or the whole walk fails.
                    Operation newOperation = operationMapping.get(invoke.getOperation());
                    if (newOperation == null) {
                        logger.severe("No match for operation " + oldOperation +
                                "! Ensure that it has a valid SAWSDL modelReference annotation!");
                        return false;
                    }
                    invoke.setOperation(newOperation);
                    
                    // Change variable message types to correspond to the new operation parameters
                    Variable inputVariable = invoke.getInputVariable();
                    if (inputVariable instanceof MessageVariable) {
                        MessageVariable messageVar = (MessageVariable) inputVariable;
                        
                        MessageType newType = newOperation.getInputMessage().getMessageType();
                        MessageType oldType = oldOperation.getInputMessage().getMessageType();
                        messageVar.setMessageType(newType);
                        
                        // This mapping is used when modifying a variable context
                        // if execution context is available
                        oldMessageTypes.put(inputVariable, oldType);
                        
                        if(context != null){
                            /* If execution context is available (process running)
                             * the static variables are unused, which means that changing
                             * the values inside them has no effect.
                             * Hence the context itself needs to also be changed.
                             */
                            MessageVariable varInstance = (MessageVariable)context.getVariable(messageVar.getName());
                            if(varInstance != null){
                                varInstance.setMessageType(newType);
                            
                                //If an invoke has an input variable then it can also have a "scope" although that does not change
                                ContextConstruct variableConstruct = activity.getVariableContext(inputVariable.getName());
                                // Conditions are rewritten only while a process is running,
                                // because only then is a context present.
                                modifyVariableUsage(inputVariable, variableConstruct);
                            }
                        }
                    }
                    Variable outputVariable = invoke.getOutputVariable();
                    if (outputVariable instanceof MessageVariable) {
                        MessageVariable messageVar = (MessageVariable) outputVariable;
                        
                        MessageType newType = newOperation.getOutputMessage().getMessageType();
                        MessageType oldType = oldOperation.getOutputMessage().getMessageType();
                        messageVar.setMessageType(newOperation.getOutputMessage().getMessageType());
                        
                        // This mapping is used when modifying a variable context
                        // if execution context is available
                        oldMessageTypes.put(outputVariable, oldType);
                        
                        if(context != null){
                            /* If execution context is available (process running)
                             * the static variables are unused, which means that changing
                             * the values inside them has no effect.
                             * Hence the context itself needs to also be changed.
                             */
                            MessageVariable varInstance = (MessageVariable)context.getVariable(messageVar.getName());
                            if(varInstance != null){
                                varInstance.setMessageType(newType);
                            
                                //If an invoke has an output variable then it can also have a "scope" although that does not change
                                ContextConstruct variableConstruct = activity.getVariableContext(outputVariable.getName());
                                modifyVariableUsage(outputVariable, variableConstruct);
                            }
                        }
                    }
                }
            } else if (activity instanceof Scope) {
                Scope scope = (Scope) activity;
                TerminationHandler terminationHandler = scope.getTerminationHandler();
                CompensationHandler compensation = scope.getCompensationHandler();
                List<FaultHandler> faultHandlers = scope.getFaultHandlers();
                // The handler list is built only when the scope has at least one handler.
                if (compensation != null || terminationHandler != null || !faultHandlers.isEmpty()) {
                    List<Activity> handlerActivities = new ArrayList<>();
                    if (terminationHandler != null) {
                        // Parse termination handler
                        Activity terminationActivity = terminationHandler.getActivity();
                        handlerActivities.add(terminationActivity);
                    }
                    if (compensation != null) {
                        // Parse compensation handler
                        Activity compensationActivity = compensation.getActivity();
                        handlerActivities.add(compensationActivity);
                    }
                    for (FaultHandler handler : scope.getFaultHandlers()) {
                        // Parse fault handler
                        Activity faultActivity = handler.getActivity();
                        handlerActivities.add(faultActivity);
                    }
                    // Handler bodies are visited before the scope's own inner activities, and both
                    // are visited.
                    if (!modifyActivities(handlerActivities)) {
                        return false;
                    }
                }
            }
            // Process inner activities
            List<Activity> innerActivities = activity.getActivities();
            if (!innerActivities.isEmpty()) {
                if (!modifyActivities(innerActivities)) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Modifies the context of the variable to conform to the new message parameters.
     * @param variable Variable to modify.
     * @param variableConstruct Construct defining the variable's context.
     */
    private void modifyVariableUsage(Variable variable, ContextConstruct variableConstruct) {
        // Only If conditions are rewritten. Other constructs just pass the walk down to their
        // children.
        if (variableConstruct instanceof If) {
            If anIf = (If) variableConstruct;
            List<String> conditions = anIf.getConditions();
            for (int i = 0; i < conditions.size(); i++) {
                String condition = conditions.get(i);
                
                condition = modifyCondition(condition, variable, anIf);
                
                // Set modified condition
                conditions.set(i, condition);
            }
        }
        
        // Modify this variable for all inner activities
        for (Activity innerActivity : variableConstruct.getActivities()) {
            // Each inner activity is passed as a context construct, so the whole subtree under the
            // variable's context is covered.
            modifyVariableUsage(variable, innerActivity);
        }
    }    
    
    /**
     * Modifies the specified condition to conform to the changes
     * to the variable with the specified name.
     * Only modifies the condition if it has a comparison of the given variable
     * to a constant value. Such comparisons will be updated to compare
     * the new variable to a new constant value according to the modelReference mappings
     * between the old value and the new value.
     * Checks all comparisons (operands) in the condition and replaces all
     * applicable comparisons of the old variable value to a constant
     * into the new variable value to a corresponding new constant.
     * 
     * Comparison can be either of the following notations: <br />
     * $variablename op 'value' <br/>
     * 'value' op $variablename <br/>
     * $variablename.part op 'value' <br/>
     * 'value' op $variablename.part <br/>
     * @param condition Condition to modify.
     * @param modifiedVariable Variable that was modified.
     * @param activity Activity where condition is located, or the closest Scope to the condition.
     * @return Modified condition.
     */
    private String modifyCondition(String condition, Variable modifiedVariable, Activity activity) {
        // Format of a comparison (left has to be variable name part and right has to be the string value)
        String atomPattern = "(\\s*\\$.+(=|!=)\\s*'[^']*'\\s*)|(\\s*'[^']*'\\s*(=|!=)\\s*\\$.+)";
        // String indices
        int atomStart = 0;
        // Both " and " and " or " are searched, and the condition is split at whichever comes first.
        int operandStart = condition.indexOf(" and ", atomStart);
        int firstOrStart = condition.indexOf(" or ", atomStart);
        if (operandStart == -1 || (firstOrStart != -1 && firstOrStart < operandStart)) {
            operandStart = firstOrStart;
        }
        if (operandStart == -1) {
            operandStart = condition.length();
        }
        do {
            // Skip the logical operator preceding the current atom
            if (atomStart > 0 && condition.startsWith(" and ", atomStart)) {
                // The lengths 5 and 4 are those of " and " and " or ", including the surrounding
                // spaces.
                atomStart += 5;
            } else if (atomStart > 0 && condition.startsWith(" or ", atomStart)) {
                atomStart += 4;
            }

            // Check if the current atom matches the pattern
            String atom = condition.substring(atomStart, operandStart);
            // Atom length until current operand
            int atomLength = operandStart - atomStart;
            // Update next value to go a round when the current atom is not a match and other ways
            int scanStart = operandStart + 1;
            operandStart = condition.indexOf(" and ", scanStart);
            int orStart = condition.indexOf(" or ", scanStart);
            if (operandStart == -1 || (orStart != -1 && orStart < operandStart)) {
                operandStart = orStart;
            }
            if (operandStart == -1) {
                operandStart = condition.length();
            }
            // An atom matches only if it compares a $ reference with a single-quoted literal using
            // = or !=, in either order.
            if (!atom.matches(atomPattern)) {
                // This atom does not have a string constant value as the other operand
                atomStart += atomLength;
            } else {
                // Atom has a string constant
                int literalStart = atom.indexOf("'") + 1;
                // Modify the literal
                // (note that there may be other literals elsewhere in this atom but only one mapped variable)
                int literalEnd = atom.indexOf("'", literalStart);

                int variableStart = atom.indexOf("$") + 1;
                // A dot after the name marks a part reference, as in $var.part. Without one, the
                // name ends at the next space or at the end of the atom.
                int variableEnd = atom.indexOf('.', variableStart);
                boolean partSpecified = (variableEnd != -1);
                if (!partSpecified) {
                    // Find the next space after variable name start
                    variableEnd = atom.indexOf(" ", variableStart);
                }
                if (variableEnd == -1) {
                    variableEnd = atom.length();
                }
                String variableName = atom.substring(variableStart, variableEnd);
                String literal = null;
                if (literalStart >= 0 && literalEnd > literalStart) {
                    literal = atom.substring(literalStart, literalEnd);
                }
                // Atoms on other variables are skipped untouched.
                if (!variableName.equals(modifiedVariable.getName())) {
                    // Atom does not use the modified variable but other variable
                    atomStart += atomLength;
                } else {
                    // Atom uses the modified variable
                    // Accuracy of old message type is determined at variable definition level,
                    Variable variable = activity.getVariable(variableName);
                    // The lookup is by the variable object returned from this activity, so it
                    // finds an old type only if that same object was recorded during the invoke
                    // rewrite.
                    MessageType oldType = oldMessageTypes.get(variable);
                    // Hopefully the scope still has valid variables
                    if (!(variable instanceof MessageVariable)) {
                        logger.severe("No message variable with name " + variableName + " found!");
                        atomStart += atomLength;
                    } else {

                        int atomLengthChange = 0;

                        // Change variable part if it exists and there is a mapping for it
                        // (only when old or new variable contains parts, i.e. is not of type 'element')
                        if (partSpecified) {
                            Pattern wordPattern = Pattern.compile("\\w+");
                            Matcher wordMatcher = wordPattern.matcher(atom.substring(variableEnd));
                            if (!wordMatcher.find()) {
                                logger.severe("Could not find part name!");
                            } else {
                                /* After this presumed part name another word would match
                                 * because the atom is not complete text
                                 */

                                // Atoms should only have variable part names
                                String partName = wordMatcher.group();
                                int partStart = variableEnd + wordMatcher.start();
                                int partEnd = variableEnd + wordMatcher.end();

                                // If parts already match then no changes are necessary
                                VariablePart part = variable.getPart(partName);
                                // A part that still exists under its name, or a variable with no
                                // parts, needs no rename.
                                if (part == null && !variable.getVariableParts().isEmpty()) {
                                    // Need to make a replacement

                                    // Find out which part is replacing this part
                                    int partIndex = 0;
                                    for (int i = 0; i < oldType.getParts().size(); i++) {
                                        MessagePart messagePart = oldType.getParts().get(i);
                                        if (partName.equals(messagePart.getName())) {
                                            partIndex = i;
                                            break;
                                        }
                                    }

                                    // Not order dependent, find out which part has replaced this part (if any)
                                    String newPartName = variable.getVariableParts().get(partIndex).getName();
                                    // Offsets inside the atom are shifted by atomStart to address
                                    // the whole condition string.
                                    condition = condition.substring(0, atomStart + partStart) +
                                            newPartName + condition.substring(atomStart + partEnd);

                                    // For example, renaming "temp" to "value" gives +1, and a
                                    // literal after the part moves right by that much.
                                    atomLengthChange += newPartName.length() - partName.length();
                                    if (literalStart > partStart) {
                                        literalStart += atomLengthChange;
                                        literalEnd += atomLengthChange;
                                    }
                                }
                            }
                        }

                        // Change string constant value
                        String replaceConstant = findReplacingConstant(literal, oldType);
                        if (replaceConstant != null) {
                            condition = condition.substring(0, atomStart + literalStart) +
                                    replaceConstant + condition.substring(atomStart + literalEnd);
                            atomLengthChange += replaceConstant.length() - literal.length();
                        }
                        // Update operand end index to second operand of the next atom
                        // (is the first operand for the modified atom)
                        operandStart += atomLengthChange;
                        atomStart += atomLength + atomLengthChange;
                    }
                }
            }
        } while (operandStart != -1 && atomStart < condition.length());
        
        return condition;
    }
    
    /**
     * Finds a string constant that the specified string constant
     * was mapped to, to conform to the message type replacement made in BPEL.
     * @param constant String constant to replace.
     * @param messageType Old message type.
     * @return Replacing string constant or null if no mapped replacement value available.
     */
    private String findReplacingConstant(String constant, MessageType messageType) {
        // Retrieve mapping information for the message constraint
        Map<String, String> mapping = valueMapping.get(messageType);
        
        // Find a mapped value
        String newValue = null;
        if (mapping != null) {
            newValue = mapping.get(constant);
        }
        
        return newValue;
    }
}
