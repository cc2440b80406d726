/*
 * Holds only a private Flowchart link, with no accessors.
 */
package fi.dalviria.pe.movida.flowchart;

public class Return {
	private Flowchart theFlowchart;
}
