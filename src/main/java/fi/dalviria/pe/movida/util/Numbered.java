/*
 * Declares items carrying a settable number, a label and a list of numbered items.
 */
package fi.dalviria.pe.movida.util;

import java.util.List;

/**
 * Interface for numbered and labeled items
 */
public interface Numbered {

	public void setNumber(int number);

	public int getNumber();

	public void setCollection(List collection);

	public List<Numbered> getCollection();

	public String getLabel();

	public void setLabel(String name);
	
}
