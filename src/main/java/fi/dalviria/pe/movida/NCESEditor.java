package fi.dalviria.pe.movida;

import fi.dalviria.pe.movida.nces.Arc;
import fi.dalviria.pe.movida.nces.ConditionArc;
import fi.dalviria.pe.movida.nces.ConditionInput;
import fi.dalviria.pe.movida.nces.ConditionOutput;
import fi.dalviria.pe.movida.nces.EventArc;
import fi.dalviria.pe.movida.nces.EventInput;
import fi.dalviria.pe.movida.nces.EventOutput;
import fi.dalviria.pe.movida.nces.FlowArc;
import fi.dalviria.pe.movida.nces.IO;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESContainer;
import fi.dalviria.pe.movida.nces.NCESElement;
import fi.dalviria.pe.movida.nces.NCESFactory;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.nces.Place;
import fi.dalviria.pe.movida.nces.Transition;
import fi.dalviria.pe.movida.util.Editor;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.Numbered;
import fi.dalviria.pe.movida.util.Stack;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.event.MouseInputAdapter;

/**
 * Main editor panel for the NCES editing.
 */
public class NCESEditor extends JPanel implements Editor {
	
	/**
	 * Basic controls of the NCES editor, also used as the state of the editor.
	 */
	public static final int NCES_BUTT=0;
	/**
	 * Toolbar indices double as slots in tbButtons and as values of operation;
	 * TBAction.actionPerformed switches on the slot index, so every constant must stay unique and
	 * below the button array length.
	 */
	public static final int PLACE_BUTT=1;
	public static final int TRANSITION_BUTT=2;
	public static final int CI_BUTT=3;
	public static final int CO_BUTT=4;
	public static final int EI_BUTT=5;
	public static final int EO_BUTT=6;
	public static final int FA_BUTT=7;
	public static final int CA_BUTT=8;
	public static final int EA_BUTT=9;
	public static final int OPEN_BUTT=10;
	public static final int SAVE_BUTT=11;
	public static final int UNDO_BUTT=12;
	public static final int REDO_BUTT=13;
	/**
	 * SELECT_BUTT comes after the non-mode buttons, so range checks such as FA_BUTT..EA_BUTT must
	 * not be widened to include it.
	 */
	public static final int SELECT_BUTT=14;

    /** Local logger for this class. */
    private static final Logger logger = Logger.getLogger("NCESEditor");

    /** The line style for making the selection box */
    static private final Stroke selectionBoxStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 50.0f, new float[] { 5.0f }, 0.0f);

	/** URL to the module button icon */
	private final URL moduleIcon = getClass().getResource("moduleIcon.gif");
	/** URL of the place button icon */
	private final URL placeIcon = getClass().getResource("placeIcon.gif");
	/** URL of the transition button icon */
	private final URL transitionIcon = getClass().getResource("transitionIcon.gif");
	/** URL of the condition input button icon */
	private final URL ciIcon = getClass().getResource("ciIcon.gif");
	/** URL of the condition output button icon */
	private final URL coIcon = getClass().getResource("coIcon.gif");
	/** URL of the event output button icon */
	private final URL eoIcon = getClass().getResource("eoIcon.gif");
	/** URL of the event input button icon */
	private final URL eiIcon = getClass().getResource("eiIcon.gif");
	/** URL of the arc button icon */
	private final URL faIcon = getClass().getResource("faIcon.gif");
	/** URL of the condition arc button icon */
	private final URL caIcon = getClass().getResource("caIcon.gif");
	/** URL of the event arc button icon */
	private final URL eaIcon = getClass().getResource("eaIcon.gif");
	/** URL of the open file button icon */
	private final URL openIcon = getClass().getResource("openIcon.gif");
	/** URL of the save button icon */
	private final URL saveIcon = getClass().getResource("saveIcon.gif");
	/** URL of the undo button icon */
	private final URL undoIcon = getClass().getResource("undoIcon.gif");
	/** URL of the redo button icon */
	private final URL redoIcon = getClass().getResource("redoIcon.gif");
	/** URL of the selection marquee button icon */
	private final URL selectIcon = getClass().getResource("simulator/selectIcon.gif");

	/** Margin in pixels for MouseEvents acceptance of the coordinate position */
	private static final int MOUSE_MARGIN = 3;

    private DrawArea da;
    private JToolBar tbControls;
    
    /** A popup menu for branching out from the drawing main panel */
    private CanvasPopupMenu popupMenu = new CanvasPopupMenu();
    
    private NCES topLevelModule = null;
	private boolean saved = true;
    
    /** Total number of buttons in the toolbar */
	private final int NUM_OF_BUTTONS = 145;
    private JButton[] tbButtons;
    
    /** The currently selected operation of the editor */
    private int operation;

    /** The default cursor to be used while in the selection mode */
    private Cursor defaultCursor;
    /** Custom cursor for cross operations (drawing) */
    private Cursor crossCursor;
    /** Use this to pop up the properties window */
    private PropertiesWindow propertiesWindow;
	/** Stacks that store the copy for undo/redo operations */
	private Stack stackUNDO;
	private Stack stackREDO;
    /** The owner Frame */
    private Frame owner;
    /** The scroll pane for navigating the canvas */
    private JScrollPane canvasPane;

    static {
        logger.setLevel(Level.OFF);
    }

    /**
     * Default constructor, add actual initialization.
     * The owner of this panel is needed because it will host the properties dialogs.
     * @param owner A reference to the Frame in which this component will reside
     * @see java.awt.Frame
     */
    public NCESEditor(Frame owner) {
    	tbButtons = new JButton[NUM_OF_BUTTONS];
		operation = -1;
		defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
		crossCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
		propertiesWindow = new PropertiesWindow(this);
		stackUNDO = new Stack(10);
		stackREDO = new Stack(10);
		this.owner = owner;
        initComponents();
    }

    /**
     * Called to initialize the panel
     */
    private void initComponents() {
		setLayout (new BorderLayout());
		tbControls = new JToolBar();
		
		add(tbControls, BorderLayout.NORTH);

		da = new DrawArea();
		canvasPane = new JScrollPane(da);
		canvasPane.setPreferredSize(new java.awt.Dimension(100,100));
		da.setPreferredSize(new java.awt.Dimension(600,600));

		add(canvasPane, BorderLayout.CENTER);
		
        TBAction tbActionModule = new TBAction();
        tbActionModule.setIcon (new ImageIcon(moduleIcon));
        tbActionModule.setTooltipText("Create NCES Frame");
        tbButtons[NCES_BUTT] = tbControls.add(tbActionModule);
        tbButtons[NCES_BUTT].setBackground (Color.white);

        TBAction tbActionPlace = new TBAction();
        tbActionPlace.setIcon (new ImageIcon(placeIcon));
        tbActionPlace.setTooltipText("Add Place");
        tbButtons[PLACE_BUTT] = tbControls.add(tbActionPlace);
        tbButtons[PLACE_BUTT].setBackground (Color.white);

        TBAction tbActionTransition = new TBAction();
        tbActionTransition.setIcon (new ImageIcon(transitionIcon));
        tbActionTransition.setTooltipText("Add Transition");
        tbButtons[TRANSITION_BUTT] = tbControls.add(tbActionTransition);
        tbButtons[TRANSITION_BUTT].setBackground (Color.white);

        TBAction tbActionCInput = new TBAction();
        tbActionCInput.setIcon (new ImageIcon(ciIcon));
        tbActionCInput.setTooltipText("Add Condition Input");
        tbButtons[CI_BUTT] = tbControls.add(tbActionCInput);
        tbButtons[CI_BUTT].setBackground (Color.white);

        TBAction tbActionCOutput = new TBAction();
        tbActionCOutput.setIcon (new ImageIcon(coIcon));
        tbActionCOutput.setTooltipText("Add Condition Output");
        tbButtons[CO_BUTT] = tbControls.add(tbActionCOutput);
        tbButtons[CO_BUTT].setBackground (Color.white);

        TBAction tbActionEInput = new TBAction();
        tbActionEInput.setIcon (new ImageIcon(eiIcon));
        tbActionEInput.setTooltipText("Add Event Input");
        tbButtons[EI_BUTT] = tbControls.add(tbActionEInput);
        tbButtons[EI_BUTT].setBackground (Color.white);

        TBAction tbActionEOutput = new TBAction();
        tbActionEOutput.setIcon (new ImageIcon(eoIcon));
        tbActionEOutput.setTooltipText("Add Event Output");
        tbButtons[EO_BUTT] = tbControls.add(tbActionEOutput);
        tbButtons[EO_BUTT].setBackground (Color.white);

        TBAction tbActionArc = new TBAction();
        tbActionArc.setIcon (new ImageIcon(faIcon));
        tbActionArc.setTooltipText("Add Flowarc");
        tbButtons[FA_BUTT] = tbControls.add(tbActionArc);
        tbButtons[FA_BUTT].setBackground (Color.white);

        TBAction tbActionCArc = new TBAction();
        tbActionCArc.setIcon (new ImageIcon(caIcon));
        tbActionCArc.setTooltipText("Add Condition Arc");
        tbButtons[CA_BUTT] = tbControls.add(tbActionCArc);
        tbButtons[CA_BUTT].setBackground (Color.white);

        TBAction tbActionEArc = new TBAction();
        tbActionEArc.setIcon (new ImageIcon(eaIcon));
        tbActionEArc.setTooltipText("Add Event Arc");
        tbButtons[EA_BUTT] = tbControls.add(tbActionEArc);
        tbButtons[EA_BUTT].setBackground (Color.white);

        tbControls.addSeparator(new java.awt.Dimension(40,10));
        
        TBAction tbActionOpen = new TBAction();
        tbActionOpen.setIcon (new ImageIcon(openIcon));
        tbActionOpen.setTooltipText("Open NCES file");
        tbButtons[OPEN_BUTT] = tbControls.add(tbActionOpen);
        tbButtons[OPEN_BUTT].setBackground (Color.white);

        TBAction tbActionSave = new TBAction();
        tbActionSave.setIcon (new ImageIcon(saveIcon));
        tbActionSave.setTooltipText("Save to NCES file");
        tbButtons[SAVE_BUTT] = tbControls.add(tbActionSave);
        tbButtons[SAVE_BUTT].setBackground (Color.white);
        
        TBAction tbActionUndo = new TBAction();
        tbActionUndo.setIcon (new ImageIcon(undoIcon));
        tbActionUndo.setTooltipText("Undo Ctrl+Z");
        tbButtons[UNDO_BUTT] = tbControls.add(tbActionUndo);
        tbButtons[UNDO_BUTT].setBackground (Color.white);
		tbButtons[UNDO_BUTT].setEnabled(false);

		TBAction tbActionRedo = new TBAction();
        tbActionRedo.setIcon (new ImageIcon(redoIcon));
        tbActionRedo.setTooltipText("Redo Ctrl+Y");
        tbButtons[REDO_BUTT] = tbControls.add(tbActionRedo);
        tbButtons[REDO_BUTT].setBackground (Color.white);
		tbButtons[REDO_BUTT].setEnabled(false);
		
		TBAction tbActionSelect = new TBAction();
        tbActionSelect.setIcon (new ImageIcon(selectIcon));
        tbActionSelect.setTooltipText("Select elements");
        tbButtons[SELECT_BUTT] = tbControls.add(tbActionSelect);
        tbButtons[SELECT_BUTT].setBackground (Color.white);
		
		// Instantiate and connect the two listeners
		CustomMouseInputAdapter cma = new CustomMouseInputAdapter();
		CustomKeyListener ckl = new CustomKeyListener(cma);
		addKeyListener(ckl);
		owner.addKeyListener(ckl);
		da.addKeyListener(ckl);
		da.addMouseListener(cma);
		da.addMouseMotionListener(cma);

		setPreferredSize(new java.awt.Dimension(700,480));
    }
    
	/**
	 * Remove an element from the currently selected container.
	 * The element can be <b>selected</b> by clicking on it, then <b>deleted</b> by pressing <b>Del</b>.
	 * The removal involves updating the <b>numbers</b> and <b>default labels</b> of all
	 * the elements that are after the current one in the same collection also asking the
	 * <b>PropertiesWindow</b> to remove it.
	 * <p>
	 * The removal can be undone and the data can be stored by the use of the <b>UNDO</b>/<b>REDO</b>
	 * stacks.
	 */
	public void removeSelectedElement() {
		Object element = propertiesWindow.getSelectedItem();
		// The snapshot is taken before anything is changed, so undo restores the diagram with the
		// element still present.
		storeUNDO(da.copy());
		logger.info("Editor removing " + element);
		/* DON'T IGNORE THIS!
		 * This code, as all other code that deals with default numbers and labels
		 * of the NCES elements, shouldn't be present in the NCESEditor, it rather
		 * should go into the individual elements themselves.
		 * This particular code assumes that all elements have both numbers AND labels
		 */
		if ((element instanceof Numbered) && (element instanceof PropEditable)) {
			Numbered numbered = (Numbered) element;
			// Work with number and label of the object
			List collection = numbered.getCollection();
			if (!collection.isEmpty()) {
				String defaultStart = null;
				collection.remove(element);
				// Adjust the default labels and numbers by adajcency
				for (int removedNumber = numbered.getNumber(); removedNumber <= collection.size(); removedNumber++) {
					Numbered following = (Numbered) collection.get(removedNumber-1);
					PropEditable propEditable = (PropEditable) following;
					int newLabelNumber = removedNumber;
					following.setNumber(newLabelNumber);
					if (numbered instanceof Place)
						defaultStart = "p";
					else if (numbered instanceof Transition)
						defaultStart = "t";
					else if (numbered instanceof IO)
						defaultStart = ((IO) numbered).getDefaultLabelStart();
					else if (numbered instanceof NCES)
						defaultStart = ((NCES) numbered).getOwner() + "_";
					// A label is rewritten only if it still has the default form for its old
					// number, such as "p4" becoming "p3". Labels the user changed are left as they
					// are.
					if (following.getLabel().equals(defaultStart + (removedNumber+1)))
						propEditable.setProperty(0, defaultStart + removedNumber);
				}
			}
		}
		// Remove it from the properties window (will remove also from the variouskeeper classes)
		propertiesWindow.removeItem(element);
		/*
		 * The following code is valid for removing the MAIN module: it must become null
		 * and the user must be allowed to put some other module as a main one in the editor
		 * The problem lies in the properties window. It must be completely cleared, must be
		 * made not visible and removed from the editor.
		 */
		if (element == topLevelModule) {
			topLevelModule = null;
			propertiesWindow.removeAllItems();
			propertiesWindow.setVisible(false);
			da.setDrawable(topLevelModule);
		}
		da.update(true);
		setSaved(false);
	}

	/**
	 * Upload the module description from the string
	 */
	private boolean uploadModule(int x, int y) {
		boolean succeeded = false;
		NCESFactory factory = NCESFactory.getInstance();
		NCES module = factory.uploadModule();
		if (module != null) {
			storeUNDO(da.copy());
			module.rearrangeView(da.getGraphics());
			module.setXY(x, y);
			succeeded = addNcesModule(module, false, x, y);
			if (succeeded) {
				module.setDrawInterface(false);
				NCES subModules[] = module.getInternalModules().toArray(new NCES[0]);
				for (int i = 0; i < subModules.length; i++) {
					subModules[i].setDrawInterface(false);
				}
				da.update(true);
			}
		}
		return succeeded;
	}
	
	/**
	 * Add an NCES element to the structure at a given position.
	 * The element is put into the module found under the given position.
	 * Newly added numbered elements are guaranteed to have a unique label inside
	 * their collection.
	 * @param element An NCES element to add (place, transition, I/O or module)
	 * @param assignNew When <tt>true</tt> generates new default numbers and
	 * labels for the newly added element
	 * @param x Where to place the element in X
	 * @param y Where to place the element in Y
	 * @return <tt>true</tt> if the operation succeeded or <tt>false</tt> if something went wrong
	 */
	private boolean addNCESElement(NCESElement element, boolean assignNew, int x, int y) {
		boolean added = false;
		// Decide on what type of element to add
		if (element instanceof NCES)
			added = addNcesModule((NCES) element, assignNew, x, y);
		else if (element instanceof Place)
			added = addPlace((Place) element, assignNew, x, y);
		else if (element instanceof Transition)
			added = addTransition((Transition) element, assignNew, x, y);
		else if (element instanceof IO)
			added = addIOPlace((IO) element, x, y);
		if (!added) {
			return false;
		}
		// Check if the added element got a unique label
		if (element instanceof Numbered)
			if (!ensureUniqueLabel((Numbered) element)) return false;
		da.update(true);
		showPropertiesWindow(element);
		setSaved(false);
		return true;
	}

	/**
	 * Add a place to the interface. This method ensures that the
	 * place is added to the {@link NCES} module under given point x,y
	 * if such a module exists.
	 */
	public boolean addPlace(Place place, boolean assignNew, int x, int y) {
		boolean added = false;
		String defaultLabel;
		NCES module = findContainerModule(x, y);
		if (module != null) {
			if (module.hasInternalModules()) {
				showDrawError("Places can only be placed inside atomic modules.");
			}
			else {
				// The place number is the next place number
				defaultLabel = "p" + (module.getNumberOfPlaces()+1);
				place.setComment("Belongs to '" + module.getName() + "' NCES module.");
				place.setOwner(module);
				place.setXY(x,y);
				module.addPlace(place);
				if (assignNew) {
					place.setLabel(defaultLabel);
				}
				added = true;
			}
		}
		else {
			showDrawError("No places are allowed outside NCES modules.");
		}
		return added;
	}

	/**
	 * Add a transition to the interface. This method ensures that the
	 * transition is added to the {@link NCES} module under given point x,y
	 * if such a module exists.
	 */
	public boolean addTransition(Transition transition, boolean assignNew, int x, int y) {
		boolean added = false;
		NCES module = findContainerModule(x, y);
		if (module != null) {
			if (module.hasInternalModules()) {
				showDrawError("Transitions can only be placed inside atomic modules.");
			}
			else {
				transition.setOwner(module);
				// The transition number is set before addTransition and before the label is built,
				// because the default label "t"+number reads it.
				transition.setNumber(module.getNumberOfTransitions()+1);
				transition.setXY(x,y);
				module.addTransition(transition);
				if (assignNew) {
					transition.setLabel("t" + transition.getNumber());
				}
				added = true;
			}
		}
		else {
			showDrawError("Transitions can only be placed inside NCES modules.");
		}
		return added;
	}

	/**
	 * Add an I/O to the interface. This method ensures that the
	 * I/O is added to the {@link NCES} module under given point x + i,y
	 * or x - i,y (where i can be from 0 to 30) if such a module exists
	 * @param io The element to be added
	 */
	public boolean addIOPlace(IO io, int x, int y) {
		int maxDistance = 30, addXPoint;
		boolean added = false;
		
		NCES module = null;
		// Search for a module to the right of the point
		for (int i = 0; i < maxDistance && module == null; i++) {
			module = findContainerModule(x+i, y);
			// If module still not found
			if (module == null) {
				// Try to the left of the point
				module = findContainerModule(x-i, y);
			}
		}
		if (module != null) {
			// getDefaultSide chooses the border. The I/O is centred on the module's right edge
			// when it is true and on the left edge otherwise; only y keeps the dropped position.
			if (io.getDefaultSide()) {
				addXPoint = module.getX() + module.getWidth() - io.getWidth()/2;
			}
			else
				addXPoint = module.getX() - io.getWidth()/2;
			io.setXY(addXPoint, y);
			// Remember the owner
			io.setModule(module);
			io.setDefaultLabelAndNumber();
			added = true;
		}
		return added;
	}

	/**
	 * Add an opened module to the structure at a given position.
	 * The position is used for automatically placing the module in the
	 * right place of a composite module. If there is no module that can
	 * host the submodule under consideration, the new module becomes the new
	 * top level enclosing module and hence goes into the {@link #topLevelModule}
	 * field. This is used to allow the users open up several "standing
	 * alone" modules into the editor and use them as parts for some new composite module.
	 * @param module A module to add (can be a top level or a submodule)
	 * @param assignNew When <tt>true</tt> generates a new name and type for the module
	 * @param x Where to place the module in X
	 * @param y Where to place the module in Y
	 * @return <tt>true</tt> if the operation succeeded or <tt>false</tt> if something went wrong
	 */
	public boolean addNcesModule(NCES module, boolean assignNew, int x, int y) {
		boolean added = true;
		// "null" is returned if the module is to be added in a top level system
		NCES enclosing = findContainerModule(x, y);
		module.setXY(x,y);
		// No enclosing module is found, case to handle: make this the main module
		if (enclosing == null) {
			if (topLevelModule == null) {
				// This is the first module added, becomes a main one
				topLevelModule = module;
				// Make sure this main module is positioned at the top
				topLevelModule.setXY(0,0);
			}
			else {
				// Create a top system which contains the existing top module
				// and the new module as its children
				enclosing = new NCES(0, 0, 0, 0);
				enclosing.setRearrange(false);
				enclosing.addNCESModule(topLevelModule);
				// Let this the new top level system
				topLevelModule = enclosing;
				enclosing.setName("SYSTEM");
				// Necessary for generating label name
				module.setNumber(enclosing.getNCESModules().size()+1);
				enclosing.addNCESModule(module);
				enclosing.resizeBlock();
			}
			da.setDrawable(topLevelModule);
		}
		else {
			// New NCES modules cannot be added to the parents that contain places or transitions
			if(!(enclosing.getPlaces().isEmpty() && enclosing.getTransitions().isEmpty())) {
				showDrawError("Cannot add internal module to "+enclosing+" because it contains places and/or transitions.");
				return false;
			}
			else {
				enclosing.addNCESModule(module);
				enclosing.resizeBlock();
			}
		}
		// Top-level modules keep their names. Only a module placed inside an enclosing module gets
		// a generated name, and its type is set to the same value.
		if (assignNew && enclosing != null) {
			// Make unique name for the module
			String uniqueName = enclosing + "_" + module.getNumber();
			module.setName(uniqueName);
			// Make module type be equal to its label
			module.setType(uniqueName);
		}
		return added;
	}
	
	public void showDrawError(String msg){
		JOptionPane.showMessageDialog(owner, msg, "Illegal connection", JOptionPane.ERROR_MESSAGE);
	}

	private void showErrorMessage(String msg){
		JOptionPane.showMessageDialog(owner, msg, "Operation failed", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * An accessor for showing the property window of a particular element.
	 * Nothing is shown for a missing element or while an arc is being drawn.
	 */
	protected void showPropertiesWindow(Drawable d) {
		// If no item under the mouse or if the user is asking to draw some arc
		if (d == null) return;
		// Nothing is shown while one of the three arc tools is active, so clicks during arc
		// drawing do not open the properties window.
		if (operation >= FA_BUTT && operation <= EA_BUTT) return;
		// Make sure this element is still added to the list
		propertiesWindow.addItems(getAllNCESElements());
		propertiesWindow.displayItem(d);
		propertiesWindow.setLocation(
			(getParent().getX() + da.getWidth() - propertiesWindow.getWidth()),
			(getParent().getY() + tbControls.getHeight() + 20));
		propertiesWindow.setVisible(true);
	}

	/**
	 * To test only editor
	 */
	public static void main(String args[]) {
		JFrame frame = new JFrame("NCES Editor");
		frame.getContentPane().add(new NCESEditor(frame));
		frame.setSize(700, 480);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();  
		frame.show();
	}

	/**
	 * Read the NCES structure from the file, add supplementary information.
	 */
	public void open() {
		propertiesWindow.removeAllItems();
		propertiesWindow.setVisible(false);
		if (!this.getSaved()) {
			if (JOptionPane.showConfirmDialog(owner, "The current TNCES is not saved. Are you sure you want to load another TNCES?", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) != JOptionPane.YES_OPTION)
				return;
		}

		JFileChooser fileChooser = new JFileChooser();
		FileFilter filter = new FileFilter();
		filter.addExtension("xml");
		filter.addExtension("fbt");
		fileChooser.setFileFilter(filter);
		int returnMe = fileChooser.showDialog(owner, "Load");
		if (returnMe != JFileChooser.APPROVE_OPTION)
			return;
		File selectedFile = fileChooser.getSelectedFile();
		File selectedPath = selectedFile.getParentFile();
		if (selectedFile == null) return;
		else {
			// The loader takes the name and the directory separately, the directory ending in a
			// separator.
			NCES top = new NCESLoaderDOM().load(selectedFile.getName(), selectedPath.getPath()+File.separator);
			if (top != null) {
				topLevelModule = top;
				da.setDrawable(topLevelModule);
				
				da.revalidate();
				da.update(true);
			}
			else {
				JOptionPane.showMessageDialog(this, "The file " + selectedFile.getName() + " does not contain a valid representation of an NCES.", "Error loading NCES", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Save an NCES structure in 2 files: `.xml' and `.fbt'.
	 * The name of the files will be equal to the type of the composite module.
	 */
	private void save() {
		HashSet typeViolations = findTypeViolations();
		if (!typeViolations.isEmpty()) {
			String message = "The system contains the following set(s) of modules which have the same type but are not equal:\n";
			int i = 0, j;
			for(Iterator iter = typeViolations.iterator(); iter.hasNext();) {
				HashSet equalSet = (HashSet)iter.next();
				j = 0;
				// The pre-increment numbers the conflict groups from 1.
				message += "\n" + ++i + ". (";
				for(Iterator innerIter = equalSet.iterator(); innerIter.hasNext();) {
					message += ((NCES)innerIter.next()).toString();
					// Squeeze in the following comma/brace logic
					if (++j < equalSet.size())
						message += ", ";
					else
						message += ")\n";
				}
			}
			message += "\nAll modules which have the same type must be equal. Unique types must be assigned to all different modules.\n" +
					"Do you want to assign types to the modules yourself or should generated types be assigned to conflicting modules?";
			Object options[] = new Object[] {
					"Let me assign the types manually",
					"Assign generated types and save",
					"Save as it is",
					"Cancel"
				};
			JTextArea messageArea = new JTextArea(message, 0, 80);
			JScrollPane scrollPane = new JScrollPane(messageArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			messageArea.setEditable(false);
			int result = JOptionPane.showOptionDialog(owner, scrollPane, "Unresolved type conflict(s)", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
			switch (result) {
				case 0:
				case 3:
				case JOptionPane.CLOSED_OPTION:
					// Nothing to do
					break;
				case 1:
					// Let's save by assigning unique names
					int instance = 0;
					String prefix = "moduleType";
					// Collect the names of all submodules to check against
					Vector allSubmodules = topLevelModule.getAllContainedModules();
					String uniqueType = null;
					for (Iterator iter = typeViolations.iterator(); iter.hasNext();) {
						HashSet equalSet = (HashSet) iter.next();
						for (Iterator innerIter = equalSet.iterator(); innerIter.hasNext();) {
							NCES owner = (NCES) innerIter.next();
							// The instance counter is shared across all conflicting modules, so
							// each one gets the next "moduleTypeN" not already used as a type in
							// the tree.
							while (true) {
								boolean inUse = false;
								instance ++;
								uniqueType = prefix+instance;
								for (Iterator submodulesIter2 = allSubmodules.iterator(); submodulesIter2.hasNext();) {
									NCES submodule = (NCES) submodulesIter2.next();
									if (uniqueType.equals(submodule.getType())) {
										// Take another
										inUse = true;
										break;
									}
								}
								if (!inUse) {
									owner.setType(uniqueType);
									break;
								}
							}
						}
					}
					// We've got all assigned, let's save just before leaving
					save();
					break;
				case 2:
					if (saveNcesAsXml(topLevelModule))
						// Command OK
						setSaved(true);
					break;
			}
		}
		else if (topLevelModule != null) {
			// Error is not shown, but return code is checked
			if (saveNcesAsXml(topLevelModule))
				// Command OK
				setSaved(true);
		}
		else {
			JOptionPane.showMessageDialog(owner, 
				"There is no NCES currently open.",
				"Nothing to save",
				JOptionPane.PLAIN_MESSAGE);
		}
	}
	
	/**
	 * Find type violations in a given NCES module. Type violations
	 * happen when 2 modules have the same type but are not equal
	 * @return a hash set that contains HashSets of NCES modules which
	 * have the same type but are not equal
	 * @see NCES#compare(Object)
	 */
	public HashSet<HashSet<NCES>> findTypeViolations() {
		HashSet<HashSet<NCES>> typeViolations = new HashSet<HashSet<NCES>>();
		if (topLevelModule == null)
			return typeViolations;
		// Get the list of all enclosed modules
		Vector allEnclosedModules = topLevelModule.getAllContainedModules();
		// Add the main module to the list, too
		allEnclosedModules.add(topLevelModule);
		for (Iterator iter = allEnclosedModules.iterator(); iter.hasNext();) {
			NCES outer = (NCES) iter.next();
			HashSet<NCES> sameTypeVector = new HashSet<NCES>();
			sameTypeVector.add(outer);
 			// Go through all other modules to check if there is at least one
			// with the same type but different from the current one
			for (Iterator innerIter = allEnclosedModules.iterator(); innerIter.hasNext();) {
				NCES inner = (NCES) innerIter.next();
				// The check is by reference, so a module is never compared with itself. Modules
				// with the same type whose compare() is true are not counted as conflicts.
				if (outer != inner && outer.getType().equals(inner.getType())) {
					// Now make the real content check
					if (!outer.compare(inner)) {
						// Found a type vioation here, let's store
						sameTypeVector.add(inner);
					}
				}
			}
			// Check if we've found a violation and if this violation
			// hasn't been already stored, then store it
			if (sameTypeVector.size() > 1 && !typeViolations.contains(sameTypeVector))
				typeViolations.add(sameTypeVector);
		}
		return typeViolations;
	}
	
	/**
	 * Save the NCES in a file.
	 * 
	 * @param startModule an NCES. The proposed file name is its type.
	 */
	public boolean saveNcesAsXml(NCES startModule){
		String proposedName = startModule.getType()+".xml";
		String fileNameSeparator = ".";
		
		FileDialog fileDialog = new FileDialog(owner, "Save as XML file", FileDialog.SAVE);
		fileDialog.setFile(proposedName);
		fileDialog.show();
		String filename = fileDialog.getFile();
		String directory = fileDialog.getDirectory();
		if (filename == null) {
			return false;
		}
		// Add the default extension if none was given
		if (filename.indexOf(fileNameSeparator) == -1) {
			filename += ".xml";
		}
		
		return saveNcesAsXml(startModule, filename, directory);
	}

	/**
	 * Do the same as above but with the given directory
	 */
	public boolean saveNcesAsXml(NCES startModule, String directory){
		return saveNcesAsXml(startModule, startModule.getType()+".xml", directory);
	}
	
	/**
	 * Saves XML file (.xml), FBT file (.fbt). 
	 * 
	 * @param startModule an NCES.
	 * @param filename - name of .xml
	 * @param directory - directory of the files
	 * 
	 */
	public boolean saveNcesAsXml(NCES startModule, String filename, String directory){
		String xmlContent = startModule.getXMLFileData();
		try{
			FileOutputStream fos = new FileOutputStream(directory+filename);
			fos.write(xmlContent.getBytes());
			fos.flush();
			fos.close();
		}
		catch (Exception e){
			logger.severe("Exception saving XML.");
			System.out.println(e.getMessage());
			return false;
		}
		logger.info("XML file " + filename + " has been created and saved.");
		
		// When no FBT data can be produced, the XML content is written into the .fbt file instead.
		String fbtContent = MovidaGen.getFbtData(xmlContent);
		String faName = startModule.getType()+".fbt";
		try{
			FileOutputStream fos2 = new FileOutputStream(directory+faName);
			if (fbtContent == null) fos2.write(xmlContent.getBytes());
			else fos2.write(fbtContent.getBytes());
			fos2.flush();
			fos2.close();
		}
		catch (Exception e){
			logger.severe("Exception saving FBT.");
			System.out.println(e.getMessage());
			e.printStackTrace();
			return false;
		}
		logger.info("FBT file has been created and saved.");

		// Each submodule is saved recursively into the same directory under its own type name, so
		// modules that share a type write to the same files.
		NCES[] subModules = startModule.getInternalModules().toArray(new NCES[0]);
		for (int i = 0; i < subModules.length; i++) {
			saveNcesAsXml(subModules[i], directory);
		}
		logger.info("FBT file '" + faName + "' is saved.");
		return true;
	}

	/**
	 * This method describes action which will be done, if the user press
	 * the "Undo" button from the toolbar or <tt>CTRL+Z</tt>
	 * The current state is pushed onto the REDO stack, so the redo button
	 * becomes <tt>enabled</tt>.
	 * The selected element is removed if this element was deselected by
	 * the restore from a copy.
	 */
	private void undo() {
		DrawArea drawArea = (DrawArea) stackUNDO.pop();
		if (drawArea == null) {
			System.out.println("Nothing to undo!");
			return;
		}
		stackREDO.push(da.copy());
		// UNDO_BUTT+1 is REDO_BUTT. Redo becomes available as soon as a state has been pushed to
		// the redo stack.
		tbButtons[UNDO_BUTT+1].setEnabled(true);
		tbButtons[UNDO_BUTT].setEnabled(!stackUNDO.empty());
		da.setContents(drawArea);
		da.update();
		// The restored canvas holds its own copy of the model, so topLevelModule is re-read from
		// it to keep the two in step.
		topLevelModule = (NCES) da.getDrawable();
		// Remove if something was deselected
		propertiesWindow.removeAllItems();
		propertiesWindow.setVisible(false);
	}
	
	/**
	 * This method describes action which will be done, if the user press
	 * the "Redo" button from the toolbar or <tt>CTRL+Y</tt>
	 * The redo operation can be undone, so the UNDO stack must be updated.
	 * The button for undo needs to be updated because this can become
	 * <tt>enabled</tt> after this operation is applied.
	 * If REDO stack becomes empty, then does nothing.
	 * The selected element is removed if this element was deselected by
	 * the restore from a copy.
	 */
	private void redo() {
		DrawArea drawArea = (DrawArea) stackREDO.pop();
		if (drawArea == null) {
			System.out.println("Nothing to redo!");
			return;
		}
		stackUNDO.push(da.copy());
		// The current state is pushed back to the undo stack so the redo itself can be undone.
		tbButtons[UNDO_BUTT].setEnabled(true);
		tbButtons[UNDO_BUTT+1].setEnabled(!stackREDO.empty());
		da.setContents(drawArea);
		da.update();
		topLevelModule = (NCES) da.getDrawable();
		// Remove if something was deselected
		propertiesWindow.removeAllItems();
		propertiesWindow.setVisible(false);
	}
	
	/**
	 * Show a model at its position.
	 * Centers on the element only if it's outside the current viewing rectangle
	 * (i.e. on invisible screen).
	 */
	public void centerViewOn(Drawable drawable) {
		// There is no place to focus for a non-existing module
		if (topLevelModule == null) return;
		Point myLocation = da.getDrawableXY();
		int correctX = myLocation.x + drawable.getX() - topLevelModule.getX(),
			correctY = myLocation.y + drawable.getY() - topLevelModule.getY(),
			correctWidth = drawable.getWidth(),
			correctHeight = drawable.getHeight();
		JViewport viewPort = canvasPane.getViewport();
		Rectangle drawableRect = new Rectangle(correctX, correctY, correctWidth, correctHeight);
		Rectangle viewRect = viewPort.getViewRect();
		// We need center and not scroll if 1) no intersection 2) it is not an arc
		if (drawableRect.intersects(viewRect) || (drawable instanceof Arc)) {
			return;
		}
		// The element is placed a quarter of the view from the top-left corner and clamped at 0.
		// For example, x=1000 with a view width of 400 gives posX=900.
		int posX = Math.max(0, correctX - viewRect.width /4),
			posY = Math.max(0, correctY - viewRect.height/4);
		viewPort.setViewPosition(new Point(posX, posY));
	}
	
	/**
	 * Get the top level {@link NCES} module of this module.
	 * If this module is null, generate a default empty {@link NCES}
	 * module.
	 *
	 * @return The top level {@link NCES} module
	 * @see NCES
	 */
	public NCES getNCES() {
		if (topLevelModule != null)
			return topLevelModule;
		else {
			// A missing top module yields a new empty "SYSTEM" each call. It is not stored in
			// topLevelModule.
			NCES top = new NCES(false, null);
			top.setName("SYSTEM");
			top.setType("SYSTEM");
			return top;
		}
	}
	
	/** Find the module under the given point, starting from the top level module.
	 *<p>
	 * @param x The X coordinate of a cursor
	 * @param y The Y coordinate of a cursor
	 * @return The module on which the coordinates x,y are, or <tt>null</tt> if
	 * there is no top level module
	 */
	private NCES findContainerModule(int x, int y) {
		if (topLevelModule != null)
			return topLevelModule.getNCESModule(x, y);
		else
			return null;
	}

	/**
	 * Save the contents of the diagram as a given format image.
	 * Possible formats involve <tt>JPG</tt> and <tt>PNG</tt>
	 * @param formatType Either "jpg" or "png"
	 */
	private void saveView(String formatType) {
		int w, h;

		w = da.getWidth();
		h = da.getHeight();
		Graphics g;
		BufferedImage cur = null;
		JFileChooser fc = new JFileChooser();
		FileFilter filter = new FileFilter();
		filter.addExtension(formatType);
		fc.setFileFilter(filter);

		try {
			// The buffer is allocated before the dialog opens, so an image too large to fit in
			// memory is reported without asking for a file.
			cur = new BufferedImage(w, h, BufferedImage.TYPE_USHORT_555_RGB);
		} catch(OutOfMemoryError e) {
			showErrorMessage(
				"Image too large. " +
				"Not enough memory to handle the image. " +
				"Image is not saved");
			return;
		}
		int returnVal = fc.showSaveDialog(this);
		String extension;

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			String name = file.getName();
			extension = "." + formatType;
			// The format extension is appended only if the chosen name has no dot.
			if (name.indexOf(".") == -1)
				file = new File(file.getPath() + extension);
			
			g = cur.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
			g.setColor(Color.black);
			da.draw(g);
			g.dispose();
			try {
				ImageIO.write(cur, formatType, file);
			} catch(IOException e) {
				System.out.println("File saving failed.");
			}
		} else {
			System.out.println("Image saving cancelled.");
		}
	}
	
	class TBAction implements Action {
		Icon icon;
		String tooltipText;
		KeyStroke keyStroke;

		public void setKeyStroke(KeyStroke ks) {
			keyStroke = ks;
		}

		public void setTooltipText(String tooltipText) {
			this.tooltipText = tooltipText;
		}

		public void setIcon(Icon icon) {
			this.icon = icon;
		}
		
		/**
		 * Only the tooltip, icon and accelerator are exposed. With NAME null, the toolbar buttons
		 * show only their icons.
		 */
		public Object getValue(String key) {
			if(key.equals(javax.swing.Action.DEFAULT)) return null;
			if(key.equals(javax.swing.Action.NAME)) return null;
			if(key.equals(javax.swing.Action.SHORT_DESCRIPTION)) return tooltipText;
			if(key.equals(javax.swing.Action.LONG_DESCRIPTION)) return null;
			if(key.equals(javax.swing.Action.SMALL_ICON)) return icon;
			if(key.equals(javax.swing.Action.ACTION_COMMAND_KEY)) return null;
			if(key.equals(javax.swing.Action.ACCELERATOR_KEY)) return keyStroke;
			if(key.equals(javax.swing.Action.MNEMONIC_KEY)) return null;
			return null;
		}

		public void putValue(String key, Object value) {
		}

		public void setEnabled(boolean val) {
		}

		public boolean isEnabled() {
			return true;
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
		}

		public void actionPerformed(ActionEvent e) {
			int i = 0;
			JButton source = (JButton) e.getSource();
			boolean found = false;
			// The clicked button's index in tbButtons identifies the action, so the array order
			// must match the constants.
			for(i = 0; i < NUM_OF_BUTTONS; i++) {
				if(source.equals(tbButtons[i])) {
					found = true;
					break;
				}
			}
			if(!found) {
				System.out.println("Error: unknown source of event");
				return;
			}
			switch(i) {
				case NCES_BUTT:      /* no break */
				case PLACE_BUTT:     /* no break */
				case TRANSITION_BUTT:/* no break */
				case CI_BUTT:        /* no break */
				case CO_BUTT:        /* no break */
				case EI_BUTT:        /* no break */
				case EO_BUTT:        /* no break */
				case FA_BUTT:        /* no break */
				case CA_BUTT:        /* no break */
				case EA_BUTT:        /* no break */
				case SELECT_BUTT:
					// Take the focus so the key listener gets the events
					requestFocusInWindow();
					operation = i;
					break;
				case OPEN_BUTT:
					open();
					break;
				case SAVE_BUTT:
					save();
					break;
				case UNDO_BUTT:
					undo();
					break;
				case REDO_BUTT:
					redo();
					break;
			}
		}
	}

	class Polyline {
	
		private Vector points = new Vector();
		/**
		 * The arrayPoints buffer is fixed at 30 entries, which caps how many points one arc can
		 * hold while it is drawn.
		 */
		private Point [] arrayPoints = new Point[30];
		Drawable from; 
		Drawable to;
		
		public Polyline(){
		}

		public Point [] getPoints(){
			if(points.size() == 0) return null;
			// getPoints returns the shared buffer and not a copy. Callers that edit entries, such
			// as point 0 in the transition branch, change the polyline itself.
			System.arraycopy(points.toArray(), 0, arrayPoints, 0, points.size());
			return arrayPoints;
		}
		
		public int[] getX(){
			int arlen;
			if((arlen = points.size()) == 0) return null;
			int x[] = new int[arlen];
			for(int i = 0; i < arlen; i++)
				x[i] = getPoints()[i].x;
			return x;
		}
				
		public int[] getY(){
			int arlen;
			if((arlen = points.size()) == 0) return null;
			int y[] = new int[arlen];
			for(int i = 0; i < arlen; i++)
				y[i] = getPoints()[i].y;
			return y;
		}
		
		public int length(){
			return points.size();
		}
		
		public void addPoint(int x, int y){
			points.addElement(new Point(x, y));
		}
		
		public void addPoint(Point p){
			points.addElement(p);
		}
		
		public void removePoints(){
			points.removeAllElements();
			to = null;
			from = null;
		}
		
		public void setFrom(Drawable p) { from = p; }
		public void setTo(Drawable p) { to = p; }

    public Drawable getFrom() { return from; }
    public Drawable getTo() { return to; }
	}

	public DrawArea getDrawArea() { return da; }
	public Frame getFrame() { return owner; }

    /**
	 * Ensure that the label of the element is unique inside of its Collection.
	 * Pop-up message is shown to inform the user about the duplicated label
	 * and also offer possibilities to change is.
	 * The element is automatically removed from the properties window it is
	 * cancelled.
	 * @param added The {@link Numbered} object to treat
	 * @return <tt>true</tt> if the added element was given a unique label or <tt>false</tt>
	 * if it was cancelled
	 */
	private boolean ensureUniqueLabel(Numbered added) {
		// The user is asked again until the label is unique. Cancelling takes the element out of
		// the properties window and reports failure.
		while (checkLabelInUse(added)) {
			String answer = JOptionPane.showInputDialog(this,
				"The label " + added.getLabel() + " is already in use.\n" +
				"Please specify another label.",
				"Specify label",
				JOptionPane.PLAIN_MESSAGE);
			if (answer == null) {
				propertiesWindow.removeItem(added);
				// Not unique and not replaced - reject
				return false;
			}
			else
				added.setLabel(answer);
		}
		// Unique label, confirm
		return true;
	}

	/**
	 * Check if the given numbered element has the unique label inside of the
	 * Collection it belongs to.
	 * @param numbered The element to be checked
	 * @return <tt>true</tt> if the label is in use or <tt>false</tt> if the
	 * label is unique
	 */
	private boolean checkLabelInUse(Numbered numbered) {
		List myContainer = numbered.getCollection();
		Iterator iter = myContainer.iterator();
		while (iter.hasNext()) {
			Numbered check = (Numbered) iter.next();
			// The comparison is by reference, so the element never conflicts with itself when it
			// is already in the collection.
			if (check != numbered) {
				if (check.getLabel().equals(numbered.getLabel()))
					return true;
			}
		}
		return false;
	}
	/**
	 * Correct the coordinates of the point (directly modifying it)
	 * to match the current position of the drawing area.
	 * This includes the following elements of location computation:
	 * <ul>
	 * <li> Dimension of the currently shown DrawArea
	 * <li> Current nesting level (position of parent)
	 * </ul>
	 *
	 * @param me A {@link Point} to modify, will be directly set the transformed value
	 * @return The given {@link Point}, guaranteed to be also transformed (just for convenience)
	 */
	private Point transformToNCES(Point me) {
		Point offset = da.getDrawableXY();
		// The point is converted from canvas pixels to model coordinates: first the draw offset is
		// removed, then the shown drawable's origin is added.
		int myX = me.x - offset.x, myY = me.y - offset.y;
		// Add the position of the shown drawable, if any
		if (da.getDrawable() != null) {
			myX += da.getDrawable().getX();
			myY += da.getDrawable().getY();
		}
		me.setLocation(myX, myY);
		return me;
	}
    
	private Vector<NCESElement> getAllNCESElements() {
		if (topLevelModule != null) {
			Vector drawables = topLevelModule.getDrawables();
			// Dont forget the top level module itself
			drawables.add(topLevelModule);
			return drawables;
		}
		else return new Vector<NCESElement>();
	}
	
	public void setSaved(boolean saved) {
		this.saved = saved;
	}
	
	public boolean getSaved() {
		return this.saved;
	}

	/**
	 * Return the UNDO stack object
	 * @return The current {@link Stack} object of the UNDO stack
	 */
	public Stack getStackUNDO() { return stackUNDO; }
	
	/**
	 * Store the drawing area diagram in the UNDO stack, enable UNDO button
	 *
	 * @param daC The {@link DrawArea} to store
	 * @see #undo
	 */
	public void storeUNDO(DrawArea daC) {
		stackUNDO.push(daC);
		tbButtons[UNDO_BUTT].setEnabled(true);
		// Since there is nothing to redo, clear the REDO stack
		tbButtons[REDO_BUTT].setEnabled(false);
		// A new change makes the redo history invalid, so the redo stack is emptied and its button
		// disabled.
		stackREDO.clear();
	}
	
	/** Return the REDO stack object */
	public Stack getStackREDO() { return stackREDO; }
	
	/**
	 * Update the drawing area.
	 * @param g {@link Graphics} object
	 * @see Graphics
	 */
	public void update(Graphics g) {
		da.update(true);
		// Call the super method to draw also the DrawArea
		super.update(g);
	}
	
	class CustomMouseInputAdapter extends MouseInputAdapter {
		/** Initial x,y position of the mouse during a drag */
		private Point pressedPoint = null;
		/** Where does dragging start from */
		private Point pressed = new Point(-1, -1);
		/** Where the mouse previously moved to */
		private Point exMouseMoved = new Point(-1, -1);
		private boolean resizeNCES = false;
		/**
		 * RESIZE_NCES reuses the operation field. It must not collide with any toolbar index,
		 * otherwise a resize would be dispatched as a button mode.
		 */
		private final int RESIZE_NCES = 100;
		/** The {@link NCES} object that we are resizing */
		private Drawable resizable = null;
		/** The {@link Drawable} object that we are dragging (see {@link #draggedPoint}) */
		private Drawable draggable = null;
		/** A selection of multiple objects in the canvas */
		private Selection selection = new Selection();
		/**
		 * A selected (required) point of an {@link Arc} to be dragged.
		 * In the case when {@link #draggable} references an {@link Arc}, it remains <tt>null</tt>
		 * until the user clicks on one of its edge points.
		 */
		private Point draggedPoint = null;
		/** The position of the dragged object when the dragging started */
		private int draggableOriginalX, draggableOriginalY;
		/** Polyline object used to draw arcs */
		private Polyline polyline = new Polyline();
		
		public Polyline getPolyline() { return polyline; }

		/**
		 * Handler for pressing not a button but a mouse.
		 * The behaviour of the mouse press event depends on the current
		 * {@link NCESEditor#operation}: it is not allowed to use the drawing
		 * and the selection modes at the same time.
		 */
		public void mousePressed(MouseEvent e) {
  		// A popup trigger is handled first and no editing happens for that press.
  		if (e.isPopupTrigger()) {
  			popupMenu.show(e.getPoint());
  			return;
  		}
			Arc addedArc = null;
			DrawArea oldCopy = null;
			NCESElement sourceElement = (NCESElement) polyline.getFrom();
			NCESContainer enclosingModule = null;
			exMouseMoved = e.getPoint();
			pressedPoint = e.getPoint();
			pressed = transformToNCES(e.getPoint());
			// The snapshot is taken before the arc changes anything, and it is pushed to undo only
			// if an arc is actually completed.
			if (sourceElement != null) {
				// We have the source element of an arc
				oldCopy = da.copy();
			}
			logger.info("Mouse pressed in " + pressed.x + ", " + pressed.y);
			switch(operation) {
				case PLACE_BUTT:      /* no break */
				case TRANSITION_BUTT: /* no break */
				case CI_BUTT:         /* no break */
				case CO_BUTT:         /* no break */
				case EI_BUTT:         /* no break */
				case EO_BUTT:         /* no break */
				case OPEN_BUTT:       /* no break */
				case SAVE_BUTT:       /* no break */
				case NCES_BUTT:       /* no break */
					break;
				// Creating new arcs
				case FA_BUTT:
					NCESElement el = da.getNCESElement(pressed);
					if (el instanceof Place) {
						Place src = (Place)el;
						// Start creation
						if (polyline.getFrom() == null) {
							polyline.setFrom(el);
							polyline.addPoint(src.getX() + src.getWidth()/2, src.getY() + src.getWidth()/2);
						}
						else if ((sourceElement instanceof Place) || (sourceElement instanceof IO))
							showDrawError("Cannot have flow arcs between places.");
						// Finish creation
						else if (polyline.getTo() == null && (sourceElement instanceof Transition)) {
							// Only arcs between elements inside same module are allowed
							if (sourceElement.getOwner() != src.getOwner()) {
								showDrawError("Flow arc source and target must be in the same module.");
								return;
							}
							FlowArc cur = new FlowArc(sourceElement, (NCESElement) src);
							// Do the final corrections to the boundary intersection point
							int[] myRightPos = src.getIntersectionPoint(polyline.getPoints()[polyline.length()-1].x, polyline.getPoints()[polyline.length()-1].y);
							if (myRightPos != null && myRightPos.length == 2) {
								polyline.addPoint(myRightPos[0], myRightPos[1]);
							}
							cur.setPoints(polyline.getPoints(), polyline.length());
							NCES owner = (NCES) src.getOwner();
							cur.setOwner(owner);
							owner.addFlowArc(cur);
							// Attach the arc to its source
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							// Attach the arc to its target
							src.addIncomingArc(cur);
							src.recalculateConnections();
							
							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (el instanceof Transition) {
						Transition src = (Transition)el;
						if (polyline.getFrom() == null) {
							polyline.setFrom(el);
							polyline.addPoint(src.getX() + src.getWidth()/2, src.getY() + src.getWidth()/2);
						}
						else if ((polyline.getFrom() instanceof Transition) || (polyline.getFrom() instanceof IO))
							showDrawError("Flow arcs can only be drawn between  transitions and places.");
						else if (polyline.getTo() == null && (polyline.getFrom() instanceof Place)) {
							// Out and in elements must be from the same module
							if (sourceElement.getOwner() != src.getOwner()) {
								showDrawError("Flow arc source and target must be in the same module.");
								return;
							}
							FlowArc cur = new FlowArc((NCESElement)polyline.getFrom(), (NCESElement)src);
							polyline.addPoint(pressed.x, pressed.y);
							// Do the final corrections to the boundary intersection point
							int[] myRightPos = ((Place)polyline.getFrom()).getIntersectionPoint(polyline.getPoints()[1].x, polyline.getPoints()[1].y);
							if (myRightPos != null && myRightPos.length == 2) {
								polyline.getPoints()[0].x = myRightPos[0];
								polyline.getPoints()[0].y = myRightPos[1];
							}
							cur.setPoints(polyline.getPoints(), polyline.length());
							NCES owner = (NCES) src.getOwner();
							cur.setOwner(owner);
							owner.addFlowArc(cur);
							// Attach the arc to its source
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							src.addIncomingArc(cur);
							src.recalculateConnections();
							
							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (!(el instanceof IO) && polyline.getFrom() != null)
						polyline.addPoint(pressed.x, pressed.y);
					break;
				case CA_BUTT:
					NCESElement ce = da.getNCESElement(pressed);
					if (ce instanceof Place) {
						Place src = (Place)ce;
						if (polyline.getFrom() == null) {
							polyline.setFrom(ce);
							polyline.addPoint(ce.getX() + ce.getWidth()/2, ce.getY() + ce.getHeight()/2);
						}
						else
							showDrawError("Places cannot receive condition signals.");
					}
					else if (ce instanceof Transition) {
						Transition src = (Transition)ce;
						if (polyline.getTo() == null && ((polyline.getFrom() instanceof Place)
						|| (polyline.getFrom() instanceof ConditionInput))) {
							// The only allowed case is the one which is confined to the same level
							if (src.getOwner() != sourceElement.getOwner()) {
								showDrawError("Condition arcs cannot cross module boundaries.");
								return;
							}
							ConditionArc cur = new ConditionArc((NCESElement)polyline.getFrom(), (NCESElement)src);
							polyline.addPoint(pressed.x, pressed.y);
							cur.setPoints(polyline.getPoints(), polyline.length());
							NCES owner = (NCES) src.getOwner();
							polyline.setTo((Drawable)src);
							cur.setOwner(owner);
							owner.addConditionArc(cur);
							// Attach the arc to its source
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							// Attach the arc to its target
							((Connectable) polyline.getTo()).addIncomingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							((Connectable) polyline.getTo()).recalculateConnections();
														
							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (ce instanceof ConditionOutput) {
						ConditionOutput makeConnection = (ConditionOutput)ce;
						if (polyline.getFrom() == null) {
							polyline.setFrom(ce);
							polyline.addPoint(ce.getX() + ce.getWidth()/2, ce.getY() + ce.getHeight()/2);
						}
						else if (polyline.getTo() == null && polyline.getFrom() instanceof Place) {
							// Owner of the input and output elements must be the same
							if (makeConnection.getOwner() != sourceElement.getOwner()) {
								showDrawError("Condition arcs cannot cross module boundaries.");
								return;
							}
							ConditionArc cur = new ConditionArc((NCESElement)polyline.getFrom(), (NCESElement)makeConnection);
							polyline.addPoint(pressed.x, pressed.y);
							cur.setPoints(polyline.getPoints(), polyline.length());
							NCES module = makeConnection.getModule();
							polyline.setTo((Drawable)makeConnection);
							cur.setOwner(module);
							module.addConditionArc(cur);
							// Attach the arc to its ends
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							((Connectable) polyline.getTo()).addIncomingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							((Connectable) polyline.getTo()).recalculateConnections();

							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
						else if (sourceElement instanceof ConditionOutput) {
							if (sourceElement.getOwner().getOwner() != makeConnection.getModule()) {
								showDrawError("CO to CO connection allowed only  between inner and outer module.");
								return;
							}
							ConditionArc cur = new ConditionArc((NCESElement)polyline.getFrom(), (NCESElement)makeConnection);
							polyline.addPoint(pressed.x, pressed.y);
							cur.setPoints(polyline.getPoints(), polyline.length());
							NCES module = makeConnection.getModule();
							polyline.setTo((Drawable)makeConnection);
							cur.setOwner(module);
							module.addModulesConditionArc(cur);
							// Attach the arc to its ends
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							((Connectable) polyline.getTo()).addIncomingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							((Connectable) polyline.getTo()).recalculateConnections();

							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (ce instanceof ConditionInput) {
						ConditionInput makeConnection = (ConditionInput)ce;
						if (polyline.getFrom() == null) {
							polyline.setFrom(ce);
							polyline.addPoint(ce.getX() + ce.getWidth()/2, ce.getY() + ce.getHeight()/2);
						}
						else if (polyline.getTo() == null && (sourceElement instanceof ConditionOutput
						|| sourceElement instanceof ConditionInput)) {
							NCES ownerCA = null;
							if (sourceElement instanceof ConditionOutput) {
								if (!(makeConnection.getModule().equals(sourceElement.getOwner()))) {
									// CI and CO must be siblings
									if (makeConnection.getModule().getOwner() != sourceElement.getOwner().getOwner()) {
										// The target element must be a sibling of one of its parents
										showDrawError("Condition arcs cannot cross module boundaries.");
										return;
									}
								}
								ownerCA = (NCES)makeConnection.getModule().getOwner();
								polyline.setTo((Drawable)makeConnection);
							}
							else {
								// Means it's CI-to-CI connection
								if (makeConnection.getModule().getOwner() == sourceElement.getOwner())
									ownerCA = (NCES)sourceElement.getOwner();
								else {
									showDrawError("Condition arcs cannot cross module boundaries.");
									return;
								}
							}
							ConditionArc cur = new ConditionArc((NCESElement)polyline.getFrom(), (NCESElement)makeConnection);
							polyline.addPoint(pressed.x, pressed.y);
							cur.setPoints(polyline.getPoints(), polyline.length());
							cur.setOwner(ownerCA);
							ownerCA.addModulesConditionArc(cur);
							polyline.setTo((Drawable)makeConnection);
							// Attach the arc to its ends
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							((Connectable) polyline.getTo()).addIncomingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							((Connectable) polyline.getTo()).recalculateConnections();

							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (!(ce instanceof EventOutput) && !(ce instanceof EventInput)
					&& polyline.getFrom() != null)
						polyline.addPoint(pressed.x, pressed.y);
					break;
				case EA_BUTT:
					NCESElement ne = da.getNCESElement(pressed);
					NCESElement sourceElement2 = (NCESElement) polyline.getFrom();
					if (ne instanceof EventInput) {
						EventInput makeConnection = (EventInput)ne;
						if (polyline.getFrom() == null) {
							polyline.setFrom(ne);
							polyline.addPoint(pressed.x, pressed.y);
						}
						else if (polyline.getTo() == null && (sourceElement instanceof EventOutput
							|| sourceElement instanceof EventInput
							|| sourceElement instanceof Transition)) {
							// Transitions cannot feed event inputs, so this branch rejects every
							// case where the source is a transition.
							if (sourceElement2 instanceof Transition) {
								showDrawError("Cannot have event inputs directly from transitions.");
								return;
							}
							// Continuous and discrete elements cannot be mixed on one event arc.
							if ((sourceElement2.isContinuous() && !makeConnection.isContinuous())
							|| (!sourceElement2.isContinuous() && makeConnection.isContinuous())) {
								showDrawError("Both the source and destination element must be either discrete or continuous.");
								return;
							}
							if (sourceElement2 instanceof EventOutput) {
								enclosingModule = sourceElement2.getOwner();
								NCESContainer enclosingModule2 = makeConnection.getOwner().getOwner();
								// The target module must be a sibling of the source module
								if (enclosingModule2 != enclosingModule.getOwner()) {
									showDrawError("Event arcs cannot cross module boundaries.");
									return;
								}
								else enclosingModule = enclosingModule2;
							}
							// Case that remains
							else if (sourceElement2 instanceof EventInput) {
								// AnEventInput can transfer its input to another submodule (can change the name of the signal)
								if (sourceElement2.getOwner() == makeConnection.getOwner().getOwner())
									enclosingModule = sourceElement2.getOwner();
								else {
									showDrawError("Event arcs cannot cross module boundaries.");
									return;
								}
							}
							EventArc cur = new EventArc(sourceElement2, (NCESElement)makeConnection);
							polyline.addPoint(pressed.x, pressed.y);
							polyline.setTo((Drawable)makeConnection);
							cur.setPoints(polyline.getPoints(), polyline.length());
							cur.setOwner(enclosingModule);
							((NCES) enclosingModule).addModulesEventArc(cur);
							// Attach the arc to its ends
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							((Connectable) polyline.getTo()).addIncomingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							((Connectable) polyline.getTo()).recalculateConnections();

							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (ne instanceof Transition) {
						Transition makeConnection = (Transition)ne;
						if (polyline.getFrom() == null) {
							polyline.setFrom(ne);
							polyline.addPoint(pressed.x, pressed.y);
						}
						else if (polyline.getTo() == null && (polyline.getFrom() instanceof Transition
							 || polyline.getFrom() instanceof EventInput)) {
							if (sourceElement.getOwner() != makeConnection.getOwner()) {
								showDrawError("Cannot have event signals to a transition from outside the module.");
								return;
							}
							if ((sourceElement.isContinuous() && !makeConnection.isContinuous())
							|| (!sourceElement.isContinuous() && makeConnection.isContinuous())) {
								showDrawError("Both the source and destination element must be either discrete or continuous.");
								return;
							}
							// Not possible to have loops from element to itself
							if (makeConnection.equals(polyline.getFrom()))
								return;
							EventArc cur = new EventArc((NCESElement)polyline.getFrom(), (NCESElement)makeConnection);
							polyline.addPoint(pressed.x, pressed.y);
							polyline.setTo((Drawable)makeConnection);
							cur.setPoints(polyline.getPoints(), polyline.length());
							NCES owner = (NCES) makeConnection.getOwner();
							cur.setOwner(owner);
							owner.addEventArc(cur);
							// Attach the arc to its source
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							// Attach the arc to its target
							((Connectable) polyline.getTo()).addIncomingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							((Connectable) polyline.getTo()).recalculateConnections();

							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (ne instanceof EventOutput) {
						EventOutput makeConnection = (EventOutput)ne;
						if (polyline.getFrom() == null) {
							polyline.setFrom(ne);
							polyline.addPoint(pressed.x, pressed.y);
						}
						else if (polyline.getTo() == null) {
							// True if this is a connection of EO to EO
							boolean modulesConnection = false;
							NCES targetModule = makeConnection.getModule();
							if (sourceElement instanceof Transition) {
								if (sourceElement.getOwner() != makeConnection.getOwner()) {
									showDrawError("Event outputs must come from transitions of the same module.");
									return;
								}
							}
							else if (sourceElement instanceof EventOutput) {
								if (sourceElement.getOwner().getOwner() != makeConnection.getModule()) {
									showDrawError("EO to EO connection only possible between child and parent modules.");
									return;
								}
								targetModule = makeConnection.getModule();
								// Mark as inter-module connection
								modulesConnection = true;
							}
							else if (sourceElement instanceof EventInput) {
								showDrawError("Event arcs from event inputs to event outputs are banned.");
								return;
							}
							// Source and target must be both discrete or both continuous
							if ((sourceElement.isContinuous() && !makeConnection.isContinuous())
							|| (!sourceElement.isContinuous() && makeConnection.isContinuous())) {
								showDrawError("Both the source and destination element must be either discrete or continuous.");
								return;
							}
							EventArc cur = new EventArc(sourceElement2, (NCESElement)makeConnection);
							polyline.addPoint(pressed.x, pressed.y);
							cur.setPoints(polyline.getPoints(), polyline.length());
							polyline.setTo((Drawable)makeConnection);
							if (modulesConnection)
								targetModule.addModulesEventArc(cur);
							else targetModule.addEventArc(cur);
							// Attach the arc to its ends
							((Connectable) polyline.getFrom()).addOutgoingArc(cur);
							((Connectable) polyline.getTo()).addIncomingArc(cur);
							((Connectable) polyline.getFrom()).recalculateConnections();
							((Connectable) polyline.getTo()).recalculateConnections();
							
							polyline.removePoints();
							operation = -1;
							addedArc = cur;
							update(getGraphics());
						}
					}
					else if (!(ne instanceof Place) && polyline.getFrom() != null)
						polyline.addPoint(pressed.x, pressed.y);
					break;
				default: // In this case the mouse is pressed in the editing mode
					// A press in no mode does something only when the cursor is a resize cursor
					// over a module border. It then switches to resize mode and snapshots the
					// state for undo.
					if (getCursor().getType() == defaultCursor.getType() || !resizeNCES)
						return;
					else {
						// The NCES is being resized, store the state for the undo operation
						NCESElement resizableShape = da.getNCESElement(pressed);
						pressed.setLocation(resizableShape.getX(), resizableShape.getY());
						operation = RESIZE_NCES;
						storeUNDO(da.copy());
					}
			}
			// There was an added arc, so let's store key data
			if (addedArc != null) {
				// The undo snapshot comes from before the arc was attached. The state reached by a
				// refused connection is never stored.
				storeUNDO(oldCopy);
				operation = -1;
			}
		}

		/**
		 * Handler for dragging the element inside of the editor.
		 *
		 * @param element The mouse event
		 */
		public void mouseDragged(MouseEvent element) {
			Point mouseMe = transformToNCES(element.getPoint());
			// Find out the mouse movement relative to the last event reception
			int dx = element.getX() - exMouseMoved.x;
			int dy = element.getY() - exMouseMoved.y;
			// If the right button remains pressed or the dragging starts below coordinates zero
			if (element.getButton() == MouseEvent.BUTTON3
			|| element.getX() < 0 || element.getY() < 0)
				return;
			switch(operation) {
				case NCES_BUTT:
					setCursor(crossCursor);
					// pressed.x is -1 only between a release and the next press, so it marks that
					// no press is active.
					if (pressed.x == -1) return;
					Graphics g = da.getGraphics();
					da.update(g);
					g.drawRect(pressedPoint.x, pressedPoint.y, element.getX() - pressedPoint.x, element.getY() - pressedPoint.y);
					exMouseMoved = element.getPoint();
					break;
				case PLACE_BUTT:      /* no break */
				case TRANSITION_BUTT: /* no break */
				case CI_BUTT:         /* no break */
				case CO_BUTT:         /* no break */
				case EI_BUTT:         /* no break */
				case EO_BUTT:         /* no break */
				case FA_BUTT:         /* no break */
				case CA_BUTT:         /* no break */
				case EA_BUTT:         /* no break */
				case OPEN_BUTT:       /* no break */
				case SAVE_BUTT:
					break;
				case SELECT_BUTT:
					// The rectangular selection box is used
					Graphics2D g2d = (Graphics2D) da.getGraphics();
					int screenX1 = Math.min(pressedPoint.x, element.getX()),
						screenX2 = Math.max(pressedPoint.x, element.getX()),
						screenY1 = Math.min(pressedPoint.y, element.getY()),
						screenY2 = Math.max(pressedPoint.y, element.getY());
					setCursor(crossCursor);
					da.update(g2d);
					g2d.setStroke(selectionBoxStroke);
					selection.getFrame().setBounds(screenX1, screenY1, screenX2 - screenX1, screenY2 - screenY1);
					g2d.draw(selection.getFrame());
					exMouseMoved = element.getPoint();
					break;
				case RESIZE_NCES:
					if (pressed.x == -1) return;
					Point corrected = transformToNCES(element.getPoint());
					NCES resizeMe = (NCES) resizable;
					NCESElement coordinates = resizeMe.getFrame();
				  int action = getCursor().getType();
					if ((action == Cursor.S_RESIZE_CURSOR || action == Cursor.SW_RESIZE_CURSOR || action == Cursor.SE_RESIZE_CURSOR)
					&& corrected.y - 20 > coordinates.getY()) {
						resizeMe.adjustHeight(coordinates.getHeight()+dy);
					}
				  if ((action == Cursor.N_RESIZE_CURSOR || action == Cursor.NE_RESIZE_CURSOR || action == Cursor.NW_RESIZE_CURSOR)
				  && corrected.y < coordinates.getY() + coordinates.getHeight() - 20)
				  	resizeMe.moveUpperLeftCorner(resizeMe.getX(), resizeMe.getY()+dy);
					if ((action == Cursor.W_RESIZE_CURSOR || action == Cursor.NW_RESIZE_CURSOR || action == Cursor.SW_RESIZE_CURSOR)
					&& corrected.x + 20 < coordinates.getX() + coordinates.getWidth())
						resizeMe.moveUpperLeftCorner(resizeMe.getX()+dx, resizeMe.getY());
					if ((action == Cursor.E_RESIZE_CURSOR || action == Cursor.NE_RESIZE_CURSOR || action == Cursor.SE_RESIZE_CURSOR)
					&& corrected.x > coordinates.getX() + 20)
						resizeMe.adjustWidth(coordinates.getWidth()+dx);
					da.update(true);
					exMouseMoved = element.getPoint();
					break;
				default: // When the pointer is on the canvas and no operation selected
					if (pressed.x == -1) return;
					// Changes in X coordinate from the last discrete position of the mouse (where it was before the drag)
					int deltaX = mouseMe.x - pressed.x;
					// Changes in Y coordinate from the last discrete position of the mouse (where it was before the drag)
					int deltaY = mouseMe.y - pressed.y;
					if (draggable == null && draggedPoint == null) {
						// Pick the element (or the selection) to be dragged
						if (selection.hasXY(pressed.x, pressed.y)) {
							draggable = selection;
							logger.info("Dragging selection");
						}
						else
							draggable = da.getNCESElement(pressed);
						// Exclude top-level module from operations like dragging
						if (draggable == null || draggable == topLevelModule) {
							draggable = null;
							return;
						}
						draggableOriginalX = draggable.getX();
						draggableOriginalY = draggable.getY();
						// The undo snapshot is taken once, at the start of the drag, so one drag
						// is undone in one step.
						storeUNDO(da.copy());
					}
					// An arc is dragged through one of its bend points only, and only if the press
					// hit a point of it.
					if (draggedPoint == null && draggable instanceof Arc) {
						// Use point coordinates for the mouse detection on the arc
						draggedPoint = ((Arc)draggable).getPointAt(mouseMe);
						if (draggedPoint == null) return;
						logger.info("Got point " + draggedPoint.x + ", " + draggedPoint.y);
						draggableOriginalX = draggedPoint.x;
						draggableOriginalY = draggedPoint.y;
					}
					// Compensate for the accumulated deltas and take the initial position where dragging was initiated
					int x = draggableOriginalX + deltaX;
					int y = draggableOriginalY + deltaY;
					if (draggedPoint != null) {
						draggedPoint.move(x,y);
						((Arc)draggable).recalculateEndPoints();
					}
					// For points there is no owner, for the NCES module - it must be in the coordinates of its parent
					NCESContainer owner = ((NCESElement)draggable).getOwner();
					if (owner == null) {
						// Only handle the main module here
						int minX = 0, minY = 0;
						// A module with no owner is clamped at 0,0 and cannot move to negative
						// coordinates.
						x = Math.max(minX, x);
						y = Math.max(minY, y);
					}
					else if (draggable instanceof IO) x = draggableOriginalX;
					// Arcs are changed only through their dragged point
					if (!(draggable instanceof Arc))
						draggable.moveXY(x, y);
					if (owner != null) {
						// Recompute dimensions on the parent module
						owner.recalculateDimensions();
					}
					if (draggable instanceof Connectable) {
						((Connectable)draggable).recalculateConnections();
					}
					da.update(true);
					update(getGraphics());
					setSaved(false);
					break;
			}
		}
		
		public void mouseMoved(MouseEvent e) {
			Point mouseMe = transformToNCES(e.getPoint());
			if (e.getButton() == MouseEvent.BUTTON3)
				return;
			switch(operation) {
				case CA_BUTT:/* no break */
				case EA_BUTT:/* no break */
				case FA_BUTT:
					Graphics g = da.getGraphics();
					int xs[] = polyline.getX();
					int ys[] = polyline.getY();
					int len = polyline.length();
					Point where = da.getDrawableXY();
					update(getGraphics());
					for(int i = 0; i < len; i++) {
						int x2, y2;
						Point p = polyline.getPoints()[i];
						if(i < len - 1) {
							Point pRight = polyline.getPoints()[i+1];
							// Polyline points are in model coordinates; they are turned back into
							// screen pixels before the rubber band is drawn to the cursor.
							x2 = pRight.x+where.x-topLevelModule.getX();
							y2 = pRight.y+where.y-topLevelModule.getY();
						}
						else {
							x2 = e.getX();
							y2 = e.getY();
						}
						g.drawLine(p.x + where.x - topLevelModule.getX(),
							p.y + where.y - topLevelModule.getY(), x2, y2);
					}
					setCursor(crossCursor);
					break;
				case NCES_BUTT:  /* no break */
				case PLACE_BUTT: /* no break */
				case TRANSITION_BUTT: /* no break */
				case EI_BUTT:    /* no break */
				case EO_BUTT:    /* no break */
				case CI_BUTT:    /* no break */
				case CO_BUTT:    /* no break */
				case SELECT_BUTT:/* no break */
					setCursor(crossCursor);
					break;
				case OPEN_BUTT:  /* no break */
				case SAVE_BUTT:  /* no break */
					break;
				default: // Default means general operations inside of the NCES
					// Show a resize cursor when the mouse is at the border of a module
					NCESElement element = da.getNCESElement(mouseMe);
					if (element instanceof NCES) {
						NCESElement coordinates = ((NCES)element).getFrame();
						resizeNCES = true;
						int deltaLeft = Math.abs(coordinates.getX() - mouseMe.x);
						int deltaTop = Math.abs(coordinates.getY() - mouseMe.y);
						int deltaRight = Math.abs(coordinates.getX() + coordinates.getWidth() - mouseMe.x);
						int deltaBottom = Math.abs(coordinates.getY() + coordinates.getHeight() - mouseMe.y);
						// Corners are tested before edges, so a point within MOUSE_MARGIN (3 px)
						// of two edges gets a diagonal cursor.
						if (deltaLeft < MOUSE_MARGIN && deltaTop < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
						else if (deltaRight < MOUSE_MARGIN && deltaBottom < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
						else if (deltaTop < MOUSE_MARGIN && deltaRight < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
						else if (deltaLeft < MOUSE_MARGIN && deltaBottom < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
						else if (deltaTop < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
						else if (deltaRight < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
						else if (deltaBottom < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
						else if (deltaLeft < MOUSE_MARGIN)
							setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
						else {
							setCursor(defaultCursor);
							resizeNCES = false;
						}
						resizable = element;
					}
					else {
						setCursor(defaultCursor);
						resizeNCES = false;
					}
					break;
			}
		}
		
		/**
		 * This method describes action which will be done, if the
		 * primary mouse button is released.
		 */
		public void mouseReleased(MouseEvent element) {
			Point mouse = transformToNCES(element.getPoint());
			// Do the same as above for the DrawArea
			NCESElement localNcesElement = null, cur = null;
			int width = mouse.x - pressed.x;
			int height = mouse.y - pressed.y;
			boolean selectionMade = false;
			// Don't add any components if the right button was released
			if(element.isPopupTrigger()) {
	  			popupMenu.show(element.getPoint());
				return;
			}
			switch(operation){
				case NCES_BUTT:
					// A frame dragged up or left, with negative width or height, is discarded and
					// no module is made.
					if (width < 0 || height < 0)
						return;
					cur = new NCES(pressed.x, pressed.y, width, height);
					// It's already created with no rearrange
					((NCES)cur).setRearrange(false);
					localNcesElement = cur;
					setCursor(defaultCursor);
					operation = -1;
					break;
				case PLACE_BUTT:
					cur = new Place();
					localNcesElement = cur;
					setCursor(defaultCursor);
					operation = -1;
					break;
				case TRANSITION_BUTT:
					cur = new Transition();
					localNcesElement = cur;
					setCursor(defaultCursor);
					operation = -1;
					break;
				case CI_BUTT:
					cur = new ConditionInput();
					localNcesElement = cur;
					setCursor(defaultCursor);
					operation = -1;
					break;
				case CO_BUTT:
					cur = new ConditionOutput();
					localNcesElement = cur;
					setCursor(defaultCursor);
					operation = -1;
					break;
				case EI_BUTT:
					cur = new EventInput();
					localNcesElement = cur;
					setCursor(defaultCursor);
					operation = -1;
					break;
				case EO_BUTT:
					cur = new EventOutput();
					localNcesElement = cur;
					setCursor(defaultCursor);
					operation = -1;
					break;
				case OPEN_BUTT:
					operation = -1;
					break;
				case SAVE_BUTT:
					operation = -1;
					break;
				case SELECT_BUTT:
					if (topLevelModule != null) {
						Rectangle selectionBounds = selection.getFrame();
						// The frame is in screen pixels, so it is turned into model coordinates
						// before elements are looked up in it.
						selectionBounds.setLocation(transformToNCES(selectionBounds.getLocation()));
						Vector selectedItems = topLevelModule.getAllNCESElements(selectionBounds);
						selection.setElements(selectedItems);
						selectionMade = !selectedItems.isEmpty();
						logger.info("Got a selection of " + selectedItems.size());
					}
					setCursor(defaultCursor);
					operation = -1;
					da.update();
					break;
				case RESIZE_NCES:
					setCursor(defaultCursor);
					operation = -1;
					da.update();
					break;
			}
			// If a new Place, Arc or other was created, its parent has changed
			if (localNcesElement != null) {
				storeUNDO(da.copy());
				// Undo is stored before the element is added, so a failed or cancelled add still
				// leaves an undo step.
				addNCESElement(localNcesElement, true, pressed.x, pressed.y);
				// Redraw all the diagram and make sure new elements appear
				da.update(true);
			}
			// Restore the cached default values
			exMouseMoved.setLocation(-1,-1);
			// The press markers are reset so later drags see that no press is active.
			pressed.setLocation(-1,-1);

			// At last invoke the properties window for the selected object
			NCESElement selected = da.getNCESElement(mouse);
			// Clear the current selection if the mouse was clicked outside of it
			if (!selectionMade && !selection.hasXY(mouse.x, mouse.y))
				selection.clear();
			// A click shows properties only when it did not end a marquee selection or a selection
			// drag.
			if (selected != null && !selectionMade && (draggable != selection)) {
				showPropertiesWindow(selected);
				selection.clear();
			}
			// No more drag or dragged point are remembered as selected
			draggable = null;
			draggedPoint = null;
	  }

		/**
		 * Restores the default cursor when the mouse pointer leaves
		 * the drawing area.
		 *
		 * @param element is the mouse event
		 */
		public void mouseExited(MouseEvent element) {
			setCursor(defaultCursor);
		}

	}

	class CustomKeyListener extends KeyAdapter {
	
		private boolean ctrlFlag = false;
		
		private CustomMouseInputAdapter mouseListener;

		public CustomKeyListener(CustomMouseInputAdapter mouseListener) {
			this.mouseListener = mouseListener;
		}
	
		public void keyPressed(KeyEvent k){
			// Escape cancels a pending mode and any half-drawn arc.
			if(operation != -1 && k.getKeyCode() == KeyEvent.VK_ESCAPE) {
				operation = -1;
				setCursor(defaultCursor);
				mouseListener.getPolyline().removePoints();
				update(getGraphics());
			}
			else if(k.getKeyCode() == KeyEvent.VK_CONTROL) {
				ctrlFlag = true;
			}
			else if(k.getKeyCode() == KeyEvent.VK_Z) {
				undo();
			}
			else if(k.getKeyCode() == KeyEvent.VK_Y) {
				redo();
			}
			else if(k.getKeyCode() == KeyEvent.VK_DELETE){
				Object [] options = {"YES", "CANCEL"};
				int n = JOptionPane.showOptionDialog(null,
									"Item " + propertiesWindow.getSelectedItem()+ " will be removed.\nAre you sure?",
									"Warning",
									JOptionPane.DEFAULT_OPTION,
									JOptionPane.WARNING_MESSAGE,
									null, options, options[0] );
				if(n == JOptionPane.YES_OPTION) removeSelectedElement();
			}
			else {
				logger.fine("Key pressed in editor with no effect");
			}
		}
		public void keyReleased(KeyEvent k){
			if(k.getKeyCode() == KeyEvent.VK_CONTROL) ctrlFlag = false;
		}
	}

	/**
	 * Canvas/Drawable Pop-up menu. Defines actions allowed at the time of the right-click on
	 * the canvas. This class can be overloaded in order to offer customized options.
	 */
	public class CanvasPopupMenu extends JPopupMenu
	implements ActionListener {
	
		private JMenuItem mnuSaveJPG = new JMenuItem("Save as a JPG file");
		private JMenuItem mnuSavePNG = new JMenuItem("Save as a PNG file");
		private JMenuItem mnuUpload  = new JMenuItem("Upload a module");
		private JMenuItem copyMI     = new JMenuItem("Copy");
		private JMenuItem pasteMI    = new JMenuItem("Paste");
		private JMenuItem addNail    = new JMenuItem("Add nail to arc");
		private JMenuItem removeNail = new JMenuItem("Remove nail");
	
		/** Where did the user exactly click */
		private Point clickPoint;
		/** Where exactly was the mouse click in the NCES coordinates */
		private Point ncesPoint;
		/** What did the user click */
		private NCESElement clicked;
		/** This item is filled in by the `Copy' operation and can be taken for further `Paste' */
		private NCESElement copied;
		/** The nail at the position where the user clicked */
		private Point nail;
	
		/**
		 * Create a pop-up menu on the drawable
		 */
		CanvasPopupMenu() {
			initComponents();
		}
	
		private void initComponents() {
			this.add(mnuSaveJPG);
			this.add(mnuSavePNG);
			this.add(mnuUpload);
			addSeparator();
			this.add(copyMI);
			this.add(pasteMI);
			addSeparator();
			this.add(addNail);
			this.add(removeNail);

			mnuSaveJPG.addActionListener(this);
			mnuSavePNG.addActionListener(this);
			mnuUpload.addActionListener(this);
			copyMI.addActionListener(this);
			pasteMI.addActionListener(this);
			addNail.addActionListener(this);
			removeNail.addActionListener(this);
		}
		
		/**
		 * Show the pop-up menu on the screen
		 *
		 * @param clickedWhere The point in the drawing area where the user clicked
		 */
		public void show(Point clickedWhere) {
			// Correct the clicked point by the amount the DrawArea is currently scrolled
			Point scrollPosition = canvasPane.getViewport().getViewPosition();
			clickPoint = clickedWhere;
			// A new Point is used because transformToNCES changes its argument, and clickPoint
			// must stay in screen pixels.
			ncesPoint = transformToNCES(new Point(clickPoint));
			clicked = da.getNCESElement(ncesPoint);
			nail = null;
			showPropertiesWindow(clicked);
			if (clicked == null)
				copyMI.setEnabled(false);
			else copyMI.setEnabled(true);
			if (copied == null)
				pasteMI.setEnabled(false);
			else pasteMI.setEnabled(true);
			if (clicked instanceof Arc) {
				Arc clickOnArc = (Arc) clicked;
				copyMI.setEnabled(false);
				nail = clickOnArc.getPointAt(ncesPoint);
				boolean stickyNail = nail != null;
				removeNail.setEnabled(stickyNail);
				addNail.setEnabled(!stickyNail);
			}
			else {
				addNail.setEnabled(false);
				removeNail.setEnabled(false);
			}
			// The menu is placed relative to the scroll pane, so the scroll offset is subtracted
			// from the canvas point.
			show(canvasPane, clickedWhere.x - scrollPosition.x, clickedWhere.y - scrollPosition.y);
		}
	
		public void actionPerformed(ActionEvent e) {
			Object o = e.getSource();
			if (o == mnuSaveJPG) {
				saveView("jpg");
			}
			else if (o == mnuSavePNG) {
				saveView("png");
			}
			else if (o == mnuUpload) {
				uploadModule(ncesPoint.x, ncesPoint.y);
			}
			else if (o == copyMI) {
				copied = clicked.copy();
			}
			else if (o == pasteMI) {
				storeUNDO(da.copy());
				// The stored element is copied again on each paste, so repeated pastes do not
				// share one instance.
				NCESElement addMe = copied.copy();
				addNCESElement(addMe, false, ncesPoint.x, ncesPoint.y);
			}
			else if (o == addNail) {
				storeUNDO(da.copy());
				Arc where = (Arc) clicked;
				where.addPoint(ncesPoint);
				da.update();
			}
			else if (o == removeNail) {
				storeUNDO(da.copy());
				Arc where = (Arc)clicked;
				where.removePoint(ncesPoint);
				where.recalculateEndPoints();
				da.update();
			}
		}
	}


	/**
	 * A class that represents a set of {@link #elements} (usually of heterogeneous type) selected at
	 * the time when the selection is done on the canvas; these elements can be moved
	 * together, integrating within a single frame.
	 */
	class Selection extends NCESElement {

		private Vector<NCESElement> elements = new Vector<NCESElement>();
		/** This vector amongst other things contains all the arcs connecting any group of elements */
		private Vector<Arc> arcs = new Vector<Arc>();
		/** The selection rectangle drawn on the canvas */
		private Rectangle frame = new Rectangle();
		private int x = 0, y = 0, width = 0, height = 0;
		
		/** Specify the vector of all the selected elements and populate the list of allowed connections.
		 * This method also updates the bounds to encompass the given set of current elements.
		 */
		public void setElements(Vector<NCESElement> sourceElements) {
			elements.clear(); arcs.clear();
			elements.addAll(sourceElements);
			// Let's find out about all the arcs inside of the selected elements and particularly
			// which are hanging between the selected elements
			propertiesWindow.deselectAllItems();
			
			for(Iterator iter = elements.iterator(); iter.hasNext(); ) {
				NCESElement element = (NCESElement) iter.next();
				// Mark this element as selected
				((PropEditable)element).setSelected(true);
				if (element instanceof Connectable) {
					Connectable asConnectable = (Connectable)element;
					Vector outgoing = asConnectable.getOutgoingArcs();
					for (Iterator iter1 = outgoing.iterator(); iter1.hasNext(); ) {
						Object arc = iter1.next();
						if (arc instanceof Arc) {
							Arc asArc = (Arc)arc;
							// Keep this arc fully only if it connects between the elements of the selection
							if (sourceElements.contains(asArc.getPair().getTo()))
								arcs.add(asArc);
						}
					}
				}
				// If this element is a composite module also get all its out-connections where applicable
				if (element instanceof NCES && element != topLevelModule) {
					// For submodules, arcs leaving their condition and event outputs are kept when
					// the target's owner is selected as well.
					NCES source = (NCES) element;
					NCES oldEnclosingModule = (NCES)element.getOwner();
					for(Iterator condIter = source.getConditionOutputs().iterator(); condIter.hasNext(); ) {
						ConditionOutput output = (ConditionOutput) condIter.next();
						Vector out = output.getOutgoingArcs();
						for(Iterator arcIter = out.iterator(); arcIter.hasNext(); ) {
							Arc arc = (Arc) arcIter.next();
							// Again allow only if the connection will be local to the selection
							NCESContainer owner = arc.getPair().getTo().getOwner();
							if (elements.contains(owner)) {
								arcs.add(arc);
							}
						}
					}
					for(Iterator eventIter = source.getEventOutputs().iterator(); eventIter.hasNext(); ) {
						EventOutput output = (EventOutput) eventIter.next();
						Vector out = output.getOutgoingArcs();
						for(Iterator arcIter = out.iterator(); arcIter.hasNext(); ) {
							Arc arc = (Arc) arcIter.next();
							NCESContainer owner = arc.getPair().getTo().getOwner();
							if (elements.contains(owner)) {
								arcs.add(arc);
							}
						}
					}
				}
			}
			// Rearrange the bounding box of this selection (for mouse detection)
			// and its overall location
			for(Iterator i = arcs.iterator(); i.hasNext(); ) {
				((Arc)i.next()).setSelected(true);
			}
			recomputeBounds();
			if (!elements.isEmpty())
				setOwner(elements.firstElement().getOwner());
		}

		/**
		 * @return the frame
		 */
		public Rectangle getFrame() {
			return frame;
		}

		/**
		 * @return A vector of the selected elements
		 */
		public Vector<NCESElement> getElements() {
			return elements;
		}
		
		public void clear() {
			elements.clear();
		}
		
		public boolean isEmpty() {
			return elements.isEmpty();
		}
		
		/**
		 * Move all the elements inside of the selection according to the change
		 * in x and y coordinate of the selection rectangle.
		 */
		public void moveXY(int x, int y) {
			// Compute the changes by Y and by X which are to be applied to all the elements
			int deltaX = x - this.x, deltaY = y - this.y;
			for (Iterator<Arc> iter = arcs.iterator(); iter.hasNext(); ) {
				Arc arc = iter.next();
				arc.moveXY(arc.getX() + deltaX, arc.getY() + deltaY);
			}
			for (Iterator<NCESElement> iter = elements.iterator(); iter.hasNext(); ) {
				NCESElement element = iter.next();
				element.moveXY(element.getX() + deltaX, element.getY() + deltaY);
				if (element instanceof Connectable)
					((Connectable)element).recalculateConnections();
			}
			this.x = x;
			this.y = y;
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#setXY(int, int)
		 */
		public void setXY(int x, int y) {
			moveXY(x, y);
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#getX()
		 */
		public int getX() {
			return x;
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#getY()
		 */
		public int getY() {
			return y;
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#hasXY(int, int)
		 */
		public boolean hasXY(int screenX, int screenY) {
			for (Iterator<NCESElement> iter = elements.iterator(); iter.hasNext(); ) {
				NCESElement element = iter.next();
				if (element.hasXY(screenX, screenY))
					return true;
			}
			return false;
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#getHeight()
		 */
		public int getHeight() {
			return height;
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#getWidth()
		 */
		public int getWidth() {
			return width;
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#getDimension()
		 */
		public Dimension getDimension() {
			return new Dimension(getWidth(), getHeight());
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#setWidth(int)
		 */
		public void setWidth(int width) {
			// nop for the selection
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#setHeight(int)
		 */
		public void setHeight(int height) {
			// nop for the selection
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#draw(java.awt.Graphics)
		 */
		public void draw(Graphics g) {
			// nop for the selection
		}

		/**
		 * @see fi.dalviria.pe.movida.nces.NCESElement#draw(java.awt.Graphics, int, int)
		 */
		public void draw(Graphics g, int x, int y) {
			// nop for the selection
		}
		
		private void recomputeBounds() {
			// With no elements the bounds stay 0,0,0,0; the first element sets the starting
			// extent.
			int minX = 0, maxX = 0, minY = 0, maxY = 0;
			boolean first = true;
			for (Enumeration iter = elements.elements(); iter.hasMoreElements(); ) {
				NCESElement element = (NCESElement) iter.nextElement();
				Point lowerCoordinates = element.getMinCoordinates(),
				      upperCoordinates = element.getMaxCoordinates();
				if (first) {
					// First element - entire rectangle guaranteed not to be empty
					minX = lowerCoordinates.x; maxX = upperCoordinates.x;
					minY = lowerCoordinates.y; maxY = upperCoordinates.y;
					first = false;
				}
				else {
					minX = Math.min(minX, lowerCoordinates.x); maxX = Math.max(maxX, upperCoordinates.x);
					minY = Math.min(minY, lowerCoordinates.y); maxY = Math.max(maxY, upperCoordinates.y);
				}
			}
			x = minX; y = minY; width = maxX - minX; height = maxY - minY;
		}

    /* (non-Javadoc)
     * @see fi.dalviria.pe.movida.nces.NCESElement#compare(java.lang.Object)
     */
    public boolean compare(Object o) {
      return equals(o);
    }

    /* (non-Javadoc)
     * @see fi.dalviria.pe.movida.nces.NCESElement#getXMLRepresentation()
     */
    public String getXMLRepresentation() {
      return null;
    }
		
	}

	
}
