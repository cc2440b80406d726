/*
 * Converts SWRL rule atoms read from a Jena ontology model into SPARQL-style string triples, which
 * it stores in collections obtained from the superclass. Condition atoms yield condition triples,
 * negative condition triples (from the noValue builtin) and symmetric same/different individual
 * maps. Effect atoms yield positive triples and, through the remove builtin, negative triples that
 * point back to condition atoms by their position. Because of that back-reference, a rule's
 * conditions must be processed before its effects, and reset clears the positional list between
 * rules. Terms are written as ?name for SWRL variables and prefix:localName otherwise, after the
 * variable mapping is applied.
 */
package fi.dalviria.pe.fast.owls.util.swrl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.SwrlExtraBuiltins;
import fi.dalviria.pe.fast.planning.planner.util.DefaultStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

public class SwrlToSparqlOntModelConverter extends AbstractSwrlToSparqlConverter<RDFNode, Individual> {

    private static final Logger LOGGER = Logger.getLogger(SwrlToSparqlOntModelConverter.class.getPackage().getName());
    /**
     * Fresh variable names come from this template, numbered from 1 upwards, for example
     * generatedVar1 or generatedVar2.
     */
    private static final String VARIABLE_NAME_TEMPLATE = "generatedVar%d";
    private static final String VARIABLE_PREFIX = "?";

    /**
     * Holds one entry per condition atom, in atom order, so a remove builtin's index can find the
     * triple made from the atom at that position; atoms that yield no triple get a null slot.
     */
    private List<DefaultStatement<String, String, String>> conditionTriples = new ArrayList<>();

    public SwrlToSparqlOntModelConverter() {
    }


    @Override
    protected boolean processEffectAtoms(RDFNode effect) {
        RDFList atomList = effect.as(RDFList.class);
        // Individual property atoms become positive triples. Other atom types that no branch
        // matches are passed over, and the loop goes on.
        for (int i = 0; i < atomList.size(); i++) {
            Individual atom = atomList.get(i).as(Individual.class);
            if (atom.hasRDFType(Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS)) {
                DefaultStatement<String, String, String> triple = processIndividualPropertyAtom(atom);
                getPositiveTriples().add(triple);
            }
            else if (atom.hasRDFType(Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS)) {
                LOGGER.severe("Cannot have different individuals atoms in effects!");
                return false;
            }
            else if (atom.hasRDFType(Swrl.BUILTIN_ATOM_CLASS)) {
                // A remove builtin reads conditionTriples, so this only finds the right triple if
                // processConditionAtoms has already run for the same rule.
                if (!processBuiltinEffectAtom(atom)) {
                    return false;
                }
            }
            else if (atom.hasRDFType(Swrl.CLASS_ATOM_CLASS)) {
                LOGGER.severe("Cannot have class atoms in effects!");
                return false;
            }
        }
        return true;
    }

    @Override
    protected boolean processConditionAtoms(RDFNode condition) {
        RDFList atomList = condition.as(RDFList.class);
        for (int i = 0; i < atomList.size(); i++) {
            Individual atom = atomList.get(i).as(Individual.class);
            if (atom.hasRDFType(Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS)) {
                DefaultStatement<String, String, String> triple = processIndividualPropertyAtom(atom);
                getConditionTriples().add(triple);
                // Each branch adds exactly one entry to conditionTriples, null included, so that
                // list's indices keep matching the atom positions.
                conditionTriples.add(triple);
            }
            else if (atom.hasRDFType(Swrl.DATAVALUED_PROPERTY_ATOM_CLASS)) {
                DefaultStatement<String, String, String> triple = processDataPropertyAtom(atom);
                getConditionTriples().add(triple);
                conditionTriples.add(triple);
            }
            else if (atom.hasRDFType(Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS)) {
                processDifferentIndividualAtom(atom);
                conditionTriples.add(null);
            }
            else if (atom.hasRDFType(Swrl.SAME_INDIVIDUAL_ATOM_CLASS)) {
                processSameIndividualsAtom(atom);
                conditionTriples.add(null);
            }
            else if (atom.hasRDFType(Swrl.CLASS_ATOM_CLASS)) {
                DefaultStatement<String, String, String> triple = processClassAtom(atom);
                getConditionTriples().add(triple);
                conditionTriples.add(triple);
            }
            else if (atom.hasRDFType(Swrl.BUILTIN_ATOM_CLASS)) {
                processBuiltinConditionAtom(atom);
                conditionTriples.add(null);
            }
            else {
                // Any atom type not handled above makes the whole condition fail, and the atoms
                // after it are not processed.
                LOGGER.severe("Unallowed atom type in rule conditions: " + atom.getRDFType() + "!");
                return false;
            }
        }
        return true;
    }

    private void processBuiltinConditionAtom(Individual atom) {
        Resource builtin = atom.getPropertyResourceValue(Swrl.BUILTIN_PROPERTY);
        if (SwrlExtraBuiltins.noValue.equals(builtin)) {
            Resource resourceValue = atom.getPropertyResourceValue(Swrl.ARGUMENTS_PROPERTY);
            RDFList argumentList = resourceValue.as(RDFList.class);
            // noValue takes a subject and a property plus an optional object; with fewer than 2 or
            // more than 3 arguments it is skipped, and no triple is added.
            if (argumentList.size() < 2 || argumentList.size() > 3) {
                LOGGER.warning("Skipping noValue builtin with " + argumentList.size() + " arguments!");
                return;
            }
            Resource argument1 = argumentList.get(0).asResource();
            Resource argument2 = argumentList.get(1).asResource();
            String argument3String = null;
            String argument1String = getIndividualString(argument1);
            String argument2String = getPropertyString(argument2);
            if (argumentList.size() != 3) {
                // without an object argument, use a fresh variable as the object
                int number = 1;
                String variableName = null;
                // Tries generatedVar1, generatedVar2 and so on, taking the first name not already
                // in getVariables(). For example, if generatedVar1 is taken, the name becomes
                // generatedVar2. That name is then registered so later atoms cannot reuse it.
                while (variableName == null || getVariables().contains(variableName)) {
                    variableName = String.format(VARIABLE_NAME_TEMPLATE, number++);
                }
                getVariables().add(variableName);
                argument3String = VARIABLE_PREFIX + variableName;
            }
            else {
                Resource argument3 = argumentList.get(2).asResource();
                argument3String = getIndividualString(argument3);
            }

            // rewrite to a negative condition triple:
            DefaultStatement<String, String, String> negativeStatement = new DefaultStatement<String, String, String>(argument1String, argument2String, argument3String);
            // Stored as a negative condition: a match must not exist for the given subject and
            // property (and object, when one was given).
            getNegativeConditionTriples().add(negativeStatement);
        }
        else {
            LOGGER.warning("Skipping unsupported condition atom builtin type " + builtin + "!");
        }
    }

    private boolean processBuiltinEffectAtom(Individual atom) {
        // The builtin resource must be present and have a URI, and only the remove builtin is
        // acted on; other builtins are logged and skipped, and the effect still counts as
        // successful.
        String builtinUri = atom.getPropertyResourceValue(Swrl.BUILTIN_PROPERTY).getURI().toString();
        if (!builtinUri.equals(SwrlExtraBuiltins.remove.getURI())) {
            LOGGER.warning("Skipping builtin of type '" + builtinUri + "'!");
            return true;
        }
        RDFNode argumentList = atom.getPropertyResourceValue(Swrl.ARGUMENTS_PROPERTY);
        RDFNode dataNode = argumentList.as(RDFList.class).get(0);
        // The first argument must be an integer literal giving a condition atom's position. For
        // example, conditions [class atom, differentIndividuals atom, property atom] give
        // conditionTriples [t0, null, t2], so remove(2) deletes t2, while remove(1) and remove(3)
        // fail.
        int dataValue = dataNode.asLiteral().getInt();
        if (dataValue < 0 || conditionTriples.size() <= dataValue) {
            LOGGER.severe("Condition atom index " + dataValue + " is out of bounds (" + conditionTriples.size() + " condition atoms).");
            return false;
        }
        DefaultStatement<String, String, String> deletedTriple = conditionTriples.get(dataValue);
        if (deletedTriple == null) {
            LOGGER.severe("No matching triple for condition atom at index "+ dataValue + "!");
            return false;
        }
        else {
            getNegativeTriples().add(deletedTriple);
        }
        return true;
    }

    private DefaultStatement<String, String, String> processClassAtom(Individual atom) {
        Resource classPredicate = atom.getPropertyResourceValue(Swrl.CLASS_PREDICATE_PROPERTY);
        Resource argument1 = atom.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        String objectString = getResourceString(classPredicate);
        // "a" is the SPARQL shorthand for rdf:type, so the atom becomes subject a prefix:Class.
        String predicateString = "a";
        String subjectString = getIndividualString(argument1);
        return new DefaultStatement<String, String, String>(subjectString, predicateString, objectString);
    }

    private String getResourceString(Resource resource) {
        String namespace = resource.getNameSpace();
        String prefix = getPrefix(namespace);
        // Relies on getPrefix having a prefix for the resource's namespace; the result is a
        // prefixed name rather than a full URI.
        return prefix + ":" + resource.getLocalName();
    }

    private void processSameIndividualsAtom(Individual atom) {
        Resource argument1 = atom.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        Resource argument2 = atom.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);
        String argument1String = getIndividualString(argument1);
        String argument2String = getIndividualString(argument2);
        // The relation is recorded in both directions, so looking up either individual finds the
        // other. The TreeSet keeps entries sorted and drops duplicates when the same pair appears
        // again.
        Set<String> set = getSameIndividuals().get(argument1String);
        Set<String> equalsSet = getSameIndividuals().get(argument2String);
        if (set == null) {
            set = new TreeSet<>();
            getSameIndividuals().put(argument1String, set);
        }
        if (equalsSet == null) {
            equalsSet = new TreeSet<>();
            getSameIndividuals().put(argument2String, equalsSet);
        }
        set.add(argument2String);
        equalsSet.add(argument1String);
    }

    private void processDifferentIndividualAtom(Individual atom) {
        Resource argument1 = atom.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        Resource argument2 = atom.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);
        String argument1String = getIndividualString(argument1);
        String argument2String = getIndividualString(argument2);
        // As with same individuals, both directions are stored, so A differs from B and B differs
        // from A.
        Set<String> set = getDifferentIndividuals().get(argument1String);
        Set<String> inverseSet = getDifferentIndividuals().get(argument2String);
        if (set == null) {
            set = new TreeSet<>();
            getDifferentIndividuals().put(argument1String, set);
        }
        if (inverseSet == null) {
            inverseSet = new TreeSet<>();
            getDifferentIndividuals().put(argument2String, inverseSet);
        }
        set.add(argument2String);
        inverseSet.add(argument1String);
    }

    private DefaultStatement<String, String, String> processIndividualPropertyAtom(Individual atom) {
        Resource argument1 = atom.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        Resource argument2 = atom.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);
        Resource predicate = atom.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
        String predicateString = getPropertyString(predicate);
        String argument1String = getIndividualString(argument1);
        String argument2String = getIndividualString(argument2);
        return new DefaultStatement<String, String, String>(argument1String, predicateString, argument2String);
    }

    private DefaultStatement<String, String, String> processDataPropertyAtom(Individual atom) {
        Resource argument1 = atom.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        // Uses getPropertyValue rather than getPropertyResourceValue because the object of a data
        // property atom may be a literal.
        RDFNode argument2 = atom.getPropertyValue(Swrl.ARGUMENT2_PROPERTY);
        Resource predicate = atom.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
        String predicateString = getPropertyString(predicate);
        String argument1String = getIndividualString(argument1);
        String argument2String = getNodeAsString(argument2);
        return new DefaultStatement<String, String, String>(argument1String, predicateString, argument2String);
    }

    private String getNodeAsString(RDFNode argument) {
        if (argument.isResource()) {
            return getIndividualString(argument.asResource());
        }
        Literal literal = argument.asLiteral();
        // Only the lexical form is kept, so quotes, datatype and language tag are not part of the
        // returned string.
        return literal.getLexicalForm();
    }

    private String getIndividualString(Resource resource) {
        Individual individual = resource.as(Individual.class);
        String result = null;
        String actualUri = individual.getURI();
        // If the variable mapping has a replacement for this URI, the replacement is rendered
        // instead, recursively, so chained mappings resolve to their final target.
        Individual replacer = this.getVariableMapping().get(actualUri);
        if (replacer != null) {
            return getIndividualString(replacer);
        }
        if (isVariable(individual)) {
            // SWRL variables turn into SPARQL variables named after their local name, for example
            // a variable with local name x becomes ?x.
            result = "?" + individual.getLocalName();
        }
        else {
            result = getResourceString(individual);
        }
        // Every rendered term, whether a variable or a named individual, goes through
        // registerIndividual.
        registerIndividual(result);
        return result;
    }

    private boolean isVariable(Individual individual) {
        // The instance check is timed, and any check taking more than 100 ms is logged at info
        // level.
        long start = System.currentTimeMillis();
        boolean result = OWLUtility.isInstanceOf(Swrl.VARIABLE_CLASS, individual, null);
        long end = System.currentTimeMillis();
        long delay = end - start;
        if (delay > 100) {
            LOGGER.info("Variable check performed in " + delay + " milliseconds.");
        }
        return result;
    }

    private String getPropertyString(Resource predicate) {
        String namespace = predicate.getNameSpace();
        String prefix = getPrefix(namespace);
        return prefix + ":" + predicate.getLocalName();
    }

    @Override
    protected void reset() {
        super.reset();
        // Clears the positional condition list after the superclass state, so remove indices from
        // one rule cannot reach triples from a previous rule.
        conditionTriples.clear();
    }


}
