/*
 * Contract for a model with a settable name and a vector from getPropFamilies.
 */
package fi.dalviria.pe.movida.simulator;

import java.util.Vector;

public interface AnimatableModel {
	public Vector getPropFamilies(); 
	
	public String getName();
	
	public void setName(String name);
}
