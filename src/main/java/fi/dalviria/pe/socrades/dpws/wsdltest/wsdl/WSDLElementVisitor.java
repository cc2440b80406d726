/*
 * Pairs a start and an end callback for each of eight WSDL model types, Service, Port, Binding,
 * BindingOperation, Operation, Message, MessageType and MessagePart, so an implementation can act
 * on entering and leaving an element. Every callback returns a WSDLVisitResult asking the
 * traversal to continue, skip siblings, skip the subtree or stop.
 */
package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

/**
 * Defines the interface for Visitor Pattern for iterating WSDL data.
 */
public interface WSDLElementVisitor {
    public WSDLVisitResult startVisit(Service service);
    public WSDLVisitResult endVisit(Service service);
    public WSDLVisitResult startVisit(Port port);
    public WSDLVisitResult endVisit(Port port);
    public WSDLVisitResult startVisit(Binding binding);
    public WSDLVisitResult endVisit(Binding binding);
    public WSDLVisitResult startVisit(BindingOperation bindingOperation);
    public WSDLVisitResult endVisit(BindingOperation bindingOperation);
    public WSDLVisitResult startVisit(Operation operation);
    public WSDLVisitResult endVisit(Operation operation);
    public WSDLVisitResult startVisit(Message message);
    public WSDLVisitResult endVisit(Message message);
    public WSDLVisitResult startVisit(MessageType messageType);
    public WSDLVisitResult endVisit(MessageType messageType);
    public WSDLVisitResult startVisit(MessagePart messagePart);
    public WSDLVisitResult endVisit(MessagePart messagePart);
}
