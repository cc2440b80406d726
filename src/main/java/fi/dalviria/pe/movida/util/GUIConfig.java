package fi.dalviria.pe.movida.util;

/**
 * Class containing constants telling if some actions of the GUI are active or not
 */
public class GUIConfig {

	/**
	 * These are compile-time constants, so a change takes effect only after the classes that read
	 * them are recompiled. The MNG_ prefix groups the main window's menu items.
	 */
	public final static boolean MNG_FILE_MENU = true; // "File"
	public final static boolean MNG_OPEN_LD = true; //Open XMI/EPN/CPN/TPN
	public final static boolean MNG_SIEMENS = true; // Open Siemens Format
	public final static boolean MNG_CONVERT_TO_NCES = true;
	public final static boolean MNG_LOAD_NCES = true; //"Load CNCES..."
	public final static boolean MNG_SAVE_AS = true;
	public final static boolean MNG_PRINT = true; //"Print"
	public final static boolean MNG_LOAD_XMI = true; //"Load XMI..."	
	public final static boolean MNG_START_NE = true; //"Start NCES Editor"		
	public final static boolean MNG_EDIT_MENU = true; //"Edit"
	public final static boolean MNG_INTERCONNECT = true; //"Interconnect"
	public final static boolean MNG_VAL_MENU = true; //Validation menu
	public final static boolean MNG_SESA_INPUT = true; //"Input"
	public final static boolean MNG_SESA_PATHS = true; //Activity Scenario Paths
	public final static boolean MNG_CALL_SESA = true;
	public final static boolean MNG_START_NA = true; //"Start NCES Analyser"	
	public final static boolean MNG_START_TU = true; //"Start TU"	
	public final static boolean MNG_STAT_MENU = true; //"Statistics"
	public final static boolean MNG_CONT_STAT = true; //"Contents"

	public final static boolean MNG_HELP_MENU = true; // "Help"
	public final static boolean MNG_ABOUT = true; //"About"
	public final static boolean MNG_HELP_CONT = true; //"Contents"	
	
		
	/**
	 * NA_ flags control the analyser window's menus.
	 */
	public final static boolean NA_FILE_MENU = true; //"File" menu
	public final static boolean NA_LOAD_NCES = true; //"Load NCES"
	public final static boolean NA_LOAD_ARC = true; //"Load results"
	public final static boolean NA_COMP_RG = true;
	public final static boolean NA_MARKINGS = true;
	public final static boolean NA_COMP_CYCLES = true;

	public final static boolean NA_TOOLS_MENU = true; //"Tools" menu
	public final static boolean NA_SETUP_WALKER = true;
	public final static boolean NA_STOP_WALKER = true;
	public final static boolean NA_START_SIM = true;

	public final static boolean NA_START_TD = true; //"Start TD"
	public final static boolean NA_BOUNDED = true; //"Boundedness"
	public final static boolean NA_HYBRID = true; //"Hybrid Subnets"

	public final static boolean NA_START_GUHA = true; //"Start GUHA"		
	public final static boolean NA_START_MC = true; //"Start Model Checker"
	public final static boolean NA_CHECK_CTL = true; //"Check CTL"
	public final static boolean NA_DEADLOCKS = true; //"Check possible deadlocks"
	public final static boolean NA_START_SR = true; //"Start Shadow Reachibility Tester"


	public final static boolean NA_HELP_MENU = true; //"Help" menu
	public final static boolean NA_CONT_HELP = true; //"Contents"
	public final static boolean NA_ABOUT = true; //"About"

	
	/**
	 * MC_ flags control the model checker's menus.
	 */
	public final static boolean MC_FILE_MENU = true; //"File" menu
	public final static boolean MC_LOAD_TNCES = true; //"Load NCES" 
	public final static boolean MC_EXIT = true; //"Exit" menu
	public final static boolean MC_MODEL_MENU = true; //"Model ..."
	public final static boolean MC_SPACE_MENU = true; //"State Space ..."
	public final static boolean MC_CONFIGURE_MENU = true; //"Configure..."
	public final static boolean MC_INTERLEAVING = true; //* "Interleaving"
	public final static boolean MC_INT_MAX = true; //** "Maximal Interleaving"
	public final static boolean MC_MAXIMAL = true; //* "Maximal initialization"
	public final static boolean MC_GENERATE = true; //"Generate State Space"
	public final static boolean MC_SAVE_SPACE = true;
	public final static boolean MC_LOAD_SPACE = true;
	public final static boolean MC_LOAD_REFERENCE = true; //"Load reference state space .."
	public final static boolean MC_COMPARE_SPACES = true; //"Compare ..."		
	public final static boolean MC_CHECKING_MENU = true; //"Formula Checking..."


	public final static boolean MC_HELP_MENU = true; //"Help" menu


	/**
	 * GA_ flags control the formula tool's menus.
	 */
	public final static boolean GA_FILE_MENU = true; //"File" menu
	public final static boolean GA_SAVE_FORMULAE = true;
	public final static boolean GA_OPEN_PHI = true;
	public final static boolean GA_OPEN_PSI = true;
	public final static boolean GA_OPEN_FORMULAE = true;
	public final static boolean GA_ACTION_MENU = true;
	public final static boolean GA_SEL_QUANTIFIERS = true; //"Define quantifiers.." 
	public final static boolean GA_EDIT_CREATE = true; //"Create.." 
	public final static boolean GA_CREATE_TABLES = true; //"Create Perm/Rep Tables.." 
	public final static boolean GA_TABLES_FOR_SUBSETS = true; //"Create Perm/Rep Tables for subsets" 
	public final static boolean GA_HELP_MENU = true; //"Help" menu
	
	
	/**
	 * SIM_ flags control the simulator's menus.
	 */
	public final static boolean SIM_FILE_MENU = true; //"File" menu
	public final static boolean SIM_NEW_MODEL = true; //"Create New Model"
	public final static boolean SIM_OPEN_MODEL = true; //"Open Model..."
	public final static boolean SIM_SAVE_MODEL = true; //"Save model..."
	public final static boolean SIM_EXIT = true; //"Exit" menu
	public final static boolean SIM_EDIT_MENU = true; //"Edit" menu
	public final static boolean SIM_ADD_LINE = true; //"Line"
	public final static boolean SIM_RECTANGLE = true; //"Rectangle"
	public final static boolean SIM_ADD_OVAL = true; //"Oval"
	public final static boolean SIM_ADD_TEXT = true; //"Text"
	public final static boolean SIM_GROUP_SEL = true; //"Group selected objects"
	public final static boolean SIM_TOOLS_MENU = true; //"Tools" menu
	public final static boolean SIM_ANIMATOR = true; //"Animator"
	public final static boolean SIM_TIMED_ANIM = true; //"Timed Animation"
	
	public final static boolean SIM_HELP_MENU = true; //"Help" menu	
	public final static boolean SIM_SHOW_HELP = true; //"Contents of help"
	public final static boolean SIM_ABOUT = true; //"About"
		
	

}
