/*
 * Plain data holder linking a label to one Flowchart and one GoTo.
 */
package fi.dalviria.pe.movida.flowchart;

public class GoToLabel {
	private Flowchart theFlowchart;
	private GoTo theGoTo;
}
