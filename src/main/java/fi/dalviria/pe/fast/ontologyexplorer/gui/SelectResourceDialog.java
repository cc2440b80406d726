package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.gui.list.OntologyListCellRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;

/**
 * Simple dialog for choosing an ontological resource from an ontological model
 *
 */
public class SelectResourceDialog<T extends Resource> extends JDialog implements ActionListener {

	private static final Comparator<Resource> PROPERTY_COMPARATOR = OWLUtility.RESOURCE_COMPARATOR;

	private JList<T> list;

	private T value;
	private Vector<T> resources;
	private OwlModel model;

	/**
	 * @param parentFrame the parent frame of this dialog
	 * @param title the title of this dialog
	 * @param model the ontology model hosting the properties
	 * @param allowedProperties the list of properties from which the user can pick one
	 */
	public SelectResourceDialog(Frame parentFrame, String title, OwlModel model, List<T> allowedProperties) {
		super(parentFrame, title, true);

		this.model = model;
		resources = new Vector<T>(allowedProperties);
		// Sorting a copy keeps the caller's list unchanged and shows the entries in a fixed order.
		Collections.sort(resources, PROPERTY_COMPARATOR);

		initializeComponents();
	}

	private void initializeComponents() {
		JButton okButton = new JButton("Select");
		okButton.setActionCommand("Select");
		okButton.addActionListener(this);
		// As the default button, Enter in the dialog acts like pressing Select.
		getRootPane().setDefaultButton(okButton);

		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);

		list = new JList<T>(resources);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		int listWidth = screenSize.width / 4;
		int listHeight = screenSize.height / 3;

		JScrollPane listScroller = new JScrollPane(list);
		listScroller.setPreferredSize(new Dimension(listWidth, listHeight));

		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					// A double-click goes through the Select button so it follows the same
					// action-command path as a normal click.
					okButton.doClick();
				}
			}
		});

		list.setCellRenderer(new OntologyListCellRenderer(model));
		ToolTipManager.sharedInstance().registerComponent(list);

		JPanel listPanel = new JPanel();
		listPanel.add(listScroller);
		listPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		add(listPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(getOwner());

		// Preselecting the first entry lets Enter or Select return a value at once; with an empty
		// list nothing is selected and the result stays null.
		if (!resources.isEmpty()) {
			list.getSelectionModel().setSelectionInterval(0, 0);
		}
	}

	/**
	 * @return the user selected value
	 */
	public T getValue() {
		return value;
	}

	/**
	 * A global function which when called will show a dialog and allow the user select an item from the set of provided allowed properties
	 *
	 * @param <T> the type of resource which is choosen
	 * @param parentComponent the parent component of this dialog
	 * @param title the title of this dialog
	 * @param model the ontology model hosting the properties
	 * @param allowedProperties the list of properties from which the user can pick one
	 * @return the resource selected by the user
	 */
	public static <T extends Resource> T showSelectionDialog(JComponent parentComponent, String title, OwlModel model, List<T> allowedProperties) {
		Frame frame = JOptionPane.getFrameForComponent(parentComponent);
		SelectResourceDialog<T> dialog = new SelectResourceDialog<T>(frame, title, model, allowedProperties);

		dialog.setVisible(true);

		// Returns null if the user cancelled or closed the window. Unlike the individual dialog,
		// this one is never disposed here.
		return dialog.getValue();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the Select button has this action command; Cancel falls through and leaves value
		// unchanged.
		if ("Select".equals(e.getActionCommand())) {
			// The cast is unchecked but holds, because the list is built only from the T-typed
			// resources vector.
			value = list.getSelectedValue();
		}

		setVisible(false);
	}
}
