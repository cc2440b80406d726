/*
 * Hosts a shape editor and rule-driven animation runner in one Swing frame: a canvas that draws a
 * SimulationModel, a properties window, an info log and a toolbar and menus that choose the
 * current tool. Menu and toolbar actions only set the operation field, and the mouse handlers then
 * read it to decide whether a press, drag or release draws a shape, selects, fills or moves and
 * resizes. Before each edit, a copy of the canvas goes onto the undo stack, and undo or redo swap
 * canvas contents and re-read the model from the canvas. File actions read and write the model as
 * XML. The timed animator runs the rules on a background worker and advances clock values between
 * passes.
 */
package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.DrawArea;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropertiesWindow;
import fi.dalviria.pe.movida.util.Editor;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.Stack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.MouseInputListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Only one frame exists per process, built through getInstance, and it serves as the Editor that
 * the shared properties window reports back to.
 */
public class Simulator extends JFrame implements ActionListener, Editor {
	public static final long serialVersionUID = 123123123L;

	public static final String VERSION = "1.0";

	private static final Logger logger = Logger.getLogger("Simulator");

	private static final String HELP_URL = "file:./help/ncesanalyzer/simulator/indexSIM.html";

	private SimulationModel simulationModel;

	private JButton buttLine = new JButton();
	private JButton buttOval = new JButton();
	private JButton buttRect = new JButton();
	private JButton buttText = new JButton();
	private JButton buttSelect = new JButton();
	private JButton buttFill = new JButton();
	private JButton undoButton = new JButton();
	private JButton redoButton = new JButton();
	private JToolBar toolbar;

	/**
	 * Holds the active tool as one of the OP_ constants, or -1 for no tool, which makes the mouse
	 * handlers select, move and resize instead. Each drawing tool resets it to -1 once its shape
	 * is finished.
	 */
	private int operation = -1;
	private static final int OP_ADD_CIRCLE = 2;
	private static final int OP_ADD_LINE = 1;
	private static final int OP_ADD_RECT = 3;
	private static final int OP_ADD_TEXT = 4;
	private static final int OP_SELECT = 5;
	private static final int OP_FILL = 6;

	/**
	 * One chooser shared across all fill dialogs, so each fill starts with the colour picked the
	 * previous time; the fill click reads its colour here.
	 */
	private JColorChooser colorChooser = new JColorChooser(Color.white);

	private JMenuBar menu;
	private DrawArea canvas;

	/**
	 * Each entry is a full copy of the canvas taken before an edit. Undo and redo move copies
	 * between these two stacks.
	 */
	private Stack<DrawArea> stackUNDO = new Stack<DrawArea>(10);
	private Stack<DrawArea> stackREDO = new Stack<DrawArea>(10);
	private JMenu mnuFile = new JMenu("File");
	private JMenu mnuEdit = new JMenu("Edit");
	private JMenu mnuTools = new JMenu("Tools");
	private JMenu mnuHelp = new JMenu("Help");
	// file menu 
	private JMenuItem mnuNew = new JMenuItem("New Model...");
	private JMenuItem mnuOpen = new JMenuItem("Open Model...");
	private JMenuItem mnuSave = new JMenuItem("Save Model...");
	private JMenuItem mnuExit = new JMenuItem("Exit");
	// edit menu
	private JMenuItem mnuAddLine = new JMenuItem("Draw Line");
	private JMenuItem mnuAddCircle = new JMenuItem("Draw Circle");
	private JMenuItem mnuAddText = new JMenuItem("Add Text");
	private JMenuItem mnuGroupShapes = new JMenuItem("Group Shapes");
	private transient JMenuItem mnuAddRect = new JMenuItem("Draw Rectangle");
    // tools menu 	
	private JMenuItem mnuAnimator = new JMenuItem("Animator...");
	private JMenu mnuTimedAnimation = new JMenu("Timed Animation");
	private JMenuItem mnuTimedRules = new JMenuItem("Specify Rules...");
	private JMenuItem mnuTimedExec = new JMenuItem("Run");
	private JMenuItem mnuTimedStop = new JMenuItem("Stop");
	private JMenuItem mnuUpdateCycle = new JMenuItem("Update Cycle...");
	// help menu
	private JMenuItem mnuContentHelp = new JMenuItem("User Help...");
	private JMenuItem mnuAbout = new JMenuItem("About");

	private JSplitPane splitPaneH;
	private JSplitPane splitPaneV;
	private JTextArea taInfo;
	private JScrollPane scpInfo;
	private PropertiesWindow propertiesWindow = new PropertiesWindow(this);
	private Selection selection;
	private ComponentsPane componentsPane;
	private TimedAnimator timedAnimator = new TimedAnimator();
	private SimKeyListener keyListener = new SimKeyListener();

	private static final Cursor defaultCursor = new Cursor(
			Cursor.DEFAULT_CURSOR);
	private static final Cursor crossCursor = new Cursor(
			Cursor.CROSSHAIR_CURSOR);
	private static final URL simulatorIcon = Simulator.class
			.getResource("simulatorIcon.gif");
	private static final URL circleIcon = Simulator.class
			.getResource("circleIcon.gif");
	private static final URL rectIcon = Simulator.class
			.getResource("rectIcon.gif");
	private static final URL lineIcon = Simulator.class
			.getResource("lineIcon.gif");
	private static final URL textIcon = Simulator.class
			.getResource("textIcon.gif");
	private static final URL selectIcon = Simulator.class
			.getResource("selectIcon.gif");
	private static final URL fillIcon = Simulator.class
			.getResource("fillIcon.gif");
	private static final URL undoIcon = Simulator.class
			.getResource("undoIcon.gif");
	private static final URL redoIcon = Simulator.class
			.getResource("redoIcon.gif");

	/**
	 * The single instance handed out by getInstance.
	 */
	private static Simulator simulator;

	/**
	 * The withGUI flag only matters on the first call; later calls return the existing frame
	 * whatever they pass.
	 */
	public static Simulator getInstance(boolean withGUI) {
		if (simulator == null) {
			simulator = new Simulator(withGUI);
		}
		return simulator;
	}

	/**
	 * The model must exist before initComponents, because the canvas is bound to it there.
	 */
	private Simulator(boolean withGUI) {
		simulationModel = new SimulationModel();
		initComponents(withGUI);
		setTitle(simulationModel.getName());
		setIconImage(new ImageIcon(simulatorIcon).getImage());
	}

	/**
	 * Prefixes every title, so setTitle("Untitled") shows "Simulator - Untitled".
	 */
	public void setTitle(String title) {
		super.setTitle("Simulator - " + title);
	}

	private SimMouseAdapter mouseInputListener;

	/**
	 * Builds the canvas, the side pane and the info area in two split panes, then, only when
	 * withGUI is set, adds the toolbar, the menus and all listeners. The animator field is
	 * declared further down, but instance field initialisers run before the constructor body, so
	 * it already exists when this method registers a listener on it.
	 */
	private void initComponents(boolean withGUI) {
		addWindowListener(new SimWindowListener());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		componentsPane = new ComponentsPane();
		canvas = new DrawArea();
		canvas.setDrawable(simulationModel);
		JPanel canvasPanel = new JPanel(new BorderLayout());
		canvasPanel.add(new JScrollPane(canvas), BorderLayout.CENTER);
		splitPaneH = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, canvasPanel,
				componentsPane);
		// Resize weight 1 gives all extra space to the canvas side when the frame grows, so the
		// side pane and the info area keep their size.
		splitPaneH.setDividerLocation(650);
		splitPaneH.setResizeWeight(1);
		taInfo = new JTextArea();
		scpInfo = new JScrollPane(taInfo);
		splitPaneV = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPaneH,
				scpInfo);
		splitPaneV.setDividerLocation(500);
		splitPaneV.setResizeWeight(1);
		mainPanel.add(splitPaneV);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		// Without a GUI, the frame has only the panes: no toolbar, no menus, no mouse or key
		// listeners, and operation stays -1.
		if (!withGUI)
			return;
		// Whenever the animator window is shown or hidden, the editing controls are switched off
		// or back on through AnimatorListener.
		animator.addComponentListener(new AnimatorListener());
		toolbar = new JToolBar(JToolBar.VERTICAL);
		buttLine.setIcon(new ImageIcon(lineIcon));
		buttLine.setToolTipText("Draw Line");
		buttRect.setIcon(new ImageIcon(rectIcon));
		buttRect.setToolTipText("Draw Rectangle");
		buttOval.setIcon(new ImageIcon(circleIcon));
		buttOval.setToolTipText("Draw Oval");
		buttText.setToolTipText("Add Text");
		buttText.setIcon(new ImageIcon(textIcon));
		buttSelect.setIcon(new ImageIcon(selectIcon));
		buttSelect.setToolTipText("Select...");
		buttFill.setIcon(new ImageIcon(fillIcon));
		buttFill.setToolTipText("Fill Shape...");
		undoButton.setIcon(new ImageIcon(undoIcon));
		undoButton.setToolTipText("Undo the previous action");
		undoButton.setEnabled(false);
		redoButton.setIcon(new ImageIcon(redoIcon));
		redoButton.setToolTipText("Redo the previously undone");
		redoButton.setEnabled(false);
		canvasPanel.add(toolbar, BorderLayout.WEST);
		menu = new JMenuBar();
		menu.add(mnuFile);
		menu.add(mnuEdit);
		menu.add(mnuTools);
		menu.add(mnuHelp);
		mnuFile.setMnemonic(KeyEvent.VK_F);
		mnuEdit.setMnemonic(KeyEvent.VK_E);
		mnuTools.setMnemonic(KeyEvent.VK_T);
		mnuHelp.setMnemonic(KeyEvent.VK_H);
		mnuFile.add(mnuNew);
		mnuFile.add(mnuOpen);
		mnuFile.add(mnuSave);
		mnuFile.add(new JSeparator());
		mnuFile.add(mnuExit);
		mnuEdit.add(mnuAddLine);
		toolbar.add(buttLine);
		mnuEdit.add(mnuAddRect);
		toolbar.add(buttRect);
		mnuEdit.add(mnuAddCircle);
		toolbar.add(buttOval);
		mnuEdit.add(mnuAddText);
		toolbar.add(buttText);
		if (mnuEdit.getItemCount() > 0)
			mnuEdit.addSeparator();
		mnuEdit.add(mnuGroupShapes);
		if (toolbar.getComponentAtIndex(0) != null)
			toolbar.addSeparator();
		toolbar.add(buttSelect);
		mnuTools.add(mnuAnimator);
		if (mnuTools.getItemCount() > 0)
			mnuTools.addSeparator();
		mnuTools.add(mnuTimedAnimation);
		mnuTimedAnimation.add(mnuTimedRules);
		mnuTimedAnimation.add(mnuTimedExec);
		mnuTimedAnimation.add(mnuUpdateCycle);
		mnuTimedAnimation.add(mnuTimedStop);
		mnuHelp.add(mnuContentHelp);
		if (mnuHelp.getItemCount() > 0)
			mnuHelp.addSeparator();
		mnuHelp.add(mnuAbout);
		setJMenuBar(menu);
		toolbar.add(buttFill);
		toolbar.addSeparator();
		toolbar.add(undoButton);
		toolbar.add(redoButton);
		// Each of these listeners only records the chosen tool; the actual drawing happens later,
		// in the canvas mouse handlers.
		ActionListener addLineListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operation = OP_ADD_LINE;
			}
		};
		ActionListener addRectListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operation = OP_ADD_RECT;
			}
		};
		ActionListener addCircleListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operation = OP_ADD_CIRCLE;
			}
		};
		ActionListener addTextListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operation = OP_ADD_TEXT;
			}
		};
		ActionListener groupListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				groupSelection();
			}
		};
		ActionListener selectListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				operation = OP_SELECT;
			}
		};
		ActionListener fillListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showColorChooser();
			}
		};
		mnuNew.addActionListener(this);
		mnuSave.addActionListener(this);
		mnuOpen.addActionListener(this);
		mnuExit.addActionListener(this);
		mnuAnimator.addActionListener(this);
		mnuContentHelp.addActionListener(this);
		// The rules window is built once and only hidden on close, so rules the user entered stay
		// in place between openings.
		timedAnimationRules = new AnimationRules();
		timedAnimationRules.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		timedAnimationRules.setSize(640, 480);
		timedAnimationRules.setTitle("Animation Rules");
		// The global time object is the source side of the rules and the current model is the
		// destination side, set again on each opening so that a model loaded since the last time
		// is picked up.
		mnuTimedRules.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				timedAnimationRules.setSourceModel(globalTime);
				timedAnimationRules.setDestinationModel(simulationModel);
				timedAnimationRules.setVisible(true);
			}
		});
		// Copies the rules out of the window and starts the worker. Run stays disabled and Stop
		// enabled until Stop is pressed.
		mnuTimedExec.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (timedAnimationRules == null) {
					messageToUser("Timed Animation: Please define animation rules first");
					return;
				}
				timedAnimator.setRules(timedAnimationRules.getRules());
				timedAnimator.start();
				mnuTimedExec.setEnabled(false);
				mnuTimedStop.setEnabled(true);
			}
		});
		mnuUpdateCycle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// A modal dialog is built fresh on each opening, showing the current interval in
				// milliseconds.
				final JDialog dialog = new JDialog(Simulator.getInstance(true),
						"Update Cycle", true);
				JLabel cycleLabel = new JLabel("Update Cycle [ms]:", SwingConstants.LEFT);
				JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				final JTextField tfUpdateCycle = new JTextField("" + timedAnimator.getUpdateInterval(), 30);
				inputPanel.add(cycleLabel);
				inputPanel.add(tfUpdateCycle);
				JPanel buttonPanel = new JPanel();
				JButton applyButton = new JButton("Apply");
				JButton cancelButton = new JButton("Cancel");
				buttonPanel.add(applyButton);
				buttonPanel.add(cancelButton);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dialog.setVisible(false);
					}
				});
				applyButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Input that is not an integer is only printed to standard output, and the
						// dialog stays open with the old interval unchanged.
						String text = tfUpdateCycle.getText();
						int time = 0;
						try {
							time = Integer.parseInt(text);
						} catch (Exception ex) {
							System.out
									.println("Exception parsing update cycle: \""
											+ text + "\"");
							return;
						}
						timedAnimator.setUpdateInterval(time);
						dialog.setVisible(false);
					}
				});
				dialog.getContentPane().setLayout(new BorderLayout());
				dialog.getContentPane().add(BorderLayout.CENTER, inputPanel);
				dialog.getContentPane().add(BorderLayout.SOUTH, buttonPanel);
				dialog.setSize(350, 130);
				dialog.setVisible(true);
			}
		});
		// Stop only raises a flag; the worker ends after its current sleep, so up to one update
		// interval can pass before it halts.
		mnuTimedStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				timedAnimator.stop();
				mnuTimedExec.setEnabled(true);
				mnuTimedStop.setEnabled(false);
			}
		});
		// The toolbar line button goes through this class's actionPerformed, while the matching
		// menu item uses addLineListener; both set the same tool.
		buttLine.addActionListener(this);
		mnuAddLine.addActionListener(addLineListener);
		buttRect.addActionListener(addRectListener);
		mnuAddRect.addActionListener(addRectListener);
		buttOval.addActionListener(addCircleListener);
		mnuAddCircle.addActionListener(addCircleListener);
		buttText.addActionListener(addTextListener);
		mnuAddText.addActionListener(addTextListener);
		mnuGroupShapes.addActionListener(groupListener);
		buttSelect.addActionListener(selectListener);
		buttFill.addActionListener(fillListener);
		undoButton.addActionListener(this);
		redoButton.addActionListener(this);
		// A single adapter handles both clicks and motion, so pressedX and pressedY set on a press
		// are seen by the later drag and release events.
		mouseInputListener = new SimMouseAdapter();
		canvas.addMouseListener(mouseInputListener);
		canvas.addMouseMotionListener(mouseInputListener);
		// The same key listener is attached to the frame and to most child components, so
		// shortcuts work whichever of them has the focus.
		addKeyListener(keyListener);
		canvas.addKeyListener(keyListener);
		toolbar.addKeyListener(keyListener);
		taInfo.addKeyListener(keyListener);
		componentsPane.addKeyListener(keyListener);
		buttLine.addKeyListener(keyListener);
		buttRect.addKeyListener(keyListener);
		buttOval.addKeyListener(keyListener);
		buttText.addKeyListener(keyListener);
		buttSelect.addKeyListener(keyListener);
		buttFill.addKeyListener(keyListener);
	}

	/**
	 * Dispatches the menu items and buttons that were registered with this object rather than with
	 * their own listener.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == mnuNew) {
			startNewModel();
		} else if (source == mnuSave) {
			saveSimModel();
		} else if (source == mnuOpen) {
			openSimModel();
		} else if (source == mnuExit) {
			// Posting a closing event sends Exit through SimWindowListener, so it follows the same
			// save prompt and exit or hide rule as the window's close button.
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		} else if (source == mnuContentHelp) {
			Help help = new Help(this, HELP_URL);
			help.setSize(600, 400);
			help.setVisible(true);
		} else if (source == mnuAnimator) {
			invokeAnimator();
		} else if (source == undoButton) {
			undo();
		} else if (source == redoButton) {
			redo();
		} else if (source == buttLine) {
			operation = OP_ADD_LINE;
		}
	}

	/**
	 * Points the animator's rules at the current model before showing it, since the model may have
	 * been replaced by New, Open, undo or redo.
	 */
	private void invokeAnimator() {
		animator.getAnimationRules().setDestinationModel(simulationModel);
		animator.setVisible(true);
	}

	/**
	 * A null from pop is treated as an empty stack. Otherwise the current canvas is copied onto
	 * the redo stack before the popped copy replaces it, so a redo can restore the state being
	 * left.
	 */
	private void undo() {
		DrawArea ca = stackUNDO.pop();
		if (ca == null) {
			JOptionPane.showMessageDialog(this, "There is nothing to undo.",
					"Nothing to undo", JOptionPane.INFORMATION_MESSAGE);
			return;
		} else {
			stackREDO.push(canvas.copy());
		}
		canvas.setContents(ca);
		canvas.update();
		redoButton.setEnabled(true);
		// Undo stays enabled only while older copies remain.
		undoButton.setEnabled(!stackUNDO.empty());
		propertiesWindow.removeAllItems();
		propertiesWindow.setVisible(false);
		// The restored contents bring their own model object, so the field is re-read from the
		// canvas and the animator's rules are pointed at it and mapped again; skipping this would
		// leave edits and rules acting on the discarded model.
		simulationModel = (SimulationModel) canvas.getDrawable();
		animator.getAnimationRules().setDestinationModel(simulationModel);
		animator.getAnimationRules().mapRules();
	}

	/**
	 * Mirror of undo: the current canvas goes onto the undo stack and the popped redo copy is
	 * restored, with the same re-reading of the model and remapping of rules.
	 */
	private void redo() {
		DrawArea ca = stackREDO.pop();
		if (ca == null) {
			JOptionPane.showMessageDialog(this, "There is nothing to redo.",
					"Nothing to redo", JOptionPane.INFORMATION_MESSAGE);
			return;
		} else {
			stackUNDO.push(canvas.copy());
		}
		canvas.setContents(ca);
		canvas.update();
		undoButton.setEnabled(true);
		redoButton.setEnabled(!stackREDO.empty());
		propertiesWindow.removeAllItems();
		propertiesWindow.setVisible(false);
		simulationModel = (SimulationModel) canvas.getDrawable();
		animator.getAnimationRules().setDestinationModel(simulationModel);
		animator.getAnimationRules().mapRules();
	}

	/**
	 * The full shape list is reloaded before showing, so the window lists shapes added since it
	 * was last filled.
	 */
	protected void showPropertiesWindow(Shape s) {
		if (s != null) {
			propertiesWindow.addItems(simulationModel.getShapes());
			propertiesWindow.displayItem(s);
			propertiesWindow.setVisible(true);
		}
	}

	/**
	 * Has an empty body.
	 */
	public void centerViewOn(Drawable c) {
	}

	/**
	 * Works on whatever item the properties window has selected. An undo copy is stored only when
	 * there is an item, so a delete with nothing selected leaves the stacks alone.
	 */
	public void removeSelectedElement() {
		Object obj = propertiesWindow.getSelectedItem();
		if (obj == null) {
			return;
		} else {
			storeUNDO(canvas.copy());
		}
		propertiesWindow.removeItem(obj);
		canvas.update();
	}

	/**
	 * The new model is installed only if checkIfSaved does not report a cancel.
	 */
	public void startNewModel() {
		if (checkIfSaved()) {
			setUsedModel(new SimulationModel());
		}
	}

	/**
	 * Returns false only when the user picks Cancel. Save repeats the prompt until saving
	 * succeeds, so a dismissed file chooser or a write error shows the question again. Closing the
	 * dialog gives -1, which matches no branch and also repeats the prompt.
	 */
	private boolean checkIfSaved() {
		boolean ok = true;
		if (simulationModel != null && simulationModel.isChanged()) {
			String[] options = { "Save", "Discard", "Cancel" };
			String title = "Save changes?";
			String message = "The current model has been changed.\nDo you want to save it?";
			int messageType = JOptionPane.QUESTION_MESSAGE;
			int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
			int result = -1;
			boolean done = false;
			while (!done) {
				result = JOptionPane.showOptionDialog(this, message, title,
						optionType, messageType, null, options, options[0]);
				if (result == 0) {
					done = saveSimModel();
				} else if (result == 1) {
					done = true;
				} else if (result == 2) {
					return false;
				}
			}
		}
		return ok;
	}

	/**
	 * Returns true only after the XML has been written and the changed flag cleared. A cancelled
	 * chooser or an exception returns false and leaves the flag set.
	 */
	private boolean saveSimModel() {
		boolean success = false;
		JFileChooser fc = new JFileChooser();
		FileFilter ff = new FileFilter();
		ff.addExtension("sim");
		ff.addExtension("xml");
		fc.setFileFilter(ff);
		fc.setSelectedFile(new File(simulationModel.getName()));
		int res = fc.showDialog(this, "Save");
		if (res == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			// Only a name with no dot gets the extension: "model" becomes "model.sim", while
			// "model.v2" is written as it is.
			if (file.getName().indexOf(".") == -1) {
				file = new File(file.getAbsolutePath() + ".sim");
			}
			// The XML text is written with the platform's default character encoding, as
			// String.getBytes uses.
			String sm = simulationModel.getXMLRepresentation();
			try {
				FileOutputStream os = new FileOutputStream(file);
				os.write(sm.getBytes());
				os.flush();
				os.close();
				simulationModel.setChanged(false);
				success = true;
			} catch (Exception e) {
				System.out.println("Exception saving simulation model: "
						+ e.getMessage());
			}
		}
		return success;
	}

	/**
	 * Asks about unsaved changes first, then parses the chosen file as XML. Failure at any of the
	 * three parser steps is logged to the info area and leaves the current model in place.
	 */
	public void openSimModel() {
		if (!checkIfSaved()) {
			return;
		}
		JFileChooser fc = new JFileChooser();
		FileFilter ff = new FileFilter();
		ff.addExtension("sim");
		ff.addExtension("xml");
		fc.setFileFilter(ff);
		int res = fc.showDialog(this, "Load");
		if (res == JFileChooser.APPROVE_OPTION) {
			File file = fc.getSelectedFile();
			
			DocumentBuilder builder = null;
			DocumentBuilderFactory factory = null;
			Document doc = null;

			try {
				factory = DocumentBuilderFactory.newInstance();
				// external entities are not resolved when reading model files
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception fce) {
				messageToUser("Exception obtaining DBF instance: " + fce.getMessage());
				return;
			}

			try {
				builder = factory.newDocumentBuilder();
			} catch (Exception be) {
				messageToUser("Exception creating DB: " + be.getMessage());
				return;
			}

			try {
				doc = builder.parse(file);
			} catch (Exception e) {
				messageToUser("Exception creating document: " + e.getMessage());
				return;
			}
			
			// The parsed document is read into a fresh model, and it replaces the current one only
			// when parse reports success.
			SimulationModel sm = new SimulationModel();
			if (sm.parse(doc))
				setUsedModel(sm);
		}
	}



	/**
	 * Installs a model as the current one: rebinds the canvas, copies its background, retitles the
	 * frame, refills the properties list and marks it unchanged, so a fresh or just-loaded model
	 * does not trigger the save prompt.
	 */
	private void setUsedModel(SimulationModel model) {
		simulationModel = model;
		canvas.setDrawable(simulationModel);
		canvas.setBackground(simulationModel.getBackground());
		setTitle(simulationModel.getName());
		propertiesWindow.addItems(simulationModel.getShapes());
		simulationModel.setChanged(false);
		canvas.update();
	}

	/**
	 * Opens a modal colour dialog. OK arms the fill tool, so the next canvas click applies the
	 * colour; Cancel clears any tool.
	 */
	private void showColorChooser() {
		JDialog dialog = JColorChooser.createDialog(this, "Set Background",
				true, colorChooser, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						operation = OP_FILL;
					}
				}, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						operation = -1;
					}
				});
		dialog.pack();
		dialog.setVisible(true);
	}

	/**
	 * The undo copy is taken before the shape is added, so undo restores the canvas without it.
	 * The new shape is then shown in the properties window at once.
	 */
	public void addOval(int x, int y, int w, int h) {
		storeUNDO(canvas.copy());
		Oval oval = new Oval(x, y, w, h);
		simulationModel.addShape(oval);
		propertiesWindow.addItem(oval);
		propertiesWindow.displayItem(oval);
		propertiesWindow.setVisible(true);
		canvas.update();
	}

	public void addRect(int x, int y, int w, int h) {
		storeUNDO(canvas.copy());
		Rectangle rect = new Rectangle(x, y, w, h);
		simulationModel.addShape(rect);
		propertiesWindow.addItem(rect);
		propertiesWindow.displayItem(rect);
		propertiesWindow.setVisible(true);
		canvas.update();
	}

	public void addLine(int x1, int y1, int x2, int y2) {
		storeUNDO(canvas.copy());
		Line line = new Line(x1, y1, x2, y2);
		simulationModel.addShape(line);
		propertiesWindow.addItem(line);
		propertiesWindow.displayItem(line);
		propertiesWindow.setVisible(true);
		canvas.update();
	}

	/**
	 * Shows a modal dialog for text, font, style and size, and adds a Text shape at the pressed
	 * point only when Apply is pressed. Cancel leaves the model and the undo stack unchanged.
	 */
	public void addText(int x, int y) {
		final int textX = x;
		final int textY = y;
		final String defaultText = "your text here";

		// Mutable holder for the dialog's choices, since the anonymous listeners below can only
		// reach final local variables.
		class DefaultFont {
			public String name = "Times New Roman";
			public int style = Font.PLAIN;
			public int size = 12;
			public String text = "";
		}

		final DefaultFont defFont = new DefaultFont();

		final JDialog dialog = new JDialog(this, "Text settings", true);
		JLabel textLabel = new JLabel("Text:", SwingConstants.LEFT);

		JPanel panel = new JPanel(new GridLayout(2, 1));
		final JTextField tfText = new JTextField(defaultText, 30);
		JButton buttonPlain = new JButton("P");
		JButton buttonBold = new JButton("B");
		JButton buttonItalic = new JButton("I");
		JPanel fstPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		fstPanel.add(textLabel);
		fstPanel.add(tfText);
		fstPanel.add(buttonPlain);
		fstPanel.add(buttonBold);
		fstPanel.add(buttonItalic);
		panel.add(fstPanel);

		JPanel sndPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAllFonts();
		String[] fontNames = new String[fonts.length];
		for (int i = 0; i < fonts.length; i++)
			fontNames[i] = fonts[i].getName();

		// Lists every installed font. If the default name is not among them, the selection stays
		// as it was, while defFont.name still holds the default.
		final JComboBox cbFonts = new JComboBox(fontNames);
		cbFonts.setSelectedItem(defFont.name);
		JLabel fontLabel = new JLabel("Fonts:", SwingConstants.LEFT);
		JLabel sizeLabel = new JLabel("  Size:");
		// Sizes 5 to 39 give 35 entries, and the index of a size is size minus 5: the default 12
		// sits at index 7.
		Integer[] sizes = new Integer[35];
		for (int i = 5; i < 40; i++)
			sizes[i - 5] = new Integer(i);

		final JComboBox cbSizes = new JComboBox(sizes);
		cbSizes.setSelectedIndex(defFont.size - 5);
		sndPanel.add(fontLabel);
		sndPanel.add(cbFonts);
		sndPanel.add(sizeLabel);
		sndPanel.add(cbSizes);
		panel.add(sndPanel);

		JPanel buttonPanel = new JPanel();
		JButton applyButton = new JButton("Apply");
		JButton cancelButton = new JButton("Cancel");
		buttonPanel.add(applyButton);
		buttonPanel.add(cancelButton);

		buttonPlain.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				defFont.style = Font.PLAIN;
			}
		});
		buttonBold.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				defFont.style = Font.BOLD;
			}
		});
		buttonItalic.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				defFont.style = Font.ITALIC;
			}
		});
		cbFonts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				defFont.name = (String) cbFonts.getSelectedItem();
			}
		});
		cbSizes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				defFont.size = ((Integer) cbSizes.getSelectedItem()).intValue();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.setVisible(false);
			}
		});
		// Builds the Text with the canvas graphics, stores an undo copy first, and ends the text
		// tool so the next press does not open another dialog.
		applyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				/* add the text */
				storeUNDO(canvas.copy());
				Text text = new Text(tfText.getText(), textX, textY,
						defFont.name, defFont.style, defFont.size, canvas
								.getGraphics());
				simulationModel.addShape(text);
				propertiesWindow.addItem(text);
				propertiesWindow.setVisible(false);
				propertiesWindow.displayItem(text);
				canvas.update();
				operation = -1;
				dialog.setVisible(false);
			}
		});
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(BorderLayout.CENTER, panel);
		dialog.getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		dialog.setSize(550, 130);
		dialog.setLocation(x, y);
		dialog.setVisible(true);
	}

	/**
	 * The model decides which shapes fall in the rectangle and returns them as the new selection.
	 */
	private void defineSelection(int x, int y, int w, int h) {
		selection = simulationModel.setSelected(x, y, w, h);
		canvas.update();
	}

	/**
	 * Replaces the selected shapes with one composite in the model, then clears the selection and
	 * refreshes the properties list. With no selection it only refreshes the list.
	 */
	private void groupSelection() {
		if (selection != null) {
			simulationModel.addCompositeShape(selection.group());
			selection.unselect();
		}
		selection = null;
		propertiesWindow.addItems(simulationModel.getShapes());
	}

	public void adjustLayers() {

	}

	public void updateCanvas() {
		canvas.update();
	}

	/**
	 * Animator is built with a reference to this frame. The timed rules window is created in
	 * initComponents, and the global time object serves as the rules' time source.
	 */
	private Animator animator = new Animator(this);
	public AnimationRules timedAnimationRules;
	private GlobalTime globalTime = new GlobalTime();

	static {
		logger.setLevel(Level.OFF);
	}

	public SimulationModel getSimulationModel() {
		return simulationModel;
	}

	/**
	 * Unlike setUsedModel, this neither retitles the frame nor clears the changed flag, and it
	 * links the model back to this frame.
	 */
	public void setSimulationModel(SimulationModel simulationModel) {
		if (this.simulationModel != simulationModel) {
			this.simulationModel = simulationModel;
			canvas.setDrawable(simulationModel);
			canvas.setBackground(simulationModel.getBackground());
			if (simulationModel != null)
				simulationModel.setSimulator(this);
		}
	}

	public Selection getSelection() {
		return selection;
	}

	/**
	 * Links a new selection back to this frame; setting the same object again does nothing.
	 */
	public void setSelection(Selection selection) {
		if (this.selection != selection) {
			this.selection = selection;
			if (selection != null)
				selection.setSimulator(this);
		}
	}

	public MouseInputListener getMouseInputListener() {
		return mouseInputListener;
	}

	public ComponentsPane getComponentsPane() {
		return componentsPane;
	}

	public Animator getAnimator() {
		return animator;
	}

	public void setAnimator(Animator animator) {
		if (this.animator != animator) {
			this.animator = animator;
			if (animator != null)
				animator.setSimulator(this);
		}
	}

	/**
	 * Used while the animator window is open, so the model cannot be edited under a running
	 * animation.
	 */
	private void setControlsEnabled(boolean enable) {
		toolbar.setEnabled(enable); 
		int i = 0;
		Component com;
		// JToolBar.getComponentAtIndex returns null past the last component, which ends the loop
		// after every button and separator.
		while ((com = toolbar.getComponentAtIndex(i)) != null) {
			com.setEnabled(enable); 
			i++;
		}
		// Undo and redo are re-enabled only when their stacks have entries, instead of blindly
		// following the flag.
		undoButton.setEnabled(enable && !stackUNDO.isEmpty());
		redoButton.setEnabled(enable && !stackREDO.isEmpty());
		mnuEdit.setEnabled(enable);
		keyListener.setEnabled(enable);
		mouseInputListener.setEnabled(enable);
		propertiesWindow.hide();
	}

	private boolean exitOnClose = false;

	/**
	 * With true, the frame does nothing on close by itself, so SimWindowListener can prompt to
	 * save and end the process. With false, closing only hides the frame.
	 */
	public void closeOnExit(boolean closeOnExit) {
		exitOnClose = closeOnExit;
		if (closeOnExit) {
			setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		} else {
			setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		}
	}

	/**
	 * Each message is appended as one timestamped line to the info area under the canvas.
	 */
	public void messageToUser(String message) {
		taInfo.append(new Date() + ": " + message + "\n");
	}

	/**
	 * Standalone start: the process ends when the window closes, after the save prompt.
	 */
	public static void main(String[] args) {
		Simulator simulator = Simulator.getInstance(true);
		simulator.closeOnExit(true);
		simulator.setSize(800, 640);
		simulator.setVisible(true);
	}

	/**
	 * Turns canvas mouse events into edits according to the current tool. It keeps the press
	 * point, any shape being moved or resized, and the copy buffer for the context menu. Its
	 * setCursor calls change the frame's cursor.
	 */
	class SimMouseAdapter implements MouseInputListener {
		private boolean enabled = true;

		private int pressedX = 0;
		private int pressedY = 0;
		private Drawable dragged;
		private int draggedOriginalX;
		private int draggedOriginalY;
		private Shape copied;
		private Selection copiedSelection;
		private Shape resizable;

		/**
		 * A right click opens a context menu for grouping, copying and pasting at the point
		 * recorded by mousePressed. A left click with the fill tool colours the shape under it, or
		 * the model background when no shape is there.
		 */
		public void mouseClicked(MouseEvent e) {
			if (!enabled)
				return;
			if (e.getButton() == MouseEvent.BUTTON3) { // context menu
				JPopupMenu popup = new JPopupMenu();
				JMenuItem groupItem = new JMenuItem("Group Items");
				popup.add(groupItem);
				if (selection == null)
					groupItem.setEnabled(false);
				groupItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						groupSelection();
					}
				});
				JMenuItem copyItem = new JMenuItem("Copy");
				popup.add(copyItem);
				// Copy is enabled only when a shape lies under the right-click point.
				if (simulationModel.getShape(pressedX, pressedY) == null)
					copyItem.setEnabled(false);
				copyItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// When the right click lies inside the current selection, the whole
						// selection is copied; otherwise only the single shape under the point is
						// copied, and any earlier copied selection is dropped.
						if (selection != null
								&& selection.hasXY(pressedX, pressedY)) {
							copiedSelection = selection.copy();
							copied = null;
						} else {
							if (copiedSelection != null) {
								copiedSelection.unselect();
								copiedSelection = null;
							}
							copied = simulationModel.getShape(pressedX,
									pressedY);
						}
					}
				});
				JMenuItem pasteItem = new JMenuItem("Paste");
				popup.add(pasteItem);
				if (copied == null && copiedSelection == null)
					pasteItem.setEnabled(false);
				pasteItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A selection is copied again on each paste, so pasting twice adds two
						// separate sets of shapes, and the pasted shapes become the new selection.
						if (copiedSelection != null) {
							if (selection != null) {
								selection.unselect();
							}
							selection = copiedSelection.copy();
							for (int i = 0; i < selection.getElements().size(); i++) {
								simulationModel.addShape((Shape) selection
										.getElements().elementAt(i));
								propertiesWindow.addItem((Shape) selection
										.getElements().elementAt(i));
								((Shape) selection.getElements().elementAt(i))
										.setSelected(true);
							}
						} else {
							// A single shape is pasted as a copy placed at the right-click point.
							Shape shape = copied.copy(pressedX, pressedY);
							simulationModel.addShape(shape);
							propertiesWindow.addItem(shape);
						}
						canvas.update();
					}
				});
				popup.show(canvas, e.getX(), e.getY());
			}
			// Fill is applied on click, not on press or release, and it ends the fill tool whether
			// or not a shape was hit.
			switch (operation) {
			case OP_FILL:
				Shape sh = simulationModel.getShape(e.getX(), e.getY());
				if (sh != null) {
					sh.setBackground(colorChooser
							.getColor());
					// marks the shape as having a background fill
					sh.setProperty(Shape.FILLED_PROP, "true");
					canvas.update();
				} else {
					simulationModel.setBackground(colorChooser
							.getColor());
					canvas.setBackground(simulationModel
							.getBackground());
				}
				setCursor(defaultCursor);
				operation = -1;
				break;
			default:
			}
		}

		/**
		 * Records the press point for the later drag and release. A press outside the current
		 * selection drops it, and a right click stops here so the context menu sees the recorded
		 * point.
		 */
		public void mousePressed(MouseEvent e) {
			if (!enabled)
				return;
			pressedX = e.getX();
			pressedY = e.getY();
			if (selection != null && !selection.hasXY(pressedX, pressedY)) {
				selection.unselect();
				selection = null;
			}
			if (e.getButton() == MouseEvent.BUTTON3)
				return; // context menu
			// The shape last shown in the properties window loses its highlight on every left
			// press.
			Shape prev = (Shape) propertiesWindow.getSelectedItem();
			if (prev != null) {
				prev.setSelected(false);
				canvas.update();
			}
			// Drawing tools act on release and fill acts on click, so here they do nothing. Text
			// opens its dialog right away.
			switch (operation) {
			case OP_ADD_LINE:
			case OP_ADD_RECT:
			case OP_ADD_CIRCLE:
			case OP_FILL:
				break;
			case OP_ADD_TEXT:
				addText(pressedX, pressedY);
				break;
			default:
				// A press inside the selection returns, keeping it so that a following drag moves
				// it as a whole.
				if (selection != null) {
					if (selection.hasXY(pressedX, pressedY))
						return;
					selection = null; // start new selection
				}
				Shape shape = simulationModel.getShape(pressedX, pressedY);
				if (shape != null) {
					propertiesWindow.setVisible(true);
					propertiesWindow.displayItem(shape);
				}
			}
		}

		/**
		 * Finishes the active tool at the release point: line, oval, rectangle or selection, then
		 * resets the tool. With no tool it shows the shape under the pointer and ends any move or
		 * resize.
		 */
		public void mouseReleased(MouseEvent e) {
			if (!enabled)
				return;
			Shape shape;
			int x = 0;
			int y = 0;
			switch (operation) {
			case OP_ADD_LINE:
				x = e.getX();
				y = e.getY();
				// Clamps the end point to the canvas. A point beyond the right edge is pulled back
				// by half the divider width: with a width of 640 and a divider of 10, x becomes
				// 635.
				if (x < 0) {
					x = 0;
				} else if (x > canvas.getWidth()) {
					x = canvas.getWidth() - splitPaneH.getDividerSize() / 2;
				}
				if (y < 0) {
					y = 0;
				} else if (y > canvas.getHeight()) {
					y = canvas.getHeight() - splitPaneV.getDividerSize() / 2;
				}
				addLine(pressedX, pressedY, x, y);
				setCursor(defaultCursor);
				operation = -1;
				break;
			case OP_ADD_CIRCLE:
				x = e.getX();
				y = e.getY();
				if (x < 0) {
					x = 0;
				} else if (x > canvas.getWidth()) {
					x = canvas.getWidth() - splitPaneH.getDividerSize() / 2;
				}
				if (y < 0) {
					y = 0;
				} else if (y > canvas.getHeight()) {
					y = canvas.getHeight() - splitPaneV.getDividerSize() / 2;
				}
				// Turns the two corners into a top-left corner and a positive size: a press at
				// (100,80) and a release at (40,120) give x 40, y 80, width 60 and height 40.
				addOval(pressedX <= x ? pressedX : x, pressedY <= y ? pressedY
						: y, pressedX <= x ? x - pressedX : pressedX - x,
						pressedY <= y ? y - pressedY : pressedY - y);
				setCursor(defaultCursor);
				operation = -1;
				break;
			case OP_ADD_RECT:
				x = e.getX();
				y = e.getY();
				if (x < 0) {
					x = 0;
				} else if (x > canvas.getWidth()) {
					x = canvas.getWidth() - splitPaneH.getDividerSize() / 2;
				}
				if (y < 0) {
					y = 0;
				} else if (y > canvas.getHeight()) {
					y = canvas.getHeight() - splitPaneV.getDividerSize() / 2;
				}
				addRect(pressedX <= x ? pressedX : x, pressedY <= y ? pressedY
						: y, pressedX <= x ? x - pressedX : pressedX - x,
						pressedY <= y ? y - pressedY : pressedY - y);
				setCursor(defaultCursor);
				operation = -1;
				break;
			case OP_SELECT:
				x = e.getX();
				y = e.getY();
				if (x < 0) {
					x = 0;
				} else if (x > canvas.getWidth()) {
					x = canvas.getWidth() - splitPaneH.getDividerSize() / 2;
				}
				if (y < 0) {
					y = 0;
				} else if (y > canvas.getHeight()) {
					y = canvas.getHeight() - splitPaneV.getDividerSize() / 2;
				}
				defineSelection(pressedX <= x ? pressedX : x,
						pressedY <= y ? pressedY : y,
						pressedX <= x ? x - pressedX : pressedX - x,
						pressedY <= y ? y - pressedY : pressedY - y);
				setCursor(defaultCursor);
				operation = -1;
				break;
			default:
				shape = simulationModel.getShape(e.getX(), e.getY());
				logger.info("mouse released over " + shape);
				if (shape != null) {
					showPropertiesWindow(shape);
				}
				// Clearing both references makes the next drag look up its target again from the
				// new press point.
				dragged = null;
				resizable = null;
				break;
			}
		}

		/**
		 * With a tool active the cursor is a crosshair. Otherwise the first shape whose resize
		 * zone holds the pointer sets its resize cursor, and the cursor type chosen here is what
		 * mouseDragged later passes to adjustShapeSize.
		 */
		public void mouseMoved(MouseEvent e) {
			if (!enabled)
				return;
			switch (operation) {
			case OP_ADD_LINE:
			case OP_ADD_CIRCLE:
			case OP_ADD_RECT:
			case OP_ADD_TEXT:
			case OP_SELECT:
			case OP_FILL:
				setCursor(crossCursor);
				break;
			default:
				Point p = e.getPoint();
				Vector<Shape> shapes = simulationModel.getShapes();
				for (Shape shape : shapes) {
					if (shape.isResizeZone(p.x, p.y)) {
						Cursor resizeCursor = shape.getResizeCursor(p.x, p.y);
						if (resizeCursor != null) {
							setCursor(resizeCursor);
							return;
						}
					}
				}
				setCursor(defaultCursor);
			}
		}

		public void mouseEntered(MouseEvent e) {
			if (!enabled)
				return;
			switch (operation) {
			case OP_ADD_LINE:
			case OP_ADD_CIRCLE:
			case OP_ADD_RECT:
			case OP_ADD_TEXT:
			case OP_SELECT:
			case OP_FILL:
				setCursor(crossCursor);
				break;
			default:
				setCursor(defaultCursor);
			}
		}

		public void mouseExited(MouseEvent e) {
			if (!enabled)
				return;
			setCursor(defaultCursor);
		}

		/**
		 * With a drawing or selection tool, repaints the canvas and draws a rubber-band preview
		 * straight onto its graphics. With no tool, resizes the shape whose resize zone holds the
		 * press point, or else moves the selection or the shape under it.
		 */
		public void mouseDragged(MouseEvent e) {
			if (!enabled)
				return;
			int x = 0;
			int y = 0;
			int cx = 0;
			int cy = 0;
			switch (operation) {
			case OP_ADD_LINE:
				x = e.getX();
				y = e.getY();
				if (x < 0) {
					x = 0;
				} else if (x > canvas.getWidth()) {
					x = canvas.getWidth() - splitPaneH.getDividerSize() / 2;
				}
				if (y < 0) {
					y = 0;
				} else if (y > canvas.getHeight()) {
					y = canvas.getHeight() - splitPaneV.getDividerSize() / 2;
				}
				// The repaint erases the previous preview before the new one is drawn, so only one
				// outline shows during the drag.
				canvas.update(canvas.getGraphics());
				canvas.getGraphics().drawLine(pressedX, pressedY, x, y);
				setCursor(crossCursor);
				break;
			case OP_ADD_CIRCLE:
				canvas.update(canvas.getGraphics());
				x = e.getX();
				y = e.getY();
				if (x < 0) {
					x = 0;
				} else if (x > canvas.getWidth()) {
					x = canvas.getWidth() - splitPaneH.getDividerSize() / 2;
				}
				if (y < 0) {
					y = 0;
				} else if (y > canvas.getHeight()) {
					y = canvas.getHeight() - splitPaneV.getDividerSize() / 2;
				}
				canvas.getGraphics().drawOval(pressedX <= x ? pressedX : x,
						pressedY <= y ? pressedY : y,
						pressedX <= x ? x - pressedX : pressedX - x,
						pressedY <= y ? y - pressedY : pressedY - y);
				setCursor(crossCursor);
				break;
			case OP_ADD_RECT:
			case OP_SELECT:
				canvas.update(canvas.getGraphics());
				x = e.getX();
				y = e.getY();
				if (x < 0) {
					x = 0;
				} else if (x > canvas.getWidth()) {
					x = canvas.getWidth() - splitPaneH.getDividerSize() / 2;
				}
				if (y < 0) {
					y = 0;
				} else if (y > canvas.getHeight()) {
					y = canvas.getHeight() - splitPaneV.getDividerSize() / 2;
				}
				canvas.getGraphics().drawRect(pressedX <= x ? pressedX : x,
						pressedY <= y ? pressedY : y,
						pressedX <= x ? x - pressedX : pressedX - x,
						pressedY <= y ? y - pressedY : pressedY - y);
				setCursor(crossCursor);
				break;
			default:
				x = e.getX();
				y = e.getY();
				int dx = x - pressedX;
				int dy = y - pressedY;
				// The target is looked up once, on the first drag event after a press. The loop
				// keeps the last shape whose resize zone contains the press point, and the undo
				// copy is stored before any change.
				if (resizable == null && dragged == null) {
					Vector<Shape> shapes = simulationModel.getShapes();
					for (Shape shape : shapes) {
						if (shape.isResizeZone(pressedX, pressedY)) {
							resizable = shape;
							storeUNDO(canvas.copy());
						}
					}
				}
				// A resize takes priority over a move, and the cursor type tells the shape which
				// edge or corner is being pulled.
				if (resizable != null) {
					resizable.adjustShapeSize(getCursor().getType(), x, y);
					canvas.update();
					return;
				}
				if (dragged == null) {
					Shape shape = simulationModel.getShape(pressedX, pressedY);
					// A press inside the selection moves the whole selection; otherwise the shape
					// under the press point is moved.
					if (selection != null && selection.hasXY(pressedX, pressedY)) {
						dragged = selection;
					} else if (shape != null) {
						dragged = shape;
					}
					if (dragged != null) {
						draggedOriginalX = dragged.getX();
						draggedOriginalY = dragged.getY();
						storeUNDO(canvas.copy());
					}
				}
				if (dragged != null) {
					// The new position is the position at drag start plus the total offset from
					// the press point, not a sum of step deltas, so rounding does not build up.
					cx = draggedOriginalX + dx;
					cy = draggedOriginalY + dy;
					// Keeps the position at least half the shape's size from the edges. For a
					// shape 40 wide at x 30 dragged 50 left, cx would be -20, so it is raised to
					// 20.
					if (cx < dragged.getWidth() / 2) {
						cx = dragged.getWidth() / 2;
					} else if (cx + (dragged.getWidth() / 2) > canvas.getWidth()) {
						cx = canvas.getWidth()
								- splitPaneH.getDividerSize() / 2
								- (dragged.getWidth() / 2);
					}
					if (cy < dragged.getHeight() / 2) {
						cy = dragged.getHeight() / 2;
					} else if (cy + (dragged.getHeight() / 2) > canvas
							.getHeight()) {
						cy = canvas.getHeight()
								- splitPaneV.getDividerSize() / 2
								- (dragged.getHeight() / 2);
					}
					dragged.moveXY(cx, cy);
					if (dragged instanceof PropEditable) {
						propertiesWindow.displayItem(dragged);
					}
					canvas.update();
				}
			}
		}

		private void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	public Stack getStackUNDO() {
		return stackUNDO;
	}

	/**
	 * Any new edit clears the redo stack, since states undone before it can no longer be reached
	 * by redo.
	 */
	public void storeUNDO(DrawArea da) {
		stackUNDO.push(da);
		stackREDO.clear();
		undoButton.setEnabled(true);
		redoButton.setEnabled(false);
	}

	public Stack getStackREDO() {
		return stackREDO;
	}

	public DrawArea getDrawArea() {
		return canvas;
	}

	/**
	 * Keyboard shortcuts: Escape cancels a tool, Ctrl+Z and Ctrl+Y undo and redo, Delete removes
	 * the selected item after a confirmation, and the arrow keys nudge the selected shapes.
	 */
	class SimKeyListener extends KeyAdapter {
		private boolean enabled = true;
		/**
		 * Tracks whether Ctrl is held, set on its press and cleared on its release, because the Z
		 * and Y keys are checked as separate key events.
		 */
		private boolean ctrlFlag = false;

		public void keyPressed(KeyEvent e) {
			if (!enabled)
				return;
			// Escape is acted on only while a tool is active.
			if (operation != -1 && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				operation = -1;
				setCursor(defaultCursor);
				canvas.update();
			} else if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
				ctrlFlag = true;
			} else if (ctrlFlag && e.getKeyCode() == KeyEvent.VK_Z) {
				undo();
			} else if (ctrlFlag && e.getKeyCode() == KeyEvent.VK_Y) {
				redo();
			} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
				Object[] options = { "YES", "CANCEL" };
				int n = JOptionPane.showOptionDialog(null, "Item "
						+ propertiesWindow.getSelectedItem()
						+ " will be removed.\nAre you sure?", "Warning",
						JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
						null, options, options[0]);
				if (n == 0)
					removeSelectedElement();
			} else if (e.getKeyCode() == KeyEvent.VK_UP) {
				// Each arrow press moves every selected shape by 3 pixels and hides the properties
				// window, whose values would otherwise show the old position. These moves store no
				// undo copy.
				canvas.requestFocusInWindow();
				if (!simulationModel.getSelectedShapes().isEmpty()) {
					Vector selShapes = simulationModel.getSelectedShapes();
					propertiesWindow.setVisible(false);
					Shape shape;
					for (int i = 0; i < selShapes.size(); i++) {
						shape = (Shape) selShapes.elementAt(i);
						shape.moveXY(shape.getX(), shape.getY() - 3);
					}
					canvas.update();
				}
			} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				canvas.requestFocusInWindow();
				if (!simulationModel.getSelectedShapes().isEmpty()) {
					Vector selShapes = simulationModel.getSelectedShapes();
					propertiesWindow.setVisible(false);
					Shape shape;
					for (int i = 0; i < selShapes.size(); i++) {
						shape = (Shape) selShapes.elementAt(i);
						shape.moveXY(shape.getX() + 3, shape.getY());
					}
					canvas.update();
				}
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				canvas.requestFocusInWindow();
				if (!simulationModel.getSelectedShapes().isEmpty()) {
					Vector selShapes = simulationModel.getSelectedShapes();
					propertiesWindow.setVisible(false);
					Shape shape;
					for (int i = 0; i < selShapes.size(); i++) {
						shape = (Shape) selShapes.elementAt(i);
						shape.moveXY(shape.getX(), shape.getY() + 3);
					}
					canvas.update();
				}
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				canvas.requestFocusInWindow();
				if (!simulationModel.getSelectedShapes().isEmpty()) {
					Vector selShapes = simulationModel.getSelectedShapes();
					propertiesWindow.setVisible(false);
					Shape shape;
					for (int i = 0; i < selShapes.size(); i++) {
						shape = (Shape) selShapes.elementAt(i);
						shape.moveXY(shape.getX() - 3, shape.getY());
					}
					canvas.update();
				}
			}
		}

		/**
		 * Not gated by the enabled flag, so a Ctrl release is still seen while the controls are
		 * disabled and the modifier cannot stay stuck on.
		 */
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_CONTROL) {
				ctrlFlag = false;
			}
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}

	/**
	 * In exit mode the process ends only when checkIfSaved does not report a cancel; otherwise the
	 * frame is just hidden.
	 */
	class SimWindowListener extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			if (exitOnClose) {
				if (checkIfSaved())
					System.exit(0);
			} else {
				setVisible(false);
			}
		}
	}

	/**
	 * Disables the editing controls while the animator window is visible and restores them when it
	 * is hidden.
	 */
	class AnimatorListener extends ComponentAdapter {
		public void componentShown(ComponentEvent e) {
			setControlsEnabled(false);
		}

		public void componentHidden(ComponentEvent e) {
			setControlsEnabled(true);
		}
	}

	/**
	 * Runs the rules repeatedly on a SwingWorker: each pass checks the enabled rules and runs
	 * their actions, repaints the canvas and sleeps for the update interval, then advances the
	 * clocks found in the rule conditions.
	 */
	class TimedAnimator {
		private Vector<Rule> rules;
		private boolean isStopped = false;
		private long updateInterval = 1000;
		/**
		 * Milliseconds elapsed since start, used to work out the pulse clock values.
		 */
		private long currentTime = 0; // to enable pulse conditions
		private TimedAnimatorThread thread;

		/**
		 * Keeps its own copy of a given vector, so later changes to the caller's vector do not
		 * affect the running rules.
		 */
		public TimedAnimator(Vector<Rule> rules) {
			if (rules != null) {
				this.rules = new Vector<Rule>(rules);
			} else {
				this.rules = rules;
			}
		}

		public TimedAnimator() {
		}

		/**
		 * Resets elapsed time to zero, unlike continueRun. A SwingWorker runs only once, so a new
		 * one is made when done has cleared the old one.
		 */
		public void start() {
			if (rules == null) {
				messageToUser("Timed Animation: Please define animation rules first");
				return;
			}
			if (thread == null)
				thread = new TimedAnimatorThread();
			isStopped = false;
			currentTime = 0;
			thread.execute();
		}

		public void continueRun() {
			if (thread == null)
				thread = new TimedAnimatorThread();
			isStopped = false;
			thread.execute();
		}

		public void stop() {
			isStopped = true;
		}

		public void setUpdateInterval(long interval) {
			this.updateInterval = interval;
		}

		public long getUpdateInterval() {
			return this.updateInterval;
		}

		/**
		 * Copies the given rules into the animator's own vector, replacing any earlier ones.
		 */
		public void setRules(Vector<Rule> rules) {
			if (this.rules != null) {
				this.rules.clear();
			} else {
				this.rules = new Vector<Rule>();
			}
			this.rules.addAll(rules);
		}

		/**
		 * A single run of the animation loop; it ends when isStopped is set or when no clock
		 * condition is found.
		 */
		class TimedAnimatorThread extends SwingWorker<Void, Void> {
			@Override
			public Void doInBackground() {
				Clock clock = null;
				Vector pulseClocks = new Vector();
				Vector pulseValues = new Vector();
				Rule rule;
				Vector conditions;
				// Looks through every rule condition for clock values. The clock ends up as the
				// last Clock met, while each condition whose value object prints as "Pulse" adds
				// that clock and its condition value to the pulse lists.
				for (int i = 0; i < rules.size(); i++) {
					rule = rules.elementAt(i);
					conditions = rule.getConditions();
					for (int j = 0; j < conditions.size(); j++) {
						Status cond = (Status) conditions.elementAt(j);
						if (cond != null
								&& cond.getPropEditable() instanceof Clock) {
							clock = (Clock) cond.getPropEditable();
							if ("Pulse".equals(cond.getPropEditable()
									.toString())) {
								pulseClocks.addElement(clock);
								pulseValues.addElement(cond.getValue());
							}
						}
					}
				}
				// Without any clock there is no time to advance, so the run ends at once and done
				// reports the stop.
				if (clock == null && pulseClocks.isEmpty()) {
					isStopped = true;
					return null;
				}
				while (!isStopped) {
					for (int i = 0; i < rules.size(); i++) {
						rule = rules.elementAt(i);
						// Each rule's expression form is printed to standard output on every pass.
						System.out.println(rule.getExpressionForm());
						if (rule.isEnabled() && rule.check()) {
							rule.executeActions();
						}
					}
					try {
						// The repaint runs on the event thread, and invokeAndWait blocks the
						// worker until it is done, so the next pass never overlaps a paint. Any
						// exception here, an interrupted sleep included, is ignored.
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								canvas.update();
							}
						});
						Thread.sleep(updateInterval);
					} catch (Exception ex) {
					}
					// The main clock advances by one interval per pass, whatever the actual time
					// spent on the pass.
					currentTime += updateInterval;
					if (clock != null)
						clock.setTime(clock.getTime() + updateInterval);
					Clock c;
					int value;
					// Each pulse clock counts up within its period and reads the full period at
					// each multiple: with a period of 500 and an interval of 200 it reads 200,
					// 400, 100, 300, then 500 at 1000 ms. A period of 0 keeps it at 0.
					for (int i = 0; i < pulseClocks.size(); i++) {
						c = (Clock) pulseClocks.elementAt(i);
						value = Integer.parseInt((String) pulseValues
								.elementAt(i));
						if (value == 0) {
							c.setTime(value);
						} else {
							if (currentTime % value == 0) {
								c.setTime(value);
							} else {
								c.setTime(currentTime - currentTime / value
										* value);
							}
						}
					}
				}
				return null;
			}

			/**
			 * Clearing the worker lets a later start or continueRun create a new one, and the stop
			 * is logged to the info area.
			 */
			@Override
			protected void done() {
				thread = null;
				messageToUser("Animator stopped.");
			}
		}
	}
}
