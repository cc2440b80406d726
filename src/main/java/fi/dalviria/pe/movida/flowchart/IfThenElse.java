/*
 * Holds a condition string and two raw block Lists, one per branch.
 */
package fi.dalviria.pe.movida.flowchart;

import java.util.List;

public class IfThenElse {
	private List trueBranchBlocks;
	private List falseBranchBlocks;
	private String expression;
}
