/*
 * Holds compile-time on/off switches for the GUI function blocks, grouped by menu, with each menu
 * flag followed by the flags of the items under that menu.
 */
package fi.dalviria.pe.structure.util;

/** GUIConfig
 * This class is used for selecting which function blocks (GUI elements) are included in StructureReasoner.
 *
 */
public class GUIConfig {

	/**
	 * As static final boolean constants, these values are inlined by the Java compiler into any
	 * class that reads them, so after changing one, every such class must be recompiled for the
	 * new value to take effect.
	 */
	public static final boolean INFERENCE_MENU = false;
	public static final boolean DEF_INF_PATTERNS = true;
	public static final boolean INFER_CONNECTIONS = true;

	public static final boolean HELP_MENU = true;
	public static final boolean CONTENT_HELP = true;
	public static final boolean ABOUT = false;

	public static final boolean VIEW_MENU = true;
	public static final boolean DISP_NETWORK = true;
	public static final boolean DISP_VENN = true;
	public static final boolean DISP_VENN_EDWARDS = true;
	public static final boolean SHOW_NODES = true;
	public static final boolean SHOW_CONNECTIONS = true;
	public static final boolean SHOW_PROPERTIES = true;
	public static final boolean SHOW_INF_PATTERNS = false;
	public static final boolean SHOW_INF_HISTORY = false;
	public static final boolean VIEW_SETTINGS = false;

	public static final boolean EDIT_MENU = true;
	public static final boolean RESET_PROJECT = true;
	public static final boolean CREATE_NET = true;
	public static final boolean CREATE_PROP = true;
	public static final boolean ASSIGN_PROP = true;

	public static final boolean FILE_MENU = true;
	public static final boolean OPEN_PROJECT = true;
	public static final boolean SAVE_PROJECT = true;
	public static final boolean EXIT = true;
}
