/*
 * Builds rules from an OWL-S object model by visiting each service of the model and then every
 * nested sub-model, acting only when atomic and composite processes are visited. For each process
 * it turns the preconditions, and then each result's conditions and effects, into atoms. The
 * preconditions are joined with the result conditions as the rule body, and one rule is registered
 * per result under the process URI. Expressions reach the atom parsers through the visitor:
 * processExpression puts the language, a processing flag and the target list into fields, and the
 * expression visit methods read them, so those fields mean something only during that call.
 * preconditionAtoms lives for one process, while the base-class antecedents, consequents and
 * variables are cleared after each result.
 */
package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Atom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.owls.model.Individual;
import fi.dalviria.pe.fast.owls.model.Literal;
import fi.dalviria.pe.fast.owls.model.OWLClass;
import fi.dalviria.pe.fast.owls.model.OWLDataType;
import fi.dalviria.pe.fast.owls.model.OWLSModel;
import fi.dalviria.pe.fast.owls.model.OWLSOntology;
import fi.dalviria.pe.fast.owls.model.OWLVisitor;
import fi.dalviria.pe.fast.owls.model.expression.Expression;
import fi.dalviria.pe.fast.owls.model.expression.LogicLanguage;
import fi.dalviria.pe.fast.owls.model.expression.QuotedExpression;
import fi.dalviria.pe.fast.owls.model.expression.UnquotedExpression;
import fi.dalviria.pe.fast.owls.model.grounding.Grounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlAtomicGrounding;
import fi.dalviria.pe.fast.owls.model.grounding.WsdlOperationRef;
import fi.dalviria.pe.fast.owls.model.grounding.XsltInputMessageMap;
import fi.dalviria.pe.fast.owls.model.grounding.XsltOutputMessageMap;
import fi.dalviria.pe.fast.owls.model.process.AtomicProcess;
import fi.dalviria.pe.fast.owls.model.process.CompositeProcess;
import fi.dalviria.pe.fast.owls.model.process.Input;
import fi.dalviria.pe.fast.owls.model.process.InputBinding;
import fi.dalviria.pe.fast.owls.model.process.Output;
import fi.dalviria.pe.fast.owls.model.process.OutputBinding;
import fi.dalviria.pe.fast.owls.model.process.Perform;
import fi.dalviria.pe.fast.owls.model.process.Result;
import fi.dalviria.pe.fast.owls.model.process.Sequence;
import fi.dalviria.pe.fast.owls.model.process.SplitJoin;
import fi.dalviria.pe.fast.owls.model.process.ValueOf;
import fi.dalviria.pe.fast.owls.model.profile.Profile;
import fi.dalviria.pe.fast.owls.model.service.Service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Extractor for generating rules from OWL-S service descriptions
 */
public class OwlsModelRuleExtractor extends AbstractRuleExtractor<OWLSModel<RDFNode>> 
        implements OWLVisitor<RDFNode> {

    /**
     * Logger instance
     */
    private static final Logger LOGGER = Logger.getLogger(
            OwlsModelRuleExtractor.class.getPackage().getName());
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
    /**
     * The logic language of the currently parsed expression
     */
    private LogicLanguage logicLanguage;
    /**
     * Flag indicating if an expression is being processed 
     */
    private boolean processingExpression;
    /**
     * Container for atoms being processed currently
     */
    private List<Atom> atomContainer;

    /**
     * Services go to the visitor first, then each sub-model goes through this same method
     * recursively, so rules from nested models land in the same rule container as top-level ones.
     */
    @Override
    protected void createRules(OWLSModel<RDFNode> ontModel) {
        for(Service<RDFNode> service : ontModel.getServices()) {
            service.accept(this);
        }
        
        for(OWLSModel<RDFNode> subModel : ontModel.getSubModels()) {
            createRules(subModel);
        }
    }
    
    private void createRulesFromProcess(fi.dalviria.pe.fast.owls.model.process.Process<RDFNode> process) {
        String processUri = process.getURI();
        // A process without a URI cannot be registered as a rule source, and one that already has
        // a rule bound in the operator bindings is skipped, so a process reached more than once
        // yields no second set of rules.
        if(processUri == null || getRuleContainer().getOperatorBindings()
                .getRuleForSource(processUri) != null) {
            return;
        }
        
        try {
            String newName;
            // Preconditions are parsed once per process into preconditionAtoms and then shared by
            // the body of every rule built from its results.
            for(Expression<RDFNode> precondition : process.getPreconditions()) {
                processExpression(precondition, preconditionAtoms);
            }
            
            for(Result<RDFNode> result : process.getResults()) {
                // The rule is named after the result URI plus "Rule"; while that name is in
                // generatedNames the loop tries uriRule1, uriRule2 and so on, and the counter
                // restarts at 1 for every result.
                int ruleNumber = 1;
                newName = result.getURI() + "Rule";
                while(generatedNames.contains(newName)) {
                    newName = "uriRule" + ruleNumber++;
                }

                for(Expression<RDFNode> condition : result.getConditions()) {
                    processExpression(condition, getAntecedents());
                }

                // Must come after the condition loop: the override copies preconditionAtoms and
                // the antecedents gathered so far into combinedAntecedents, so conditions parsed
                // later would be missing from the body.
                setBodyProcessed(true);

                for(Expression<RDFNode> effect : result.getEffects()) {
                    processExpression(effect, getConsequents());
                }

                // containsAll is also true for an empty list, so a result is dropped when its
                // effects add nothing to the body: with body [A, B] and effects [A], or with no
                // effects at all, no rule is made.
                if(combinedAntecedents.containsAll(getConsequents())) {
                    LOGGER.info("Skipping rule generation from result " + result
                            + " due to no effective effects.");
                }
                else {
                    // The rule takes every variable collected for this result together with the
                    // merged precondition and condition body.
                    Rule rule = new RuleImpl(newName, getVariables().values(), 
                            combinedAntecedents, getConsequents());
                    addRule(rule, processUri);
                }

                // Clears per-result state, including combinedAntecedents, so the next result
                // starts with an empty body and head, while preconditionAtoms is kept for it.
                resetForNextRule();            
            }
        }
        catch(RuleExtractionException ree) {
            // A failing expression abandons the whole process: results not yet handled are
            // skipped, rules already added for earlier results stay registered, and partial atoms
            // are dropped by resetForNextRule.
            ree.printStackTrace();
            LOGGER.severe("Skipping process " + process + "!");
            resetForNextRule();
            return;
        }
        finally {
            // Runs on every exit path so preconditions of this process never leak into the next
            // one.
            preconditionAtoms.clear();
        }
    }
    
    /**
     * The visit methods read logicLanguage, atomContainer and processingExpression instead of
     * taking parameters; the finally block clears them even when a visit throws, so an expression
     * visited outside this call is skipped with a warning.
     */
    private void processExpression(Expression<RDFNode> expression, List<Atom> atomContainer) {
        try {
            this.logicLanguage = expression.getLogicLanguage();
            this.processingExpression = true;
            this.atomContainer = atomContainer;
            expression.accept(this);
        }
        finally {
            this.logicLanguage = null;
            this.processingExpression = false;
            this.atomContainer = null;
        }
    }
    
    /**
     * Sets the body processed state and combines the precondition atoms
     * with the antecedents collected so far
     * @param bodyProcessed the new body processed state
     */
    @Override
    public void setBodyProcessed(boolean bodyProcessed) {
        super.setBodyProcessed(bodyProcessed);
        // Cleared first so repeated calls rebuild the body instead of appending to it;
        // preconditions come before the result conditions.
        combinedAntecedents.clear();
        combinedAntecedents.addAll(preconditionAtoms);
        combinedAntecedents.addAll(getAntecedents());
    }
    
    @Override
    protected void resetForNextRule() {
        super.resetForNextRule();
        combinedAntecedents.clear();
    }
    
    @Override
    protected void reset() {
        // generatedNames survives resetForNextRule and is emptied only on this full reset.
        super.reset();
        generatedNames.clear();
    }
    
    @Override
    public void visit(OWLSOntology<RDFNode> ontology) {
        // No operation
    }   

    @Override
    public void visit(Service<RDFNode> service) {
        // No operation
    }

    @Override
    public void visit(AtomicProcess<RDFNode> process) {
        // Atomic processes without inputs produce no rules, whereas composite processes are
        // handled regardless of inputs.
        if(process.getInputs().isEmpty()) {
            return;
        }
        
        createRulesFromProcess(process);
    }

    @Override
    public void visit(CompositeProcess<RDFNode> process) {
        createRulesFromProcess(process);
    }

    @Override
    public void visit(Profile<RDFNode> profile) {
        // No operation
    }

    @Override
    public void visit(Input<RDFNode> input) {
        // No operation
    }

    @Override
    public void visit(Output<RDFNode> input) {
        // No operation
    }

    @Override
    public void visit(WsdlAtomicGrounding<RDFNode> atomicGrounding) {
        // No operation
    }
	
	
    @Override
    public void visit(QuotedExpression<RDFNode> expression) {
        if(!processingExpression) {
            // Skip if the expression is not to be processed at this point
            LOGGER.warning("Skipping expression!");
            return;
        }
        
        // Only SPARQL is accepted for quoted expressions and its text is parsed into
        // atomContainer; any other language throws RuleExtractionException, which ends the current
        // process in createRulesFromProcess.
        switch(logicLanguage) {
            case SPARQL:
                QuotedExpression<?> quoted = expression;
                String sparqlString = quoted.getExpressionData();
                processSparql(sparqlString, atomContainer);
                break;
            default:
                throw new RuleExtractionException("Support for quoted " + 
                        logicLanguage + " expressions not implemented!");
        }
    }

    @Override
    public void visit(UnquotedExpression<RDFNode> expression) {
        if(!processingExpression) {
            // Skip if the expression is not to be processed at this point
            LOGGER.warning("Skipping expression!");
            return;
        }
        
        RDFList rdfList;
        switch(logicLanguage) {
            // A SWRL unquoted expression holds its atoms as an RDF list, so the expression object
            // is viewed as an RDFList and each atom is parsed into atomContainer.
            case SWRL:
                rdfList = expression.getExpressionObject()
                        .as(RDFList.class);
                processAtomList(rdfList, atomContainer);
                break;
            default:
                throw new RuleExtractionException("Support for unquoted " + 
                        logicLanguage + " expressions not implemented!");
        }
    }

    @Override
    public void visit(OWLClass<RDFNode> clazz) {
        // No operation
    }

    @Override
    public void visit(OWLDataType<RDFNode> dataType) {
        // No operation
    }

    @Override
    public void visit(Grounding<RDFNode> grounding) {
        // No operation
    }

    /**
     * Results are read directly by createRulesFromProcess through process.getResults(), so
     * visiting one does nothing.
     */
    @Override
    public void visit(Result<RDFNode> result) {
        // No operation
    }

    @Override
    public void visit(WsdlOperationRef<RDFNode> operationRef) {
        // No operation
    }

    @Override
    public void visit(XsltInputMessageMap<RDFNode> inputMap) {
        // No operation
    }

    @Override
    public void visit(XsltOutputMessageMap<RDFNode> outputMap) {
        // No operation
    }

    @Override
    public void visit(InputBinding<RDFNode> inputBinding) {
        // No operation
    }

    @Override
    public void visit(OutputBinding<RDFNode> outputBinding) {
        // No operation
    }

    @Override
    public void visit(Sequence<RDFNode> sequence) {
        // No operation
    }

    @Override
    public void visit(SplitJoin<RDFNode> splitJoin) {
        // No operation
    }

    @Override
    public void startVisit(Perform<RDFNode> perform) {
        // No operation
    }

    @Override
    public void endVisit(Perform<RDFNode> perform) {
        // No operation
    }

    @Override
    public void visit(ValueOf<RDFNode> valueOf) {
        // No operation
    }

    @Override
    public void visit(Individual<RDFNode> individual) {
        // No operation
    }

    @Override
    public void visit(Literal<RDFNode> literal) {
        // No operation
    }
}
