package fi.dalviria.pe.socrades.dpws.wsdltest.bpel.util;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.IndentingWriter;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.PartnerLink;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.data.Variable;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.parser.BPELConstants;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Activity;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Assign;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPEL;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.BPELVisitor;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.Compensate;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensateScope;
import fi.dalviria.pe.socrades.dpws.wsdltest.bpel.process.CompensationHandler;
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

import java.io.OutputStream;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Writes a BPEL process tree as indented XML text by visiting each node; visitors with empty
 * bodies write nothing for that node type.
 */
public class BPELSerializer implements BPELVisitor, BPELConstants {

    private IndentingWriter writer;

    /**
     * The target stream must not be null; a null stream fails here instead of at the first write.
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
     * The writer buffers output, so it is flushed only after the whole tree has been visited.
     */
    public void serialize(BPEL bpel) {
        bpel.accept(this);
        writer.flush();
    }

    @Override
    public void visit(BPEL bpel) {
        // Resets the indent so each call starts at column zero, even when one serializer writes
        // several processes.
        writer.setIndentLevel(0);
        writer.print("<bpel:process name=\"");
        // Indents twice so the attribute lines sit under the opening tag; one level is removed
        // after the tag closes, leaving the body one level deep.
        writer.incrementIndent();
        writer.incrementIndent();
        writer.printLine(
                bpel.getName() + "\"");
        writer.printLine("suppressJoinFailure=\"yes\"");
        writer.print("xmlns:");
        writer.print("bpel");
        writer.print("=\"");
        writer.print("http://docs.oasis-open.org/wsbpel/2.0/process/executable");
        writer.printLine("\"");
        writer.print("xmlns=\"");
        writer.print("http://docs.oasis-open.org/wsbpel/2.0/process/executable");
        writer.print("\"");
        writer.printLine(">");
        writer.decrementIndent();

        writer.newLine();
        writePartnerLinks(bpel);

        writer.newLine();
        writeVariables(bpel);

        // Writes nothing at all when there are no fault handlers, so the process never gets an
        // empty faultHandlers element.
        writeFaultHandlers(bpel.getFaultHandlers());

        writer.newLine();
        bpel.getActivity().accept(this);
        
        // Removes the last remaining indent level so the closing process tag lines up with its
        // opening tag.
        writer.decrementIndent();
        closeTag("bpel", "process");
    }

    private void writeFaultHandlers(List<FaultHandler> fHndlrs) {
        // Returns early so an empty list produces no open and close tags.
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

    private void writeVariables(BPEL bpel) {
        writer.printLine("<!-- VARIABLES -->");
        openTag("variables");
        writer.incrementIndent();
        // Variables are written in the order the map yields its values.
        for(Variable var : bpel.getVariables().values()) {
            writer.print("<");
            writer.print("bpel");
            writer.print(":");
            writer.print(" name=\"");
            writer.print(var.getName());
            writer.print("\" ");
            closeTag("bpel", "variable");
        }
        writer.decrementIndent();
        closeTag("variables");
    }

    private void closeTag(String name) {
        closeTag(null, name);
    }

    /**
     * A null or empty prefix writes an unprefixed tag; closeTag always ends the line.
     */
    private void closeTag(String nsPrefix, String name) {
        writer.print("</");
        if(nsPrefix != null && !nsPrefix.isEmpty()) {
            writer.print(nsPrefix);
            writer.print(":");
        }
        writer.print(name);
        writer.printLine(">");
    }

    private void writePartnerLinks(BPEL bpel) {
        writer.printLine("<!-- PARTNER LINKS -->");
        writer.print("<");
        writer.print("bpel");
        writer.print(":");
        writer.printLine("partnerLinks>");
        writer.incrementIndent();
        // Partner links are written in the order the map yields its values.
        for(PartnerLink pLink : bpel.getPartnerLinks().values()) {
            writer.print("<");
            writer.print("bpel");
            writer.print(":partnerLink");
            writer.print(" name=\"");
            writer.print(pLink.getName());
            writer.print("\" partnerLinkType=\"");
            closeTag("bpel", "partnerLink");
        }
        writer.decrementIndent();
        closeTag("bpel", "partnerLinks");
    }

    @Override
    public void visit(CompensationHandler compensationHandler) {
    }

    @Override
    public void visit(FaultHandler faultHandler) {
        // A null fault name marks the handler as a catch-all for any fault.
        QName faultName = faultHandler.getFaultName();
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
            
            closeTag("catch");
        }
    }

    @Override
    public void visit(TerminationHandler terminationHandler) {
    }

    @Override
    public void visit(Assign assign) {

    }

    @Override
    public void visit(Compensate compensate) {

    }

    @Override
    public void visit(CompensateScope scope) {

    }

    @Override
    public void visit(Empty empty) {

    }

    @Override
    public void visit(Exit exit) {

    }

    @Override
    public void visit(Flow flow) {

    }

    @Override
    public void visit(ForEach forEach) {

    }

    @Override
    public void visit(If ifA) {

    }

    @Override
    public void visit(Invoke invoke) {
        
    }

    @Override
    public void visit(Pick pick) {

    }

    @Override
    public void visit(Receive receive) {

    }

    @Override
    public void visit(RepeatUntil repeatUntil) {

    }

    @Override
    public void visit(Reply reply) {

    }

    @Override
    public void visit(Rethrow rethrow) {

    }

    @Override
    public void visit(Scope scope) {

    }

    /**
     * Children are visited in list order, one indent level deeper than the sequence tag.
     */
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

    /**
     * The name attribute is left out entirely when the activity has no name.
     */
    private void writeName(Activity act) {
        if(act.getName() != null) {
            writer.print(" name=\"" + act.getName() + "\"");
        }
    }

    private void openTag(String name) {
        openTag(null, name);
    }
    /**
     * Mirrors closeTag: a null or empty prefix gives an unprefixed tag, and the line is ended
     * after the bracket.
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

    }

    @Override
    public void visit(Wait wait) {

    }

    @Override
    public void visit(While loop) {

    }
    
}
