/*
 * Main control window of a token-game trainer. It owns the TokenPlayer, opens a simulator window
 * and an NCES editor frame beside itself, and routes every button and menu item to its own
 * actionPerformed, which tells them apart by source. Loading or setting a formal model computes
 * the NCES initial marking and hands the net to both the token player and the simulator's
 * animation rules. The token player notifies this frame as an Observer: update copies the current
 * marking into the editor's NCES and, on the Swing event thread, repaints the editor or stops the
 * game on deadlock.
 */
package fi.dalviria.pe.education.formal;

import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.NCESEditor;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.simulator.Simulator;
import fi.dalviria.pe.movida.util.gui.UnconnectedTransitionsGUI;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class TrainingUtility extends JFrame
		implements
			ActionListener,
			Observer {
	
	/**
	 * Turned off in the static block below, so the logger.info calls in update print nothing.
	 */
	private static final Logger logger =
		Logger.getLogger("TrainingUtility");
	
	/**
	 * The path is built with File.separatorChar. On Windows it reads
	 * file:.\help\trainingutility\indexTU.html; on Unix it uses '/'.
	 */
	private static final String HELP_URL =
		"file:." + File.separatorChar
			+ "help" + File.separatorChar
			+ "trainingutility"  + File.separatorChar
			+ "indexTU.html";
	
	static {
		logger.setLevel(Level.OFF);
	}

	//---------------------------------------------------------------------
	// These constants define which mode the users of the training utility are in.
	// Users can either act as teachers constructing exercise models or as students
	// learning from an existing model and its animation.
	private int     mode;
	/**
	 * Values for mode; the int field starts at 0, which matches neither constant until setMode is
	 * called.
	 */
	public  static final int TEACHER_MODE = 1;
	public  static final int STUDENT_MODE = 2;

	// -------------------------------------------------------------------
	// Other variables
	private TokenPlayer         tokenPlayer = new TokenPlayer();
	private NCESEditor          ncesEditor;
	private Simulator          simulator;
    /**
     * Step duration in milliseconds, overwritten each time Run Continuously parses the text field.
     */
    private int stepInterval = 1000;

	// Menu items
	private final JMenuItem mnuLoadVM = new JMenuItem("Load Visual Model");
	/**
	 * These menu items and the step, reset, run and stop buttons are final because both the run
	 * branch and stopTokenGame toggle them as one set.
	 */
	private final JMenuItem mnuLoadFM = new JMenuItem("Load from File");
	private final JMenuItem mnuSetFM  = new JMenuItem("Set Current");
	private JMenuItem mnuExit  = new JMenuItem("Exit");
	private JMenuItem mnuUnconnected  = new JMenuItem("Show Unconnected Transitions...");
	private JMenuItem mnuContentHelp  = new JMenuItem("Content Help");

	// Buttons
	private final JButton buttStep       = new JButton("Step");
	private final JButton buttReset      = new JButton("Reset");
	private final JButton buttRunCont    = new JButton("Run Continuously");
	private final JButton buttStop       = new JButton("Stop");
	private JButton       buttExit       = new JButton("Exit");
	/**
	 * Field initializers run in order, so stepInterval is already 1000 here and the field shows
	 * "1000"; declared above stepInterval, it would show "0".
	 */
	private final JTextField   tfStepDuration = new JTextField("" + stepInterval, 8);
    private UnconnectedTransitionsGUI unconnectedGUI;
    
    /**
     * Assigned at the end of the constructor and read only by TUWindowListener.
     */
    private boolean standAlone;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Builds the controls, then shows three windows: the simulator at (0,0) and the editor frame
	 * at (500,0), both 500 by 400, and this packed frame at (450,400).
	 */
	public TrainingUtility(String[] argument, final boolean standAlone) {
		super("Training Utility");
		initComponents();
		// Created once with the token player and reused each time the Edit menu item shows it.
		unconnectedGUI = new UnconnectedTransitionsGUI(tokenPlayer);
		// From here on, every notification from the token player calls update.
		tokenPlayer.addObserver(this);
		setSimulator(Simulator.getInstance(true));
		JFrame f = new JFrame("NCES Editor");

		NCESEditor ne = new NCESEditor(f);
		f.getContentPane().add(ne);
		setNcesEditor(ne);

		// Closing the editor frame only hides it; exit() disposes the editor's frame when the
		// utility shuts down.
		f.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		getSimulator().setSize(500, 400);
		getSimulator().setLocation(0, 0);
		f.setSize(500, 400);
		f.setLocation(500, 0);
		pack();
		setLocation(450, 400);
		setVisible(true);
		getSimulator().setVisible(true);
		f.setVisible(true);
		
		this.standAlone = standAlone;
		// With the default close action disabled, the close box, the Exit button and the Exit menu
		// all end up in TUWindowListener.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new TUWindowListener());
	}
	
	/**
	 * Stand-alone runs end the JVM with System.exit(0); otherwise exit() stops a running game and
	 * disposes the three windows, leaving the host program running.
	 */
	class TUWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent evt) {
			System.out.println("Training utility window closed");
			if (standAlone == true)
				System.exit(0);
			else
				exit();
		}
	}

	
	/**
	   * Entry point when run as a stand-alone application.
	   */
	  public static void main(final String[] arguments)
	  {
	      // The frame is built on the Swing event thread, as Swing components require.
	      SwingUtilities.invokeLater(new Runnable() {
	          public void run() {

	        	  // Without arguments only a usage hint is printed, and the frame is still
	        	  // created.
	        	  if(arguments.length == 0)
	    			  System.out.println("Parameters missing.\nUsage: (TEACH | LEARN) " +
	    					  "[visualModel] [formalModel]");

	    		  // Start the training utility
	    		  new TrainingUtility(arguments, true);
	          }
	      });
	  }

	private void initComponents() {
		JMenuBar mnuBar = new JMenuBar();
		JMenu mnuFile = new JMenu("File");
		JMenu mnuGetFM = new JMenu("Get Formal Model");
		JMenu mnuEdit = new JMenu("Edit");
		JMenu mnuHelp = new JMenu("Help");

		// Tie the menu items together
		mnuFile.add(mnuLoadVM);
		mnuFile.add(mnuGetFM);
		mnuGetFM.add(mnuLoadFM);
		mnuGetFM.add(mnuSetFM);
		mnuFile.add(new JSeparator());
		mnuFile.add(mnuExit);
		mnuEdit.add(mnuUnconnected);
		mnuHelp.add(mnuContentHelp);
		mnuBar.add(mnuFile);
		mnuBar.add(mnuEdit);
		mnuBar.add(mnuHelp);

		// Attach the menu bar
		this.setJMenuBar(mnuBar);

		JLabel    labelStepDuration    = new JLabel("Step Duration (CR) [ms]:");
		JPanel    panelStepControl       = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelStepControl.add(buttStep);
		panelStepControl.add(buttReset);
		panelStepControl.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED,
									   new Color(235, 235, 235), new Color(200, 200, 200)));
		JPanel    panelWord              = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelWord.add(labelStepDuration);
		JPanel    panelSentence          = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelSentence.add(tfStepDuration);
		panelSentence.add(buttRunCont);
		JPanel    panelRunStop             = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panelRunStop.add(buttStop);

		// Four stacked rows: step and reset, the duration label, the duration field with Run, and
		// Stop.
		JPanel    panelCenterMiddle        = new JPanel(new GridLayout(4, 1));
		panelCenterMiddle.add(panelStepControl);
		panelCenterMiddle.add(panelWord);
		panelCenterMiddle.add(panelSentence);
		panelCenterMiddle.add(panelRunStop);

   		JPanel    panelExit = new JPanel();
		panelExit.add(buttExit);
		// Attach border to panel
		panelExit.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED,
									   new Color(235, 235, 235), new Color(200, 200, 200)));

		// Attach the panels to front content pane
		getContentPane().add("Center", panelCenterMiddle);
		// The string constraints place the control rows in the centre and the Exit panel at the
		// bottom of the content pane's BorderLayout.
		getContentPane().add("South",  panelExit);

		// Add listeners
		buttStep.addActionListener(this);
		// Every control reports to this frame, so actionPerformed must handle each source it
		// registers here.
		buttReset.addActionListener(this);
		buttRunCont.addActionListener(this);
		buttStop.addActionListener(this);
		buttExit.addActionListener(this);
		mnuExit.addActionListener(this);
		mnuLoadVM.addActionListener(this);
		mnuLoadFM.addActionListener(this);
		mnuSetFM.addActionListener(this);
		mnuUnconnected.addActionListener(this);
		mnuContentHelp.addActionListener(this);
	}

	//-------------------------------------------------------------------
	// Methods connected to the menu choices


    private void exit(){
    	// Run Continuously is disabled only while the game runs, since the run branch disables it
    	// and stopTokenGame re-enables it, so the player thread is stopped only then.
    	if(!buttRunCont.isEnabled())
    		tokenPlayer.stop();
    	// The simulator and editor windows are disposed after the player has stopped, then this
    	// frame is disposed.
    	simulator.dispose();
    	ncesEditor.getFrame().dispose();
    	dispose();
    }

	//////////// simple attribute methods ////////////
	public NCESEditor getNcesEditor() {
		return ncesEditor;
	}
	public void setNcesEditor(NCESEditor ncesEditor) {
		this.ncesEditor = ncesEditor;
	}
	public Simulator getSimulator() {
		return simulator;
	}
	public void setSimulator(Simulator simulator) {
		this.simulator = simulator;
	}
	public TokenPlayer getTokenPlayer() {
		return tokenPlayer;
	}
	public void setTokenPlayer(TokenPlayer tokenPlayer) {
		this.tokenPlayer = tokenPlayer;
	}

	// Step interval accessors for the listener classes
	static int getStepInterval(TrainingUtility trainingUtility) {
		// Static accessors taking the instance explicitly let the listener classes in this package
		// read and set the private interval.
		return trainingUtility.stepInterval;
	}

	static int setStepInterval(TrainingUtility trainingUtility, int stepInterval) {
		trainingUtility.stepInterval = stepInterval;
		// Returns the value it stored, unchanged.
		return stepInterval;
	}

	/////////// other instance methods ///////////////

	/**
	 * Called when buttons or menu items are pressed.
	 */
	public void actionPerformed(ActionEvent e) {
		// Sources are compared by reference with ==, so only these exact component instances
		// match.
		Object src = e.getSource();
		if (src == buttStep){
			tokenPlayer.step();
		}
		else if(src == buttExit){
			// Raise window closing - event through generic exit method
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
		else if (src == buttRunCont){ // Start token game
			String time = tfStepDuration.getText();
			try{
				// For example, "500" sets 500 ms; "abc" or "" throws NumberFormatException, and
				// stepInterval keeps its previous value.
				stepInterval = Integer.parseInt(time);
				tokenPlayer.setStepTimeInterval(stepInterval);
			}
			catch(Exception ex){
				JOptionPane.showMessageDialog(this, "Incorrect value for the time interval." +
				" Please ensure to input integer.", "Warning: Incorrect value",
				JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Everything except Stop is disabled next, so a model cannot be loaded or stepped by
			// hand during the run.
			tokenPlayer.start(); // Start the token game in a thread
			buttStep.setEnabled(false);
			buttReset.setEnabled(false);
			buttStop.setEnabled(true);
			buttRunCont.setEnabled(false);
			mnuLoadFM.setEnabled(false);
			mnuSetFM.setEnabled(false);
			mnuLoadVM.setEnabled(false);
		}
		else if(src == buttStop){ // Stop running token player
			stopTokenGame();
		}
		else if(src == buttReset){ // Reset current marking
			// Returns the token player's marking to its start state.
			tokenPlayer.reset();
		}
		else if(src == mnuExit){ // Close Training Utility
			// Raise window closing - event through generic exit method
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		}
		else if(src == mnuLoadVM){ // Load visual model
			simulator.openSimModel();

		}
		else if(src == mnuLoadFM){ // Load a formal model
			// As with Set Current, nothing happens if the editor holds no NCES after open().
			ncesEditor.open();
			NCES nces = ncesEditor.getNCES();
			if(nces == null)
				// No active model
				return;
			// The initial marking is computed before it is read and before the net reaches the
			// token player.
			nces.computeInitialMarking();
			System.out.println("Initial marking");
			float[] finalM = nces.getInitialMarking().getMarking();
			for(int k = 0; k < finalM.length; k++)
				System.out.println(k + ": " + finalM[k]);

			// The token player and the animation rules both receive the same NCES instance.
			tokenPlayer.setNces(nces);

			nces.setExhaustiveTreeMode(true);
			simulator.getAnimator().getAnimationRules().setSourceModel(nces);
		}
		else if(src == mnuSetFM){ // Set currently available formal model to engine
			NCES nces = ncesEditor.getNCES();
			if(nces == null)
				// No active model
				return;
			// Same steps as Load from File, applied to the net already open in the editor.
			nces.computeInitialMarking();
			System.out.println("Initial marking");
			float[] finalM = nces.getInitialMarking().getMarking();
			for(int k = 0; k < finalM.length; k++)
				System.out.println(k + ": " + finalM[k]);

			tokenPlayer.setNces(nces);

			nces.setExhaustiveTreeMode(true);
			simulator.getAnimator().getAnimationRules().setSourceModel(nces);
		}
		else if(src == mnuUnconnected){ // Show unconnected transitions window
			// The same window instance is shown again each time, with whatever state it kept.
			unconnectedGUI.setVisible(true);
		}
		else if(src == mnuContentHelp){
    		Help helpBox = new Help(this, HELP_URL);
    		helpBox.setSize(600, 400);
    		helpBox.setVisible(true);
		}
	}

	/**
	 * Shared by the Stop button and the deadlock handler in update, so both restore the same set
	 * of controls.
	 */
	private void stopTokenGame(){
		tokenPlayer.stop(); // Stop the token game - thread
		buttStep.setEnabled(true);
		buttReset.setEnabled(true);
		buttStop.setEnabled(false);
		buttRunCont.setEnabled(true);
		mnuLoadFM.setEnabled(true);
		mnuSetFM.setEnabled(true);
		mnuLoadVM.setEnabled(true);
	}

	// Called when the observed token player has changed its state.
	public void update(Observable o, Object arg){
		// Copied into a final local so the anonymous handler below can read it.
		final Object argument = arg;
		// Runs on the notifying thread before the event-thread hand-off and assumes the editor
		// still holds an NCES.
		ncesEditor.getNCES().setAllPlaces(tokenPlayer.getCurrentMarking());
		
		logger.info("processing argument " + arg);
		Runnable handler = new Runnable() { public void run() {
			// The event is matched by identity against the TokenPlayer.Event constant.
			if(argument == TokenPlayer.Event.DEADLOCK_REACHED){
				logger.info("dialog");
				JOptionPane.showMessageDialog(TrainingUtility.this, "The NCES is in a deadlock state.", "Deadlock Reached", JOptionPane.PLAIN_MESSAGE);
				// The game stops only after the modal dialog is dismissed.
				stopTokenGame();
			}
			else{ // some other event --- update NCES editor
				// Display the marking for the NCES editor
				ncesEditor.update(ncesEditor.getGraphics());
			}
		}};
		// SwingUtilities.invokeAndWait throws an Error when called on the event thread, so the
		// handler runs directly there. Other threads block until it finishes, and any exception
		// from invokeAndWait is caught and discarded.
		if(SwingUtilities.isEventDispatchThread())
			handler.run();
		else
			try{
				SwingUtilities.invokeAndWait(handler);
			}catch(Exception ex){}
	}
}
