/*
 * Holds a memory variable name and a private FlowchartProject link.
 */
package fi.dalviria.pe.movida.flowchart;

public class MemoryVar {
	private String name;
	private FlowchartProject theFlowchartProject;
}
