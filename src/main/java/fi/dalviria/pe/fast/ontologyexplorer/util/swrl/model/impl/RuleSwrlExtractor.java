package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class which extracts SWRL rules from ontologies representing a full ontology model and creates
 * {@link Rule} objects out of them.
 * 
 */
public class RuleSwrlExtractor extends AbstractRuleExtractor<OwlModel> {
    /** The Logger instance of this class. */
    private static final Logger LOGGER = Logger.getLogger(RuleSwrlExtractor.class.getPackage()
            .getName());

    /**
     * Creates a single SWRL rule of a given SWRL ontology resource.
     * 
     * @param ruleIndividual The SWRL rule individual resource.
     * @return The created Rule or null, if the created rule had some bad elements that have to be
     *         dropped.
     */
    private Rule createRule(final Individual ruleIndividual) throws RuleExtractionException {
        // Clears the state left by the previous rule; without it, variables and atoms from earlier
        // rules would leak into this one.
        resetForNextRule();
        final String ruleUri = ruleIndividual.getURI();
        // Anonymous individuals have no URI, and the URI is needed both as the rule name and as
        // the key passed to addRule.
        if (ruleUri == null) {
            LOGGER.warning("Skipping an anonymous SWRL rule!");
            return null;
        }

        // Assumes the rule has a body; if the property is missing this returns null and the next
        // line throws a NullPointerException, which the RuleExtractionException catch in
        // createRules does not handle.
        final Resource antecedentList = ruleIndividual.getPropertyResourceValue(Swrl.BODY_PROPERTY);

        // Create variables corresponding to the elements contained in the antecedent of the rule.
        final RDFList bodyAtoms = antecedentList.as(RDFList.class);
        if (!processAtomList(bodyAtoms, getAntecedents())) {
            // Contains some bad element which cannot be dealt at the moment -> drop the rule!
            return null;
        }

        // Marks the switch from body to head before head atoms are processed, so processing can
        // tell which side of the rule it is on.
        setBodyProcessed(true);

        // Create variables corresponding to the elements contained in the consequent of the rule.
        final Resource headResource = ruleIndividual.getPropertyResourceValue(Swrl.HEAD_PROPERTY);
        final RDFList headAtoms = headResource.as(RDFList.class);
        if (!processAtomList(headAtoms, getConsequents())) {
            // Contains some bad element which cannot be dealt at the moment -> drop the rule!
            return null;
        }

        // Variables collected from both body and head end up in the rule, because resetForNextRule
        // runs only once per rule.
        final RuleImpl rule = new RuleImpl(ruleUri, getVariables().values(), getAntecedents(),
                getConsequents());

        return rule;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void createRules(final OwlModel ontModel) {
        // Uses the union model, so rules from imported ontologies are extracted as well.
        final ExtendedIterator<Individual> ruleIndividuals = ontModel.getUnionModel().listIndividuals(
                Swrl.IMP_CLASS);
        while (ruleIndividuals.hasNext()) {
            final Individual ruleIndividual = ruleIndividuals.next();
            try {
                final Rule rule = createRule(ruleIndividual);
                if (rule != null) {
                    addRule(rule, ruleIndividual.getURI());
                }
            } catch (RuleExtractionException e) {
                // Logged and skipped; extraction goes on with the next rule individual.
                LOGGER.log(Level.WARNING, e.getMessage(), e);
            }
        }
    }
}
