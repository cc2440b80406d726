package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryException;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.Syntax;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Atom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.SparqlToSwrlConverter;
import fi.dalviria.pe.fast.planning.planner.Value;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A class that can parse SPARQL constructs into SWRL using the ARQ library.
 * 
 */
public class SparqlToSwrlConverterARQ implements SparqlToSwrlConverter {

    /** The visitor which is used to visit elements of a SPARQL query. */
    private SparqlVisitor sparqlVisitor = new SparqlVisitor();

    /** A map containing the variables extracted from the SPARQL source. */
    private Map<String, Variable> variables = new HashMap<String, Variable>();

    /** A map containing the values extracted from the SPARQL source. Key is value's URI. */
    private Map<String, Value> objects = new HashMap<String, Value>();

    /** Condition atoms of the parsed SWRL representation of the SPARQL query. */
    private List<Atom> conditionAtoms = new ArrayList<Atom>();

    /** Effect atoms of the parsed SWRL representation of the SPARQL query. */
    private List<Atom> effectAtoms = new ArrayList<Atom>();

    @Override
    public Rule convertSparqlToSwrl(final String antecedents, final String consequents) {
        try {
            // Only the antecedents query is parsed; the consequents argument is not used, so
            // effectAtoms stays empty in the result.
            final Query query = QueryFactory.create(antecedents, Syntax.syntaxARQ);

            // The visitor adds atoms straight into conditionAtoms, so this list must be set before
            // visiting.
            sparqlVisitor.setTargetAtomList(getConditionAtoms());
            query.visit(sparqlVisitor);

            // A random UUID gives each converted rule a unique name, because the SPARQL text
            // supplies none.
            final String name = "Rule-" + UUID.randomUUID();

            // RuleImpl copies these lists, so the reset in the finally block does not empty the
            // returned rule.
            final Rule result = new RuleImpl(name, variables.values(), getConditionAtoms(),
                    effectAtoms);

            return result;
        } catch (QueryException e) {
            throw new RuleExtractionException(e);
        } finally {
            // Runs on both success and failure, so a failed parse leaves no partial state behind
            // for the next call.
            reset();
        }
    }

    /**
     * Resets the attributes of this class returning the converter to a stable state where it is
     * possible to parse new SPARQL queries and convert them to SWRL.
     */
    protected void reset() {
        sparqlVisitor.reset();
        getConditionAtoms().clear();
        effectAtoms.clear();
        variables.clear();
        objects.clear();
    }

    protected AbstractSparqlVisitor getSparqlVisitor() {
        return sparqlVisitor;
    }

    protected List<Atom> getConditionAtoms() {
        return conditionAtoms;
    }

    /**
     * A visitor that visit elements of a SPARQL query and returns a list of atoms representing the
     * SPARQL query which can be used as atoms of a SWRL rule.
     * 
     */
    class SparqlVisitor extends AbstractSparqlVisitor {
        @Override
        protected Variable getVariable(final String variableName) {
            Variable variable = variables.get(variableName);
            if (variable == null) {
                variable = new Variable(variableName);
                variables.put(variableName, variable);
            }

            return variable;
        }

        @Override
        protected Value getObject(final String objectUri) {
            Value object = objects.get(objectUri);
            if (object == null) {
                object = new Value(objectUri);
                objects.put(objectUri, object);
            }

            return object;
        }
    }
}
