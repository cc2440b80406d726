/*
 * Holds a raw block List, a condition string and a yield flag.
 */
package fi.dalviria.pe.movida.flowchart;

import java.util.List;

public class WhileDo {
	private List internalBlocks;
	private String expression;
	private boolean yield;
}
