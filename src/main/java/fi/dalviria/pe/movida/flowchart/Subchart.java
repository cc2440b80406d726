/*
 * Plain data holder for a subchart: raw Lists of blocks and of by-value, by-reference and local
 * variables, plus public links to a FlowchartProject, a Start, and arrays of each block kind. No
 * methods read or check any of them.
 */
package fi.dalviria.pe.movida.flowchart;

import java.util.List;

public class Subchart {
	
	private List internalBlocks; // all blocks used in the subchart
	private List varsByValue;
	private List varsByReference;
	private List varsLocal;

	public FlowchartProject theFlowchartProject;
	public Return[] theReturn;
	public SubchartCall[] theSubchartCall;
	public Start theStart;
	public GoTo[] theGoTo;
	public GoToLabel[] theGoToLabel;
	public ProcessBlock[] theProcessBlock;
	public IfThenElse[] theIfThenElse;
	public WhileDo[] theWhileDo;
	public RepeatUntil[] theRepeatUntil;
	
}
