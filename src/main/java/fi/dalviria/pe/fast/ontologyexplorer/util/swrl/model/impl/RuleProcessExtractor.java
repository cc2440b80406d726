/*
 * Builds rules straight from the Jena graph: every individual of the OWL-S atomic process class in
 * the union model is read through its OWL-S properties, with no intermediate object model. For
 * each process with at least one input, the preconditions and each result's in-conditions become
 * the rule body and the result's effects become the head, giving one rule per result registered
 * under the process URI. Each expression is dispatched on its language resource to the base-class
 * SWRL atom-list parser or SPARQL parser. Precondition atoms live for one process, and base-class
 * rule state is cleared after every result.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Atom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.owls.util.OwlsUtility;
import fi.dalviria.pe.fast.owls.vocabulary.OWLS_1_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Class for processing OWL-S atomic processes with SWRL or SPARQL
 * conditions and results
 */
public class RuleProcessExtractor extends AbstractRuleExtractor<OwlModel> {
    
    /**
     * Logger instance
     */
    private static final Logger LOGGER = Logger.getLogger(
            RuleProcessExtractor.class.getPackage().getName());
    /**
     * Set holding generated rule names
     */
    private Set<String> generatedNames = new HashSet<>();
    /**
     * List holding process precondition atoms
     */
    private List<Atom> preconditionAtoms = new ArrayList<>();
    /**
     * List holding combined preconditions and antecedents
     */
    private List<Atom> combinedAntecedents = new ArrayList<>();

    private void extractRulesFromProcess(Individual processIndividual) {
        NodeIterator inputNodes = processIndividual.listPropertyValues(
                        OWLS_1_2.Process.HAS_INPUT_PROPERTY);
        
        // Only the presence of a hasInput value is tested, before any expression is read.
        if(!inputNodes.hasNext()) {
            // Skip processes without inputs
            return;
        }
        
        String newName;
        Individual precondition;
        NodeIterator preconditions = processIndividual.listPropertyValues(
                OWLS_1_2.Process.HAS_PRECONDITION_PROPERTY);
        try {
            // Preconditions are parsed once into preconditionAtoms and reused in the body of every
            // rule from this process's results.
            while(preconditions.hasNext()) {
                precondition = preconditions.next().as(Individual.class);
                processExpression(precondition, preconditionAtoms);
            }
            
            NodeIterator results = processIndividual.listPropertyValues(
                    OWLS_1_2.Process.HAS_RESULT_PROPERTY);
            while(results.hasNext()) {
                RDFNode resultNode = results.next();
                Individual result = resultNode.as(Individual.class);

                // Named after the result URI plus "Rule"; while that name is in generatedNames,
                // uriRule1, uriRule2 and so on are tried, the counter restarting for each result.
                int ruleNumber = 1;
                newName = result.getURI() + "Rule";
                while(generatedNames.contains(newName)) {
                    newName = "uriRule" + ruleNumber++;
                }
                
                NodeIterator conditionValues = result.listPropertyValues(
                        OWLS_1_2.Process.IN_CONDITION_PROPERTY);
                while(conditionValues.hasNext()) {
                    Individual condition = conditionValues.next()
                            .as(Individual.class);
                    processExpression(condition, getAntecedents());
                }
                
                // Must follow the condition loop, because the override snapshots preconditionAtoms
                // and the current antecedents into combinedAntecedents.
                setBodyProcessed(true);
                
                NodeIterator effectValues = result.listPropertyValues(
                        OWLS_1_2.Process.HAS_EFFECT_PROPERTY);
                while(effectValues.hasNext()) {
                    Individual effect = effectValues.next()
                            .as(Individual.class);
                    processExpression(effect, getConsequents());
                }
                
                // True for no effects or effects already in the body, for example body [A, B] with
                // effects [A]; such results give no rule.
                if(combinedAntecedents.containsAll(getConsequents())) {
                    LOGGER.info("Skipping rule generation from result " + result
                            + " due to no effective effects.");
                }
                else {
                    Rule rule = new RuleImpl(newName, getVariables().values(), 
                        combinedAntecedents, getConsequents());
                    addRule(rule, processIndividual.getURI());
                }
                
                resetForNextRule();            
            }
        }
        catch(RuleExtractionException ree) {
            // An unsupported language abandons the rest of this process; rules added for earlier
            // results remain, and partial atoms are dropped.
            ree.printStackTrace();
            LOGGER.severe("Skipping process " + processIndividual + "!");
            resetForNextRule();
            return;
        }
        finally {
            // Runs on every exit so preconditions never carry over to the next process.
            preconditionAtoms.clear();
        }
    }
    
    /**
     * A missing language only logs and drops that one expression, so the rule is still built from
     * the others, whereas an unknown language throws and abandons the whole process in
     * extractRulesFromProcess.
     */
    private void processExpression(Individual expression, 
            List<Atom> ruleAtomList) 
            throws RuleExtractionException {
        RDFNode object;
        RDFList bodyAtoms;
        Resource language = expression.getPropertyResourceValue(
                OWLS_1_2.Expression.EXPRESSION_LANGUAGE_PROPERTY);
        
        if(language == null) {
            LOGGER.severe("No expression language specified for expression!");
            return;
        }
        
        switch(language.getURI()) {
            case "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SWRL":                
                object = OwlsUtility.getExpressionObject(expression);
                bodyAtoms = object.as(RDFList.class);
                if(!super.processAtomList(bodyAtoms, ruleAtomList)) {
                    return;
                }
                break;
            case "http://www.daml.org/services/owl-s/1.2/generic/Expression.owl#SPARQL":
                // SPARQL expressions carry the query as a literal, whose string form is parsed
                // into the given atom list.
                String ruleExpression = OwlsUtility.getExpressionObject(expression).
                        asLiteral().getString();
                processSparql(ruleExpression, ruleAtomList);
                break;
            default:
                throw new RuleExtractionException("Unsupported expression"
                        + " language " + language + "!");
        }
    }
    
    @Override
    protected void resetForNextRule() {
        super.resetForNextRule();
        combinedAntecedents.clear();
    }
    
    /**
     * Sets the body processed state and combines the precondition atoms
     * with the antecedents collected so far
     * @param bodyProcessed the new body processed state
     */
    @Override
    public void setBodyProcessed(boolean bodyProcessed) {
        super.setBodyProcessed(bodyProcessed);
        // Cleared first so repeated calls rebuild rather than append; preconditions precede result
        // conditions.
        combinedAntecedents.clear();
        combinedAntecedents.addAll(preconditionAtoms);
        combinedAntecedents.addAll(getAntecedents());
    }

    @Override
    protected void createRules(OwlModel ontModel) {
        long start = System.currentTimeMillis();
        // The union model is listed, so atomic processes from every model merged into it are
        // included; listing time is logged apart from the total.
        ExtendedIterator<Individual> processes = ontModel.getUnionModel().
                listIndividuals(OWLS_1_2.Process.ATOMIC_PROCESS_CLASS);
        long processListEnd = System.currentTimeMillis();
        LOGGER.info("OWL-S processes listed in " +
                    (processListEnd - start) + " milliseconds.");

        int processCount = 0;
        while(processes.hasNext()) {
            Individual process = processes.next();
            processCount++;
            extractRulesFromProcess(process);
        }
        long end = System.currentTimeMillis();
        // The rule figure is the operator count of the rule container at this point, not a count
        // kept by this loop.
        String message = String.format("Extracted %d rules from %d OWL-S "
                + "processes in %d milliseconds.", 
            getRuleContainer().getOperators().size(),
            processCount, (end - start));
        
        LOGGER.info(message);
    }

    @Override
    protected void reset() {
        super.reset();
        // generatedNames is kept across rules and processes and emptied only on this full reset.
        generatedNames.clear();
    }
}
