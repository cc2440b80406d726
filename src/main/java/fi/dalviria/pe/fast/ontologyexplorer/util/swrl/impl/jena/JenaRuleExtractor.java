package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFList;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.reasoner.TriplePattern;
import com.hp.hpl.jena.reasoner.rulesys.Builtin;
import com.hp.hpl.jena.reasoner.rulesys.BuiltinRegistry;
import com.hp.hpl.jena.reasoner.rulesys.ClauseEntry;
import com.hp.hpl.jena.reasoner.rulesys.Functor;
import com.hp.hpl.jena.reasoner.rulesys.Node_RuleVariable;
import com.hp.hpl.jena.reasoner.rulesys.Rule;
import com.hp.hpl.jena.reasoner.rulesys.builtins.Equal;
import com.hp.hpl.jena.reasoner.rulesys.builtins.NotEqual;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.builtin.POW;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena.builtin.RuleFiringBuiltin;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.Swrl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * This class extracts Jena rules from a SWRL enhanced OWL model.
 * Its instances are not thread-safe.
 * 
 */
public class JenaRuleExtractor {
    private static final Logger logger = Logger.getLogger(JenaRuleExtractor.class.getPackage().getName());
    /**
     * Rule-fired markers use this predicate, and isControlStatement matches on it to keep them out
     * of the results.
     */
    public static final String RULE_FIRED_PROP = "http://www.dalviria.fi/swrl/temporary#ruleFired";
    
    private static final OntProperty ruleFiredProperty;
    
    /*
     * The property marking fired rules, created in a temporary model
     * when the class is initialized.
     */
    static {
        // Only the property's node is ever used, so a standalone model is enough here and no user
        // model is touched.
        OntModel tempModel = ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM);
        ruleFiredProperty = tempModel.createOntProperty(RULE_FIRED_PROP);        
        // Jena has no pow builtin; swrlb:pow is mapped to this one.
        BuiltinRegistry.theRegistry.register(new POW());
    }
    
    
    private List<ClauseEntry> antecedents = new ArrayList<>();
    private List<ClauseEntry> consequents = new ArrayList<>();
    /**
     * Maps variable URIs to rule variables for the one rule being converted. It is cleared after
     * each rule, so indices always start again at 0.
     */
    private Map<String, Node_RuleVariable> variables = new HashMap<>();
    /**
     * Set once the body has been read. After that an unseen variable is rejected, unless it is the
     * last argument of makeInstance.
     */
    private boolean antecedentsProcessed;
    
    private boolean creatingVariable;
    
    private OntModel model;
    private boolean guardAgainsReactivation;
    private OntResource currentRuleInstance;
    
    public JenaRuleExtractor() {
	
    }   
    
    /**
     * Extracts Jena rules from the model. This method can not be called in parallel with 
     * any other method on the same instance.
     * @param model
     * @param consideredRules
     * @param listener
     * 
     * @return A list of rules extracted from the model for Jena's rule
     * engine.
     */
    public synchronized List<Rule> extractRules(OntModel model, Set<String> consideredRules, JenaRuleListener listener) {        
        /*
         * Retrieve individuals of type swrl:Imp, representing each rule.
         */
	this.model = model;        
        List<Rule> rules = new ArrayList<Rule>();
        
        ExtendedIterator<Individual> ruleIndividuals = model.listIndividuals(Swrl.IMP_CLASS);
        
        while(ruleIndividuals.hasNext()) {            
            OntResource ruleInstance = ruleIndividuals.next();            
           
            // A null set means every rule is converted. An empty set means none are.
            if(consideredRules != null) {
                // If a non-null list of considered rule URIs is given, evaluate
                // the current rule only if it's in the list
                if(!consideredRules.contains(ruleInstance.getURI())) {
                    continue;
                }
            }
            
            Rule rule = createRule(ruleInstance, listener);    
            
            if(rule == null) {
                logger.warning("Unable to convert rule " + ruleInstance.getURI() + "!");
                continue;
            }
            
            rules.add(rule);
        }     
        
        return rules;
    }
    
    /**
     * Creates a rule from the given OWL individual.
     *
     * @param ruleInstance
     * @return The rule, or <code>null</code> if it could not be converted.
     */
    private Rule createRule(OntResource ruleInstance, JenaRuleListener listener) {

        Rule rule = null;
        
        String ruleName = ruleInstance.getURI();
        // setReactivationGuard uses this as the subject of the marker triple, so it must be set
        // before the guard is added.
        currentRuleInstance = ruleInstance;
               
        try {
            // If the rule has no body or head, this returns null and dereferencing it fails with
            // an exception the catch below does not handle.
            Resource bodyResource = ruleInstance.getPropertyResourceValue(Swrl.BODY_PROPERTY);
            // The body is called 'antecedent' in Jena rules
            RDFList bodyAtoms = bodyResource.as(RDFList.class);           
            // Process the antecedents. An atom that cannot be converted
            // aborts the conversion of the rule.
            for (int i = 0; i < bodyAtoms.size(); i++) {
	        RDFNode atom = bodyAtoms.get(i);
                ClauseEntry antecedent = processClauseEntry(atom);             

                if(antecedent == null) {
                    logger.severe("Could not process all antecedents!");                    
                    return null;
                }

                antecedents.add(antecedent);
            }

            antecedentsProcessed = true;

            Resource headResource = ruleInstance.getPropertyResourceValue(Swrl.HEAD_PROPERTY);
            RDFList headAtoms = headResource.as(RDFList.class);           

            // Process the consequents. An atom that cannot be converted
            // aborts the conversion of the rule.
            for (int i = 0; i < headAtoms.size(); i++) {
	            RDFNode atom = headAtoms.get(i);
                ClauseEntry consequent  = processClauseEntry(atom);

                if(consequent == null) {
                    logger.severe("Could not process all consequents!");                    
                    return null;
                }

                consequents.add(consequent);
            }
            
            /*
             * Listeners are added here at the last moment.
             */
            if(listener != null) {
                // The listener functors go at the end of the body and head, so they run only after
                // every real atom has matched. They are still added before the guard clauses.
                Functor listenerFunctor = new Functor("RuleBodyListener", new Node[] {});
                listenerFunctor.setImplementor(new RuleFiringBuiltin(listener));
                antecedents.add(listenerFunctor);
                
                listenerFunctor = new Functor("RuleHeadListener", new Node[] {});
                listenerFunctor.setImplementor(new RuleFiringBuiltin(listener));
                consequents.add(listenerFunctor);
            }
            
            setReactivationGuard(antecedents, consequents);
        
            // Jena's Rule constructor takes the head first and the body second.
            rule = new Rule(ruleName, consequents, antecedents);               
                
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Make sure all variable state is cleared            
            antecedents.clear();
            consequents.clear();
            variables.clear();
            antecedentsProcessed = false;
            currentRuleInstance = null;
        } 
        
        return rule;
    }

    /**
     * Appends antecedents and consequents to the body/head lists of a rule, such that
     * once the rule fires, it will not fire again while the marking triple exists. This
     * is to prevent rules from firing again after inferring previously inferred
     * knowledge.
     * 
     * 
     * @param antecedents
     * @param consequents 
     */
    private void setReactivationGuard(List<ClauseEntry> antecedents, List<ClauseEntry> consequents) {
        // The guard is off by default, so unless it is enabled a rule can fire repeatedly.
        if(!guardAgainsReactivation) {
            return;
        }
        
        /*
         * Use the current rule instance as the subject node.
         */
        Node predicateNode = ruleFiredProperty.asNode();
        Node ruleNode = getAsNode(currentRuleInstance);
        List<Node> args = Arrays.asList(ruleNode, predicateNode);
        
        // noValue(rule, ruleFired) only succeeds while the model has no ruleFired marker for this
        // rule. So each rule fires at most once per inference run, whatever its bindings.
        Functor functor = new Functor("noValue", args, BuiltinRegistry.theRegistry);
        
        antecedents.add(functor);
        
        /*
         * Add the reactivation-guarding consequents - a triple indicating
         * that a rule has been fired, and a functor hiding the marking
         * predicate.
         */
        Node trueValue = ResourceFactory.createTypedLiteral(true).asNode();
	TriplePattern guardTriple = new TriplePattern(ruleNode, predicateNode, trueValue);
        List<Node> hideArgs = Arrays.asList(predicateNode);
        // hide keeps triples with the marker predicate out of query results. The triples are still
        // in the deductions, so applyRules filters them out itself.
        Functor hideFunctor = new Functor("hide", hideArgs, BuiltinRegistry.theRegistry);
        
        consequents.add(guardTriple);
        consequents.add(hideFunctor);
    }
    
    /**
     * Processes an atom and returns its Jena representation.
     * @param atom The SWRL atom to be converted.
     * 
     * @return A <code>ClauseEntry</code> representing the atom, or <code>null</code>
     * if the atom type is not recognized.
     */
    private ClauseEntry processClauseEntry(RDFNode atom) {
	
        OntResource atomIndividual = atom.as(OntResource.class);
	
	// The first matching type is used. An atom typed with more than one SWRL atom class is read
	// according to the earliest check.
	if(atomIndividual.hasRDFType(Swrl.INDIVIDUAL_PROPERTY_ATOM_CLASS)) {
            return readIndividualPropertyAtom(atomIndividual);
        }
        
        if(atomIndividual.hasRDFType(Swrl.CLASS_ATOM_CLASS)) {
            return readClassAtom(atomIndividual);
        }
        
	if(atomIndividual.hasRDFType(Swrl.DATAVALUED_PROPERTY_ATOM_CLASS)) {
            return readDataValuedPropertyAtom(atomIndividual);
        }
	
	if(atomIndividual.hasRDFType(Swrl.BUILTIN_ATOM_CLASS)) {
            return readBuiltinAtom(atomIndividual);
        }
	
	if(atomIndividual.hasRDFType(Swrl.DIFFERENT_INDIVIDUALS_ATOM_CLASS)) {
            return readDifferentIndividualsAtom(atomIndividual);
        }
        
        if(atomIndividual.hasRDFType(Swrl.SAME_INDIVIDUAL_ATOM_CLASS)) {
            return readSameIndividualAtom(atomIndividual);
        }

	// If the atom has no rdf:type, getRDFType returns null and this line throws
	// NullPointerException.
	logger.info("Unrecognized atom type " + atomIndividual.getRDFType().getURI() + "!");
	
	return null;
    }
    
    /**
     * Converts a <code>ClassAtom</code> into a <code>ClauseEntry</code>.
     * @param atomIndividual 
     * 
     * @return A <code>ClauseEntry</code> corresponding to the <code>ClassAtom</code>.
     */
    private ClauseEntry readClassAtom(OntResource atomIndividual) {
        Resource classPredicate = atomIndividual.getPropertyResourceValue(Swrl.CLASS_PREDICATE_PROPERTY);
        Resource value = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);        
        // If the argument is a blank node, getAsNode returns null and the triple pattern gets a
        // null subject.
        Node subjectNode = getAsNode(value);
        Property typeProperty = RDF.type;
        
	return new TriplePattern(subjectNode, typeProperty.asNode(), classPredicate.asNode());
    }
    
    /**
     * Converts a <code>DataValuedPropertyAtom</code> into a <code>ClauseEntry</code>.
     * @param atomIndividual A <code>DataValuedPropertyAtom</code> from a SWRL rule.
     * 
     * @return A triple pattern corresponding to the <code>DataValuedPropertyAtom</code>.
     */
    private ClauseEntry readDataValuedPropertyAtom(OntResource atomIndividual) {
	
	Resource predicate = atomIndividual.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
	Resource argument1 = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
	RDFNode argument2 = atomIndividual.getPropertyValue(Swrl.ARGUMENT2_PROPERTY);
	
        Node subject = getAsNode(argument1);
        Node object = getAsNode(argument2);
        
	return new TriplePattern(subject, predicate.asNode(), object);
    }
    
    /**
     * Converts an <code>IndividualPropertyAtom</code> into a <code>ClauseEntry</code>.
     * @param atomIndividual An <code>IndividualPropertyAtom</code> from a SWRL rule.
     * 
     * @return A triple pattern corresponding to the <code>IndividualPropertyAtom</code>.
     */
    private ClauseEntry readIndividualPropertyAtom(OntResource atomIndividual) {
        
	Resource predicate = atomIndividual.getPropertyResourceValue(Swrl.PROPERTY_PREDICATE_PROPERTY);
	Resource argument1 = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
	Resource argument2 = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);
	
        Node subject = getAsNode(argument1);
        Node object = getAsNode(argument2);
        
	return new TriplePattern(subject, predicate.asNode(), object);
    }
    
    /**
     * Converts a <code>BuiltinAtom</code> into a <code>ClauseEntry</code>.
     * @param atomIndividual 
     * 
     * @return A <code>Functor</code> that implements the built-in functionality, or
     * <code>null</code> if the built-in is not supported.
     */
    private ClauseEntry readBuiltinAtom(OntResource atomIndividual) {
        Resource builtinResource = atomIndividual.getPropertyResourceValue(Swrl.BUILTIN_PROPERTY);
        String uri = builtinResource.getURI();
        RDFNode arguments = atomIndividual.getPropertyValue(Swrl.ARGUMENTS_PROPERTY);
        RDFList argumentList = arguments.as(RDFList.class);
        // Arguments are converted before the name is checked, so an unsupported built-in can still
        // register new variables or throw for an unknown one.
        List<Node> args = getBuiltinArgumentArray(uri, argumentList);
        String builtinName;
        
        switch(uri) {
            case "http://www.w3.org/2003/11/swrlb#lessThan":
                builtinName = "lessThan";
                break;
            case "http://www.w3.org/2003/11/swrlb#greaterThan":
                builtinName = "greaterThan";
                break;
            case "http://www.w3.org/2003/11/swrlb#equal":
                builtinName = "equal";
                break;
            case "http://www.w3.org/2003/11/swrlb#notEqual":
                builtinName = "notEqual";
                break;
            case "http://www.w3.org/2003/11/swrlb#makeInstance":
                builtinName = "makeInstance";
                break;
            case "http://www.w3.org/2003/11/swrlb#noValue":
                builtinName = "noValue";
                break;
	    case "http://www.w3.org/2003/11/swrlb#remove":
                builtinName = "remove";
                break;
            case "http://www.w3.org/2003/11/swrlb#pow":
                builtinName = "pow";
                break;
            case "http://www.w3.org/2003/11/swrlb#lessThanOrEqual":
                // Jena names its comparison built-ins le and ge, not after the SWRL local names.
                builtinName = "le";
                break;
            case "http://www.w3.org/2003/11/swrlb#greaterThanOrEqual":
                builtinName = "ge";
                break;
            default:
                logger.severe("Unsupported built-in " + uri + "!");
                return null;
        }
        // The functor is resolved from the global built-in registry by its name.
        return new Functor(builtinName, args, BuiltinRegistry.theRegistry);
    }
    
    /**
     * Reads an rdf:List containing built-in arguments and converts it
     * into a list of nodes.
     * @param uri
     * @param argumentList
     * 
     * @return The arguments of an RDF-list representation of a built-in.
     */
    private List<Node> getBuiltinArgumentArray(String uri, RDFList argumentList) {
        int argumentCount = argumentList.size();
        
        ArrayList<Node> array = new ArrayList<>(argumentCount);      
	
        for(int i = 0; i < argumentCount; i++) {
            try {
                // The last argument of makeInstance may introduce a new variable
                if("http://www.w3.org/2003/11/swrlb#makeInstance".equals(uri)) {
                    // Only the last makeInstance argument may bring in a new variable. Any earlier
                    // argument that is unknown is still rejected in the head.
                    if(i == argumentCount - 1) {
                        this.creatingVariable = true;
                    }
                }
                
                RDFNode rdfNode = argumentList.get(i);
                Node node = getAsNode(rdfNode);
                array.add(node);
            } finally {
                // The flag is reset after every argument, even if conversion throws, so it cannot
                // leak to a later atom.
                this.creatingVariable = false;
            }
        }

        return array;
    }
    
    /**
     * Converts a <code>DifferentIndividualsAtom</code> into a <code>ClauseEntry</code>.
     * @param atomIndividual 
     * 
     * @return A <code>Functor</code> comparing the two arguments for inequality.
     */
    private ClauseEntry readDifferentIndividualsAtom(OntResource atomIndividual) {
        
        Resource argument1Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
        Resource argument2Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);

        Builtin implementor = new NotEqual();

        Node[] args = new Node[] { getAsNode(argument1Resource), getAsNode(argument2Resource) };
        // The functor is created without a registry; it uses only the implementor's name.
        return new Functor(implementor.getName(), args);
    }
    
    /**
     * Converts a <code>SameIndividualAtom</code> into a <code>ClauseEntry</code>.
     * @param atomIndividual 
     * 
     * @return A <code>ClauseEntry</code> corresponding to the <code>SameIndividualAtom</code>.
     */
    private ClauseEntry readSameIndividualAtom(OntResource atomIndividual) {
       Resource argument1Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT1_PROPERTY);
       Resource argument2Resource = atomIndividual.getPropertyResourceValue(Swrl.ARGUMENT2_PROPERTY);
       
       Builtin implementor = new Equal();
       
       Node[] args = new Node[] { getAsNode(argument1Resource), getAsNode(argument2Resource) };
       return new Functor(implementor.getName(), args);
    }

    /**
     * Gets or creates the Jena node corresponding to an <code>RDFNode</code>.
     * @param rdfNode The RDF node to be converted.
     * 
     * @return A Jena <code>Node</code>, or <code>null</code> for an unnamed node.
     */
    private Node getAsNode(RDFNode rdfNode) {
        if(rdfNode.isLiteral()) {
            return rdfNode.asNode();
        }

        OntResource ontResource = rdfNode.as(OntResource.class);             
        Node_RuleVariable variableNode;
        Resource individual;

        String uri = ontResource.getURI();

        if(uri == null) {
            logger.severe("Encountered an unnamed node!");
            return null;
        }

        /*
         * Ontology variables should be processed differently from named
         * OWL individuals
         */
        if(ontResource.hasRDFType("http://www.w3.org/2003/11/swrl#Variable")) {
            variableNode = variables.get(uri);

            if(variableNode == null) {
                // A new variable is only accepted in the antecedents or
                // as the instance created by makeInstance.
                if(antecedentsProcessed && !creatingVariable) {                        
                    throw new IllegalArgumentException("Encountered an unknown variable '" + uri + "' in rule consequents!");
                }

                // Index variables in the order they are encountered
                int variableIndex = variables.size();                            
                variableNode = new Node_RuleVariable(uri, variableIndex);                                    

                variables.put(uri, variableNode);
            } 

            return variableNode;
        }
        
        // A constant is looked up by URI in the rule's model, so extractRules has to set model
        // before any atom is read.
        individual = model.getResource(uri);
        
        return individual.asNode();
    }
    
    /**
     * Unlike the finally block in createRule, this leaves antecedentsProcessed, creatingVariable
     * and currentRuleInstance unchanged.
     */
    public void reset() {
        antecedents.clear();
        consequents.clear();
        variables.clear();
    }

    public boolean isGuardAgainsReactivation() {
        return guardAgainsReactivation;
    }

    public void setGuardAgainsReactivation(boolean guardAgainsReactivation) {
        this.guardAgainsReactivation = guardAgainsReactivation;
    }

    /**
     * Checks if the triple is for internal workings, i.e. it marks a fired rule.
     * 
     * @param statement
     * @return <code>true</code> if the statement is a control statement.
     */
    public boolean isControlStatement(Statement statement) {
        Property predicate = statement.getPredicate();        
        // The check is only on the predicate, so any statement that uses RULE_FIRED_PROP counts as
        // control, whatever its subject or object.
        return predicate.isURIResource() && predicate.getURI().equals(RULE_FIRED_PROP);
    }
}
