/*
 * Holds an input variable name and a private FlowchartProject link.
 */
package fi.dalviria.pe.movida.flowchart;

public class InputVar {
	private String name;
	private FlowchartProject theFlowchartProject;
}
