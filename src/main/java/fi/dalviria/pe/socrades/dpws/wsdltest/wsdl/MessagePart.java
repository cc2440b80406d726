package fi.dalviria.pe.socrades.dpws.wsdltest.wsdl;

import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDElement;
import fi.dalviria.pe.fast.orchestrationtools.xsd.XSDType;
import fi.dalviria.pe.fast.orchestrationtools.xsd.parser.XSDKnowledgeBase;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Representation of part of a WSDL message. This class can be seen to represent
 * the XML schema defined element that formed the message.
 * 
 */
public class MessagePart implements ModelReferenceExtensible, WSDLElement {

	private String name;
	private XSDElement element;
	private XSDType type;
	private List<URI> modelReferences = new ArrayList<URI>();
	private List<String> liftingSchemaMappings = new ArrayList<String>();
	private List<String> loweringSchemaMappings = new ArrayList<String>();
	private XSDKnowledgeBase schemaCollection;

	/**
	 * Constructor taking the element that describes the message part and
	 * reference to the schema collection that the element belongs to.
	 * 
	 * @param name
	 *            name of the part
	 * @param element
	 *            element that describes this part
	 * @param schemaCollection
	 *            reference to the schema collection that the element belongs to
	 * @param modelRefs
	 *            references into the domain model (empty if none)
	 * @param liftingSchemaMappings
	 *            list of lifting schema mapping definitions
	 * @param loweringSchemaMappings
	 *            list of lowering schema mapping definitions
	 */
	public MessagePart(String name, XSDElement element, XSDKnowledgeBase schemaCollection, List<URI> modelRefs, List<String> liftingSchemaMappings, List<String> loweringSchemaMappings) {

		// Only the element is set here, so getType returns null for parts built this way.
		this.name = name;
		this.element = element;
		this.schemaCollection = schemaCollection;
		// The three lists are copied, so later changes to the caller's lists have no effect. A
		// null list throws NullPointerException.
		this.modelReferences.addAll(modelRefs);
		this.liftingSchemaMappings.addAll(liftingSchemaMappings);
		this.loweringSchemaMappings.addAll(loweringSchemaMappings);
	}

	/**
	 * Constructor taking the type that describes the message part and reference
	 * to the schema collection that the type belongs to.
	 * 
	 * @param name
	 *            name of the part
	 * @param type
	 *            type that describes this part
	 * @param schemaCollection
	 *            reference to the schema collection that the type belongs to
	 * @param modelRefs
	 *            references into the domain model (empty if none)
	 * @param liftingSchemaMappings
	 *            list of lifting schema mapping definitions
	 * @param loweringSchemaMappings
	 *            list of lowering schema mapping definitions
	 */
	public MessagePart(String name, XSDType type, XSDKnowledgeBase schemaCollection, List<URI> modelRefs, List<String> liftingSchemaMappings, List<String> loweringSchemaMappings) {

		// Only the type is set here, so getSchemaElement returns null for parts built this way.
		this.name = name;
		this.type = type;
		this.schemaCollection = schemaCollection;
		this.modelReferences.addAll(modelRefs);
		this.liftingSchemaMappings.addAll(liftingSchemaMappings);
		this.loweringSchemaMappings.addAll(loweringSchemaMappings);
	}

	/**
	 * Returns the name of this part.
	 * 
	 * @return name of this part
	 */
	public String getName() {

		return name;
	}

	/**
	 * Returns the name of this part.
	 * 
	 * @return name of this part
	 */
	@Override
	public String toString() {

		return getName();
	}

	/**
	 * Returns the element that describes this part, or null if this part is
	 * defined using a type.
	 * 
	 * @return element describing this part
	 */
	public XSDElement getSchemaElement() {

		return element;
	}

	/**
	 * Returns the type that describes this part, or null if this part is
	 * defined using an element.
	 * 
	 * @return type describing this part
	 */
	public XSDType getType() {

		return type;
	}

	/**
	 * Returns the reference to the schema collection that this part's schema
	 * element or type belongs to.
	 * 
	 * @return reference to the schema collection that this part's schema
	 *         element or type belongs to
	 */
	public synchronized XSDKnowledgeBase getSchemaCollection() {

		return schemaCollection;
	}

	@Override
	public URI getModelReference() {

		return modelReferences.isEmpty() ? null : modelReferences.iterator().next();
	}

	@Override
	public List<URI> getModelReferences() {

		return Collections.unmodifiableList(modelReferences);
	}

	@Override
	public void setModelReference(URI newReference) {
		
		modelReferences.clear();
		modelReferences.add(newReference);
	}

	@Override
	public void setModelReferences(List<URI> newReferences) {

		modelReferences.clear();
		// Unlike in Message, a null list here throws NullPointerException after the list has
		// already been cleared.
		modelReferences.addAll(newReferences);
	}

	/**
	 * Read-only view of the lifting mappings, given in the order they were passed to the
	 * constructor.
	 */
	public List<String> getLiftingSchemaMappings() {

		return Collections.unmodifiableList(liftingSchemaMappings);
	}

	public List<String> getLoweringSchemaMappings() {

		return Collections.unmodifiableList(loweringSchemaMappings);
	}

	@Override
	public WSDLVisitResult accept(WSDLElementVisitor visitor) {

		WSDLVisitResult visitResult = visitor.startVisit(this);
		switch (visitResult) {
			// SKIP_SIBLINGS goes up so that MessageType stops visiting the remaining parts.
			// endVisit is not called for this part.
			case SKIP_SIBLINGS:
			case TERMINATE_VISIT:
				return visitResult;
			// SKIP_SUB_TREE skips endVisit as well, but the walk goes on.
			case SKIP_SUB_TREE:
				return WSDLVisitResult.CONTINUE;
			default:
		}
		return visitor.endVisit(this);
	}
}
