package fi.dalviria.pe.movida.flowchart;

/* flowchart's goto.. command */
public class GoTo {
	/**
	 * The label this goto jumps to, paired with the back reference held in GoToLabel.
	 */
	private GoToLabel theGoToLabel;
}
