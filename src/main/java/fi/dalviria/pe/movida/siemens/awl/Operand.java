/*
 * Holds an operand's text and the memory area it was read from; each is* check tests only the
 * first letter of that area. E.g. area "IW" makes isInput true, "DB" makes all five false, and
 * CodeLine's '_' pseudo-areas make all five false.
 */
package fi.dalviria.pe.movida.siemens.awl;

public class Operand {
	// Operand name and the memory area it belongs to
	private String name;
	private String memoryArea;
	
	public Operand(String name, String memoryArea) {
		this.name = name;
		this.memoryArea = memoryArea;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isInput() {
		return (memoryArea.indexOf("I")==0);
	}

	public boolean isMemory() {
		return (memoryArea.indexOf("M")==0);
	}
	
	public boolean isOutput() {
		return (memoryArea.indexOf("Q")==0);
	}
	
	public boolean isTimer() {
		return (memoryArea.indexOf("T")==0);

	}
	
	public boolean isCounter() {
		return (memoryArea.indexOf("C")==0);

	}

}
