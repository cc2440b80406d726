/*
 * Provides a Swing window for editing a list of Rule objects, each made of conditions and actions
 * taken from a source model, a destination model and a model that exposes the rules themselves.
 * When a rule is picked in the combo box, RuleNodesSelector rebuilds the conditions and actions
 * trees by copying the model trees and keeping only the leaves that the rule already uses. The Add
 * buttons open the same selector to graft more nodes onto a tree, and Apply reads the property
 * leaves of both trees back into the selected rule. The rules vector is the shared state: the
 * combo box, the order dialog, RulesModel and the XML save all read it. Loading a file replaces
 * that vector and then maps each rule against the three models.
 */
package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.Help;
import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropFamily;
import fi.dalviria.pe.movida.PropTreeNode;
import fi.dalviria.pe.movida.XMLRepresentation;
import fi.dalviria.pe.movida.util.FileFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Graphical interface for defining the <code>Rule</code>s that define the behavior
 * of an <code>Animator</code> object. A graphical user interface is provided to
 * choose sources for condition and action values, and specify values for each of
 * those tags.
 */

public class AnimationRules extends JFrame implements ActionListener, XMLRepresentation {
	/** The help URL for this frame. */
	private static final String HELP_URL="file:./help/ncesanalyzer/simulator/animationrules/animRulesIndex.html";
	/**
	 * Ordered list of rules. Its order is the execution order written to execOrder on save.
	 * setRules assigns the caller's vector here rather than copying it, so that vector is then
	 * shared with this frame.
	 */
	private Vector<Rule> rules = new Vector<Rule>();
	/**
	 * Conditions are picked with the source model listed first, and actions with the destination
	 * listed first. Both models must be non-null before the selector will open.
	 */
	private AnimatableModel destination;
	private AnimatableModel source;
	/**
	 * One selector frame is reused for every Add press. It also rebuilds both trees whenever a
	 * rule is shown.
	 */
	private RuleNodesSelector rulesSelector = new RuleNodesSelector();
	/**
	 * The <code>Animator</code> object that uses these <code>AnimationRules</code>.
	 * The animator must be set using the setAnimator() method.
	 */
	public Animator animator;
	public Rule rule;
	/** The model that contains the rules property families. */
	public RulesModel rulesModel = new RulesModel();
	//The menu bar
	private JMenuBar menu = new JMenuBar();
	//The file menu and it's items
	private JMenu mnuFile = new JMenu("File");
	private JMenuItem mnuOpen = new JMenuItem("Open");
	private JMenuItem mnuSave = new JMenuItem("Save");
	private JMenuItem mnuExit = new JMenuItem("Exit");
	private JMenu mnuTools = new JMenu("Tools");
		private JMenuItem mnuRulesOrder = new JMenuItem("Specify Rules Order...");
	private JMenuItem mnuHelpContent = new JMenuItem ("Content help");

	//The top JComboBox containing the rules list
	private JComboBox cbRules;
	//The "Add (new Rule)" button
	private JButton buttAddRule = new JButton("Add");
	private JButton buttDelRule = new JButton("Delete");
	//The textField for the source model name
	private JTextField tfSourceModel = new JTextField(15);
	//The textField for the destination model name
	private JTextField tfDestinationModel = new JTextField(15);
	//The textField containing the name of the current rule
	private JTextField tfCurrentRule = new JTextField(30);
	//The "Change Name..." button
	private JButton buttChangeName = new JButton("Change Name...");
	/**
	 * The Add buttons open the node selector. The Delete buttons remove the selected node from
	 * their own tree after a confirmation dialog.
	 */
	private JButton buttAddCondition = new JButton("Add");
		private JButton buttDelCondition = new JButton("Delete");
	private JButton buttAddAction = new JButton("Add");
		private JButton buttDelAction = new JButton("Delete");
	/**
	 * Each tree's root starts as Empty and is renamed Models once nodes are grafted on. The define
	 * methods attach the shared listener only when the root reads Models.
	 */
	private CustomTree trConditions;
	private CustomTree trActions;
	private JButton buttApply = new JButton("Apply");
	private JButton buttCancel = new JButton("Cancel");

	/**
	 * A single listener instance serves both trees, so its pending-edit state belongs to whichever
	 * tree last changed selection.
	 */
	private CustomTreeListener treeListener = new CustomTreeListener();

	/**
	 * The whole layout is built at once. Source and destination are still null at this point.
	 */
	public AnimationRules() {
		super();
		initializeComponents();
	}

	public void initializeComponents() {
		//Add the components to the top panel
		JPanel topPanel = new JPanel();
		JLabel label = new JLabel("Rules:");
		cbRules = new JComboBox();
		topPanel.add(label);
		topPanel.add(cbRules);
		//Automatically add a rule named "Rule0", it is the first one
		rules.addElement(new Rule("Rule" + rules.size()));
		cbRules.addItem(rules.lastElement());
		topPanel.add(buttAddRule);
		topPanel.add(buttDelRule);

		// The string form of add passes North, Center and South as BorderLayout region
		// constraints.
		this.getContentPane().add("North", topPanel);

		//Create the center panel
		JPanel centerPanel = new JPanel(new BorderLayout());

		//Create the panel that contain the information about source and destination models
		JPanel modelsPanel = new JPanel(new GridLayout(1, 2));
		JPanel sourcePanel = new JPanel();
		sourcePanel.add(new JLabel("Source:", JLabel.LEFT));
		sourcePanel.add(tfSourceModel);
		// The model text fields are filled only here, so with null models they show N/A. The model
		// setters change only the fields.
		tfSourceModel.setText(source != null?source.toString():"N/A");
		tfSourceModel.setEditable(false);
		JPanel destinationPanel = new JPanel();
		destinationPanel.add(new JLabel("Destination:", JLabel.LEFT));
		destinationPanel.add(tfDestinationModel);
		tfDestinationModel.setText(destination != null?destination.toString():"N/A");
		tfDestinationModel.setEditable(false);
		modelsPanel.add(sourcePanel);
		modelsPanel.add(destinationPanel);

		centerPanel.add("North", modelsPanel);

		//Create the rule panel that shows the rule's name and trees containing it's conditions and actions
		JPanel rulePanel = new JPanel(new BorderLayout());
		//The panel containing the rule name textfield and the corresponding button
		JPanel ruleNamePanel = new JPanel();
		ruleNamePanel.add(new JLabel("Rule:"));
		ruleNamePanel.add(tfCurrentRule);
		ruleNamePanel.add(buttChangeName);
		// Shows Rule0's name. The field stays read-only until Change Name... unlocks it.
		tfCurrentRule.setText(rules.lastElement().toString());
		tfCurrentRule.setEditable(false);
		rulePanel.add("North", ruleNamePanel);
		//The panel containing the tree containing the conditions and it's buttons
		JPanel treesPanel = new JPanel(new GridLayout(1, 2));
		JPanel conditionsPanel = new JPanel(new BorderLayout());
		JPanel actionsPanel = new JPanel(new BorderLayout());
		// The define methods later reuse this same root node: they clear its children and place it
		// in a fresh model.
		trConditions = new CustomTree(new DefaultMutableTreeNode("Empty"));
		// Editing is switched on, but CustomTree.isPathEditable limits it to leaf nodes.
		trConditions.setEditable(true);
		trActions = new CustomTree(new DefaultMutableTreeNode("Empty"));
		trActions.setEditable(true);
		JScrollPane sp = new JScrollPane(trConditions);
		JScrollPane sp2 = new JScrollPane(trActions);
		conditionsPanel.add("Center", sp);
		actionsPanel.add("Center", sp2);
		JPanel conditionButtonsPanel = new JPanel();
		conditionButtonsPanel.add(new JLabel("Condition:"));
		conditionButtonsPanel.add(buttAddCondition);
		conditionButtonsPanel.add(buttDelCondition);
		conditionsPanel.add("North", conditionButtonsPanel);
		JPanel actionButtonsPanel = new JPanel();
		actionButtonsPanel.add(new JLabel("Action:"));
		actionButtonsPanel.add(buttAddAction);
		actionButtonsPanel.add(buttDelAction);
		actionsPanel.add("North", actionButtonsPanel);
		//Add the panels containing tres into the tree panel
		treesPanel.add(conditionsPanel);
		treesPanel.add(actionsPanel);
		//Add the tree panel into the rule panel
		rulePanel.add("Center", treesPanel);

		//Add the rule panel into the center panel
		centerPanel.add("Center", rulePanel);

		//Add the center panel into the AnimationRules content pane
		this.getContentPane().add("Center", centerPanel);

		//Add the bottom buttons into the bottom panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.add(buttApply);
		bottomPanel.add(buttCancel);
		//Add the bottom panel into the AnimRules content pane
		this.getContentPane().add("South", bottomPanel);

		//Menu set up
			JMenu menu = new JMenu("Help");
			menu.add(this.mnuHelpContent);
			this.mnuHelpContent.addActionListener(this);
			//Put items in the mnuFile
			mnuFile.add(mnuOpen);
			mnuFile.add(mnuSave);
			mnuFile.add(new JSeparator());
			mnuFile.add(mnuExit);
			mnuTools.add(mnuRulesOrder);
			//Put menues into the menu bar
			this.menu.add(mnuFile);
			this.menu.add(mnuTools);
			this.menu.add(menu);

			this.setJMenuBar(this.menu);

		//Add listeners
		buttDelRule.addActionListener(this);
		buttChangeName.addActionListener(this);
		buttAddCondition.addActionListener(this);
		buttAddAction.addActionListener(this);
		mnuSave.addActionListener(this);
		mnuOpen.addActionListener(this);
		mnuExit.addActionListener(this);
		mnuRulesOrder.addActionListener(this);
		buttCancel.addActionListener(this);
		buttDelCondition.addActionListener(this);
		buttDelAction.addActionListener(this);
		buttApply.addActionListener(this);
		buttAddRule.addActionListener(this);

		// Fires on selection changes, including those caused by updateRulesComboBox. The null
		// check covers the moment removeAllItems leaves the box empty. Selecting a rule rebuilds
		// both trees from that rule.
		cbRules.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Rule r = (Rule) cbRules.getSelectedItem();
				if (r == null) {
					return;
				}
				showRule(r);
				tfCurrentRule.setText(cbRules.getSelectedItem().toString());
			}
		});

		//Add the window listener which calls the windowClosing() method when the window is closing
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.out.println("Animation Rules window closing");
			}
		});

		this.setTitle("Define animation rules");
	}

	/**
	 * Dispatches on the identity of the event source. Each button and menu item is registered with
	 * this listener once, in initializeComponents.
	 */
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if (source == this.buttAddRule) {
			this.createNewRule();
		} else if (source == this.buttDelRule) {
			deleteRule(null);
		} else if (source == this.buttChangeName) {
			changeName();
		} else if (source == this.buttDelCondition) {
			trConditions.deleteSelectedNode();
		} else if (source == this.buttDelAction) {
			trActions.deleteSelectedNode();
		} else if (source == this.buttApply) {
			// Overwrites the selected rule's conditions and actions with the leaves currently in
			// the two trees. Nothing is written to disk.
			this.addRule(((Rule)cbRules.getSelectedItem()));
		} else if (source == this.buttAddCondition) {
			// The first model passed decides, in the selector's Select handler, which tree
			// receives the nodes. Here the source first means conditions, and below the
			// destination first means actions.
			this.rulesSelector.showSelector(this, this.source, this.destination);
		} else if (source == this.buttAddAction) {
			this.rulesSelector.showSelector(this, this.destination, this.source);
		} else if (source == this.mnuSave) {
			saveRules();
		} else if (source == this.mnuOpen) {
			loadRules();
		} else if (source == this.mnuRulesOrder) {
			defineRulesOrder();
		} else if ((source == this.mnuExit) || (source == this.buttCancel)) {
			// Exit and Cancel only hide the frame. Rules that were already applied stay in the
			// vector.
			this.setVisible(false);
		} else if (source == this.mnuHelpContent) {
			Help help_dialog = new Help(this,HELP_URL);
			help_dialog.setSize(600,400);
			help_dialog.setVisible(true);
		}
	}

	/**
	 * A two-step toggle driven by the button label. The first press unlocks the name field, and
	 * the second press validates and stores the name. getLabel and setLabel are the older
	 * AbstractButton text accessors.
	 */
	private void changeName() {
		Rule selRule = getSelectedRule();
		if (selRule == null) {
			JOptionPane.showMessageDialog(this, "There must first be a rule selected before its name can be changed.",
					"No rule selected", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String oldName = selRule.toString();
		if ("Change Name...".equals(buttChangeName.getLabel())) {
			tfCurrentRule.setEditable(true);
			buttChangeName.setLabel("Set Name");
		} else {
			String name = tfCurrentRule.getText();
			// An unchanged name skips the duplicate check, because isNameInUse would otherwise
			// find the selected rule itself.
			if (!oldName.equals(name)) {
				//Make sure the name hasn't yet been used
				if (isNameInUse(name)) {
					JOptionPane.showMessageDialog(this, "Error in Rule name: " +
							"A rule with the same name already exists. Please try another name.",
							"The name is in use", JOptionPane.ERROR_MESSAGE);
					// On a duplicate name, the edit is abandoned and the field reverts to the old
					// name.
					tfCurrentRule.setEditable(false);
					buttChangeName.setLabel("Change Name...");
					tfCurrentRule.setText(oldName);
					// updateUI makes the combo box redraw its items, which display each rule's
					// toString, so the new name appears.
					cbRules.updateUI();
					return;
				}
			}
			selRule.setProperty(Rule.NAME_PROP, name);
			tfCurrentRule.setEditable(false);
			buttChangeName.setLabel("Change Name...");
			cbRules.updateUI();
		}
	}

	/**
	 * Only the last rule in the vector is checked for conditions and actions, not the selected
	 * rule.
	 */
	private void createNewRule() {
		Rule lastRule = getLastRule();
		//Check if the last rule contains at least one condition and one action. If not,
		//present the user with a confirm dialog
		boolean cont = lastRule == null?true:(!lastRule.getConditions().isEmpty() &&
				!lastRule.getActions().isEmpty());
			if (!cont) {
				String title = "The current rule is empty";
				String message = "Either no conditions or no actions have yet been applied to the last rule.\n" +
					"If a new rule is created the condition and action tables will be cleared. Create a new rule anyway?";
				String[] options = {"Create new rule", "Cancel"};
				// With two custom options, Cancel returns index 1, which equals NO_OPTION. Closing
				// the dialog returns CLOSED_OPTION, so in that case the new rule is still created.
				if (JOptionPane.showOptionDialog(this, message, title,
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
						options, options[0]) == JOptionPane.NO_OPTION) {
					return;
				}
			}
		//Find an unused rule name
		String name = "";
		// Counts up from the current rule count until a free name is found. Example: with Rule0,
		// Rule1 and Rule3 present, the size is 3, so Rule3 is tried first and is taken; Rule4 is
		// then chosen.
		int index = rules.size();
		do {
			name = "Rule" + index;
			index++;
		} while (this.isNameInUse(name));
		rules.addElement(new Rule(name));
		updateRulesComboBox();
		// updateRulesComboBox has already selected the last item; this line selects the same new
		// rule again.
		cbRules.setSelectedItem(rules.lastElement());
	}

	/**
	 * Returns null for an empty vector, and createNewRule treats null as permission to proceed
	 * without asking.
	 */
	private Rule getLastRule() {
		Rule r = null;
		if (!rules.isEmpty()) {
			r = rules.lastElement();
		}
		return r;
	}

	/**
	 * A linear, case-sensitive scan that compares the displayed names returned by toString.
	 */
	private boolean isNameInUse(String name) {
		Enumeration rulesEnum = rules.elements();
		while (rulesEnum.hasMoreElements()) {
			if (((Rule)rulesEnum.nextElement()).toString().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public void saveRules() {
		JFileChooser fc = new JFileChooser();
		FileFilter myAnrFilter = new FileFilter();
		myAnrFilter.addExtension("anr");
		fc.setFileFilter(myAnrFilter);
		// The suggested file name joins the models' toString values. A null model appears as the
		// text null.
		fc.setSelectedFile(new File("rules_" + this.source + "_to_" + this.destination));
		if (fc.showDialog(this, "Save") == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();
			// A dot anywhere in the name counts as an extension. For example, my.rules is saved
			// unchanged, while rules becomes rules.anr.
			if (f.getName().indexOf(".") == -1) {
				f = new File(f.getAbsolutePath() + ".anr");
			}
			String xml = getXMLRepresentation();
			try {
				FileOutputStream fos = new FileOutputStream(f);
				// getBytes encodes with the platform default charset.
				fos.write(xml.getBytes());
				fos.flush();
				fos.close();
			} catch (Exception e) {
				System.out.println("Exception saving simulation model: " + e.getMessage());
				JOptionPane.showMessageDialog(this, "The rules could not be saved: " + e.getMessage(),
						"Save failed", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Refreshes the combo box, which selects the last rule in the new vector.
	 */
	public void setRules(Vector rules) {
		this.rules = rules;
		updateRulesComboBox();
	}

	/** Loads the animation rules file from a file selected by
	 * the user with a JFileChooser. This file should be in the XML format. */
	public void loadRules() {
		JFileChooser fc = new JFileChooser();
		FileFilter myAnrFilter = new FileFilter();
		myAnrFilter.addExtension("anr");
		myAnrFilter.addExtension("xml");
		fc.setFileFilter(myAnrFilter);
		if (fc.showDialog(this, "Load") == JFileChooser.APPROVE_OPTION) {
			File f = fc.getSelectedFile();

			Document doc = null;
			DocumentBuilderFactory DBF = null;
			DocumentBuilder DB = null;

			try {
				DBF = DocumentBuilderFactory.newInstance();
			} catch (Exception e) {
				System.out.println("Exception obtaining DBF instance: " + e.getMessage());
				return;
			}
			//Do not resolve external entities or DTDs from the loaded file
			try {
				DBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
				DBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				DBF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {
				//The parser does not support these features
			}
			// Also leaves entity references unexpanded in the parsed tree.
			DBF.setExpandEntityReferences(false);
			try {
				DB = DBF.newDocumentBuilder();
			} catch (Exception e) {
				System.out.println("Exception creating DB: " + e.getMessage());
				return;
			}
			try {
				// A parse failure is logged and returns before the rules vector is touched.
				doc = DB.parse(f);
			} catch (Exception e) {
				System.out.println("Exception creating document: " + e.getMessage());
				return;
			}
			// When parse returns true it has already replaced the rules. mapRules then binds them
			// to the current models before the combo box is refreshed. When it returns false
			// nothing has been cleared, because parse checks for AnimRules first.
			if (parse(doc)) {
				this.mapRules();
				this.updateRulesComboBox();
			} else {
				System.out.println("Error parsing the rules");
			}
		}
	}

	/**
	 * Parses the rules from a document containing <code>Rule</code> nodes.
	 * Parsed rules replace the rules that have already been specified for this
	 * <code>AnimationRules</code> object, if any.
	 * <br>
	 * Additionally, attribute "execOrder" may be specified that defines the
	 * order in which the rules should be executed in,
	 * for example:
	 * <pre>
	 * &lt;AnimRules date="Feb 15, 2007" execOrder="Rule3,Rule2,Rule1" &gt;
	 * </pre>.
	 * In this example the rules should be executed in the order where Rule3
	 * gets executed first, and
	 * Rule1 last. If an execution order is not specified, the rules keep the
	 * order in which they appear in the document.
	 * @param doc The XML document to be parsed.
	 * @return <code>true</code> if the parsing was performed, and
	 * <code>false</code> if the document contains no "AnimRules" element.
	 */
	public boolean parse(Document doc) {
		// This check runs before the clear, so a document without AnimRules leaves the current
		// rules as they were.
		if (doc.getElementsByTagName("AnimRules").getLength() < 1) {
			return false;
		}

		// The vector is emptied in place, so any other holder of the same vector sees the change.
		this.rules.removeAllElements();
		//if it contains "Object"s, skip it!
		NodeList nl = doc.getElementsByTagName("Rule");
		Vector realRules = new Vector();
		Node rule;
		for (int i = 0; i < nl.getLength(); i++) {
			rule = nl.item(i);
			// getElementsByTagName returns matching elements at any depth, in document order. Rule
			// elements whose direct parent is an Object element are dropped.
			if (!"Object".equals(rule.getParentNode().getNodeName()) ) {
				realRules.addElement(rule);
			}
		}
		System.out.println("Rules found: " + realRules.size());
		Rule r;
		for (int i = 0; i < realRules.size(); i++) {
			// Rule.parse may return null, and such an element is skipped, so the rule count can be
			// lower than realRules.size().
			r = Rule.parse((Node)realRules.elementAt(i));
			if (r != null) {
			rules.addElement(r);
			}
		}
		//The rules are now added into the vector in the order that they appear in the
		//simulator file. After that, we should change the order of the elements
		//according to what was defined in the attribute of "AnimRules" element.
		//The attribute for this purpose is "execOrder".
		Node n = doc.getElementsByTagName("AnimRules").item(0).getAttributes().getNamedItem("execOrder");
		if (n == null) {
			return true;
		}

		// Names are split on commas with no trimming, so a space after a comma stops the following
		// name from matching.
		String[] rulesNames = n.getNodeValue().split(",");
		int numRules = rulesNames.length;
		// A count mismatch is only logged; the reordering below still runs.
		if (numRules != this.rules.size()) {
			System.out.println("Number of rules in execution order does not correspond to the number of parsed rules.");
		}
		//This moves the rules to a place that is defined by the execOrder attribute.
		for (int i = 0; i < numRules; i++) {
			String name = rulesNames[i];
			for (int j = 0; j < rules.size(); j++) {	//j will be the current position of the rule
				if (name.equals(rules.elementAt(j).toString())) {
					Rule ruleKetut = rules.elementAt(j);
					rules.removeElement(ruleKetut);
					rules.insertElementAt(ruleKetut, i);
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Binds each rule to the source, the destination and the rules model, in that order. loadRules
	 * calls this after a successful parse.
	 */
	public void mapRules() {
		for (Rule r: rules) {
			r.map(source);
			r.map(destination);
			r.map(rulesModel);
		}
	}

	/**
	 * Sets only the field. The selector and the trees read it the next time they are built.
	 */
	public void setSourceModel(AnimatableModel model) {
		this.source = model;
	}

	public void setDestinationModel(AnimatableModel model) {
		this.destination = model;
	}

	/**
	 * Launches the frame on its own, pairing a GlobalTime source with a simulation model loaded
	 * from a fixed file path.
	 */
	public static void main(String[] args) {
		AnimationRules rules = new AnimationRules();

		rules.setSourceModel(new GlobalTime());
		SimulationModel model = new SimulationModel();
		model.load("C:\\JavaProjects\\MovidaGen\\MovidaGen\\Builds\\build051221\\examples\\lifter\\visual\\lifter060212.sim");
		rules.setDestinationModel(model);

		rules.setTitle("Animation Rules");
		rules.setSize(640, 480);
		rules.show();
	}

	/**
	 * A null argument means the combo box selection is removed. With nothing selected, the method
	 * returns without refreshing. Vector.remove drops the first element equal to the rule.
	 */
	public void deleteRule(Rule r) {
		if (r != null) {
			rules.remove(r);
		} else {
			Rule rToRemove = getSelectedRule();
			if (rToRemove == null) {
				return;
			}
			rules.remove(rToRemove);
		}
		updateRulesComboBox();
	}

	private Rule getSelectedRule() {
		return ((Rule)cbRules.getSelectedItem());
	}

	/**
	 * Rebuilds the items from the vector and selects the last one, so after an add, delete or load
	 * the newest rule is the one shown.
	 */
	public void updateRulesComboBox() {
		cbRules.removeAllItems();
		for (Rule r: rules) {
			cbRules.addItem(r);
		}
		int count = cbRules.getItemCount();
		if (count > 0) {
			cbRules.setSelectedIndex(count - 1);
		}
	}

	/**
	 * Shows a dialog for defining rules execution order, and allowing user
	 * to change the execution order of the rules.
	 */
	private void defineRulesOrder() {
		// A snapshot of the current order, which Cancel restores. The arrow buttons edit the live
		// rules vector directly.
		final Vector rulesOrder = new Vector(this.rules);
		//Create a table showing the rules, and up and down arrows to set order.
		final JDialog dialog = new JDialog(this, "Rules Execution Order", true);
		final JTable tRules = new JTable(rules.size(), 2);

		tRules.getColumnModel().getColumn(0).setHeaderValue("#");
		//Disable editing:
		javax.swing.JTextField t = new JTextField();
		t.setEditable(false);
		// A single non-editable text field serves as the editor for both columns, which stops
		// typing into cells.
		DefaultCellEditor cellEditor = new DefaultCellEditor(t);
		tRules.getColumnModel().getColumn(0).setCellEditor(cellEditor);
		tRules.getColumnModel().getColumn(1).setCellEditor(cellEditor);
		tRules.getColumnModel().getColumn(1).setHeaderValue("Rule");
		tRules.getColumnModel().getColumn(0).setPreferredWidth(15);
		tRules.setCellSelectionEnabled(false);
		tRules.setRowSelectionAllowed(true);
		for (int i = 0; i < rules.size(); i++) {
			// Column 0 holds fixed position labels (1., 2., and so on). Only column 1 is rewritten
			// when rows move.
			tRules.getModel().setValueAt("" + (i + 1) + ".", i, 0);
			tRules.getModel().setValueAt(rules.elementAt(i).toString(), i, 1);
		}
		JPanel centerPanel = new JPanel(new BorderLayout());
		JScrollPane tablePane = new JScrollPane(tRules);
		final BasicArrowButton butUp = new BasicArrowButton(javax.swing.SwingConstants.NORTH);
		final BasicArrowButton butDown = new BasicArrowButton(javax.swing.SwingConstants.SOUTH);

		centerPanel.add("Center", tablePane);
		JPanel arrowsPanel = new JPanel(new GridLayout(1, 2));
		arrowsPanel.add(butDown);
		arrowsPanel.add(butUp);
		centerPanel.add("South", arrowsPanel);

		JPanel buttonsPanel = new JPanel();
		JButton butOK = new JButton("OK");
		JButton butCancel = new JButton("Cancel");

		buttonsPanel.add(butOK);
		buttonsPanel.add(butCancel);

		butCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				rules.removeAllElements();
				rules.addAll(rulesOrder);
				dialog.setVisible(false);
			}
		});

		butOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.setVisible(false);
			}
		});

		// Moves each selected row up one place, working from top to bottom. getSelectedRows is
		// ascending, so a selected row 0 is met first; the original selection is then restored and
		// nothing moves.
		butUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int[] selectedRows = tRules.getSelectedRows();
				//Get the rules that are selected and see if the
				//first one in the list is at the top of the rules
				if (selectedRows == null) return;
				tRules.clearSelection();
				for (int index, i = 0; i < selectedRows.length; i++) {
					if (selectedRows[i] == 0) {
						for (int j = 0; j < selectedRows.length; j++) {
							tRules.addRowSelectionInterval(selectedRows[j], selectedRows[j]);
						}
						break;
					}
					// Swaps the rule with the one above it by removing both and reinserting them,
					// which relies on each rule appearing once in the vector. Example: with A,B,C
					// and index 2, r is C and ra is B. Removing both leaves A, inserting B at 1
					// gives A,B, and inserting C at 1 gives A,C,B.
					index = selectedRows[i];
					Rule r = rules.elementAt(index);
					Rule ra = rules.elementAt(index - 1);
					rules.removeElement(r);
					rules.removeElement(ra);
					rules.insertElementAt(ra, index - 1);
					rules.insertElementAt(r, index - 1);
					tRules.getModel().setValueAt(rules.elementAt(index - 1).toString(), index - 1, 1);
					tRules.getModel().setValueAt(rules.elementAt(index).toString(), index, 1);
					// Reselects the moved row at its new position, so repeated clicks keep moving
					// the same rule.
					tRules.addRowSelectionInterval(index - 1, index - 1);
				}
			}
		});

		// Walks the selection from bottom to top, so a lower selected row moves before the row
		// above it. The guard tests the last selected row; if it is already at the bottom, the
		// selection is restored and nothing moves.
		butDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				int[] selectedRows = tRules.getSelectedRows();
				//Get the rules that are selected and see if the
				//last one in the list is at the bottom of the rules
				if (selectedRows == null) return;
				tRules.clearSelection();
				for (int index, i = selectedRows.length - 1; i >= 0; i--) {
					//If the last index in the currently selected array equals to the
					//index of the last element in the rules, then don't do anything.
					if (selectedRows[selectedRows.length - 1] == rules.size() - 1) {
						for (int j = 0; j < selectedRows.length; j++) {
							tRules.addRowSelectionInterval(selectedRows[j], selectedRows[j]);
						}
						break;
					}
					index = selectedRows[i];
					Rule r = rules.elementAt(index);
					// Example: with A,B,C and index 0, r is A and ra is B. Removing both leaves C,
					// inserting A at 0 gives A,C, and inserting B at 0 gives B,A,C.
					Rule ra = rules.elementAt(index + 1);
					rules.removeElement(r);
					rules.removeElement(ra);
					rules.insertElementAt(r, index);
					rules.insertElementAt(ra, index);
					tRules.getModel().setValueAt(rules.elementAt(index).toString(), index, 1);
					tRules.getModel().setValueAt(rules.elementAt(index + 1).toString(), index + 1, 1);
					tRules.addRowSelectionInterval(index + 1, index + 1);
				}
			}
		});

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add("Center", centerPanel);
		dialog.getContentPane().add("South", buttonsPanel);

		dialog.setSize(250, 500);
		dialog.setVisible(true);
	}

	/**
	 * Rebuilds both trees from the rule. Conditions list the source model first and actions the
	 * destination first, matching the Add buttons.
	 */
	protected void showRule(Rule rule) {
		rulesSelector.defineSourceTree(source, destination, rule);
		rulesSelector.defineDestinationTree(destination, source, rule);
	}

	/**
	 * Writes into the given existing rule. It clears the rule's conditions and actions, then
	 * builds one Status per distinct PropTreeNode leaf from the node's property, index and value.
	 * getLeaves returns null rather than an empty array when a tree has no such leaves, hence the
	 * null checks.
	 */
	public void addRule(Rule r) {
		PropTreeNode[] conds = trConditions.getLeaves();
		PropTreeNode[] acts = trActions.getLeaves();
		r.clearConditions();
		r.clearActions();
		if (conds != null) {
			for (int i = 0; i < conds.length; i++) {
				r.addCondition(new Status(conds[i].getPropEditable(), conds[i].getPropIndex(), conds[i].getValue()));
			}
		}
		if (acts != null) {
			for (int i = 0; i < acts.length; i++) {
				r.addAction(new Status(acts[i].getPropEditable(), acts[i].getPropIndex(), acts[i].getValue()));
			}
		}
	}

	public void addStatus(PropEditable editable, boolean destination) {
	}

	public void deleteStatus(PropEditable editable, int index) {
	}

	/**
	 * Returns a new vector holding the same Rule objects, so a caller can reorder or drop entries
	 * without changing this frame's list.
	 */
	public Vector<Rule> getRules() {
		Vector<Rule> rulesVector = new Vector<Rule>();
		if (this.rules != null) {
			rulesVector.addAll(rules);
		}
		return rulesVector;
	}

	public Animator getAnimator() {
		return animator;
	}

	/**
	 * The identity check ends the mutual registration: setAnimationRules may call back here with
	 * the same animator, and that call then does nothing.
	 */
	public void setAnimator(Animator animator) {
		if (this.animator != animator) {
			this.animator = animator;
			if (this.animator != null) {
				animator.setAnimationRules(this);
			}
		}
	}

	/**
	 * Implements in-place editing of value leaves. On selection, a PropTreeNode leaf's user object
	 * is swapped for the bare quoted text. When editing ends, treeNodesChanged writes the edited
	 * text into the saved PropTreeNode and puts it back. selectedObject and selectedNode hold the
	 * swapped-out object between those two events, and editing marks a swap as pending.
	 */
	class CustomTreeListener implements TreeModelListener, TreeSelectionListener {
		Object selectedObject;
		DefaultMutableTreeNode selectedNode;
		boolean editing = false;
		public void treeNodesChanged(TreeModelEvent tme) {
			DefaultMutableTreeNode n;
			TreePath tp = tme.getTreePath();
			// The changed node is normally a child of the event path's last component. For events
			// with null child indices, such as a change to the root, the NullPointerException is
			// caught and n stays at the path end.
			n = (DefaultMutableTreeNode)tp.getLastPathComponent();
			try {
				n = (DefaultMutableTreeNode)n.getChildAt(tme.getChildIndices()[0]);
			} catch (NullPointerException e) {
			}

			System.out.println("Source: " + tme.getSource());
			System.out.println("Node: " + n + " leaf? " + n.isLeaf() + " class: " + n.getUserObject().getClass());
			if (n.isLeaf()) {
				System.out.println("? selected: " + selectedObject + " class? " + selectedObject.getClass());
				String value = n.toString();
				// setValue may reject the text with IllegalArgumentException. The rejection is
				// only logged, and the node is restored either way.
				if (selectedObject instanceof PropTreeNode) {
					try {
						((PropTreeNode) selectedObject).setValue(value);
					} catch (IllegalArgumentException iae) {
						System.out.println("Illegal argument for the property: " + value);
					}
				}
				// Putting back the PropTreeNode replaces the edited string, so the leaf shows its
				// full property text again.
				n.setUserObject(selectedObject);
				editing = false;
				selectedNode = null;
				selectedObject = null;
			}

			System.out.println("The user has finished editing the node.");
		}

		public void treeNodesInserted(TreeModelEvent tme) {
		}
		public void treeNodesRemoved(TreeModelEvent tme) {
			System.out.println("Removed");
		}

		public void treeStructureChanged(TreeModelEvent tme) {
			System.out.println("treeStructureChanged");
		}
		public void valueChanged(TreeSelectionEvent tse) {
			CustomTree model = (CustomTree) tse.getSource();

			// If the selection moves while a swap is pending, the saved object is returned to its
			// node before the new selection is handled.
			if (editing) {
				//This is called when the tree is being edited but also something else has been
				//selected: put the old node back in place
				if (selectedNode != null) {
					selectedNode.setUserObject(selectedObject);
					editing = false;
					model.revalidate();
				}
			}

			TreePath path = model.getSelectionPath();
			if (path == null) {
				return;
			}
			DefaultMutableTreeNode selectedUserNode;

			selectedUserNode  = (DefaultMutableTreeNode) path.getPath()[path.getPath().length - 1];
			System.out.println("Selected user object: " + selectedUserNode.getUserObject().getClass());
			if (selectedUserNode.isLeaf() && selectedUserNode.getUserObject() instanceof PropTreeNode) {
				selectedObject = selectedUserNode.getUserObject();
				selectedNode = selectedUserNode;
				//Show only the quoted value of the property while it is edited
				String value = selectedUserNode.getUserObject().toString();
				// Keeps the text between the first and the last double quote. Example: for a="5",
				// the first substring gives 5", and the second gives 5. The leaf text must contain
				// a quote, or lastIndexOf returns -1 and the second substring throws.
				value = value.substring(value.indexOf("\"") + 1);
				value = value.substring(0, value.lastIndexOf("\""));
				selectedUserNode.setUserObject(value);
				editing = true;
			}
		}
	}

	/**
	 * A frame for picking nodes from the model trees. The same instance also rebuilds the
	 * conditions and actions trees when a rule is shown.
	 */
	class RuleNodesSelector extends JFrame {
		private JTree trNodes;
		private JButton buttSelect = new JButton("Select");
		private JButton buttCancel = new JButton("Cancel");

		private AnimatableModel model1;
		private AnimatableModel model2;

		public RuleNodesSelector() {
			super();
			initComponents();
		}

		public void showSelector(Component c, AnimatableModel m1, AnimatableModel m2) {
			// The models are stored before the null check, because the Select handler reads model1
			// later.
			this.model1 = m1;
			this.model2 = m2;
			if (m1 == null || m2 == null) {
				JOptionPane.showMessageDialog(c, "Both source and destination model are needed to add animation rules.", "Not enough models", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A synthetic root named Models with three children: m1, m2 and the single family from
			// rulesModel. getChildAt casts each child, so each must be a TreeNode. getParent
			// returns null, which makes this root the top of every chain getTree builds.
			TreeNode node = new TreeNode() {
				Vector children = new Vector();
				{
					children.addElement(model1);
					children.addElement(model2);
					children.addElement(rulesModel.getPropFamilies().elementAt(0));
				}
				public TreeNode getChildAt(int param) {
					return (TreeNode) children.elementAt(param);
				}

				public int getChildCount() {
					return children.size();
				}
				public TreeNode getParent(){
					return null;
				}

				public int getIndex(TreeNode parent) {
					for (int i = 0; i < children.size(); i++) {
						if (parent.equals(children.elementAt(i))) {
							return i;
						}
					}
					return -1;
				}

				public boolean getAllowsChildren(){
					return true;
				}

				public boolean isLeaf() {
					return false;
				}

				public Enumeration children() {
					return children.elements();
				}

				public String toString() {
					return "Models";
				}

			};
			// A new model on each call clears any selection left from the previous use.
			trNodes.setModel(new DefaultTreeModel(node));
			trNodes.revalidate();
			this.setSize(300, 480);
			this.setVisible(true);
		}

		private void initComponents() {
			this.setDefaultCloseOperation(this.HIDE_ON_CLOSE);
			this.setTitle("Select nodes that define a rule");
			this.getContentPane().add("North", new JLabel("Select one or more nodes that will define the rule:"));
			trNodes = new JTree();
			JScrollPane centerPane = new JScrollPane(trNodes);
			this.getContentPane().add("Center", centerPane);
			JPanel buttonsPanel = new JPanel();
			buttonsPanel.add(buttSelect);
			buttonsPanel.add(buttCancel);

			this.getContentPane().add("South", buttonsPanel);

			buttSelect.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent a) {
					DefaultMutableTreeNode tr = null;
					JTree tree = null;
					// The first model passed to showSelector picks the target tree: the source
					// means conditions and the destination means actions. If the two models are
					// equal, conditions are chosen.
					if (model1.equals(source)) {
						tr = (DefaultMutableTreeNode) trConditions.getModel().getRoot();
						tree = trConditions;
					} else if (model1.equals(destination)) {
						tr = (DefaultMutableTreeNode) trActions.getModel().getRoot();
						tree = trActions;
					}
					TreePath[] paths = trNodes.getSelectionPaths();
					Vector usePaths = new Vector();

					// With nothing selected, the handler returns and the frame stays open.
					if (paths == null) return;
					//Skip the paths that are descendants of another selected path
					for (int i = 0; i < paths.length; i++) {
						TreePath path = paths[i];
						boolean pathToBeUsed = true;
						for (int j = 0; j < paths.length; j++) {
							if (path != paths[j]) {
								if (paths[j].isDescendant(path)) {
									pathToBeUsed = false;
									break;
								}
							}
						}
						if (pathToBeUsed) {
							usePaths.addElement(path);
						}
					}
					for (int i = 0; i < usePaths.size(); i++) {
						TreePath p = (TreePath) usePaths.elementAt(i);
						DefaultMutableTreeNode tN;
						System.out.println("" + p.getPath()[p.getPath().length - 1]);
						// getTree copies the picked node together with its ancestors and all its
						// descendants, and addNodes merges that chain into the tree root, sharing
						// any branches that already exist.
						tN = getTree((TreeNode)p.getPath()[p.getPath().length - 1]);
						addNodes(tr, tN);
					}

					tr.setUserObject("Models");
					tree.setModel(new DefaultTreeModel(tr));
					// Removing the listener before adding it keeps exactly one registration of the
					// shared listener, on the tree and on its new model.
					tree.removeTreeSelectionListener(treeListener);
					tree.getModel().removeTreeModelListener(treeListener);
					tree.getModel().addTreeModelListener(treeListener);
					tree.addTreeSelectionListener(treeListener);
					tree.revalidate();
					tree.update(trConditions.getGraphics());

					System.out.println(">"+trNodes.getSelectionPaths().length);
					setVisible(false);
				}
			});

			buttCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent a) {
					setVisible(false);
				}
			});
		}

		/*
		 * Receives a node and returns a tree made of its ancestors, the node
		 * itself and the node's children
		 */
		public DefaultMutableTreeNode getTree(TreeNode node) {
			// A PropTreeNode is copied with its copy constructor, so the rule tree holds its own
			// PropTreeNode object rather than the model's.
			if (node instanceof PropTreeNode) {
				node = new PropTreeNode((PropTreeNode) node);
			}
			DefaultMutableTreeNode leaf = new DefaultMutableTreeNode(node);
			DefaultMutableTreeNode top = leaf;
			DefaultMutableTreeNode tn;
			TreeNode tnParent = node;
			// Walks up node's parents, wrapping each one in a new node and hanging the chain built
			// so far beneath it. Example: if node's parents are F, then M, then the Models root,
			// the result is Models > M > F > node.
			while ((tnParent = tnParent.getParent()) != null) {
					tn = new DefaultMutableTreeNode(tnParent);
					tn.insert(top, tn.getChildCount());
					top = tn;
			}
			// Descendants are added under the wrapper of the picked node, not under the top of the
			// chain.
			addChildren(leaf, node);
			return top;
		}

		/*
		 * This method is used to add the children of node to tree of tn.
		 */
		public void addChildren(DefaultMutableTreeNode tn, TreeNode node) {
			if (node.isLeaf()) return;
			for (int i = 0; i < node.getChildCount(); i++) {
				TreeNode newNode = node.getChildAt(i);
				if (newNode instanceof PropTreeNode) {
					newNode = new PropTreeNode((PropTreeNode) newNode);
				}
				DefaultMutableTreeNode tmp = new DefaultMutableTreeNode(newNode);
				tn.add(tmp);
				addChildren(tmp, node.getChildAt(i));
			}
		}

		/* This method is used to add the tree defined by node2 into the tree
		 * that is contained in source.
		 */
		public void addNodes(DefaultMutableTreeNode source, DefaultMutableTreeNode node2) {
			for (int i = 0; i < source.getChildCount(); i++) {
				if (((DefaultMutableTreeNode) source.getChildAt(i)).getUserObject().equals(node2.getUserObject())) {
					if (node2.isLeaf()) {
						return;
					}
					for (int j = 0; j < node2.getChildCount(); j++) {
						addNodes((DefaultMutableTreeNode) source.getChildAt(i),
								(DefaultMutableTreeNode) node2.getChildAt(j));
					}
					return;
				}
			}
			source.add(node2);
		}

		/**
		 * Rebuilds the conditions tree for the rule. It empties the existing root and builds a
		 * full copy of the Models tree. For each PropTreeNode leaf the rule has a condition on, it
		 * stores the rule's value and merges that leaf's ancestor chain into the root.
		 */
		public void defineSourceTree(final AnimatableModel m1, final AnimatableModel m2, Rule rule) {
			// Closes any open cell editor before the nodes under it are removed.
			trConditions.cancelEditing();
			DefaultTreeModel model = (DefaultTreeModel) trConditions.getModel();
			DefaultMutableTreeNode tr = (DefaultMutableTreeNode) model.getRoot();
			//Remove children until getFirstChild() fails
			while(true) {
				try {
					model.removeNodeFromParent((DefaultMutableTreeNode) tr.getFirstChild());
				} catch (Exception e) {
					break;
				}
			}
			tr.setUserObject("Empty");
			// The reused root goes into a fresh model, which carries no listeners.
			DefaultTreeModel model2 = new DefaultTreeModel(tr);
			trConditions.setModel(model2);
			model2.reload(tr);
			TreeNode tn = new TreeNode() {
				Vector children = new Vector();
				{
					children.addElement(m1);
					children.addElement(m2);
					children.addElement(rulesModel.getPropFamilies().elementAt(0));
				}
				public TreeNode getChildAt(int param) {
					return (TreeNode) children.elementAt(param);
				}

				public int getChildCount() {
					return children.size();
				}
				public TreeNode getParent(){
					return null;
				}

				public int getIndex(TreeNode parent) {
					for (int i = 0; i < children.size(); i++) {
						if (parent.equals(children.elementAt(i))) {
							return i;
						}
					}
					return -1;
				}

				public boolean getAllowsChildren(){
					return true;
				}

				public boolean isLeaf() {
					return false;
				}

				public Enumeration children() {
					return children.elements();
				}

				public String toString() {
					return "Models";
				}
			};

			DefaultMutableTreeNode top = getTree(tn);
			trConditions.removeTreeSelectionListener(treeListener);
			trConditions.getModel().removeTreeModelListener(treeListener);

			//Find all the leaves
			Vector paths = new Vector();
			// Collects the leaf wrappers of the full copy, depth-first.
			findLeaves(top, paths);
			for (int i = 0; i < paths.size(); i++) {
				DefaultMutableTreeNode path = (DefaultMutableTreeNode) paths.elementAt(i);
				if (path.getUserObject() instanceof PropTreeNode) {
					PropTreeNode pn = (PropTreeNode) path.getUserObject();
					if (rule.hasCondition(pn.getPropEditable(), pn.getPropIndex())) {
						// The root is renamed on the first match. If the rule has no matching
						// condition, it stays Empty, which the check below tests.
						tr.setUserObject("Models");
						//Set the value of the tree node that is being added
						pn.setValue(rule.getCondValue(pn));
						addNodes(tr, getTree(pn));
					}
				}
			}
			// The editing listener is attached only when the tree shows at least one condition.
			if (!"Empty".equals(model2.getRoot().toString())) {
				model2.addTreeModelListener(treeListener);
				trConditions.addTreeSelectionListener(treeListener);
			}
			// getRowCount grows as rows are expanded, so it is read again on each pass. Expanding
			// from top to bottom opens every nested level in a single loop.
			int rowCount = trConditions.getRowCount();
			for (int i = 0; i < rowCount; i++) {
				trConditions.expandRow(i);
				rowCount = trConditions.getRowCount();
			}
			// update repaints the tree at once with its own graphics.
			trConditions.update(trConditions.getGraphics());
		}

		/**
		 * The counterpart of defineSourceTree for the actions tree. It tests hasAction and takes
		 * values from getActValue.
		 */
		public void defineDestinationTree(AnimatableModel m1, AnimatableModel m2, Rule rule) {
			trActions.cancelEditing();
			DefaultTreeModel model = (DefaultTreeModel) trActions.getModel();
			DefaultMutableTreeNode tr = (DefaultMutableTreeNode) model.getRoot();
			//Remove children until getFirstChild() fails
			while(true) {
				try {
					model.removeNodeFromParent((DefaultMutableTreeNode) tr.getFirstChild());
				} catch (Exception e) {
					break;
				}
			}
			tr.setUserObject("Empty");
			DefaultTreeModel model2 = new DefaultTreeModel(tr);
			trActions.setModel(model2);
			model2.reload(tr);
			TreeNode tn = new TreeNode() {
				Vector children = new Vector();
				{
					children.addElement(m1);
					children.addElement(m2);
					children.addElement(rulesModel.getPropFamilies().elementAt(0));
				}
				public TreeNode getChildAt(int param) {
					return (TreeNode) children.elementAt(param);
				}

				public int getChildCount() {
					return children.size();
				}
				public TreeNode getParent(){
					return null;
				}

				public int getIndex(TreeNode parent) {
					for (int i = 0; i < children.size(); i++) {
						if (parent.equals(children.elementAt(i))) {
							return i;
						}
					}
					return -1;
				}

				public boolean getAllowsChildren(){
					return true;
				}

				public boolean isLeaf() {
					return false;
				}

				public Enumeration children() {
					return children.elements();
				}

				public String toString() {
					return "Models";
				}
			};

			DefaultMutableTreeNode top = getTree(tn);
			trActions.removeTreeSelectionListener(treeListener);
			trActions.getModel().removeTreeModelListener(treeListener);

			//Find all the leaves
			Vector paths = new Vector();
			findLeaves(top, paths);
			for (int i = 0; i < paths.size(); i++) {
				DefaultMutableTreeNode path = (DefaultMutableTreeNode) paths.elementAt(i);
				if (path.getUserObject() instanceof PropTreeNode) {
					PropTreeNode pn = (PropTreeNode) path.getUserObject();
					if (rule.hasAction(pn.getPropEditable(), pn.getPropIndex())) {
						tr.setUserObject("Models");
						pn.setValue(rule.getActValue(pn));
						addNodes(tr, getTree(pn));
					}
				}
			}
			if (!"Empty".equals(model2.getRoot().toString())) {
				model2.addTreeModelListener(treeListener);
				trActions.addTreeSelectionListener(treeListener);
			}
			int rowCount = trActions.getRowCount();

			for (int i = 0; i < rowCount; i++) {
				trActions.expandRow(i);
				rowCount = trActions.getRowCount();
			}
			trActions.update(trActions.getGraphics());
		}
	}

	/**
	 * Depth-first collection of distinct PropTreeNode user objects held by leaves. A leaf holding
	 * anything else, such as the Empty text, is passed over. contains uses equals, so equal
	 * property nodes on two branches are kept once.
	 */
	static public void findPropLeaves(DefaultMutableTreeNode top, Vector leaves) {
		if (top.isLeaf() && top.getUserObject() instanceof PropTreeNode && !leaves.contains(top.getUserObject())) {
			leaves.addElement(top.getUserObject());
			return;
		}
		for (int i = 0; i < top.getChildCount(); i++) {
			findPropLeaves((DefaultMutableTreeNode) top.getChildAt(i), leaves);
		}
	}

	/**
	 * Collects the leaf wrapper nodes themselves, depth-first and left to right.
	 */
	static public void findLeaves(DefaultMutableTreeNode top, Vector leaves) {
		if (top.isLeaf() && !leaves.contains(top)) {
			leaves.addElement(top);
			return;
		}
		for (int i = 0; i < top.getChildCount(); i++) {
			findLeaves((DefaultMutableTreeNode) top.getChildAt(i), leaves);
		}
	}

	/**
	 * A JTree that allows only leaves to be edited, lists its PropTreeNode leaves, and deletes the
	 * selected node when Delete is pressed.
	 */
	class CustomTree extends JTree {
		private Vector leaves = new Vector();

		public CustomTree(TreeNode node) {
			super(node);
			this.addKeyListener(new TreeKeyAdapter());
		}

		public CustomTree() {
			super();
			this.addKeyListener(new TreeKeyAdapter());
		}

		public boolean isPathEditable(TreePath path) {
			Object[] treePath = path.getPath();
			if (treePath == null) {
				return false;
			}
			return ((TreeNode) treePath[treePath.length - 1]).isLeaf();
		}

		/**
		 * Reuses the leaves field as a buffer that is cleared on each call. Returns null rather
		 * than an empty array when there are no property leaves.
		 */
		public PropTreeNode[] getLeaves() {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getModel().getRoot();
			leaves.removeAllElements();
			leaves.setSize(0);
			findPropLeaves(node, leaves);
			if (leaves.isEmpty()) {
				return null;
			}
			PropTreeNode[] result = new PropTreeNode[leaves.size()];
			for (int i = 0; i < leaves.size(); i++) {
				result[i] = (PropTreeNode) leaves.elementAt(i);
			}
			return result;
		}

		private void deleteSelectedNode() {
			TreePath path = getSelectionPath();
			if (path == null) return;
			DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) path.getLastPathComponent();
			// The root cannot be removed, since its parent is null.
			if (curNode.getParent() == null) {
				return;
			}
			Object[] options = {"YES", "CANCEL"};
			int n = JOptionPane.showOptionDialog(null,
					"Node " + curNode + " will be removed.\n" +
					"Are you sure?",
					"Warning",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					options[0]);

			// Option 0 is YES. Cancel or closing the dialog keeps the node. removeNodeFromParent
			// notifies the model's listeners.
			if (n == 0) {
				((DefaultTreeModel) this.getModel()).removeNodeFromParent(curNode);
			}
		}

		class TreeKeyAdapter extends KeyAdapter {
			private boolean ctrlFlag = false;

			/**
			 * The Delete key runs the same confirmed removal as the Delete buttons.
			 */
			public void keyPressed(KeyEvent ke) {
				if (ke.getKeyCode() == ke.VK_CONTROL) {
					ctrlFlag = true;
				} else if (ke.getKeyCode() == ke.VK_Z) {
					//Undo is not supported
				} else if (ke.getKeyCode() == ke.VK_DELETE) {
					deleteSelectedNode();
				}
			}

			public void keyReleased(KeyEvent ke) {
				if (ke.getKeyCode() == ke.VK_CONTROL) {
					ctrlFlag = false;
				}
			}
		}
	}

	/**
	 * Writes the rule names, joined by commas in vector order, into execOrder, which parse uses to
	 * restore that order. Example: Rule0 and Rule1 give execOrder="Rule0,Rule1". The Rule elements
	 * come from the combo box items by index, so they follow the combo box as it was last rebuilt.
	 * The box must hold at least as many items as the vector.
	 */
	public String getXMLRepresentation() {
		String xml = "<AnimRules date=\""+new Date()+"\" execOrder=\"";
		for (int i = 0; i < rules.size(); i++) {
			xml += rules.elementAt(i).toString() + (i == rules.size() - 1?"":",");
		}
		xml += "\" >\n";
		for (int i = 0; i < rules.size(); i++) {
			xml += ((Rule) cbRules.getItemAt(i)).getXMLRepresentation();
		}
		xml += "</AnimRules>\n";
		return xml;
	}

	public AnimatableModel getSourceModel() {
		return source;
	}

	public AnimatableModel getDestinationModel() {
		return destination;
	}

	/**
	 * Exposes the rules themselves as a model. getPropFamilies builds one new Rules family from
	 * the current vector on every call, so it reflects the latest list. Each rule must be a
	 * PropEditable for the cast to succeed.
	 */
	class RulesModel implements AnimatableModel {
		private String name = "Rules Model";
		public Vector getPropFamilies() {
			Vector families = new Vector();
			PropFamily fam = new PropFamily(null);
			fam.setName("Rules");
			for (int i = 0; i < rules.size(); i++) {
				fam.addPropEditable((PropEditable) rules.elementAt(i));
			}
			families.addElement(fam);
			return families;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
