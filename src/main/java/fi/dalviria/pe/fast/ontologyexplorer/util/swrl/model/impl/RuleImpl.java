package fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.impl;

import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Atom;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.Rule;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.model.SwrlVisitor;
import fi.dalviria.pe.fast.planning.planner.Variable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Represents a SWRL rule.
 * 
 */
public class RuleImpl implements Rule {
    /** Name of this rule. */
    private String name;

    /** Variables which are used in this rule. */
    private List<Variable> variables;

    /** Atoms of this rule's antecedent. */
    private List<Atom> antecedents;

    /** Atoms of this rule's consequent. */
    private List<Atom> consequents;

    /**
     * Creates a new rule.
     * 
     * @param name The name of this rule.
     * @param variables Variables which are used in this rule.
     * @param antecedents Atoms of this rule's antecedent.
     * @param consequents Atoms of this rule's consequent.
     */
    public RuleImpl(final String name, final Collection<Variable> variables,
            final List<Atom> antecedents, final List<Atom> consequents) {
        this.name = name;
        // Defensive copies: later changes to the caller's collections, such as the extractor's
        // per-rule lists being reset, do not alter this rule.
        this.variables = new ArrayList<Variable>(variables);
        this.antecedents = new ArrayList<Atom>(antecedents);
        this.consequents = new ArrayList<Atom>(consequents);
    }

    /**
     * Returns the internal list, so changes made by a caller show up in this rule and its
     * toString.
     */
    @Override
    public List<Atom> getAntecedents() {
        return antecedents;
    }

    @Override
    public List<Atom> getConsequents() {
        return consequents;
    }

    @Override
    public List<Variable> getVariables() {
        return variables;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Atoms are joined with the logical-and sign and the sides are split by an arrow. For two body
     * atoms and one head atom this gives "A ∧ B → C"; an empty antecedent gives "→ C".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < antecedents.size(); i++) {
            if (i > 0) {
                builder.append("\u2227");
                builder.append(" ");
            }
            Atom antecedent = antecedents.get(i);
            builder.append(antecedent);
            builder.append(" ");
        }
        builder.append("\u2192");
        for (int i = 0; i < consequents.size(); i++) {
            Atom consequent = consequents.get(i);
            builder.append(" ");
            if (i > 0) {
                builder.append("\u2227");
                builder.append(" ");
            }
            builder.append(consequent);
        }
        return builder.toString();
    }

    @Override
    public void accept(final SwrlVisitor visitor) {
        visitor.visit(this);
    }
}
