package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * Message type is a collection of message parts. Every operation in
 * WSDL has a set of messages attached to it. These messages may have
 * any number of parts, but this is not presently represented by the
 * Message class. Rather, each message is connected to a message type,
 * which has a collection of message parts.
 */
public class MessageType implements WSDLElement {

	private QName name;
	private ArrayList<MessagePart> parts;

	/**
	 * Constructor taking name of the message and a list of parts.
	 * 
	 * @param messageName
	 *            name of the message type
	 * @param parts
	 *            message parts
	 */
	public MessageType(QName messageName, List<MessagePart> parts) {

		this.name = messageName;
		// The parts are copied, so changes to the caller's list do not affect this message type.
		this.parts = new ArrayList<MessagePart>(parts);
	}

	/**
	 * Returns the name of this message type.
	 * 
	 * @return name of this message type
	 */
	public QName getName() {

		return name;
	}

	/**
	 * Returns the contents of this message.
	 * 
	 * @return contents of this message
	 */
	public List<MessagePart> getParts() {

		return Collections.unmodifiableList(parts);
	}

	@Override
	public boolean equals(Object obj) {

		// Identity is the QName alone; the parts are not compared.
		if (!(obj instanceof MessageType)) {
			return false;
		} else {
			MessageType other = (MessageType) obj;
			return name.equals(other.name);
		}
	}

	@Override
	public int hashCode() {

		return name.hashCode();
	}

	@Override
	public String toString() {

		return getName().getLocalPart();
	}

	@Override
	public WSDLVisitResult accept(WSDLElementVisitor visitor) {

		WSDLVisitResult visitResult = visitor.startVisit(this);
		switch (visitResult) {
			case SKIP_SUB_TREE:
				return WSDLVisitResult.CONTINUE;
			case TERMINATE_VISIT:
				return WSDLVisitResult.TERMINATE_VISIT;
			default:
		}
		for (MessagePart part : parts) {
			visitResult = part.accept(visitor);
			// SKIP_SIBLINGS from a part stops the remaining parts but still ends this visit
			// normally.
			switch (visitResult) {
				case SKIP_SIBLINGS:
					return visitor.endVisit(this);
				case TERMINATE_VISIT:
					return WSDLVisitResult.TERMINATE_VISIT;
				default:
			}
		}
		visitResult = visitor.endVisit(this);
		return visitResult;
	}
}
