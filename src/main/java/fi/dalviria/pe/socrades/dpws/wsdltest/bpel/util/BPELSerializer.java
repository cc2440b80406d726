/*
 * Turns a BPEL process tree into WS-BPEL 2.0 XML as a visitor, with one visit method per activity
 * or handler kind; each prints its tag through the shared IndentingWriter and recurses into its
 * children. serialize walks the tree twice. The first pass prints to a discarding stream only to
 * fill the prefix map and the WSDL set, so the second pass can declare every prefix and import on
 * the process tag before the body that uses them. qName hands out one prefix per namespace across
 * both passes, and getLocation writes file URLs relative to the process file.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.util;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.IndentingWriter;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.WS_BPEL_Constants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.CopyPoint;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.ElementVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Literal;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.MessageVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.TypeVariable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.VariableCopyPoint;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Activity;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Assign;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPELVisitor;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Compensate;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensateScope;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ContextConstruct;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Empty;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Exit;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.FaultHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Flow;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.ForEach;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.If;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Invoke;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Pick;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Receive;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.RepeatUntil;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Reply;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Rethrow;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Scope;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Sequence;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.TerminationHandler;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Throw;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Wait;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.While;
import fi.dalviria.pe.socrades.dpws.wsdltest.util.EndpointReference;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Operation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.PortType;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Service;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.WSDLData;

import java.io.OutputStream;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a BPEL process tree as indented WS-BPEL 2.0 XML text by visiting each node, in the form
 * BPELReader reads back into the same tree.
 */
public class BPELSerializer implements BPELVisitor, BPELConstants {

    /** The namespace of WS-Addressing endpoint references in service-ref literals, as BPELReader reads them. */
    private static final String WSA_NS_URI = "http://schemas.xmlsoap.org/ws/2004/08/addressing";

    /** A prefix in an XPath expression: a name followed by a single colon. */
    private static final Pattern EXPRESSION_PREFIX = Pattern.compile("([A-Za-z_][\\w.\\-]*):(?!:)");

    /** A string literal in an XPath expression, whose text may hold colons. */
    private static final Pattern STRING_LITERAL = Pattern.compile("'[^']*'|\"[^\"]*\"");

    /**
     * During the first pass of serialize this is swapped for a writer to a discarding stream, then
     * put back for the second pass; every write method prints through whichever writer is current.
     */
    private IndentingWriter writer;

    /** The prefix of each namespace the written QNames use, in the order first met. */
    private final Map<String, String> prefixes = new LinkedHashMap<String, String>();

    /** The WSDL files of the port types and services written; the process imports them. */
    private final Set<WSDLData> wsdls = new LinkedHashSet<WSDLData>();

    /** The process being written; file locations are written relative to its file. */
    private BPEL process;

    /**
     * A null stream fails here with NullPointerException, before anything is written.
     */
    public BPELSerializer(OutputStream target) {
        this.setOutputStream(target);
    }

    private void setOutputStream(OutputStream outputStream) {
        if(outputStream == null) {
            throw new NullPointerException("The output stream may not be null!");
        }
        this.writer = new IndentingWriter(outputStream);
    }

    /**
     * The prefix map and the WSDL set are cleared, so one serializer can write several processes
     * in turn. The BPEL namespace is seeded first, so qName gives it its fixed prefix and no other
     * namespace can take that prefix.
     */
    public void serialize(BPEL bpel) {
        prefixes.clear();
        prefixes.put(BPEL_NS_URI, BPEL_NS_PREFIX);
        wsdls.clear();
        // A first pass writes to nowhere and collects the namespaces and WSDL files of the whole
        // tree, which the process tag and its imports declare ahead of the body.
        IndentingWriter target = writer;
        writer = new IndentingWriter(OutputStream.nullOutputStream());
        bpel.accept(this);
        writer = target;
        bpel.accept(this);
        // Only the writer is flushed; the stream is not closed here.
        writer.flush();
    }

    @Override
    public void visit(BPEL bpel) {
        // Indent starts at zero for each process. The two increments put the attribute lines under
        // the tag name, and the single decrement after ">" leaves the body one level in; the final
        // decrement brings it back to zero.
        writer.setIndentLevel(0);
        process = bpel;
        writer.print("<bpel:process name=\"");
        writer.incrementIndent();
        writer.incrementIndent();
        writer.printLine(
                bpel.getName() + "\"");
        writer.printLine("targetNamespace=\"" + escape(getTargetNamespace(bpel)) + "\"");
        writer.printLine("suppressJoinFailure=\"yes\"");
        writer.print("xmlns:");
        writer.print("bpel");
        writer.print("=\"");
        writer.print("http://docs.oasis-open.org/wsbpel/2.0/process/executable");
        writer.printLine("\"");
        // On the second pass this map holds every namespace the first pass met through qName. The
        // BPEL entry is skipped because its prefix is written out just above. On the first pass
        // only the seeded entry is present, but that output is discarded.
        for (Map.Entry<String, String> prefix : prefixes.entrySet()) {
            if (!BPEL_NS_URI.equals(prefix.getKey())) {
                writer.printLine("xmlns:" + prefix.getValue() + "=\"" + escape(prefix.getKey()) + "\"");
            }
        }
        writer.print("xmlns=\"");
        writer.print("http://docs.oasis-open.org/wsbpel/2.0/process/executable");
        writer.print("\"");
        writer.printLine(">");
        writer.decrementIndent();

        // Imports can come straight after the process tag because the first pass has already
        // filled the WSDL set.
        writer.newLine();
        writeImports();
        writePartnerLinks(bpel.getPartnerLinks());

        writer.newLine();
        writeVariables(bpel.getVariables(), bpel.getVariableInitialisers());

        writeFaultHandlers(bpel.getFaultHandlers());

        writer.newLine();
        bpel.getActivity().accept(this);
        
        writer.decrementIndent();
        closeTag("bpel", "process");
    }

    private void writeFaultHandlers(List<FaultHandler> fHndlrs) {
        // An empty list writes nothing, not an empty faultHandlers element.
        if(fHndlrs.isEmpty()) {
            return;
        }
        openTag("faultHandlers");
        writer.incrementIndent();

        for(FaultHandler handler : fHndlrs) {
            handler.accept(this);
        }

        writer.decrementIndent();
        closeTag("faultHandlers");
    }

    /**
     * The process takes the namespace of the port types it offers, as the model keeps no target
     * namespace of its own.
     */
    private String getTargetNamespace(BPEL bpel) {
        // Example: a process named Order with no port types gets urn:Order. Otherwise the
        // namespace URI of the first port type's name is used, and the other port types are not
        // checked.
        if (bpel.getPortTypes().isEmpty()) {
            return "urn:" + bpel.getName();
        }
        return bpel.getPortTypes().get(0).getName().getNamespaceURI();
    }

    private void writeImports() {
        // One import is written per WSDL file queued by addWsdl and writeServiceReference, in the
        // order first met. With none queued, not even the comment line is written.
        if (wsdls.isEmpty()) {
            return;
        }
        writer.printLine("<!-- IMPORTS -->");
        for (WSDLData wsdl : wsdls) {
            writer.print("<");
            writer.print(IMPORT_TAG);
            writeAttribute("importType", "http://schemas.xmlsoap.org/wsdl/");
            writeAttribute("namespace", wsdl.getTargetNamespace());
            writeAttribute("location", getLocation(wsdl.getFileUrl()));
            writer.printLine("/>");
        }
        writer.newLine();
    }

    /**
     * A file next to the process file is written by its name, as BPELReader resolves a location
     * against the directory of the process; any other by its whole URL.
     */
    private String getLocation(String fileUrl) {
        String processUrl = process.getFileUrl();
        if (processUrl != null && fileUrl != null) {
            String directory = processUrl.substring(0, processUrl.lastIndexOf('/') + 1);
            if (fileUrl.startsWith(directory)) {
                return fileUrl.substring(directory.length());
            }
        }
        return fileUrl;
    }

    private void addWsdl(PortType portType) {
        // A null port type, or one without WSDL data, is ignored. Adding the same data object
        // again leaves the set unchanged, so the repeated calls of the second pass add nothing.
        if (portType != null && portType.getWsdlData() != null) {
            wsdls.add(portType.getWsdlData());
        }
    }

    private void writeVariables(Map<String, Variable> variables, List<Activity> initialisers) {
        // The schema wants at least one variable in a variables element.
        if (variables.isEmpty()) {
            return;
        }
        writer.printLine("<!-- VARIABLES -->");
        openTag("variables");
        writer.incrementIndent();
        // Variables are written in the map's iteration order.
        for(Variable var : variables.values()) {
            writer.print("<");
            writer.print("bpel");
            writer.print(":");
            writer.print("variable");
            writer.print(" name=\"");
            writer.print(var.getName());
            writer.print("\" ");
            writeVariableType(var);
            writer.print(">");
            // With no initial value the closing tag follows ">" on the same line. With one, a new
            // line opens and the from-spec sits one level deeper.
            CopyPoint initialValue = getInitialValue(var, initialisers);
            if (initialValue != null) {
                writer.newLine();
                writer.incrementIndent();
                writeCopyPoint(COPY_SOURCE_TAG, initialValue);
                writer.decrementIndent();
            }
            closeTag("bpel", "variable");
        }
        writer.decrementIndent();
        closeTag("variables");
    }

    private void writeVariableType(Variable var) {
        // The cast follows the declared kind, so each kind must be backed by its matching
        // subclass. A kind other than these three prints no type attribute.
        switch (var.getVariableType()) {
        case MESSAGE_TYPE:
            writer.print("messageType=\"" + qName(((MessageVariable) var).getMessageType().getName()) + "\"");
            break;
        case ELEMENT:
            writer.print("element=\"" + qName(((ElementVariable) var).getElement().getName()) + "\"");
            break;
        case TYPE:
            writer.print("type=\"" + qName(((TypeVariable) var).getType().getName()) + "\"");
            break;
        }
    }

    /**
     * BPELReader turns the from-spec of a variable into an Assign of one copy to the whole
     * variable among the initialisers of its scope; this gives that from-spec back.
     */
    private CopyPoint getInitialValue(Variable var, List<Activity> initialisers) {
        // Every Assign among the initialisers is scanned, and the source of the first copy whose
        // target names this variable is returned, or null if none does. Initialisers of other
        // kinds are passed over.
        for (Activity initialiser : initialisers) {
            if (initialiser instanceof Assign) {
                for (Assign.Copy copy : ((Assign) initialiser).getCopyOperations()) {
                    if (copy.getTarget() instanceof VariableCopyPoint
                            && var.getName().equals(((VariableCopyPoint) copy.getTarget()).getVariableName())) {
                        return copy.getSource();
                    }
                }
            }
        }
        return null;
    }

    private void closeTag(String name) {
        closeTag(null, name);
    }

    private void closeTag(String nsPrefix, String name) {
        writer.print("</");
        // A null or empty prefix gives an unprefixed tag; either way the tag ends its line.
        if(nsPrefix != null && !nsPrefix.isEmpty()) {
            writer.print(nsPrefix);
            writer.print(":");
        }
        writer.print(name);
        writer.printLine(">");
    }

    private void writePartnerLinks(Map<String, PartnerLink> partnerLinks) {
        // The schema wants at least one partner link in a partnerLinks element.
        if (partnerLinks.isEmpty()) {
            return;
        }
        writer.printLine("<!-- PARTNER LINKS -->");
        writer.print("<");
        writer.print("bpel");
        writer.print(":");
        writer.printLine("partnerLinks>");
        writer.incrementIndent();
        for(PartnerLink pLink : partnerLinks.values()) {
            // The WSDL files of both roles are queued for import before the link is written, so on
            // the second pass they are already declared on the process tag.
            addWsdl(pLink.getMyRole());
            addWsdl(pLink.getPartnerRole());
            writer.print("<");
            writer.print("bpel");
            writer.print(":partnerLink");
            writer.print(" name=\"");
            writer.print(pLink.getName());
            writer.print("\" partnerLinkType=\"");
            writer.print(qName(pLink.getPartnerLinkType()));
            writer.print("\"");
            writeAttribute("myRole", pLink.getMyRoleName());
            writeAttribute("partnerRole", pLink.getPartnerRoleName());
            // initializePartnerRole is written only when the model does not mark it absent, so a
            // link read without the attribute is written without it.
            if (!pLink.isInitializeAttrAbsent()) {
                writeAttribute("initializePartnerRole", pLink.isMustInitialize() ? "yes" : "no");
            }
            writer.print(">");
            closeTag("bpel", "partnerLink");
        }
        writer.decrementIndent();
        closeTag("bpel", "partnerLinks");
    }

    @Override
    public void visit(CompensationHandler compensationHandler) {
        openTag(COMPENSATION_HANDLER_TAG);
        writer.incrementIndent();
        compensationHandler.getActivity().accept(this);
        writer.decrementIndent();
        closeTag(COMPENSATION_HANDLER_TAG);
    }

    @Override
    public void visit(FaultHandler faultHandler) {
        QName faultName = faultHandler.getFaultName();
        // A null fault name means catchAll. Otherwise a catch with faultName is written; when it
        // has a fault variable, the message type is added if set, else the element.
        if(faultName == null) {
            openTag("catchAll");
            writer.incrementIndent();
            faultHandler.getActivity().accept(this);
            writer.decrementIndent();
            closeTag("catchAll");
        } else {
            writer.print("<");
            writer.print("catch");
            writer.print(" faultName=");
            writer.print("\"" + qName(faultName) + "\"");
            Variable faultVariable = faultHandler.getFaultVariable();
            if (faultVariable != null) {
                writeAttribute("faultVariable", faultVariable.getName());
                if (faultHandler.getMessageType() != null) {
                    writeAttribute("faultMessageType", qName(faultHandler.getMessageType().getName()));
                } else {
                    writeAttribute("faultElement", qName(faultHandler.getElement().getName()));
                }
            }
            writer.printLine(">");
            writer.incrementIndent();
            faultHandler.getActivity().accept(this);
            writer.decrementIndent();
            closeTag("catch");
        }
    }

    @Override
    public void visit(TerminationHandler terminationHandler) {
        openTag(TERMINATION_HANDLER_TAG);
        writer.incrementIndent();
        terminationHandler.getActivity().accept(this);
        writer.decrementIndent();
        closeTag(TERMINATION_HANDLER_TAG);
    }

    @Override
    public void visit(Assign assign) {
        writer.print("<");
        writer.print(ASSIGN_TAG);
        writeName(assign);
        writer.printLine(">");
        writer.incrementIndent();
        // Each copy becomes one copy element holding its from-spec and then its to-spec, in list
        // order.
        for (Assign.Copy copy : assign.getCopyOperations()) {
            openTag(COPY_TAG);
            writer.incrementIndent();
            writeCopyPoint(COPY_SOURCE_TAG, copy.getSource());
            writeCopyPoint(COPY_TARGET_TAG, copy.getTarget());
            writer.decrementIndent();
            closeTag(COPY_TAG);
        }
        writer.decrementIndent();
        closeTag(ASSIGN_TAG);
    }

    @Override
    public void visit(Compensate compensate) {
        writeEmptyActivity(COMPENSATE_TAG, compensate);
    }

    @Override
    public void visit(CompensateScope scope) {
        writer.print("<");
        writer.print(COMPENSATE_SCOPE_TAG);
        writeName(scope);
        writeAttribute("target", scope.getTarget());
        writer.printLine("/>");
    }

    @Override
    public void visit(Empty empty) {
        writeEmptyActivity(EMPTY_TAG, empty);
    }

    @Override
    public void visit(Exit exit) {
        writeEmptyActivity(EXIT_TAG, exit);
    }

    @Override
    public void visit(Flow flow) {
        writer.print("<");
        writer.print(FLOW_TAG);
        writeName(flow);
        writer.printLine(">");
        writer.incrementIndent();
        for (Activity act : flow.getActivities()) {
            act.accept(this);
        }
        writer.decrementIndent();
        closeTag(FLOW_TAG);
    }

    @Override
    public void visit(ForEach forEach) {
        writer.print("<");
        writer.print(FOR_EACH_TAG);
        writeName(forEach);
        // The counter name is the first key of the forEach's variable map, so that map must not be
        // empty.
        writeAttribute("counterName", forEach.getVariables().keySet().iterator().next());
        // The engine runs the iterations one after another.
        writeAttribute("parallel", "no");
        writer.printLine(">");
        writer.incrementIndent();
        writeExpression("startCounterValue", forEach.getStartExpression(), forEach.getStartNamespaceContext());
        writeExpression("finalCounterValue", forEach.getEndExpression(), forEach.getEndNamespaceContext());
        // Only the first child activity is written; any further entries in the list are not.
        forEach.getActivities().get(0).accept(this);
        writer.decrementIndent();
        closeTag(FOR_EACH_TAG);
    }

    @Override
    public void visit(If ifA) {
        writer.print("<");
        writer.print(IF_TAG);
        writeName(ifA);
        writer.printLine(">");
        writer.incrementIndent();
        List<String> conditions = ifA.getConditions();
        List<Activity> activities = ifA.getActivities();
        // The first branch sits in the if itself, the others in elseif elements, and an activity
        // beyond the conditions is the else branch.
        for (int i = 0; i < activities.size(); i++) {
            // Example: conditions [c1, c2] and activities [a1, a2, a3] put c1 and a1 inside the
            // if, c2 and a2 in an elseif, and a3 in an else. For i = 0 the tag is computed but not
            // used.
            String branchTag = i < conditions.size() ? ELSE_IF_TAG : ELSE_TAG;
            if (i > 0) {
                openTag(branchTag);
                writer.incrementIndent();
            }
            if (i < conditions.size()) {
                // Namespace contexts are indexed in step with the conditions.
                writeExpression(CONDITION_TAG, conditions.get(i), ifA.getNamespaceContexts().get(i));
            }
            activities.get(i).accept(this);
            if (i > 0) {
                writer.decrementIndent();
                closeTag(branchTag);
            }
        }
        writer.decrementIndent();
        closeTag(IF_TAG);
    }

    @Override
    public void visit(Invoke invoke) {
        writer.print("<");
        writer.print(INVOKE_TAG);
        writeName(invoke);
        // Unlike receive and reply, the partner link comes from the invoke itself, not from a
        // search of the enclosing scopes.
        addWsdl(invoke.getOperation().getPortType());
        writeAttribute("partnerLink", invoke.getPartnerLink().getName());
        writeAttribute("portType", qName(invoke.getOperation().getPortType().getName()));
        writeAttribute("operation", invoke.getOperation().getName());
        if (invoke.getInputVariable() != null) {
            writeAttribute("inputVariable", invoke.getInputVariable().getName());
        }
        if (invoke.getOutputVariable() != null) {
            writeAttribute("outputVariable", invoke.getOutputVariable().getName());
        }
        writer.printLine("/>");
    }

    @Override
    public void visit(Pick pick) {
        writer.print("<");
        writer.print(PICK_TAG);
        writeName(pick);
        // BPELReader reads only picks that start the process.
        writeAttribute("createInstance", "yes");
        writer.printLine(">");
        writer.incrementIndent();
        // Operations, onMessage variables and activities are parallel lists read at the same
        // index, so the other two must be at least as long as the operations. A null variable
        // leaves the attribute out.
        for (int i = 0; i < pick.getOperations().size(); i++) {
            writer.print("<");
            writer.print(ON_MESSAGE_TAG);
            writeOperation(pick, pick.getOperations().get(i));
            Variable variable = pick.getOnMessageVariables().get(i);
            if (variable != null) {
                writeAttribute("variable", variable.getName());
            }
            writer.printLine(">");
            writer.incrementIndent();
            pick.getActivities().get(i).accept(this);
            writer.decrementIndent();
            closeTag(ON_MESSAGE_TAG);
        }
        writer.decrementIndent();
        closeTag(PICK_TAG);
    }

    @Override
    public void visit(Receive receive) {
        writer.print("<");
        writer.print(RECEIVE_TAG);
        writeName(receive);
        writeOperation(receive, receive.getOperation());
        if (receive.getVariable() != null) {
            writeAttribute("variable", receive.getVariable().getName());
        }
        // BPELReader reads only receives that start the process.
        writeAttribute("createInstance", "yes");
        // writeParts ends the receive tag: either self-closed, or with a fromParts child that maps
        // each part to a toVariable.
        writeParts(RECEIVE_TAG, WS_BPEL_Constants.FROM_PARTS_ELEM, WS_BPEL_Constants.FROM_PART_ELEM,
                "toVariable", receive.getFromParts());
    }

    @Override
    public void visit(RepeatUntil repeatUntil) {
        writer.print("<");
        writer.print(REPEAT_UNTIL_TAG);
        writeName(repeatUntil);
        writer.printLine(">");
        writer.incrementIndent();
        // The body comes before the condition here, while a while writes its condition first.
        repeatUntil.getActivities().get(0).accept(this);
        writeExpression(CONDITION_TAG, repeatUntil.getCondition(), repeatUntil.getNamespaceContext());
        writer.decrementIndent();
        closeTag(REPEAT_UNTIL_TAG);
    }

    @Override
    public void visit(Reply reply) {
        writer.print("<");
        writer.print(REPLY_TAG);
        writeName(reply);
        writeOperation(reply, reply.getOperation());
        if (reply.getVariable() != null) {
            writeAttribute("variable", reply.getVariable().getName());
        }
        if (reply.getFaultName() != null) {
            writeAttribute("faultName", qName(reply.getFaultName()));
        }
        // As in receive, writeParts ends the tag, here with toParts mapping each part to a
        // fromVariable.
        writeParts(REPLY_TAG, WS_BPEL_Constants.TO_PARTS_ELEM, WS_BPEL_Constants.TO_PART_ELEM,
                "fromVariable", reply.getToParts());
    }

    @Override
    public void visit(Rethrow rethrow) {
        writeEmptyActivity(RETHROW_TAG, rethrow);
    }

    @Override
    public void visit(Scope scope) {
        writer.print("<");
        writer.print(SCOPE_TAG);
        writeName(scope);
        writer.printLine(">");
        writer.incrementIndent();
        // Children are written in the order WS-BPEL 2.0 gives a scope: partner links, variables,
        // fault handlers, compensation handler, termination handler, then the activity. Empty or
        // null parts write nothing.
        writePartnerLinks(scope.getPartnerLinks());
        writeVariables(scope.getVariables(), scope.getVariableInitialisers());
        writeFaultHandlers(scope.getFaultHandlers());
        if (scope.getCompensationHandler() != null) {
            scope.getCompensationHandler().accept(this);
        }
        if (scope.getTerminationHandler() != null) {
            scope.getTerminationHandler().accept(this);
        }
        // Only the first activity of the scope is written.
        scope.getActivities().get(0).accept(this);
        writer.decrementIndent();
        closeTag(SCOPE_TAG);
    }

    @Override
    public void visit(Sequence sequence) {
        writer.print("<");
        writer.print("sequence");
        writeName(sequence);
        writer.printLine(">");
        writer.incrementIndent();
        for(Activity act : sequence.getActivities()) {
            act.accept(this);
        }
        writer.decrementIndent();
        closeTag("sequence");
    }

    private void writeName(Activity act) {
        // An absent or empty name writes no attribute.
        if(act.getName() != null && !act.getName().isEmpty()) {
            writer.print(" name=\"" + act.getName() + "\"");
        }
    }

    private void writeEmptyActivity(String tag, Activity act) {
        // Used for activities that carry nothing but their name, written as one self-closing tag.
        writer.print("<");
        writer.print(tag);
        writeName(act);
        writer.printLine("/>");
    }

    /**
     * Nothing is written for a null or empty value, as BPELReader reads a missing attribute as an
     * empty one.
     */
    private void writeAttribute(String name, String value) {
        // Each attribute carries its own leading space and escaped value, so callers can print
        // them right after the tag name.
        if (value != null && !value.isEmpty()) {
            writer.print(" " + name + "=\"" + escape(value) + "\"");
        }
    }

    /**
     * Writes the prefix the namespace of the name is declared with on the process element; a
     * namespace gets the name's own prefix when it is free, otherwise a new one.
     */
    private String qName(QName name) {
        // Example: an unseen namespace urn:a whose name has prefix tns gets tns if no other
        // namespace holds it. With no prefix, or one starting with xml, it gets ns1, or ns2 if ns1
        // is taken, and so on. A namespace already in the map keeps its first prefix whatever the
        // name carries, and an empty namespace gives the bare local part.
        String namespace = name.getNamespaceURI();
        if (namespace.isEmpty()) {
            return name.getLocalPart();
        }
        String prefix = prefixes.get(namespace);
        if (prefix == null) {
            prefix = name.getPrefix();
            for (int i = 1; prefix.isEmpty() || prefix.startsWith("xml") || prefixes.containsValue(prefix); i++) {
                prefix = "ns" + i;
            }
            prefixes.put(namespace, prefix);
        }
        return prefix + ":" + name.getLocalPart();
    }

    private static String escape(String text) {
        // & is replaced first so the entities added by the later replacements are not escaped
        // again; a<"b" becomes a&lt;&quot;b&quot;. Apostrophes are left alone, as every attribute
        // here is written in double quotes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * An expression is read with the prefixes in scope at its element, so the prefixes it uses
     * are declared there with the namespaces of the context it was read with.
     */
    private void writeNamespaces(String expression, NamespaceContext nsContext) {
        // Nothing is declared unless both an expression and a context are given.
        if (expression == null || nsContext == null) {
            return;
        }
        Set<String> declared = new HashSet<String>();
        // String literals are blanked to '' first so colons in their text are not taken for
        // prefixes, and the lookahead in the pattern skips axis steps such as child::x. Example:
        // concat('a:b', tns:x) is scanned as concat('', tns:x) and yields only tns.
        Matcher matcher = EXPRESSION_PREFIX.matcher(STRING_LITERAL.matcher(expression).replaceAll("''"));
        while (matcher.find()) {
            String prefix = matcher.group(1);
            String namespace = nsContext.getNamespaceURI(prefix);
            // A prefix is declared only when the context binds it, it does not start with xml, the
            // process tag does not already give it to the same namespace, and this element has not
            // declared it yet. Example: tns bound to urn:x, with the process giving urn:x the
            // prefix ns1, writes xmlns:tns="urn:x".
            if (namespace != null && !namespace.isEmpty() && !prefix.startsWith("xml")
                    && !prefix.equals(prefixes.get(namespace)) && declared.add(prefix)) {
                writer.print(" xmlns:" + prefix + "=\"" + escape(namespace) + "\"");
            }
        }
    }

    private void writeExpression(String tag, String expression, NamespaceContext nsContext) {
        // The whole element goes on one line: the namespace declarations, the escaped expression
        // and the closing tag.
        writer.print("<");
        writer.print(tag);
        writeNamespaces(expression, nsContext);
        writer.print(">");
        writer.print(escape(expression));
        closeTag(tag);
    }

    /**
     * Writes a from-spec or to-spec in the form BPELReader reads into the copy point.
     */
    private void writeCopyPoint(String tag, CopyPoint point) {
        // Each kind of copy point writes its own attributes and content. The
        // variable-without-query and partner-link kinds self-close and return early; the rest
        // share the closing tag at the end.
        writer.print("<");
        writer.print(tag);
        if (point instanceof VariableCopyPoint) {
            VariableCopyPoint variablePoint = (VariableCopyPoint) point;
            writeAttribute("variable", variablePoint.getVariableName());
            writeAttribute("part", variablePoint.getPartName());
            // A variable point without a query is self-closed. With one, the query sits on the
            // same line, as in <from variable="v" part="p"><query>/a</query></from>.
            if (variablePoint.getQuery() == null) {
                writer.printLine("/>");
                return;
            }
            // The query is read with the prefixes in scope at the from or to element.
            writeNamespaces(variablePoint.getQuery(), variablePoint.getNamespaceContext());
            writer.print("><" + QUERY_TAG + ">" + escape(variablePoint.getQuery()) + "</" + QUERY_TAG + ">");
        } else if (point instanceof Assign.PartnerLinkCopyPoint) {
            writeAttribute("partnerLink", ((Assign.PartnerLinkCopyPoint) point).getPartnerLink().getName());
            // Reading a partner link gives its partner.
            if (COPY_SOURCE_TAG.equals(tag)) {
                writeAttribute("endpointReference", "partnerRole");
            }
            writer.printLine("/>");
            return;
        } else if (point instanceof Assign.Expression) {
            Assign.Expression expression = (Assign.Expression) point;
            writeNamespaces(expression.getExpression(), expression.getNamespaceContext());
            writer.print(">" + escape(expression.getExpression()));
        } else if (point instanceof Assign.BPELCopyPoint) {
            // The sub-process is given by its file, in an expression language of this engine.
            writeAttribute("expressionLanguage", FAST_BPEL_NS_URI);
            // The sub-process location is made relative to the process file, the same way as the
            // imports.
            writer.print(">" + escape(getLocation(((Assign.BPELCopyPoint) point).getBPEL().getFileUrl())));
        } else if (point instanceof Assign.ServiceReference) {
            // The service-reference literal spans several lines, one level deeper than the copy
            // tag.
            writer.printLine(">");
            writer.incrementIndent();
            writeServiceReference(((Assign.ServiceReference) point).getServiceReference());
            writer.decrementIndent();
        } else if (point instanceof Literal) {
            // The literal stays on one line: its text is its value.
            Node literal = ((Literal) point).getLiteral();
            writer.print("><" + LITERAL_TAG + ">");
            // An Element literal is written as serialized XML, any other non-null node as its
            // escaped text, and a null literal leaves the literal element empty.
            if (literal instanceof Element) {
                writer.print(toXml(literal));
            } else if (literal != null) {
                writer.print(escape(literal.getTextContent()));
            }
            writer.print("</" + LITERAL_TAG + ">");
        }
        closeTag(tag);
    }

    private void writeServiceReference(EndpointReference reference) {
        Service service = reference.getWsdlPort().getService();
        // The service's WSDL file is queued for import; it shows up in the imports on the second
        // pass.
        if (service.getWsdlData() != null) {
            wsdls.add(service.getWsdlData());
        }
        // Passing these names through qName registers the service-ref and WS-Addressing
        // namespaces, with sref and wsa preferred, so the process tag declares them. The prefixes
        // returned differ if those are already taken.
        String serviceRef = qName(new QName(SERVICE_REF_NS_URI, SERVICE_REF_TAG, "sref"));
        String endpointReference = qName(new QName(WSA_NS_URI, "EndpointReference", "wsa"));
        String address = qName(new QName(WSA_NS_URI, "Address", "wsa"));
        String serviceName = qName(new QName(WSA_NS_URI, "ServiceName", "wsa"));
        openTag(LITERAL_TAG);
        writer.incrementIndent();
        openTag(serviceRef);
        writer.incrementIndent();
        openTag(endpointReference);
        writer.incrementIndent();
        // Nested inside the literal, the service-ref holds an EndpointReference with an Address
        // carrying the escaped address, then a ServiceName whose PortName attribute is the port's
        // name and whose text is the service's qualified name.
        writer.print("<" + address + ">" + escape(reference.getAddress()));
        closeTag(address);
        writer.print("<" + serviceName);
        writeAttribute("PortName", reference.getWsdlPort().getName());
        writer.print(">" + qName(service.getName()));
        closeTag(serviceName);
        writer.decrementIndent();
        closeTag(endpointReference);
        writer.decrementIndent();
        closeTag(serviceRef);
        writer.decrementIndent();
        closeTag(LITERAL_TAG);
    }

    private static String toXml(Node node) {
        try {
            // A new transformer is made for each literal. The XML declaration is omitted so the
            // text can sit inside the literal element, and a transform failure becomes an
            // IllegalArgumentException.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter text = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(text));
            return text.toString();
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Cannot write the literal " + node, e);
        }
    }

    /**
     * Writes the partnerLink, portType and operation attributes of a receive, reply or onMessage.
     */
    private void writeOperation(Activity act, Operation operation) {
        // The port type's WSDL is queued for import, then the attributes are written in
        // partnerLink, portType, operation order.
        PortType portType = operation.getPortType();
        addWsdl(portType);
        writeAttribute("partnerLink", getPartnerLink(act, portType).getName());
        writeAttribute("portType", qName(portType.getName()));
        writeAttribute("operation", operation.getName());
    }

    /**
     * The activities keep only the operation, so the partner link is the nearest one in the
     * enclosing scopes that offers its port type, or else has it as the partner role.
     */
    private PartnerLink getPartnerLink(Activity act, PortType portType) {
        // The walk goes from the activity outward. A link offering the port type as its own role
        // is returned at once, even from an outer scope, while the first partner-role match is
        // only kept as a fallback. Example: an inner link A with partner role P and a process link
        // B with my role P give B. With no match the result is null.
        PartnerLink partnerRoleLink = null;
        for (ContextConstruct construct = act; construct != null; construct = construct.getEnclosingConstruct()) {
            for (PartnerLink link : construct.getPartnerLinks().values()) {
                if (portType.equals(link.getMyRole())) {
                    return link;
                }
                if (partnerRoleLink == null && portType.equals(link.getPartnerRole())) {
                    partnerRoleLink = link;
                }
            }
        }
        return partnerRoleLink;
    }

    /**
     * Ends the activity tag, with the fromParts or toParts element when the activity has parts.
     */
    private void writeParts(String tag, QName partsTag, QName partTag, String variableAttribute,
            Map<String, Variable> parts) {
        // With no parts the activity tag self-closes. Otherwise the output is, one tag per line,
        // <receive ...> <fromParts> <fromPart part="p" toVariable="v"/> </fromParts> </receive>.
        // Only the local parts of the two QNames are used, so those elements are unprefixed.
        if (parts.isEmpty()) {
            writer.printLine("/>");
            return;
        }
        writer.printLine(">");
        writer.incrementIndent();
        openTag(partsTag.getLocalPart());
        writer.incrementIndent();
        for (Map.Entry<String, Variable> part : parts.entrySet()) {
            writer.print("<");
            writer.print(partTag.getLocalPart());
            writeAttribute("part", part.getKey());
            writeAttribute(variableAttribute, part.getValue().getName());
            writer.printLine("/>");
        }
        writer.decrementIndent();
        closeTag(partsTag.getLocalPart());
        writer.decrementIndent();
        closeTag(tag);
    }

    private void openTag(String name) {
        openTag(null, name);
    }
    /**
     * Writes a start tag with no attributes on a line of its own.
     */
    private void openTag(String nsPrefix, String name) {
        writer.print("<");
        if(nsPrefix != null && !nsPrefix.isEmpty()) {
            writer.print(nsPrefix);
            writer.print(":");
        }
        writer.print(name);
        writer.printLine(">");
    }

    @Override
    public void visit(Throw throwA) {
        writer.print("<");
        writer.print(THROW_TAG);
        writeName(throwA);
        // The fault QName is built from the throw's namespace and local name, so an empty
        // namespace gives a bare faultName.
        writeAttribute("faultName", qName(new QName(throwA.getFaultNamespace(), throwA.getFaultLocalName())));
        if (throwA.getFaultVariable() != null) {
            writeAttribute("faultVariable", throwA.getFaultVariable().getName());
        }
        writer.printLine("/>");
    }

    @Override
    public void visit(Wait wait) {
        writer.print("<");
        writer.print(WAIT_TAG);
        writeName(wait);
        writer.printLine(">");
        writer.incrementIndent();
        // A duration is written in a for element, otherwise in an until element; both hold the one
        // expression.
        writeExpression(wait.isUseDuration() ? "for" : "until", wait.getExpression(), wait.getNamespaceContext());
        writer.decrementIndent();
        closeTag(WAIT_TAG);
    }

    @Override
    public void visit(While loop) {
        writer.print("<");
        writer.print(WHILE_TAG);
        writeName(loop);
        writer.printLine(">");
        writer.incrementIndent();
        // The condition comes before the body, the reverse of repeatUntil.
        writeExpression(CONDITION_TAG, loop.getCondition(), loop.getNamespaceContext());
        loop.getActivities().get(0).accept(this);
        writer.decrementIndent();
        closeTag(WHILE_TAG);
    }
    
}
