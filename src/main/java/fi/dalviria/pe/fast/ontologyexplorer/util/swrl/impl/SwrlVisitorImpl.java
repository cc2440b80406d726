/*
 * Turns a parsed SWRL rule tree into RDF. Each atom becomes a resource typed with a SWRL atom
 * class, with its predicate and arguments as properties, and the atoms are chained into Jena RDF
 * lists for the antecedents and the consequents. The OwlModel travels as the visitor's data
 * argument: new nodes are created in its active model, while names of classes, properties,
 * individuals and builtins are expanded with OWLUtility.getURI and looked up in its union model.
 * Visiting is stateful: currentRdfList collects atoms, currentAtom is the atom whose children are
 * being visited, and latestString hands an identifier to the class-name visit. Antecedents must be
 * visited before consequents, because the consequents visit stores the antecedent list and sets
 * the parser's flag, which forbids new variables; reset drops the lists and the variable map
 * between rules.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.ObjectProperty;
import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTAntecedents;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTAtomList;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTBuiltinAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTBuiltinID;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTClassAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTClassDescription;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTClassName;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTConsequents;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTConstant;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTDObject;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTDObjectList;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTDataValue;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTDataValuedPropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTDifferentIndividualsAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTExpression;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTIObject;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTIObjectList;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTIdentifier;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTIndividualPropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTInteger;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTObject;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTObjectList;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTProperty;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTSameIndividualAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTStart;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTStringLiteral;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ASTVariable;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.Node;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.SimpleNode;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.SwrlVisitor;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a visitor class for SWRL rule AST (Abstract Syntax Tree).
 * This visitor class creates a Jena RDF list from the AST.
 * The RDFList can be retrieved with the {@link #getAntecedents()} and/or
 * {@link #getConsequents()} method.
 */
public class SwrlVisitorImpl implements SwrlVisitor {


    /**
     * Variable name to variable.
     */
    private Map<String, Resource> variables = new HashMap<String, Resource>();

    /**
     * Jena antecedents list.
     */
    private RDFList antecedents;

    /**
     * Jena consequents list.
     */
    private RDFList consequents;

    /**
     * Current Jena list containing atoms.
     */
    private RDFList currentRdfList;
    /**
     * Atom that child visits attach predicates and arguments to; it is null between atoms, and
     * processAtomWithArguments reads that null as the start of a builtin atom.
     */
    private Resource currentAtom;

    /**
     * Contains the latest string parsed. This string is used for intermediate
     * operations in parsing.
     */
    private String latestString;

    /**
     * Owning parser, held so the visitor can set and read its antecedents-parsed flag.
     */
    private SWRLRuleParserImpl parser;

    public SwrlVisitorImpl(final SWRLRuleParserImpl swrlRuleParserImpl) {
        this.parser = swrlRuleParserImpl;
    }

    /**
     * Fallback for node types without their own visit: returns the node's string form and builds
     * nothing in the model.
     */
    @Override
    public Object visit(final SimpleNode node, final Object data) {
        return node.toString();
    }

    @Override
    public Object visit(final ASTStart node, final Object data) {
        node.childrenAccept(this, data);
        return null;
    }

    @Override
    public Object visit(final ASTExpression node, final Object data) {
        node.childrenAccept(this, data);
        return null;
    }

    @Override
    public Object visit(final ASTAtomList node, final Object data) {
        final OwlModel model = (OwlModel) data;

        // Each atom list starts a fresh empty list in the active model, replacing whatever
        // currentRdfList held; the atom visits below append to it.
        this.currentRdfList = model.getActiveModel().createList();

        node.childrenAccept(this, data);

        return null;
    }

    @Override
    public Object visit(final ASTAtom node, final Object data) {
        node.childrenAccept(this, data);

        return null;
    }

    @Override
    public Object visit(final ASTIndividualPropertyAtom node, final Object data) {
        return processAtomWithArguments(node, data);
    }

    /**
     * Shared by individual-property, data-valued-property and builtin atoms, it dispatches on the
     * Java type of each child's result. A Property starts a property atom, an RDFList becomes the
     * argument list, and any other RDFNode is either the builtin identifier (when no atom exists
     * yet) or an argument. The order of the instanceof tests matters, since a Property and an
     * RDFList are also RDFNodes; results of other types, such as arrays, match no branch. Example:
     * hasParent(?x, ?y) gives a property atom with ?x as argument1 and ?y as argument2.
     */
    private Object processAtomWithArguments(final SimpleNode node,
            final Object data) {
        final OwlModel owlModel = (OwlModel) data;
        final OntModel model = owlModel.getActiveModel();

        RDFList argumentList = null;
        int argumentIndex = 0;

        try {
            for (int i = 0; i < node.jjtGetNumChildren(); i++) {

                final Node child = node.jjtGetChild(i);
                final Object childResult = child.jjtAccept(this, data);

                if (childResult instanceof Property) {
                    final Property property = (Property) childResult;

                    Resource atomClass = null;
                    // Object properties give an individual-property atom; any other property gives
                    // a data-valued property atom.
                    if (property.canAs(ObjectProperty.class)) {
                        atomClass = Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS;
                    }
                    else {
                        atomClass = Swrl.DATAVALUED_PROPERTY_ATOM_CLASS;
                    }

                    // Add the new atom into the list.
                    final Individual individualAtom = model.createIndividual(atomClass);
                    this.currentAtom = individualAtom;
                    // The list returned by appendToList replaces the stored reference, so later
                    // appends and getCurrentRdfList see that returned list.
                    this.currentRdfList = OWLUtility.appendToList(this.currentRdfList,
                            individualAtom);

                    model.add(this.currentAtom, Swrl.PROPERTY_PREDICATE_PROPERTY, property);

                }
                else if (childResult instanceof RDFList) {

                    // A list child supplies the arguments at once; single arguments seen later are
                    // appended to it instead of becoming argument1 or argument2.
                    argumentList = (RDFList) childResult;

                }
                else if (childResult instanceof RDFNode) {

                    final RDFNode argument = (RDFNode) childResult;

                    Property property = null;

                    // No current atom means no Property child came before, so this node is the
                    // builtin identifier; for a builtin with three terms, the identifier creates
                    // the builtin atom and the three terms that follow are appended to its
                    // argument list.
                    if (this.currentAtom == null) {

                        // This is built-in atom.
                        final Individual builtinAtom = model.createIndividual(Swrl.BUILTIN_ATOM_CLASS);

                        builtinAtom.addProperty(Swrl.BUILTIN_PROPERTY,
                                argument);

                        this.currentRdfList = OWLUtility.appendToList(this.currentRdfList,
                                builtinAtom);
                        this.currentAtom = builtinAtom;

                        // Builtins collect their terms in an ordered list, so an empty one is
                        // started here for the arguments that follow.
                        argumentList = model.createList();
                    }
                    else {
                        if (argumentList != null) {
                            argumentList = OWLUtility.appendToList(argumentList,
                                    argument);
                        }
                        else {
                            // Index 0 becomes argument1 and every later index argument2; the index
                            // counts only arguments seen after the atom was created.
                            if (argumentIndex == 0) {
                                property = Swrl.ARGUMENT1_PROPERTY;
                            }
                            else {
                                property = Swrl.ARGUMENT2_PROPERTY;
                            }

                            this.currentAtom.addProperty(property, argument);
                        }

                        argumentIndex++;
                    }
                }
            }

            // Attached once after all children, so the property points at the final list,
            // including the appends made above.
            if (argumentList != null) {
                this.currentAtom.addProperty(Swrl.ARGUMENTS_PROPERTY, argumentList);
            }

            // The atom is read for the return value before the finally block clears currentAtom,
            // so the caller still receives it.
            return this.currentAtom;

        }
        finally {
            // Clearing the atom, also on exceptions, lets the next atom start fresh and keeps the
            // null check above meaningful for detecting builtins.
            this.currentAtom = null;
        }
    }

    @Override
    public Object visit(final ASTIObjectList node, final Object data) {
        // At most two resource results are stored; a third resource child would index past the
        // array and throw ArrayIndexOutOfBoundsException, and fewer than two leave null slots.
        int argumentIndex = 0;

        // Array of maximun size=2;
        final Resource[] result = new Resource[2];

        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            final Node child = node.jjtGetChild(i);

            final Object object = child.jjtAccept(this, data);

            // Only Resource results are kept; other child results are skipped without advancing
            // the index.
            if (object instanceof Resource) {
                final Resource argument = (Resource) object;

                result[argumentIndex] = argument;
                argumentIndex++;
            }
        }

        return result;
    }

    @Override
    public Object visit(final ASTIObject node, final Object data) {
        final Node child = node.jjtGetChild(0);
        return child.jjtAccept(this, data);
    }

    @Override
    public Object visit(final ASTConstant node, final Object data) {
        // Child 0 yields the name string, which is expanded to a full URI before the union model
        // lookup.
        String name = (String) node.jjtGetChild(0).jjtAccept(this, data);
        final OwlModel model = (OwlModel) data;

        name = OWLUtility.getURI(name, model);

        final Resource individual = model.getUnionModel().getResource(name);

        if (individual == null) {
            throw new IllegalArgumentException("Unidentified individual: '"
                    + name + "'!");
        }

        return individual;
    }

    @Override
    public Object visit(final ASTVariable node, final Object data) {
        String name = (String) node.jjtGetChild(0).jjtAccept(this, data);
        final OwlModel model = (OwlModel) data;

        name = OWLUtility.getURI(name, model);

        // Variables are cached by expanded URI, so every occurrence of the same name within a rule
        // maps to one variable resource.
        Resource variable = this.variables.get(name);

        // Once the antecedents are done, a variable not already seen there is rejected, so
        // consequents can only use variables from the antecedents.
        if (parser.isAntecedentsParsed() && variable == null) {
            throw new IllegalArgumentException("New variable in consequents: '"
                    + node.toString() + "'!");
        }

        if (variable == null) {
            // The variable is a named individual of the SWRL variable class in the active model,
            // with the expanded URI as its identity.
            variable = model.getActiveModel().createIndividual(name,
                    Swrl.VARIABLE_CLASS);
            this.variables.put(name, variable);
        }

        return variable;
    }

    @Override
    public Object visit(final ASTProperty node, final Object data) {
        final OwlModel model = (OwlModel) data;
        final String propertyName = (String) node.jjtGetChild(0).jjtAccept(
                this, data);

        // Expand the property URI
        final String propertyUri = OWLUtility.getURI(propertyName, model);
        // Properties are looked up in the union model, while the atoms that use them are created
        // in the active model.
        final Property predicate = model.getUnionModel().getOntProperty(
                propertyUri);

        if (predicate == null) {

            // An unknown name still returns a plain resource rather than failing; the caller
            // dispatches on the Java type of this result, so it takes the Property branch only if
            // it is one.
            return model.getUnionModel().getResource(propertyUri);
        }

        return predicate;
    }

    @Override
    public Object visit(final ASTInteger node, final Object data) {

        final OwlModel model = (OwlModel) data;

        final Object value = node.jjtGetValue();

        // The node value is parsed as a Java int, so a number outside the int range throws
        // NumberFormatException; "42" becomes a literal typed from Integer.
        final Integer integer = Integer.parseInt(value.toString());

        final Literal literal = model.getActiveModel().createTypedLiteral(
                integer);

        return literal;
    }

    /**
     * Set by the consequents visit; null before that and after reset.
     */
    public RDFList getAntecedents() {
        return this.antecedents;
    }

    /**
     * Set at the end of the consequents visit, from whatever list is current once its children
     * have been visited.
     */
    public RDFList getConsequents() {
        return this.consequents;
    }

    /**
     * Exposes the list being built; null after the consequents visit has finished and after reset.
     */
    public RDFList getCurrentRdfList() {
        return this.currentRdfList;
    }

    /**
     * Resets visitor state.
     */
    public void reset() {
        this.antecedents = null;
        this.consequents = null;
        this.currentRdfList = null;
        this.currentAtom = null;

        // Clearing the map lets the next rule create its own variables instead of reusing this
        // rule's; latestString and the parser's flag are not changed here.
        this.variables.clear();
    }

    @Override
    public Object visit(final ASTIdentifier node, final Object data) {
        final String value = (String) node.jjtGetValue();
        // Recorded so ASTClassName can read it through getLatestString; it is also returned for
        // visits that use the string directly.
        this.latestString = value;
        return value;
    }

    @Override
    public Object visit(final ASTAntecedents node, final Object data) {

        node.childrenAccept(this, data);

        return null;
    }

    @Override
    public Object visit(final ASTConsequents node, final Object data) {

        // All antecedents done, store the list and clear the current

        this.antecedents = this.currentRdfList;
        // Setting the flag before visiting the consequent children makes ASTVariable reject any
        // variable not created during the antecedents.
        this.parser.setAntecedentsParsed(true);

        node.childrenAccept(this, data);

        // All consequents done, store the list and clear the current

        this.consequents = this.currentRdfList;
        // Clearing the working list means getCurrentRdfList returns null after a full rule; the
        // finished lists remain in antecedents and consequents.
        this.currentRdfList = null;

        return null;
    }

    @Override
    public Object visit(final ASTClassAtom node, final Object data) {
        final OwlModel model = (OwlModel) data;
        try {

            final Individual atomIndividual = model.getActiveModel().createIndividual(
                    Swrl.CLASS_ATOM_CLASS);

            // Add the class atom instance to the list.
            this.currentRdfList = OWLUtility.appendToList(this.currentRdfList,
                    atomIndividual);

            // ASTClassDescription reads currentAtom to attach the class predicate, so it must be
            // set before the children are visited.
            this.currentAtom = atomIndividual;

            for (int i = 0; i < node.jjtGetNumChildren(); i++) {
                final Object object = node.jjtGetChild(i).jjtAccept(this, data);

                // The variable or named individual becomes argument1; the class description child
                // returns null.
                if (object instanceof Resource) {
                    final Resource term = (Resource) object;

                    this.currentAtom.addProperty(Swrl.ARGUMENT1_PROPERTY, term);
                }
            }
        }
        finally {
            // Reset in finally so a failed class lookup does not leave this atom behind for the
            // next visit.
            this.currentAtom = null;
        }

        return null;
    }

    @Override
    public Object visit(final ASTClassDescription node, final Object data) {
        node.childrenAccept(this, data);

        final OwlModel model = (OwlModel) data;
        // Child 0 is visited twice, by childrenAccept and again here; each ASTClassName visit
        // re-visits its identifier, so latestString is set afresh before it is read and cleared.
        // The cast requires child 0 to yield an OntClass.
        final OntClass ontClass = (OntClass) node.jjtGetChild(0).jjtAccept(
                this, data);

        // Relies on ASTClassAtom having set currentAtom to the enclosing class atom.
        model.getActiveModel().add(this.currentAtom, Swrl.CLASS_PREDICATE_PROPERTY, ontClass);

        return null;
    }

    @Override
    public Object visit(final ASTClassName node, final Object data) {
        final OwlModel model = (OwlModel) data;
        node.childrenAccept(this, data);

        // The class name comes from the identifier just visited, not from a return value;
        // getLatestString clears it after reading.
        final String className = getLatestString();

        // Expand class name.
        final String classUri = OWLUtility.getURI(className, model);

        // A name that cannot be expanded to a URI is rejected before any lookup.
        if (classUri == null) {
            throw new IllegalArgumentException("Cannot expand class name '"
                    + className + "'!");
        }

        final OntClass ontClass = model.getUnionModel().getOntClass(classUri);

        // Only classes known to the union model are accepted; an unknown class aborts the whole
        // class atom.
        if (ontClass == null) {
            final String message = "Cannot find class '" + classUri + "'!";
            throw new IllegalArgumentException(message);
        }

        return ontClass;
    }

    /**
     * Returns the pending identifier and clears it in every case, even when throwing, so each
     * identifier is consumed by one read at most; reading with nothing pending throws
     * IllegalStateException.
     */
    private String getLatestString() {
        try {
            if (this.latestString == null) {
                throw new IllegalStateException("No string parsed!");
            }
            return this.latestString;

        }
        finally {
            this.latestString = null;
        }
    }

    @Override
    public Object visit(final ASTSameIndividualAtom node, final Object data) {
        try {

            final OwlModel model = (OwlModel) data;

            // The atom is a resource with no URI, typed as a same-individual atom, and is made
            // current so processArgumentPair can attach the arguments to it.
            this.currentAtom = model.getActiveModel().createResource(Swrl.SAME_INDIVIDUAL_ATOM_CLASS);

            final Object object = node.jjtGetChild(0).jjtAccept(this, data);

            // Child 0 must yield a Resource array, as the individual-object list visit does, or
            // the cast throws ClassCastException.
            final Resource[] arguments = (Resource[]) object;

            processArgumentPair(arguments, model);

            // Add the sameIndividualAtom instance to the list.
            this.currentRdfList = OWLUtility.appendToList(this.currentRdfList,
                    this.currentAtom);

            // The atom is appended only after its arguments are set; the return value is read
            // before finally clears currentAtom.
            return this.currentAtom;

        }
        finally {
            this.currentAtom = null;
        }
    }

    /**
     * Adds the given arguments to the current atom, the first as argument1
     * and the rest as argument2.
     * 
     * @param arguments the arguments to be processed.
     * @param model the RDF model.
     */
    private void processArgumentPair(final Resource[] arguments,
            final OwlModel model) {
        // With the two-slot array from ASTIObjectList, slot 0 becomes argument1 and slot 1 becomes
        // argument2.
        for (int i = 0; i < arguments.length; i++) {
            final Resource argument = arguments[i];
            Property property = null;

            if (i == 0) {
                property = Swrl.ARGUMENT1_PROPERTY;
            }
            else {
                property = Swrl.ARGUMENT2_PROPERTY;
            }

            this.currentAtom.addProperty(property, argument);
        }
    }

    @Override
    public Object visit(final ASTDifferentIndividualsAtom node, final Object data) {

        try {
            final OwlModel model = (OwlModel) data;

            // Built the same way as the same-individual atom; only the atom class differs.
            this.currentAtom = model.getActiveModel().createResource(
                            Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS);

            final Object object = node.jjtGetChild(0).jjtAccept(this, data);

            final Resource[] arguments = (Resource[]) object;

            processArgumentPair(arguments, model);

            // Add the differentIndividuals atom instance to the list.
            this.currentRdfList = OWLUtility.appendToList(this.currentRdfList,
                    this.currentAtom);

            return this.currentAtom;

        }
        finally {
            this.currentAtom = null;
        }
    }

    @Override
    public Object visit(final ASTBuiltinAtom node, final Object data) {

        // The builtin's identifier child, visited while no atom is current, is what starts the
        // builtin atom inside processAtomWithArguments.
        return processAtomWithArguments(node, data);
    }

    @Override
    public Object visit(final ASTBuiltinID node, final Object data) {
        final String builtinName = (String) node.jjtGetChild(0).jjtAccept(
                this, data);

        final OwlModel model = (OwlModel) data;

        final String builtinUri = OWLUtility.getURI(builtinName, model);

        // The expanded builtin name is returned as a union model resource, which
        // processAtomWithArguments treats as the builtin identifier.
        return model.getUnionModel().getResource(builtinUri);
    }

    @Override
    public Object visit(final ASTDObjectList node, final Object data) {
        final OwlModel model = (OwlModel) data;
        // Each child result must be an RDFNode, or the cast throws ClassCastException; the list
        // keeps the children in source order and becomes the atom's argument list in
        // processAtomWithArguments.
        RDFList list = model.getActiveModel().createList();

        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            final Object object = node.jjtGetChild(i).jjtAccept(this, data);

            final RDFNode rdfNode = (RDFNode) object;

            list = OWLUtility.appendToList(list, rdfNode);
        }

        return list;
    }

    @Override
    public Object visit(final ASTDataValuedPropertyAtom node, final Object data) {

        return processAtomWithArguments(node, data);
    }

    @Override
    public Object visit(final ASTDObject node, final Object data) {
        // Passes the single child's result through unchanged.
        return node.jjtGetChild(0).jjtAccept(this, data);
    }

    @Override
    public Object visit(final ASTDataValue node, final Object data) {
        return node.jjtGetChild(0).jjtAccept(this, data);
    }

    @Override
    public Object visit(final ASTStringLiteral node, final Object data) {
        final OwlModel model = (OwlModel) data;

        Object value = node.jjtGetChild(0).jjtAccept(this, data);

        // The child's result is turned into text and wrapped as a literal typed from a Java
        // String.
        value = model.getActiveModel().createTypedLiteral(value.toString());

        return value;
    }

    @Override
    public Object visit(final ASTObjectList node, final Object data) {
        final OwlModel model = (OwlModel) data;
        // Builds the list the same way as the data-object list visit, from the object children.
        RDFList list = model.getActiveModel().createList();

        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            final Object object = node.jjtGetChild(i).jjtAccept(this, data);

            final RDFNode rdfNode = (RDFNode) object;

            list = OWLUtility.appendToList(list, rdfNode);
        }

        return list;
    }

    @Override
    public Object visit(final ASTObject node, final Object data) {
        // Passes the single child's result through unchanged.
        return node.jjtGetChild(0).jjtAccept(this, data);
    }

}
