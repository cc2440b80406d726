/*
 * Plain data holder for a command name, a raw attribute list and a public ProcessBlock link.
 */
package fi.dalviria.pe.movida.flowchart;

import java.util.List;

/* non-branching command */
public class Command {
	private String commandName;
	private List attributes;
	public ProcessBlock theProcessBlock;
}
