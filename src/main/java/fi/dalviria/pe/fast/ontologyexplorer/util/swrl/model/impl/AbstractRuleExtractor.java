/*
 * Turns SWRL rules held in an ontology model of type S into planning `Rule` operators. The
 * `extractRules` method resets the per-extraction state, stores the result container and the
 * model, then hands control to the subclass's `createRules`. `createRules` is expected to fill the
 * antecedent and consequent lists through `processAtomList` or `processSparql`, flag the body as
 * done with `setBodyProcessed`, and then publish each finished rule with `addRule`. Atoms from
 * RDF-encoded SWRL and atoms from SPARQL text resolve their terms through the same variable and
 * value maps, by way of the inner `SparqlVisitor`. All of this is instance state, so the public
 * entry points are synchronized.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryException;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.SparqlUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Atom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.BuiltinAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.ClassAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.DataValuedPropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.DifferentIndividualsAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.IndividualPropertyAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.SameIndividualAtom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;
import fi.dalviria.pe.fast.planning.conversion.owl.OWLPlanningOperatorExtractor;
import fi.dalviria.pe.fast.planning.conversion.owl.OperatorConversionResult;
import fi.dalviria.pe.fast.planning.planner.Term;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public abstract class AbstractRuleExtractor<S> implements OWLPlanningOperatorExtractor<S, Rule>{

    private static final Logger LOGGER = Logger.getLogger(AbstractRuleExtractor.class.getPackage().getName());
    /**
     * Head atoms of the rule being built; `resetForNextRule` clears it between rules.
     */
    private List<Atom> consequents = new ArrayList<Atom>();
    /**
     * Body atoms of the rule being built; `resetForNextRule` clears it between rules.
     */
    private List<Atom> antecedents = new ArrayList<Atom>();
    /**
     * Variables invented for builtin atoms that arrive with only two arguments; `finalizeRule`
     * renames them.
     */
    private List<Variable> generatedVariables = new ArrayList<Variable>();
    /**
     * One `Value` per URI or literal string, so equal strings share one instance; neither reset
     * method clears this map.
     */
    private Map<String, Value> objects = new HashMap<String, Value>();
    /**
     * Variables by name; only `reset` clears it, so names from earlier rules in the same
     * extraction stay here.
     */
    private Map<String, Variable> variables = new HashMap<String, Variable>();
    private OperatorConversionResult<Rule> ruleContainer;
    /**
     * Visitor that turns SPARQL text into atoms, using this extractor's variable and value maps.
     */
    private SparqlVisitor sparqlVisitor = new SparqlVisitor();
    private S ontModel;
    /**
     * Once true, any variable name not already known is rejected, and each processed atom list
     * triggers renaming of generated variables.
     */
    private boolean bodyProcessed;
    private SparqlUtility sparqlUtility = new SparqlUtility();

    /**
     * Extract SWRL rules from OntModel
     * @param ontModel the model
     * @return rules extracted from the model.
     */
    @Override
    public synchronized OperatorConversionResult<Rule> convertToPlanningOperators(S ontModel) {
        // A fresh container is used for each call, so results of separate calls never mix.
        OperatorConversionResult<Rule> ruleContainer = new OperatorConversionResult<Rule>();
        extractRules(ontModel, ruleContainer);
        return ruleContainer;
    }

    /**
     * Extract rules from an ontology model into a container.
     * @param ontModel the model
     * @param ruleContainer the container for the extracted rules
     */
    public synchronized void extractRules(S ontModel, OperatorConversionResult<Rule> ruleContainer) {
        try {
            // State is cleared before the container and model are stored, so leftovers from an
            // earlier or failed extraction do not leak in.
            reset();
            this.ruleContainer = ruleContainer;
            this.ontModel = ontModel;
            createRules(ontModel);
        } finally {
            ontModel = null;
        }
    }

    /**
     * Subclass hook that walks the model and builds the rules, using the protected helpers and
     * `addRule`.
     */
    protected abstract void createRules(S ontModel);

    /**
     * Called from `processAtomList` only once the body is flagged as processed; the earlier
     * `###gen:N` keys stay in the variables map alongside the new `objectN` keys.
     */
    private void finalizeRule() {
        // Rename generated variables to "object" names not used by other variables.
        for (Variable generated : generatedVariables) {
            String prefix = "object";
            int number = 1;
            String name = prefix + number;
            // Skips names already held by another variable, e.g. with object1 taken the first
            // generated variable becomes object2. The chosen name is recorded in the map, so each
            // generated variable gets its own name.
            while (variables.containsKey(name) && variables.get(name) != generated) {
                ++number;
                name = prefix + number;
            }
            generated.setName(name);
            variables.put(name, generated);
        }
    }

    protected S getOntModel() {
        return ontModel;
    }

    protected List<Atom> getConsequents() {
        return consequents;
    }

    protected List<Atom> getAntecedents() {
        return antecedents;
    }

    protected Map<String, Variable> getVariables() {
        return variables;
    }

    /**
     * Process an SWRL list of antecedents or consequents.
     * @param atomList either antecedents or consequents.
     */
    protected boolean processAtomList(RDFList atomList, List<Atom> container) throws RuleExtractionException {
        // Atoms are added in list order, and parsing stops at the first atom that cannot be read;
        // atoms added before that point stay in the container.
        for (int i = 0; i < atomList.size(); i++) {
            RDFNode atomNode = atomList.get(i);
            Atom atom = processAtom(atomNode);
            if (atom == null) {
                LOGGER.severe("Could not process all consequents!");
                return false;
            }
            container.add(atom);
        }
        // Renaming runs only after the body is done, so while later atoms are being read,
        // generated names still use the `###gen:` prefix.
        if (isBodyProcessed()) {
            finalizeRule();
        }
        return true;
    }

    private boolean isBodyProcessed() {
        return bodyProcessed;
    }

    protected void setBodyProcessed(boolean bodyProcessed) {
        this.bodyProcessed = bodyProcessed;
    }

    protected void processSparql(String ruleExpression, List<Atom> atomList) throws RuleExtractionException {
        try {
            // An update request is rewritten as an ASK query, because the visitor accepts only ASK
            // queries.
            if (SparqlUtility.isUpdateQuery(ruleExpression)) {
                ruleExpression = sparqlUtility.convertFromUpdateToAsk(ruleExpression);
            }
            // Parsing uses ARQ syntax; a parse failure surfaces as a `QueryException` and is
            // rethrown as a `RuleExtractionException`.
            Query query = QueryFactory.create(ruleExpression, Syntax.syntaxARQ);
            sparqlVisitor.setTargetAtomList(atomList);
            query.visit(sparqlVisitor);
        } catch (QueryException e) {
            throw new RuleExtractionException(e);
        } finally {
            // The visitor is reset even on failure, so it drops this call's target list and any
            // half-collected filter arguments.
            sparqlVisitor.reset();
        }
    }

    /**
     * Tests the SWRL atom classes in a fixed order and returns the reader for the first type that
     * matches; an unmatched type is logged and yields null, which makes `processAtomList` return
     * false.
     */
    protected Atom processAtom(RDFNode atomNode) throws RuleExtractionException {
        OntResource atomIndividual = atomNode.as(OntResource.class);
        if (atomIndividual.hasRDFType(Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS)) {
            return readIndividualPropertyAtom(atomIndividual);
        } else if (atomIndividual.hasRDFType(Swrl.CLASS_ATOM_CLASS)) {
            return readClassAtom(atomIndividual);
        } else if (atomIndividual.hasRDFType(Swrl.DATAVALUED_PROPERTY_ATOM_CLASS)) {
            return readDataValuedPropertyAtom(atomIndividual);
        } else if (atomIndividual.hasRDFType(Swrl.BUILTIN_ATOM_CLASS)) {
            return readBuiltinAtom(atomIndividual);
        } else if (atomIndividual.hasRDFType(Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS)) {
            return readDifferentIndividualsAtom(atomIndividual);
        } else if (atomIndividual.hasRDFType(Swrl.SAME_INDIVIDUAL_ATOM_CLASS)) {
            return readSameIndividualAtom(atomIndividual);
        }
        LOGGER.info("Unrecognized atom type " + atomIndividual.getRDFType().getURI() + "!");
        return null;
    }

    private Atom readSameIndividualAtom(OntResource atomIndividual) throws RuleExtractionException {
        Resource argument1Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        Resource argument2Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);
        Term term1 = getTerm(argument1Resource);
        Term term2 = getTerm(argument2Resource);
        return new SameIndividualAtom(term1, term2);
    }

    private Atom readDifferentIndividualsAtom(OntResource atomIndividual) throws RuleExtractionException {
        Resource argument1Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        Resource argument2Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);
        Term term1 = getTerm(argument1Resource);
        Term term2 = getTerm(argument2Resource);
        return new DifferentIndividualsAtom(term1, term2);
    }

    private Atom readBuiltinAtom(OntResource atomIndividual) throws RuleExtractionException {
        // Reads the builtin's URI and its argument list; only `swrlb:remove` and `swrlb:noValue`
        // are accepted, and any other builtin throws.
        Resource builtinType = atomIndividual.getPropertyResourceValue(Swrl.BUILTIN_PROPERTY);
        String builtinUri = builtinType.getURI();
        BuiltinAtom builtinAtom = null;
        RDFNode argumentsNode = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENTS_PROPERTY);
        // Built before the switch; for an unsupported builtin this returns null, but the switch
        // default throws before the array is used.
        Object[] argumentArray = getBuiltinArgumentArray(builtinUri, argumentsNode);
        switch (builtinUri) {
            case "http://www.w3.org/2003/11/swrlb#remove":
                builtinAtom = new BuiltinAtom(builtinUri, argumentArray);
                break;
            case "http://www.w3.org/2003/11/swrlb#noValue":
                break;
            default:
                throw new RuleExtractionException("Cannot handle builtin '" + builtinUri + "'!");
        }
        // Add a generated variable as third argument when only two are given.
        if (argumentArray.length == 2) {
            Variable object = generateVariable();
            Object[] newArguments = {argumentArray[0], argumentArray[1], object};
            argumentArray = newArguments;
        }
        builtinAtom = new BuiltinAtom(builtinUri, argumentArray);
        return builtinAtom;
    }

    /**
     * Picks the first unused `###gen:N` name, starting at 1; for example, with `###gen:1` taken it
     * returns `###gen:2`. The variable is registered both in the variables map and in the
     * generated list.
     */
    private Variable generateVariable() {
        String namePrefix = "###gen:";
        int nameSuffix = 1;
        String generatedName = namePrefix + nameSuffix;
        while (variables.containsKey(generatedName)) {
            ++nameSuffix;
            generatedName = namePrefix + nameSuffix;
        }
        Variable generated = new Variable(generatedName);
        variables.put(generatedName, generated);
        generatedVariables.add(generated);
        return generated;
    }

    private Object[] getBuiltinArgumentArray(String builtinUri, RDFNode argumentsNode) throws RuleExtractionException {
        RDFList argumentsList = argumentsNode.as(RDFList.class);
        RDFNode rdfNode;
        Object[] arguments;
        switch (builtinUri) {
            case "http://www.w3.org/2003/11/swrlb#remove":
                // For `remove`, only the first list element is read, and it must be a literal that
                // reads as an int.
                rdfNode = argumentsList.get(0);
                Integer removeIndex = rdfNode.asLiteral().getInt();
                arguments = new Object[]{removeIndex};
                return arguments;
            case "http://www.w3.org/2003/11/swrlb#noValue":
                arguments = new Object[argumentsList.size()];
                for (int i = 0; i < argumentsList.size(); i++) {
                    rdfNode = argumentsList.get(i);
                    // For `noValue`, the element at index 1 is kept as a plain predicate URI
                    // string, while every other position becomes a `Term`.
                    if (i == 1) { // The predicate
                        String predicate = rdfNode.asResource().getURI();
                        arguments[i] = predicate;
                    } else {
                        arguments[i] = getTerm(rdfNode.asResource());
                    }
                }
                return arguments;
            default:
                return null;
        }
    }

    private Atom readClassAtom(OntResource atomIndividual) throws RuleExtractionException {
        Resource classPredicate = atomIndividual.getPropertyResourceValue(Swrl.CLASS_PREDICATE_PROPERTY);
        // Anonymous class expressions such as restrictions are rejected; only a named class URI
        // can serve as the predicate.
        if (classPredicate.isAnon()) {
            throw new RuleExtractionException("Cannot handle complex class predicates!");
        }
        Resource argumentResource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        String type = classPredicate.getURI();
        Term argument = getTerm(argumentResource);
        return new ClassAtom(type, argument);
    }

    private Atom readIndividualPropertyAtom(OntResource atomIndividual) throws RuleExtractionException {
        Resource predicateResource = atomIndividual.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
        Resource argument1Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        Resource argument2Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);

        String predicateUri = predicateResource.getURI();
        Term subject = getTerm(argument1Resource);
        Term object = getTerm(argument2Resource);

        return new IndividualPropertyAtom(predicateUri, subject, object);
    }

    private Atom readDataValuedPropertyAtom(OntResource atomIndividual) throws RuleExtractionException {
        Resource predicateResource = atomIndividual.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
        Resource argument1Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        // Argument 2 is read as any node instead of as a resource, so it may be a literal data
        // value.
        RDFNode argument2Resource = atomIndividual.getPropertyValue(Swrl.ARGUMENT2_PROPERTY);
        String predicateUri = predicateResource.getURI();
        Term subject = getTerm(argument1Resource);
        Term object = getTerm(argument2Resource);

        return new DataValuedPropertyAtom(predicateUri, subject, object);
    }

    private Term getTerm(RDFNode node) throws RuleExtractionException {
        String objectUri = null;
        // Blank nodes are rejected; a resource is either a SWRL variable, looked up by its local
        // name, or a named individual, looked up by its URI.
        if (node.isAnon()) {
            throw new RuleExtractionException("Cannot handle blank nodes!");
        } else if (node.isResource()) {
            Resource resource = node.asResource();
            if (isVariable(resource)) {
                String variableName = resource.getLocalName();
                return getVariable(variableName);
            }
            objectUri = resource.getURI();
        } else {
            // A literal uses its `toString` form as the key into the shared value map.
            objectUri = node.toString();
        }

        return getObject(objectUri);
    }

    /**
     * Creates the `Value` for a string the first time it is seen and caches it, so later lookups
     * return that same instance.
     */
    private Value getObject(String objectUri) {
        Value value = objects.get(objectUri);
        if (value == null) {
            value = new Value(objectUri);
            objects.put(objectUri, value);
        }
        return value;
    }

    /**
     * A resource counts as a variable when it is an instance of the SWRL `Variable` class.
     */
    protected boolean isVariable(Resource ontResource) {
        boolean result = OWLUtility.isInstanceOf(
                Swrl.VARIABLE_CLASS,
                ontResource,
                (OwlModel) null);
        return result;
    }

    protected OperatorConversionResult<Rule> getRuleContainer() {
        return ruleContainer;
    }

    /**
     * Clears the per-rule lists and the body flag, but keeps the variables map, so names stay
     * known across rules within one extraction.
     */
    protected void resetForNextRule() {
        consequents.clear();
        antecedents.clear();
        generatedVariables.clear();
        setBodyProcessed(false);
    }

    /**
     * Full reset at the start of each extraction: clears the per-rule state, the visitor, and all
     * known variables.
     */
    protected void reset() {
        resetForNextRule();
        sparqlVisitor.reset();
        variables.clear();
    }

    /**
     * Adds the rule to the container's operators and maps the rule's name to the name of the
     * source object it came from.
     */
    protected void addRule(Rule rule, String sourceObjectName) {
        ruleContainer.getOperators().add(rule);
        ruleContainer.getOperatorBindings().addMapping(rule.getName(), sourceObjectName);
    }

    protected AbstractSparqlVisitor getSparqlVisitor() {
        return sparqlVisitor;
    }

    /**
     * Sends the visitor's term lookups to the enclosing extractor, so SPARQL-derived atoms share
     * the same `Variable` and `Value` instances as RDF-derived atoms.
     */
    public class SparqlVisitor extends AbstractSparqlVisitor {

        @Override
        protected Variable getVariable(String varName) {
            return AbstractRuleExtractor.this.getVariable(varName);
        }

        @Override
        protected Value getObject(String objectUri) {
            return AbstractRuleExtractor.this.getObject(objectUri);
        }
    }

    /**
     * Returns the existing variable of that name, or creates one while the body is still being
     * read.
     */
    private Variable getVariable(String variableName) {
        Variable variable = variables.get(variableName);
        if (variable == null) {
            // Once the body is done, a name not seen before can only come from the consequents, so
            // it is rejected instead of being created.
            if (isBodyProcessed()){
                throw new RuleExtractionException("Unknown variable " + variableName + " occurring in rule consequents!");
            }
            variable = new Variable(variableName);
            variables.put(variableName, variable);
        }
        return variable;
    }
}
