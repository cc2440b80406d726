/*
 * Renders a SWRL rule resource as text of the form "body → head", with the atoms of each side
 * joined by ∧. serializeToString reads the rule's swrl:body and swrl:head lists from the rule's
 * own OntModel and passes each list to serializeAtoms. serializeAtoms sends each atom, by its
 * rdf:type, to the writer for that atom kind. All writers append to one shared StringBuilder, so
 * the order of the calls is the order of the text. Variables get a ? prefix, xsd:string literals
 * get double quotes, and names are converted by OWLUtility.convertToString.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.ontology.DatatypeProperty;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;

import java.util.List;
import java.util.logging.Logger;

/**
 * This is a memoryless utility class for converting OWL SWRL rule instances to strings. This is not completely
 * straightforward with Jena's object model due to the absence of a specific
 * class among the OntModel properties (e.g. BuiltInAtom).
 * 
 */
public class SWRLExpressionStringSerializer {

	
	private static final Logger LOGGER = Logger.getLogger(SWRLExpressionStringSerializer.class.getPackage().getName());
	/**
	 * Written between the body and the head, with one space on each side.
	 */
	public static final String ATOM_LIST_SEPARATOR = "→";
	/**
	 * Written between neighbouring atoms of one list, with one space on each side; a list with a
	 * single atom gets none.
	 */
	public static final String ATOM_SEPARATOR = "∧";
	public static final String SAME_INDIVIDUAL = "sameAs";
	public static final String DIFFERENT_INDIVIDUALS = "differentFrom";
	/**
	 * Written in front of the converted name of any term typed swrl:Variable.
	 */
	public static final String VARIABLE_NAME_PREFIX = "?";
	
	

	
	/**
	 * @param swrlInstance
	 * @param owlModel
	 * @return Textual representation of the definition in the SWRL Abstract syntax. If an error occurs, <code>null</code> is returned.
	 */
	public static String serializeToString(OntResource swrlInstance, Model owlModel) {
		StringBuilder builder = new StringBuilder();
		// owlModel is passed down, but only the data-valued writer uses it to convert names; the
		// other writers use each atom's own OntModel.
		OntModel customizedModel = swrlInstance.getOntModel();

		Statement bodyStatement = customizedModel.getProperty(swrlInstance, Swrl.BODY_PROPERTY);
		

		try {
			// A missing body or head leaves its side empty, so a rule with neither is rendered as
			// " → ".
			if (bodyStatement != null) {
				Resource bodyNode = (Resource) bodyStatement.getObject();
				serializeAtoms(bodyNode, builder, owlModel);
			}

			builder.append(" ");
			builder.append(ATOM_LIST_SEPARATOR);
			builder.append(" ");

			Statement headStatement = customizedModel.getProperty(swrlInstance, Swrl.HEAD_PROPERTY);
			if (headStatement != null) {
				Resource headNode = (Resource) headStatement.getObject();
				serializeAtoms(headNode, builder, owlModel);
			}
		} catch (IllegalStateException exception) {
			// Only IllegalStateException, which serializeAtom throws for an unknown atom type,
			// becomes a null result. Other runtime exceptions from the writers reach the caller.
			exception.printStackTrace();
			return null;
		}

		return builder.toString();
	}
	
	private static void serializeAtoms(Resource atoms, StringBuilder builder, Model owlModel) {
		// A body or head that is not an RDF list is written as an error marker, and the rest of
		// the rule still renders.
		if (atoms.canAs(RDFList.class) == false) {
			builder.append("<ERROR: Unserializable antecedents>");
		} else {
			RDFList atomList = atoms.as(RDFList.class);
			// For three atoms the separator is appended after positions 0 and 1 only, because of
			// the test i < size - 1.
			for (int i = 0; i < atomList.size(); i++) {
				RDFNode atom = atomList.get(i);
				serializeAtom(atom, builder, owlModel);

				if (i < atomList.size() - 1) {
					builder.append(" ");
					builder.append(ATOM_SEPARATOR);
					builder.append(" ");
				}
			}
		}
	}

	/**
	 * Jena does not support reflection, so we have to hack with if...else.
	 */
	private static void serializeAtom(RDFNode atom, StringBuilder builder, Model owlModel) {
		// The atom must be viewable as an Individual. The type checks run in a fixed order, so an
		// atom with several SWRL atom types is written as the first type that matches.
		Individual atomIndividual = atom.as(Individual.class);
		if (atomIndividual.hasOntClass(Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS)) {
			serializeIndividualPropertyAtom(atomIndividual, builder);

		} else if (atomIndividual.hasOntClass(Swrl.CLASS_ATOM_CLASS)) {
			serializeClassAtom(atomIndividual, builder);

		} else if (atomIndividual.hasOntClass(Swrl.DATAVALUED_PROPERTY_ATOM_CLASS)) {
			serializeDataValuedPropertyAtom(atomIndividual, builder, owlModel);

		} else if (atomIndividual.hasOntClass(Swrl.SAME_INDIVIDUAL_ATOM_CLASS)) {
			serializeComparison(SAME_INDIVIDUAL, atomIndividual, builder);

		} else if (atomIndividual.hasOntClass(Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS)) {
			serializeComparison(DIFFERENT_INDIVIDUALS, atomIndividual, builder);

		} else if (atomIndividual.hasOntClass(Swrl.BUILTIN_ATOM_CLASS)) {
			serializeBuiltinAtom(atomIndividual, builder);
		} else {
			// Makes serializeToString drop the whole rule and return null.
			throw new IllegalStateException("Unrecognized atom type: " + atomIndividual.getRDFType(true) + "!");
		}
	}

	/*
	 * the generic pattern of a builtin atom is: atom rdf:type swrl:BuiltinAtom; swrl:builtin builtinNamespaceIdentifier:builtinLocalName; swrl:arguments argumentRdfNodes .
	 * 
	 * Note: we don't bother to track down the particular builtin object. For Jena, it is a Resource rather than an OWLBuiltin.
	 */
	private static void serializeBuiltinAtom(Individual atomIndividual, StringBuilder builder) {
		OntModel exposedModel = atomIndividual.getOntModel();

		Resource builtin = atomIndividual.getPropertyResourceValue(Swrl.BUILTIN_PROPERTY);

		String builtinString = OWLUtility.convertToString(builtin, exposedModel);
		builder.append(builtinString);

		Resource arguments = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENTS_PROPERTY);

		// The arguments must form an RDF list. A builtin with an empty list is written as its name
		// followed by "()".
		RDFList argumentList = arguments.as(RDFList.class);
		builder.append("(");
		for (int i = 0; i < argumentList.size();i++) {
			RDFNode argument = argumentList.get(i);

			// Each argument is treated as a data object, so variables get ? and string literals
			// are quoted. Two arguments give the shape name(a, b).
			serializeDataObject(argument, exposedModel, builder);

			if (i < argumentList.size() - 1) {
				builder.append(", ");
			}
		}
		builder.append(")");
	}

	/*
	 * Expects either a variable or a literal.
	 */
	private static void serializeDataObject(RDFNode argument, Model owlModel, StringBuilder builder) {
		// FIXME : there should be a more elegant way to get access to the class...

		if (argument.canAs(Individual.class) && argument.asResource().as(Individual.class).hasOntClass("http://www.w3.org/2003/11/swrl#Variable")) {
			// Only the prefix is written here; the variable's name is appended by the shared
			// fallback line at the end.
			builder.append(VARIABLE_NAME_PREFIX);
		} else if (argument.isLiteral()) {
			Literal literal = argument.asLiteral();
			RDFDatatype datatype = literal.getDatatype();
			
			// Only xsd:string literals are quoted and return early. Typed literals such as xsd:int
			// fall through and are written without quotes.
			if (XSDDatatype.XSDstring.equals(datatype)) {
				builder.append("\"");
				builder.append(OWLUtility.convertToString(literal, owlModel));
				builder.append("\"");
				return;
			}
		}
		
		// Fallback: just append the internal value
		builder.append(OWLUtility.convertToString(argument, owlModel));
	}

	/**
	 * Gives the shape sameAs(?a, ?b) for two variables.
	 */
	private static void serializeComparison(String operatorString, Individual atomIndividual, StringBuilder builder) {
		builder.append(operatorString);
		serializeIndividualArguments(atomIndividual, builder);
	}

	/*
	 * This generic pattern relates one individual to a datatype value on a specific property: atom rdf:type swrl:DatavaluedPropertyAtom ;
	 * swrl:propertyPredicate propertyNamespaceIdentifier:propertyLocalName ; swrl:argument1 subjectArgument ; swrl:argument2 dataArgument .
	 */
	private static void serializeDataValuedPropertyAtom(Individual atom, StringBuilder builder, Model owlModel) {
		Statement statement = atom.getProperty(Swrl.PROPERTY_PREDICATE_PROPERTY);
		// The predicate must be viewable as a DatatypeProperty and argument1 as an Individual;
		// otherwise Jena's as() throws.
		DatatypeProperty property = statement.getObject().as(DatatypeProperty.class);
		builder.append(OWLUtility.convertToString(property, owlModel));

		builder.append("(");
		statement = atom.getProperty(Swrl.ARGUMENT1_PROPERTY);
		Individual subject = statement.getObject().as(Individual.class);
		// The subject gets ? only if it has swrl:Variable as a type. Argument2 goes through
		// serializeDataObject, so a string value is written in quotes.
		if (subject.hasOntClass("http://www.w3.org/2003/11/swrl#Variable")) {
			builder.append(VARIABLE_NAME_PREFIX);
		}
		builder.append(OWLUtility.convertToString(subject, owlModel));
		builder.append(", ");

		statement = atom.getProperty(Swrl.ARGUMENT2_PROPERTY);
		RDFNode object = statement.getObject();
		serializeDataObject(object, owlModel, builder);

		builder.append(")");
	}

	
	private static void serializeClassAtom(Individual atomIndividual, StringBuilder builder) {
		OntModel exposedModel = atomIndividual.getOntModel();

		Resource ontClass = atomIndividual.getPropertyResourceValue(Swrl.CLASS_PREDICATE_PROPERTY);

		builder.append(OWLUtility.convertToString(ontClass, exposedModel));
		builder.append("(");

		// Argument1 is required: getPropertyResourceValue returns null when it is missing, and the
		// as() call then fails.
		Individual term = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY).as(Individual.class);
		if (term.hasOntClass("http://www.w3.org/2003/11/swrl#Variable")) {
			builder.append(VARIABLE_NAME_PREFIX);
		}
		// IndividuumId
		builder.append(OWLUtility.convertToString(term, exposedModel));
		builder.append(")");
	}

	private static void serializeIndividualPropertyAtom(Individual atom, StringBuilder builder) {
		OntModel exposedModel = atom.getOntModel();

		// Unlike the data-valued case, the predicate is converted as a plain node, without being
		// cast to a property type.
		Statement statement = atom.getProperty(Swrl.PROPERTY_PREDICATE_PROPERTY);
		RDFNode property = statement.getObject();
		builder.append(OWLUtility.convertToString(property, exposedModel));

		serializeIndividualArguments(atom, builder);
	}

	/*
	 * E.g. "(?pizza, ?topping)"
	 */
	private static void serializeIndividualArguments(Individual atom, StringBuilder builder) {
		// Used by individual property atoms and by sameAs/differentFrom atoms; writes "(subject,
		// object)", parentheses included.
		OntModel exposedModel = atom.getOntModel();

		builder.append("(");
		Statement statement = atom.getProperty(Swrl.ARGUMENT1_PROPERTY);
		Individual subject = statement.getObject().as(Individual.class);
		if (subject.hasOntClass("http://www.w3.org/2003/11/swrl#Variable")) {
			builder.append(VARIABLE_NAME_PREFIX);
		}
		builder.append(OWLUtility.convertToString(subject, exposedModel));
		builder.append(", ");

		statement = atom.getProperty(Swrl.ARGUMENT2_PROPERTY);
		Individual object = statement.getObject().as(Individual.class);
		// The object gets ? if it is typed swrl:Variable, or if its first listed rdf:type is a
		// subclass of swrl:Variable. The subject is checked only the first way.
		final List<Resource> objectRDFTypes = object.listRDFTypes(false).toList();
		final OntClass variableClass = Swrl.VARIABLE_CLASS.as(OntClass.class);
		Resource objectType = null;
		if (objectRDFTypes.isEmpty() == false) {
			objectType = objectRDFTypes.get(0);
		}else{
			// An object with no type is logged but still written; only the subclass check is
			// skipped.
			LOGGER.severe("No RDF type for "+object+"!");
		}
		// && binds tighter than ||, so the subclass test runs only when a type was found.
		if (object.hasOntClass("http://www.w3.org/2003/11/swrl#Variable") || objectType != null && variableClass.hasSubClass(objectType, false)) {
			builder.append(VARIABLE_NAME_PREFIX);
		} 
		builder.append(OWLUtility.convertToString(object, exposedModel));
		builder.append(")");
	}
}
