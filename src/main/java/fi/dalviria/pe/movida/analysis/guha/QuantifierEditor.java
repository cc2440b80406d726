package fi.dalviria.pe.movida.analysis.guha;

import fi.dalviria.pe.movida.util.FileFilter;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Window for creating and editing the quantifiers of the GUHA analysis' quantifier library, and
 * for reading and saving quantifier libraries (XML files with a &lt;Quantifiers&gt; element, the
 * form of {@link QuantifierLibrary#getXMLRepresentation()}).
 * A quantifier is defined by a name, a description and a definition over the four-fold table
 * values a, b, c, d, r, s, k, l, m and parameters, for example "a*d>c*b" or "b=0 AND a>=p".
 */
public class QuantifierEditor extends JFrame implements ActionListener {

	private Hypotheses guhaApplication;

	private JList quantifierList = new JList();
	private JTextField tfName = new JTextField(30);
	private JTextField tfDefinition = new JTextField(30);
	private JTextArea taDescription = new JTextArea(4, 30);
	private JButton btnNew = new JButton("New");
	private JButton btnSave = new JButton("Save");
	private JButton btnDelete = new JButton("Delete");
	private JMenuItem mnuOpen = new JMenuItem("Open library...");
	private JMenuItem mnuSaveLibrary = new JMenuItem("Save library...");
	private JMenuItem mnuClose = new JMenuItem("Close");
	private JFileChooser fileChooser = new JFileChooser();

	/** The quantifier being edited, or null for a new one */
	private Quantifier edited;

	public QuantifierEditor(Hypotheses guhaApplication) {
		// The GUHA window builds its quantifier library after this editor, so the library is
		// read only when it is needed.
		this.guhaApplication = guhaApplication;
		setTitle("Quantifier Editor");
		// Closing only hides the window. The fields keep their content, and componentShown
		// refreshes the list when it is shown again.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

		FileFilter filter = new FileFilter();
		filter.addExtension("xml");
		filter.setDescription("Quantifier libraries (*.xml)");
		fileChooser.setFileFilter(filter);

		JMenuBar menuBar = new JMenuBar();
		JMenu mnuFile = new JMenu("File");
		mnuFile.add(mnuOpen);
		mnuFile.add(mnuSaveLibrary);
		mnuFile.addSeparator();
		mnuFile.add(mnuClose);
		menuBar.add(mnuFile);
		setJMenuBar(menuBar);

		quantifierList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Adjusting events are skipped, and so are the null selections caused by clearSelection or
		// setListData, so the fields are not blanked by them.
		quantifierList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (!e.getValueIsAdjusting() && quantifierList.getSelectedValue() != null) {
					showQuantifier((Quantifier) quantifierList.getSelectedValue());
				}
			}
		});

		JPanel fields = new JPanel(new BorderLayout());
		JPanel labels = new JPanel(new GridLayout(2, 1));
		labels.add(new JLabel("Name:"));
		labels.add(new JLabel("Definition:"));
		JPanel texts = new JPanel(new GridLayout(2, 1));
		texts.add(tfName);
		texts.add(tfDefinition);
		fields.add("West", labels);
		fields.add("Center", texts);
		JPanel description = new JPanel(new BorderLayout());
		description.add("North", new JLabel("Description:"));
		description.add("Center", new JScrollPane(taDescription));
		fields.add("South", description);

		JPanel buttons = new JPanel();
		buttons.add(btnNew);
		buttons.add(btnSave);
		buttons.add(btnDelete);

		JPanel right = new JPanel(new BorderLayout());
		right.add("North", fields);
		right.add("South", buttons);

		getContentPane().add("West", new JScrollPane(quantifierList));
		getContentPane().add("Center", right);

		btnNew.addActionListener(this);
		btnSave.addActionListener(this);
		btnDelete.addActionListener(this);
		mnuOpen.addActionListener(this);
		mnuSaveLibrary.addActionListener(this);
		mnuClose.addActionListener(this);

		// The list is rebuilt each time the window is shown, because the library can change while
		// the editor is hidden.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				updateList();
			}
		});
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == btnNew) {
			showQuantifier(null);
		} else if (source == btnSave) {
			saveQuantifier();
		} else if (source == btnDelete) {
			if (edited != null) {
				// The fields are cleared right after removal, so edited no longer refers to the
				// removed quantifier.
				guhaApplication.getQuantifierLibrary().removeQuantifier(edited);
				showQuantifier(null);
				updateList();
			}
		} else if (source == mnuOpen) {
			QuantifierLibrary library = readLibraryFromFile();
			if (library != null) {
				// The quantifiers read are merged into the current library instead of replacing
				// it.
				guhaApplication.getQuantifierLibrary().addLibrary(library);
				updateList();
			}
		} else if (source == mnuSaveLibrary) {
			saveLibrary(guhaApplication.getQuantifierLibrary());
		} else if (source == mnuClose) {
			setVisible(false);
		}
	}

	/**
	 * Asks for a file and reads a quantifier library from it.
	 * @return the library read, or null if the dialog was cancelled or the file is not a valid
	 * quantifier library
	 */
	public QuantifierLibrary readLibraryFromFile() {
		fileChooser.setDialogTitle("Open a quantifier library");
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = fileChooser.getSelectedFile();
		QuantifierLibrary library = new QuantifierLibrary();
		try {
			// Parse errors, I/O errors and an invalid structure all end in the same message dialog
			// below.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
			if (library.parse(doc)) {
				return library;
			}
		} catch (Exception e) {
			System.out.println("Error while reading quantifiers: " + e);
		}
		JOptionPane.showMessageDialog(this, "The file " + file.getAbsolutePath()
				+ " does not contain a valid quantifier library.", "Invalid file", JOptionPane.ERROR_MESSAGE);
		return null;
	}

	/**
	 * Asks for a file and saves the library into it; ".xml" is added to a name without an
	 * extension.
	 */
	public void saveLibrary(QuantifierLibrary library) {
		fileChooser.setDialogTitle("Save the quantifier library");
		if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = fileChooser.getSelectedFile();
		// Only a name with no dot at all gets ".xml". "lib" becomes "lib.xml", while "lib.v2" is
		// kept as it is.
		if (file.getName().indexOf(".") == -1) {
			file = new File(file.getAbsolutePath() + ".xml");
		}
		try {
			// An existing file is overwritten without asking. FileWriter writes in the platform
			// default charset.
			FileWriter writer = new FileWriter(file);
			writer.write(library.getXMLRepresentation());
			writer.close();
			guhaApplication.infoToUser("Quantifiers saved to file " + file.getAbsolutePath());
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "The quantifiers could not be saved: " + e.getMessage(),
					"Save failed", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Lets the user pick one quantifier of the library.
	 * @return the quantifier picked, or null if the dialog was cancelled or the library is empty
	 */
	public Quantifier selectQuantifier(String title, QuantifierLibrary library, QuantifierSelector parent) {
		Vector<Quantifier> quantifiers = library.getQuantifiers();
		if (quantifiers.isEmpty()) {
			JOptionPane.showMessageDialog(parent, "There are no quantifiers in the library.");
			return null;
		}
		// The options are the Quantifier objects themselves, shown through their toString, which
		// is the name and parameter values. A cancelled dialog returns null.
		return (Quantifier) JOptionPane.showInputDialog(parent, title, "Select quantifier",
				JOptionPane.QUESTION_MESSAGE, null, quantifiers.toArray(), quantifiers.firstElement());
	}

	private void updateList() {
		QuantifierLibrary library = guhaApplication.getQuantifierLibrary();
		// A null library leaves the list as it was, since the GUHA window builds its library
		// later.
		if (library != null) {
			quantifierList.setListData(library.getQuantifiers());
		}
	}

	private void showQuantifier(Quantifier quantifier) {
		edited = quantifier;
		if (quantifier == null) {
			quantifierList.clearSelection();
			tfName.setText("");
			tfDefinition.setText("");
			taDescription.setText("");
		} else {
			tfName.setText(quantifier.getName());
			// The definition shown is the parsed formula's text, not the text originally typed.
			tfDefinition.setText(quantifier.getDefinition());
			taDescription.setText(quantifier.getDescription());
		}
	}

	/**
	 * Adds the quantifier of the fields to the library, or replaces the one being edited.
	 */
	private void saveQuantifier() {
		String name = tfName.getText().trim();
		if (name.length() == 0) {
			JOptionPane.showMessageDialog(this, "The quantifier must have a name.", "No name",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Each save parses a new quantifier, so parameter values set on the edited one are not
		// carried over.
		Quantifier quantifier = Quantifier.parse(tfDefinition.getText());
		if (quantifier == null) {
			JOptionPane.showMessageDialog(this, "The definition " + tfDefinition.getText()
					+ " is not valid.", "Invalid definition", JOptionPane.ERROR_MESSAGE);
			return;
		}
		quantifier.setName(name);
		quantifier.setDescription(taDescription.getText());
		QuantifierLibrary library = guhaApplication.getQuantifierLibrary();
		// When the edited quantifier is no longer in the library, the save adds a new entry
		// instead of replacing one.
		if (edited != null && library.contains(edited)) {
			library.replaceQuantifier(edited, quantifier);
		} else {
			library.addQuantifier(quantifier);
		}
		updateList();
		// When the selection changes, the listener shows the saved quantifier and edited then
		// refers to it.
		quantifierList.setSelectedValue(quantifier, true);
		guhaApplication.infoToUser("Quantifier " + quantifier.getName() + " saved to the library.");
	}
}
