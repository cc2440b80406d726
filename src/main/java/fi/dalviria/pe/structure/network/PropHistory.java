package fi.dalviria.pe.structure.network;

import java.util.Vector;

/**
 * This class stores the history of properties.
 * Each entry of the history list contains a 
 * <code>PropDistribution</code> that was run over the given Network.
 */
public class PropHistory {

    private Vector<PropDistribution> propertiesDistributions;
    private Network network;

    public PropHistory(Network network) {
        this.propertiesDistributions = new Vector<>();
        this.network = network;
    }

    /**
     * This method adds a <code>PropDistribution</code> to the history as a 
     * new "distribution step" on top of the previous distribution steps. 
     * The <code>PropDistribution</code> first gets copies of the network 
     * structure and of its properties.
     * @param distribution a <code>PropDistribution</code> to add to the history
     * @see PropDistribution#setHistoryCopies(Network)
     */
    public void addDistribution(PropDistribution distribution) {
        // The copies must be taken before the entry is stored, because the distribution still
        // refers to live properties until then.
        distribution.setHistoryCopies(network);
        propertiesDistributions.add(distribution);
    }

    /**
     * Returns a <code>Vector</code> with the entire distribution history.
     * 
     * @return  The distributions in the history.
     */
    public Vector<PropDistribution> getDistributionHistory() {
        // The live vector is returned, so callers can change the history directly.
        return propertiesDistributions;
    }

    public void clear() {
        propertiesDistributions.clear();
    }
}
