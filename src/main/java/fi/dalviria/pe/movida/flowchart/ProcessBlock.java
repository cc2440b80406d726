/*
 * Holds commands twice, as a raw List and a Command array, plus Flowchart and Subchart links.
 */
package fi.dalviria.pe.movida.flowchart;

import java.util.List;

public class ProcessBlock {
	private List theCommands;
	public Flowchart theFlowchart;
	public Subchart theSubchart;
	public Command[] theCommand;
}
