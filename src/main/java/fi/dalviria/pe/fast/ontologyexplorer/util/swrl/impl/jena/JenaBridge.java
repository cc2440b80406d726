package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.rdf.model.InfModel;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.reasoner.rulesys.GenericRuleReasoner;
import com.hp.hpl.jena.reasoner.rulesys.GenericRuleReasonerFactory;
import com.hp.hpl.jena.reasoner.rulesys.Rule;
import com.hp.hpl.jena.reasoner.rulesys.RuleContext;
import com.hp.hpl.jena.vocabulary.ReasonerVocabulary;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.DataStatistics;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.DataStatisticsImpl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.InferenceResults;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.NonmonotonicRuleEngineBridge;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.DefaultInferenceResults;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * A Jena-based implementation of the non-monotonic rule engine bridge.
 * Can currently handle SWRL OWL models and determine both positive and negative consequences (by inference).
 *
 */
public class JenaBridge implements NonmonotonicRuleEngineBridge<OntModel, Statement>, JenaRuleListener {
    
    private static final Logger logger = java.util.logging.Logger.getLogger(JenaBridge.class.getPackage().getName());
    
    private JenaRuleExtractor ruleExtractor;
    private GenericRuleReasoner ruleReasoner;
    private OntModel model;
    private OntModel workingModel;
    
    private List<Statement> positive = new ArrayList<Statement>();
    private List<Statement> negative = new ArrayList<Statement>();
       
    public JenaBridge() {
        // Prepare SWRL rule extractor and reasoner
        ruleExtractor = new JenaRuleExtractor();

        /*
         * Use the generic rule reasoner in forward chaining mode, with
         * derivation logging enabled.
         */
        ruleReasoner = (GenericRuleReasoner) GenericRuleReasonerFactory.theInstance().create(null);
        // Forward mode is set both as a parameter and directly on the reasoner; rules run once,
        // eagerly, when the inference model is built, not lazily on each query.
        ruleReasoner.setParameter(ReasonerVocabulary.PROPruleMode, "forward");
        ruleReasoner.setMode(GenericRuleReasoner.FORWARD);
        // Derivation logging has to stay enabled, or the reasoner will not record how each deduced
        // triple was reached.
        ruleReasoner.setDerivationLogging(true);
    }
    
    @Override
    public synchronized DataStatistics readOWL(OntModel model) {
        return readOWL(model, null);
    }
     
    @Override
    public synchronized DataStatistics readOWL(OntModel model, Set<String> consideredRules) {
        /*
         *  Clean up previous data / rules
         */
        reset();
        
        // The caller's model is kept as it is; inference only ever runs on a copy of it, which is
        // taken in applyRules.
        this.model = model;               
        /* 
         * Convert all SWRL rules in the model into Jena rules. These
         * rules track when they are being fired.
         */
        List<Rule> rules = ruleExtractor.extractRules(model, consideredRules, this);
                        
        /*
         * Load all Jena rules into the rule engine
         */
        long importStart = System.currentTimeMillis();
        // This replaces any earlier rule set. Rules that failed to convert are not in the list, so
        // they never reach the engine or the statistics.
        ruleReasoner.setRules(rules);
        long importDuration = System.currentTimeMillis() - importStart;
        
        /*
         * Report results
         */
        Set<String> importedRules = new HashSet<>();
        
        // Rule names are the URIs of the swrl:Imp individuals, so two rules with the same URI show
        // up only once in the set.
        for(Rule rule : rules) {
            importedRules.add(rule.getName());
        }
        
        return new DataStatisticsImpl(importedRules, importDuration);
    }

    @Override
    public synchronized InferenceResults<Statement> applyRules() {
        logger.info("Creating inference model...");
        
        /* 
         * Run the inference on a copy of the model, so that the difference
         * between the original model and the inference model contains the
         * statements that have been retracted.
         */
        workingModel = OWLUtility.createModelCopy(model);
        
        // Because the reasoner is forward-chaining, the rules fire here, while the inference model
        // is built over the copy.
        InfModel infModel = ModelFactory.createInfModel(ruleReasoner, workingModel);                
                
        /*
         * Retrieve deductions
         */
        logger.info("Retrieving deductions...");
        
        Model deductionsModel = infModel.getDeductionsModel();
        // A statement counts as negative if it is in the original model but no longer in the
        // inference model, for instance one removed by a remove built-in. Running the rules on the
        // copy is what leaves the original intact for this comparison.
        Model negativeModel = model.difference(infModel);
        
        /*
         * Store resulting triples in easily computable form
         */
        
        StmtIterator statements = deductionsModel.listStatements(); 
        
        while(statements.hasNext()) {
            Statement statement = statements.next();
            
            // Skip the control statements - internal mechanics shouldn't be exposed
            if(ruleExtractor.isControlStatement(statement)) {
                continue;
            }
            
            // positive and negative are not cleared here. Calling applyRules twice without reset
            // or readOWL in between appends the same statements a second time.
            positive.add(statement);
        }
        
        statements = negativeModel.listStatements();
        
        while(statements.hasNext()) {
            Statement statement = statements.next();                            
            
            negative.add(statement);
        }
        
        return new DefaultInferenceResults<>(positive, negative);
    }

    @Override
    public synchronized void reset() {
        positive.clear();
        negative.clear();
        ruleExtractor.reset();
        model = null;
        workingModel = null;
        // This unloads the rules, so applyRules before the next readOWL runs with no rules at all.
        ruleReasoner.setRules(null);
    }

    @Override
    public OntModel writeInferences() {
        // Retracted statements are removed before deductions are added, so a statement that is in
        // both lists ends up in the model.
        this.model.remove(negative);
        this.model.add(positive);
        return this.model;
    }
    
    @Override
    public void consequentsTriggered(Node[] args, int length, RuleContext context) {
        Rule rule = context.getRule();
        logger.info("Rule " + rule.getName() + " fired.");
    }
    
    @Override
    public void antecedentsTriggered(Node[] args, int length, RuleContext context) {
        Rule rule = context.getRule();
        logger.info("Rule " + rule.getName() + " conditions evaluated.");
    }
}
