package fi.dalviria.pe.fast.planning.planner;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

import java.util.BitSet;
import java.util.Objects;

/**
 * Contains data describing a general rule. The rule is encoded by the means of several {@link BitSet} objects.
 */
public class ConcreteRule {
    /**
     * The rule is applicable when every positive antecedent bit is set and no negative antecedent
     * bit is set. Applying it sets the positive consequents and then clears the negative ones.
     */
    private String name;
    private BitSet positiveAntecedents;
    private BitSet negativeAntecedents;
    private BitSet positiveConsequents;
    private BitSet negativeConsequents;

    /**
     * The four BitSets are copied by OR-ing them into new sets, so changes to the caller's sets do
     * not reach the rule. The sizes are only initial capacity hints.
     */
    public ConcreteRule(String name, BitSet positiveAntecedents, BitSet negativeAntecedents, BitSet positiveConsequents, BitSet negativeConsequents) {
        this.name = name;
        this.positiveAntecedents = new BitSet(positiveAntecedents.length());
        this.negativeAntecedents = new BitSet(negativeAntecedents.length());
        this.positiveConsequents = new BitSet(positiveConsequents.length());
        this.negativeConsequents = new BitSet(negativeAntecedents.length());
        this.positiveAntecedents.or(positiveAntecedents);
        this.negativeAntecedents.or(negativeAntecedents);
        this.positiveConsequents.or(positiveConsequents);
        this.negativeConsequents.or(negativeConsequents);
    }

    /**
     * Gets the positive antecedents of this rule.
     * @return positive antecedents described by the means of a bitset.
     */
    public BitSet getPositiveAntecedents() {
        return positiveAntecedents;
    }

    /**
     * Gets the negative antecedents of this rule.
     * @return negative antecedents described by the means of a bitset.
     */
    public BitSet getNegativeAntecedents() {
        return negativeAntecedents;
    }

    /**
     * Gets the positive consequents of this rule.
     * @return positive consequents described by the means of a bitset.
     */
    public BitSet getPositiveConsequents() {
        return positiveConsequents;
    }

    /**
     * Gets the negative consequents of this rule.
     * @return negative consequents described by the means of a bitset.
     */
    public BitSet getNegativeConsequents() {
        return negativeConsequents;
    }

    /**
     * Applies the effects of this rule (the consequent) to the working memory.
     * @param workingMemory the working memory to which this rule is applied.
     */
    public void apply(BitSet workingMemory) {
        this.apply(workingMemory, false);
    }

    /**
     * Applies the effects of this rule (the consequent) to the working memory.
     * @param workingMemory the working memory to which this rule is applied.
     * @param relaxed if {@code true} the negative effects are ignored.
     */
    public void apply(BitSet workingMemory, boolean relaxed) {
        // Positive effects are applied first, so a bit found in both consequent sets ends up
        // cleared unless relaxed is true.
        workingMemory.or(positiveConsequents);
        if(relaxed) {
            return;
        }
        workingMemory.andNot(negativeConsequents);
    }

    /**
     * Returns the name of this concrete rule.
     * @return the name.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ConcreteRule)) {
            return false;
        }
        ConcreteRule other = (ConcreteRule)obj;
        return ObjectUtility.equal(positiveAntecedents, other.positiveAntecedents)
                && ObjectUtility.equal(negativeAntecedents, other.negativeAntecedents)
                && ObjectUtility.equal(positiveConsequents, other.positiveConsequents)
                && ObjectUtility.equal(negativeConsequents, other.negativeConsequents);
    }

    @Override
    public int hashCode() {
        return Objects.hash(positiveAntecedents, negativeAntecedents, positiveConsequents, negativeConsequents);
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Checks if this rule applies to a working memory provided.
     * @param workingMemory the working memory to which the applicability of this rule is determined.
     * @return {@code true} if this concrete rule applies to provided memory, {@code false} otherwise.
     */
    public boolean appliesTo(BitSet workingMemory) {
        // Every set positive antecedent bit must be present in the working memory. For example,
        // antecedents {1,4} and memory {1,2,4} pass.
        for(int i = positiveAntecedents.nextSetBit(0); i >= 0; i = positiveAntecedents.nextSetBit(i+1)) {
            if(!workingMemory.get(i)) {
                return false;
            }
        }
        // Any overlap with the negative antecedents rejects the rule. An empty negative set never
        // rejects.
        if(negativeAntecedents.intersects(workingMemory)) {
            return false;
        }
        return true;
    }

    /**
     * The setters store the given set directly, without the copy the constructor makes.
     */
    public void setNegativeAntecedents(BitSet bitSet) {
        negativeAntecedents = bitSet;
    }

    public void setPositiveAntecedents(BitSet positiveAntecedents) {
        this.positiveAntecedents = positiveAntecedents;
    }

    public void setNegativeConsequents(BitSet negativeConsequents) {
        this.negativeConsequents = negativeConsequents;
    }

    public void setPositiveConsequents(BitSet positiveConsequents) {
        this.positiveConsequents = positiveConsequents;
    }
}
