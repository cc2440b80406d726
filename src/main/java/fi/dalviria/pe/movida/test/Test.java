/*
 * Prints one hundred results of RandomPropDistribution.random called with arguments 1 and 10.
 */
package fi.dalviria.pe.movida.test;

import fi.dalviria.pe.structure.network.RandomPropDistribution;

public class Test {
	
	public static void main(String args[]) {
		for (int i=0; i<100; i++) {
			System.out.println(RandomPropDistribution.random(1,10));
		}
	}

	
}
