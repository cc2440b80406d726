/*
 * Plain data holder for one chart: a private raw List of blocks, plus public links to a
 * FlowchartProject, a Start, and arrays of each block kind. There are no methods, so nothing here
 * fills these fields or keeps them consistent.
 */
package fi.dalviria.pe.movida.flowchart;

import java.util.List;

public class Flowchart {
	private List internalBlocks;
	public FlowchartProject theFlowchartProject;
	public Start theStart; // flowchart start
	public Return[] theReturn;
	public GoToLabel[] theGoToLabel;
	
	public ProcessBlock[] theProcessBlock;
	public SubchartCall[] theSubchartCall;
	public IfThenElse[] theIfThenElse;
	public WhileDo[] theWhileDo;
	public RepeatUntil[] theRepeatUntil;
	public GoTo[] theGoTo;
}
