/*
 * Holds an output variable name and a private FlowchartProject link.
 */
package fi.dalviria.pe.movida.flowchart;

public class OutputVar {
	private String name;
	private FlowchartProject theFlowchartProject;
}
