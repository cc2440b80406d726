package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.reasoner.rulesys.RuleContext;

/**
 * A listener that is notified when rule antecedents and consequents are evaluated.
 * 
 */
public interface JenaRuleListener {

    /**
     * Reports when a rule's consequents are evaluated.
     * 
     * @param args
     * @param length
     * @param context
     */
    public void consequentsTriggered(Node[] args, int length, RuleContext context);

    /**
     * Reports when a rule's antecedents are evaluated.
     * 
     * @param args
     * @param length
     * @param context
     */
    public void antecedentsTriggered(Node[] args, int length, RuleContext context);
}
