package fi.dalviria.pe.structure.network;

import java.util.Vector;

/**
 * This <code>RandomPropDistribution</code> class represents a random attributes 
 * distribution scheme.
 * <p>
 * Each node gets a random number of properties, randomly selected from the
 * chosen set.
 */
public class RandomPropDistribution extends PropDistribution {
    private final static String NAME = "Random distribution";
    private final static String DESCRIPTION = "The selected attributes are randomly\n" + 
         "assigned to the nodes in the network. Each node is assigned a\n" + 
         "random number of randomly selected attributes.";
    
    public RandomPropDistribution() {
        super(NAME, DESCRIPTION);
        taskName = "RandomPropDistribution";
        
    }
    
    /**
     * Returns a random integer between a and b (both inclusive).
     *
     * @param    a    one bound (inclusive).
     * @param    b    the other bound (inclusive).
     * @return   A value between the smaller and the larger bound (inclusive)
     */
    public static int random(int a, int b) {
        int min, max;
        
        // Order min and max right
        if (a < b) {
            min = a;
            max = b;
        } else {
            min = b;
            max = a;
        }
        // Math.random is below 1, so the result covers min to max inclusive; random(2, 5) returns
        // 2, 3, 4 or 5 with equal chance.
        return min + (int)(Math.random() * ((max - min) + 1));
    }
    
    @Override
    public void distribute(Network network, Vector<Property> chosenProperties) {
        // What the false argument to getNodes selects is defined by Network.
        Vector<Node> nodes = network.getNodes(false);
        int randomNumber;

        stopped = false;
        statusCurr = 0;
        statusMax = nodes.size();
        network.setIsNotifyMode(false);
 
        for (Node node: nodes) {
            // Generate random number of
            // attributes to be assigned to the node
            randomNumber = random(1, chosenProperties.size());
            
            // Assign the properties the node
            for (int j = 0; j < randomNumber; j++) {
                Property tempProp;
                tempProp     = chosenProperties
                       .get(random(0, chosenProperties.size() - 1));
                distributePropertyTo(tempProp, node);
            }
            
            statusCurr++;
            
            // Stopping is only checked after a node is finished, so a stop request never leaves a
            // node half processed.
            if(isStopped()) {
                break;
            }
        }
        
        // Notification is turned back on and a single event is fired, even when the task was
        // stopped early.
        network.setIsNotifyMode(true);
        network.notifyObservers(Network.Event.PROPERTIES_CHANGED);
    }
    
    @Override
    public RandomPropDistribution createInstance() {
        return new RandomPropDistribution();
    }   
    
    /**
     * This method implements an easy testbed
     * @param argv  not used
     */
    public static void main(String argv[]) {
        int value;
        int min = 2;
        int max = 10;
        int i = 0;

        System.out.println("The minimum is "+min+" and the maximum is "+max);
        // Prints ten sample values between min and max.
        while (i++ < 10) {
            value = random(min, max);
            System.out.println("Result number "+i+": "+value);
        }
    }
}
