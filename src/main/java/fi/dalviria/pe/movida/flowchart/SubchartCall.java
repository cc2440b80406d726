package fi.dalviria.pe.movida.flowchart;

/* flowchart's subchart call block */
public class SubchartCall {
	/**
	 * Links a call block to the subchart it invokes and the flowchart that contains the call.
	 */
	public Subchart theSubchart;
	public Flowchart theFlowchart;
}
