package fi.dalviria.pe.movida.flowchart;

/* flowchart root */
public class FlowchartProject {
}
