/*
 * Lets the user pick quantifiers from a shared QuantifierLibrary, set their parameter values and
 * collect them in a table of selected quantifiers. Choosing an entry in the combo box loads its
 * parameters into parameterTableModel. Add builds a new Quantifier from the chosen one, writes the
 * edited values into it through saveParameterValues and appends it unless an equal quantifier is
 * already listed. Each table row holds the quantifier and two button cells: ButtonListener opens a
 * description dialog for one and the shared ParameterView editor for the other. When the library
 * notifies update, the combo box is refilled and rows whose quantifier the library no longer
 * contains are dropped.
 */
package fi.dalviria.pe.movida.analysis.guha;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * QuantifierSelector offers an easy to use GUI for selecting and altering the parameters of quantifiers.
 * It observes changes of a QuantifierLibrary and updates itself accordingly.
 * The quantifiers are thus always 'connected' to the library, therefore they cannot be saved to the library
 * here using the class, but a link to QuantifierEditor is provided.
 */

public class QuantifierSelector extends JFrame implements ActionListener, Observer {
	
	/**
	 * actionPerformed dispatches by comparing the event source against these fields by identity,
	 * so each must be the same instance that had this listener added.
	 */
	private JButton btnApply, btnCalculate, btnClose;
	private JMenuItem mnuSaveAll, mnuLoadFile, mnuClose, mnuDelete;
	/**
	 * Lists the library's quantifiers; its item events feed parameterTableModel, whose rows
	 * addSelectedQuantifier reads.
	 */
	private JComboBox comboBox;
	
	/**
	 * Supplies the QuantifierEditor for loading, saving and deleting, and runs the four-fold table
	 * calculation.
	 */
	private Hypotheses guhaApplication;
	private QuantifierLibrary library;
	
	/**
	 * A single dialog reused for the Parameters button of every row.
	 */
	private ParameterView parameterView = new ParameterView();
	/**
	 * Also referenced directly by saveParameterValues so the table redraws after parameter values
	 * change.
	 */
	private QuantifierTableModel quantifierTableModel = new QuantifierTableModel();
	private JTable tblQuantifiers = new JTable(quantifierTableModel);
	private ParameterTableModel parameterTableModel = new ParameterTableModel();
	
	private JTable tblParameters = new JTable(parameterTableModel);
	
	/**
	 * Fields are assigned before initializeComponents because it reads library; every library
	 * quantifier is then listed as selected, and setSelected skips any equal to one already
	 * listed. Any exception is only printed, so the frame can be left partly built.
	 */
	public QuantifierSelector(Hypotheses guhaApplication, QuantifierLibrary library) {
		super();
		try {
			this.guhaApplication = guhaApplication;
			this.library = library;
			// Hiding rather than disposing lets the window be shown again with its selected table
			// intact.
			this.setDefaultCloseOperation(javax.swing.JFrame.HIDE_ON_CLOSE);
			initializeComponents();
			for (Quantifier q : library.getQuantifiers()) {
				setSelected(q);
			}
		} catch (java.lang.Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initializeComponents() throws Exception {
		setJMenuBar(createMenuBar());
		getContentPane().setLayout(new BorderLayout());
		setTitle("Quantifiers");
		// The item listener is added before updateComboBox so refilling the box fires item events
		// that load the selected quantifier's parameters.
		comboBox = new JComboBox(library.getQuantifiers());
		comboBox.addItemListener(parameterTableModel);
		updateComboBox();
		// Columns 1 and 2 hold the Description and Parameters buttons.
		tblQuantifiers.getColumnModel().getColumn(1).setMaxWidth(60);
		tblQuantifiers.getColumnModel().getColumn(2).setMaxWidth(60);
		JScrollPane leftPane = new JScrollPane(tblQuantifiers);
		tblQuantifiers.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Button 3 is the right mouse button; it opens a one-item popup for removing
					// the row.
					if  (e.getButton() == 3) {
						JPopupMenu p = new JPopupMenu();
						JMenuItem remove = new JMenuItem("Remove");
						remove.setToolTipText("Removes the quantifier from this table.");
						// The row is resolved later, when Remove is chosen, so the click point is
						// captured now.
						final Point clickPoint = e.getPoint();
						remove.addActionListener(new ActionListener() {
							public void actionPerformed(ActionEvent e) {
								// Removal only touches this table; the library keeps the
								// quantifier.
								int row = tblQuantifiers.rowAtPoint(clickPoint);
								Quantifier q = (Quantifier) tblQuantifiers.getModel().getValueAt(row, 0);
								((QuantifierTableModel)tblQuantifiers.getModel()).removeRow(row);
								System.out.println("--------------------------------");
							}
						});
						p.add(remove);
						p.show(tblQuantifiers, e.getX(), e.getY());

					}
				}
			});

		// Applies to columns 1 and 2 because getColumnClass reports JButton.class for them.
		ButtonRenderer renderer = new ButtonRenderer();
		tblQuantifiers.setDefaultRenderer(JButton.class, renderer);
		tblQuantifiers.addMouseListener(new ButtonListener(tblQuantifiers));

		JPanel upper = new JPanel();
		upper.setLayout(new BorderLayout());
		upper.add(new JLabel("Selected quantifiers"), BorderLayout.NORTH);
		upper.add(leftPane, BorderLayout.CENTER);

		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add(upper);

		JPanel rightPanel = new JPanel();
		btnApply = new JButton("Add");
		btnApply.setToolTipText("Adds the quantifier with the specified parameter values.");
		btnApply.addActionListener(this);
		btnCalculate = new JButton("Calculate");
		btnCalculate.addActionListener(this);
		btnClose = new JButton("Close");
		btnClose.addActionListener(this);

		rightPanel.setLayout(new BorderLayout());
		rightPanel.setBorder(BorderFactory.createLineBorder(Color.black));
		JPanel choiceAndDescription = new JPanel();
		choiceAndDescription.add(new JLabel("Quantifier:  "));
		// Only logs the selected index; parameter loading happens in the item listener.
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println(comboBox.getSelectedIndex() + " selected.");
			}
		});
		choiceAndDescription.add(comboBox);
		JPanel buttonRow = new JPanel();
		buttonRow.add(btnApply);
		buttonRow.add(btnCalculate);
		buttonRow.add(btnClose);

		JPanel param = new JPanel(new BorderLayout());
		param.add(new JLabel("Parameters: "), BorderLayout.NORTH);
		param.add(new JScrollPane(tblParameters), BorderLayout.CENTER);
		param.setBorder(BorderFactory.createLineBorder(Color.black));
		rightPanel.add(choiceAndDescription, BorderLayout.NORTH);
		rightPanel.add(param, BorderLayout.CENTER);
		rightPanel.add(buttonRow, BorderLayout.SOUTH);

		// Selected table on top, chooser and parameters below, divider 300 pixels down.
		JSplitPane panel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, leftPanel, rightPanel);
		panel.setDividerLocation(300);
		add(panel, BorderLayout.CENTER);

		setSize(new Dimension(500, 700));
	}
	
	private JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		JMenu mnuFile = new JMenu("File");
		mnuSaveAll = new JMenuItem("Save all quantifiers to file");
		mnuSaveAll.setToolTipText("Saves all currently available quantifiers to a file.");
		mnuSaveAll.addActionListener(this);
		mnuLoadFile = new JMenuItem("Load quantifiers from file");
		mnuLoadFile.setToolTipText("Load all quantifiers in an xml file to memory.");
		mnuLoadFile.addActionListener(this);
		mnuClose = new JMenuItem("Close");
		mnuClose.setToolTipText("Closes this window");
		mnuClose.addActionListener(this);
		mnuFile.add(mnuSaveAll);
		mnuFile.add(mnuLoadFile);
		mnuFile.addSeparator();
		mnuFile.add(mnuClose);
		bar.add(mnuFile);
		JMenu mnuEdit = new JMenu("Edit");
		mnuDelete = new JMenuItem("Delete quantifier");
		mnuDelete.setToolTipText("Erases the quantifier from memory");
		mnuDelete.addActionListener(this);
		mnuEdit.add(mnuDelete);
		bar.add(mnuEdit);
		return bar;
	}
	
	/**
	 * Reads column 0 of every row, in row order, into a new vector.
	 */
	public Vector<Quantifier> getAllSelected() {
		Vector<Quantifier> foundQuantifiers = new Vector<Quantifier>();
		for (Quantifier quantifier : ((QuantifierTableModel)tblQuantifiers.getModel()).getQuantifiers()) {
			foundQuantifiers.add(quantifier);
		}
		return foundQuantifiers;
	}
	
	/**
	 * Uses contains, so the match is by equals, not identity.
	 */
	public boolean isSelected(Quantifier quantifier) {
		return getAllSelected().contains(quantifier);
	}

	/**
	 * Returns false only when some other row object is equal to quantifier; the identity check
	 * stops a quantifier already in the table from matching itself while its own values are being
	 * edited. Example: editing row A so it equals row B returns false.
	 */
	public boolean isNewQuantifier(Quantifier quantifier) {
		Vector<Quantifier> selectedQuantifiers = getAllSelected();
		for (Quantifier q : selectedQuantifiers)
			if (q != quantifier && q.equals(quantifier))
				return false;
		return true;
	}
	
	/**
	 * Removing from the library notifies observers; update then drops the matching rows from this
	 * table.
	 */
	public void deleteQuantifier() {
		Quantifier deletedQ = guhaApplication.getQuantifierEditor()
			.selectQuantifier("Select the quantifier to be deleted:", library, this);
		if (deletedQ != null) {
			library.removeQuantifier(deletedQ);
		}
	}
	
	/**
	 * The row gets a new Quantifier object rather than the library entry, so later edits through
	 * ParameterView act on the row's object. A false result from saveParameterValues means an
	 * equal quantifier is already listed and the values were rolled back.
	 */
	private void addSelectedQuantifier() {
		Quantifier newQuantifier = (Quantifier)comboBox.getSelectedItem();
		if (newQuantifier == null)
			return;
		Quantifier q = new Quantifier(newQuantifier);
		if (saveParameterValues(parameterTableModel, q)) {
			setSelected(q);
		}
		else {
			JOptionPane.showMessageDialog(this, "The quantifier could not be added to the table since there " +
				"already is a similar quantifier.\nThe quantifiers must have different names or different " +
				"parameter values.", "Could not add quantifier", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Adds a row only when no equal quantifier is already listed.
	 */
	private void setSelected(Quantifier quantifier) {
		if (isSelected(quantifier) == false) {
			((QuantifierTableModel)tblQuantifiers.getModel()).addQuantifierRow(quantifier);
		}
	}
	
	/**
	 * Rebuilt from the library each time, so the box always mirrors its current contents.
	 */
	private void updateComboBox() {
		comboBox.removeAllItems();
		for (Quantifier q : library.getQuantifiers())
			comboBox.addItem(q);
	}
	
	/**
	 * Iterates the original list while removing from a copy so the loop's vector is not modified;
	 * the model is reset only when a row was dropped, which also gives every remaining row new
	 * button cells.
	 */
	private void updateQuantifierTable() {
		Vector<Quantifier> currentQuantifiers = ((QuantifierTableModel) tblQuantifiers.getModel()).getQuantifiers();
		Vector<Quantifier> remaining = new Vector(currentQuantifiers);
		boolean somethingRemoved = false;
		for (Quantifier quantifier : currentQuantifiers) {
			if (! library.contains(quantifier)) {
				remaining.remove(quantifier);
				somethingRemoved = true;
			}
		}
		if (somethingRemoved)
			((QuantifierTableModel) tblQuantifiers.getModel()).setDataVector(remaining);
	}
	
	/**
	 * A null result means nothing was loaded; otherwise addLibrary merges the quantifiers in,
	 * skipping those the library already contains.
	 */
	public void readFile() {
		QuantifierLibrary quantifierLibrary = guhaApplication.getQuantifierEditor().readLibraryFromFile();
		if (quantifierLibrary != null) {
			library.addLibrary(quantifierLibrary);
			guhaApplication.infoToUser("All quantifiers loaded from a file.");
		}
	}
	
	/** Tries to save the new/altered parameter values, but will keep
	 * the old values if the new value combination is identical with
	 * a pre-existing quantifier in the table. Returns true if the
	 * parameter values were saved.
	 */
	
	private boolean saveParameterValues(ParameterTableModel ptm, Quantifier editable) {
		// Taken before the loop so it can be written back if the new combination duplicates
		// another row.
		HashMap<String, Float> oldValues = editable.getParameterValues();
		for (int i = 0; i < ptm.getRowCount(); i++) {
			// Column 0 holds the parameter name and column 1 its Float value.
			editable.setParameterValue((String) ptm.getValueAt(i, 0), (Float) ptm.getValueAt(i, 1));
		}
		boolean newQuantifier = isNewQuantifier(editable);
		if (newQuantifier == false)
			editable.setParameterValues(oldValues);
		// Fired even after a rollback so the table shows the quantifier's current state.
		quantifierTableModel.fireTableDataChanged();
		return newQuantifier;
	}
	
	
	//=========== events =================================================
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnApply) {
			addSelectedQuantifier();
		}
		else if (source == btnCalculate) {
			// Calculate hands the work to the application's four-fold table generation.
			guhaApplication.generateFourFoldTables();
		}
		else if (source == btnClose || source == mnuClose) {
            this.setVisible(false);
		}
		else if (source == mnuSaveAll) {
			guhaApplication.getQuantifierEditor().saveLibrary(library);
		}
		else if (source == mnuLoadFile) {
			readFile();
		}
		else if (source == mnuDelete) {
			deleteQuantifier();
		}
	}
	
	/** Updates the quantifierlist and the parameters combo box of the GUI.
	 */
	
	public void update(Observable observed, Object object) {
		System.out.println("QF notified of library change.");
		// Reacts only to the library this window was given.
		if (observed == library) {
			updateComboBox();
			updateQuantifierTable();
		}
	}

	
	/**
	 * One shared JButton paints every button cell, always labelled "?"; it copies pressed and
	 * armed state from the cell's own JButton so a press on that cell shows.
	 */
	class ButtonRenderer extends JButton implements TableCellRenderer {

		public ButtonRenderer() {
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
			JButton button = (JButton) value;
			if (button == null) {
				setText("?");
				getModel().setPressed(false);
				getModel().setArmed(false);
			}
			else {
				setText("?");
				getModel().setPressed(button.getModel().isPressed());
				getModel().setArmed(button.getModel().isArmed());
			}
			return this;
		}
	}

	/**
	 * row and tableColumn are set on mouse press and reused by click and release, so those
	 * handlers act on the cell where the press happened.
	 */
	class ButtonListener extends MouseAdapter {

		private JTable table;
		private int row, column, tableColumn;
		private boolean paintOnRelease;

		ButtonListener(JTable table)
		{
			this.table = table;
		}

		/**
		 * Presses outside the button columns leave the stored row and column unchanged.
		 */
		public void mousePressed(MouseEvent e) {
			if ( !buttonColumn(e) ) {
				return;
			}
            row = table.rowAtPoint(e.getPoint());
            tableColumn = table.columnAtPoint(e.getPoint());
			paintButton(true);
			paintOnRelease = true;
		}

		/**
		 * Double clicks are ignored; column 1 shows the quantifier's description in an
		 * always-on-top read-only dialog, column 2 opens ParameterView on the row's quantifier.
		 */
		public void mouseClicked(MouseEvent e) {
			int col = getColumn(e);
			if (e.getClickCount() > 1)
				return;
			System.out.println("------------------------------------");
			System.out.println(row);
			System.out.println(table.getValueAt(row, 0));
			Quantifier quantifier = (Quantifier) table.getValueAt(row, 0);
			if (col == 1) {
				String desc = quantifier.getDescription();
				JDialog dialog = new JDialog();
				System.out.println("Location " + e.getX() + "," + e.getY());
				dialog.setLocation(e.getPoint());
				dialog.setAlwaysOnTop(true);
				JTextArea text = new JTextArea(5, 10);
				text.setEditable(false);
				text.setText(desc);
				dialog.add(text);
				dialog.pack();
				dialog.setVisible(true);
				paintOnRelease = false;
			}
			else if (col == 2) {
				parameterView.showViewFor(quantifier);
			}
		}

		/**
		 * Unpaints only when the press landed on a button cell, then clears the flag.
		 */
		public void mouseReleased(MouseEvent e) {
			if (paintOnRelease == true) {
				paintButton(false);
			}
			paintOnRelease = false;
		}

		private boolean buttonColumn(MouseEvent e) {
			int col = getColumn(e);
			return (col == 1 || col == 2);
		}

		/** Returns the model index of the column at the specified event.
		 */

		private int getColumn(MouseEvent e) {
			int viewIndex = table.columnAtPoint(e.getPoint());
			return table.convertColumnIndexToModel(viewIndex);
		}

		/**
		 * Sets pressed and armed on the cell's own JButton, which ButtonRenderer copies on the
		 * next paint.
		 */
		private void paintButton(boolean paint) {
			Object o = table.getValueAt(row, tableColumn);
			if (o instanceof JButton) {
				JButton button = (JButton)o;
				button.getModel().setPressed(paint);
				button.getModel().setArmed(paint);
				table.setValueAt(button, row, tableColumn);
			}
		}
	}


	
	/**
	 * Each row is [quantifier, description button, parameters button]; column 0 holds the
	 * Quantifier object itself.
	 */
	class QuantifierTableModel extends AbstractTableModel {
		
		/// Holds all the quantifiers as row vectors.
		
		private Vector<Vector<Object>> contents = new Vector<Vector<Object>>();
		
		/// The names of the columns.
		
		private final String[] columnNames = {"Name", "Description", "Parameters"};

		public String getColumnName(int c) {
			return columnNames[c];
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return contents.get(rowIndex).get(columnIndex);
		}
		
		/**
		 * Reporting JButton.class for columns 1 and 2 makes the table use ButtonRenderer there.
		 */
		public Class getColumnClass(int index) {
			if (index == 1 || index == 2) {
				return JButton.class;
			}
			else if (index == 0) {
				return Quantifier.class;
			}
			else {
				return String.class;
			}
		}
		
		@Override
		public int getRowCount() {
			return contents.size();
		}
		
		@Override
		public int getColumnCount() {
			return columnNames.length;
		}
		
		public void removeRow(int rowIndex) {
			contents.removeElementAt(rowIndex);
			fireTableRowsDeleted(rowIndex, rowIndex);
		}
		
		/**
		 * No cell is edited in place; parameter changes go through ParameterView.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		/**
		 * Replaces all rows at once, building fresh button cells for each quantifier.
		 */
		public void setDataVector(Vector<Quantifier> quantifiers) {
			Vector<Vector<Object>> newContents = new Vector<Vector<Object>>();
			for (Quantifier quantifier : quantifiers) {
				newContents.add(makeNewRowFor(quantifier));
			}
			contents = newContents;
			fireTableDataChanged();
		}
		
		public Vector<Quantifier> getQuantifiers() {
			Vector<Quantifier> qs = new Vector<Quantifier>();
			for (Vector<Object> row : contents) {
				qs.add((Quantifier)row.firstElement());
			}
			return qs;
		}
		
		public void addQuantifierRow(Quantifier quantifier) {
			contents.add(makeNewRowFor(quantifier));
			fireTableRowsInserted(contents.size(), contents.size());
		}

		/**
		 * Every row gets its own two JButtons so their pressed state can differ per row.
		 */
		private Vector<Object> makeNewRowFor(Quantifier quantifier) {
			Vector<Object> newRow = new Vector<Object>();
			newRow.add(quantifier);
			newRow.add(new JButton());
			newRow.add(new JButton());
			return newRow;
		}
	}

	
	

	/** Table model over the parameters of a quantifier.
	 * Listens to the selections of the quantifier combo box.
	 */
	
	class ParameterTableModel extends AbstractTableModel implements ItemListener {
		
		private final String[] columnNames = {"Name", "Value"};
		
		/// Holds the parameters as row vectors of name and value.
		
		private Vector<Vector<Object>> contents = new Vector<Vector<Object>>();

		/**
		 * Declaring Float for column 1 makes JTable use its numeric editor, which hands setValueAt
		 * a Float.
		 */
		public Class getColumnClass(int index) {
			if (index == 0)
				return String.class;
			else if (index == 1)
				return Float.class;
			else
				return Object.class;
		}

		public int getColumnCount() {
			return columnNames.length;
		}
		
		public int getRowCount() {
			return contents.size();
		}
		
		public Object getValueAt(int r, int c) {
			return contents.get(r).get(c);
		}
		
		/**
		 * Only column 1 is stored. A value that is not a Float raises ClassCastException, and a
		 * null value raises NullPointerException when unboxed; either shows an error dialog and
		 * keeps the old value. Edits change only the row, not any Parameter object.
		 */
		public void setValueAt(Object value, int row, int column) {
			if (column == 1) {
				float newValue = 0.0F;
				try {
					newValue = (float) ((Float) value);
				} catch (ClassCastException e) {
					JOptionPane.showMessageDialog(QuantifierSelector.this, "The parameters can get only float values!", "Format error",
						JOptionPane.ERROR_MESSAGE);
					return;
				} catch (NullPointerException e) {
					JOptionPane.showMessageDialog(QuantifierSelector.this, "No value entered for the parameter. Old value is retained.",
						"Empty column", JOptionPane.ERROR_MESSAGE);
					return;
				}
				contents.get(row).setElementAt(newValue, column);
				fireTableCellUpdated(row, column);
			}
		}
		
		public boolean isCellEditable(int row, int column) {
			return (column == 1);
		}
		
		public String getColumnName(int c) {
			return columnNames[c];
		}
		
		/**
		 * Replaces every row and redraws the whole table.
		 */
		public void setData(Vector<Parameter> parameters) {
			contents.clear();
			for (Parameter parameter : parameters) {
				contents.add(makeNewRow(parameter));
			}
			fireTableDataChanged();
		}

		private Vector<Object> makeNewRow(Parameter parameter) {
			Vector<Object> row = new Vector<Object>();
			row.add(parameter.getName());
			row.add(parameter.getValue());
			return row;
		}
		
		/**
		 * Runs for both select and deselect events and always reloads from the current selection,
		 * showing an empty table when nothing is selected.
		 */
		public void itemStateChanged(ItemEvent event) {
			if (event.getSource() == comboBox) {
				Quantifier q = (Quantifier) comboBox.getSelectedItem();
				if (q != null)
					setData(q.getParameters());
				else
					setData(new Vector<Parameter>());
			}
		}
	}

	
	

	/** A window for setting the parameter values of a quantifier in the table.
	 * Edits copies of the parameters and saves them to the quantifier on request.
	 */

	class ParameterView extends JDialog implements ActionListener {

		private JButton setButton, closeButton;
		private ParameterTableModel parameterList;
		/**
		 * Starts as an empty Quantifier so initComponents has parameters to load before any row is
		 * chosen.
		 */
		private Quantifier quantifier = new Quantifier();

		public ParameterView() {
			initComponents();
			pack();
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			setTitle("Set parameters");
		}

		public void showViewFor(Quantifier quantifier) {
			setQuantifier(quantifier);
			setVisible(true);
		}

		/**
		 * The rows are built from new Parameter objects made from the quantifier's own, and values
		 * reach the quantifier only through saveChanges.
		 */
		private void setQuantifier(Quantifier q) {
			quantifier = q;
			// make new copies of quantifier parameter:
			Vector<Parameter> copy = new Vector<Parameter>();
			for (Parameter parameter : q.getParameters()) {
				copy.add(new Parameter(parameter));
			}
			parameterList.setData(copy);
		}

		/**
		 * This model is separate from the outer one and has no combo box listener, so it changes
		 * only through setQuantifier.
		 */
		private void initComponents() {
			parameterList = new ParameterTableModel();
			parameterList.setData(quantifier.getParameters());
			JTable table = new JTable(parameterList);
			add(new JScrollPane(table), BorderLayout.CENTER);
			JPanel buttonPanel = new JPanel();
			setButton = new JButton("Set");
			setButton.setToolTipText("Exit and save changes");
			setButton.addActionListener(this);
			closeButton = new JButton("Close");
			closeButton.setToolTipText("Exit without saving changes");
			closeButton.addActionListener(this);
			buttonPanel.add(setButton);
			buttonPanel.add(closeButton);
			add(buttonPanel, BorderLayout.SOUTH);
		}

		/**
		 * Writes the edited values into the row's quantifier itself; on a duplicate they are
		 * rolled back and the dialog stays open so the user can try other values.
		 */
		private void saveChanges() {
			boolean saved = saveParameterValues(parameterList, quantifier);
			if (saved == false)
				JOptionPane.showMessageDialog(this, "The suggested parameter values can not be set " +
					"because there is already a similar quantifier in the table", "Cannot set the parameter values",
					JOptionPane.ERROR_MESSAGE);
			else
				setVisible(false);
		}

		/**
		 * Set saves and hides on success; Close hides without saving.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == setButton) {
				saveChanges();
			}
			else if (source == closeButton) {
				setVisible(false);
			}
		}
	}
}
