/*
 * A Swing dialog for loading OWL-S documents, listing them in a table and running or removing
 * them, backed by an OwlsWrappingUtility built from the given SOAP messenger factory. Documents
 * arrive from a file chooser, a typed URI or a dropped file, and all three go through loadOwls.
 * loadOwls resolves each document to an ontology URI on a SwingWorker, then records it in both the
 * table model and the ontologyUris map. Each row's Execute button and the Remove action later look
 * a document up through these two stores, so they must stay in step. While a document runs, the
 * window passes itself to the utility as the OWLSUtilityUser that picks processes, input values
 * and reports failures.
 */
package fi.dalviria.pe.fast.owls.gui;

import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.FileDropHandler;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.FileDropSupportingApp;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.ExecuteDialog;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.OperationResultDialog;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonRenderer;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableStringRenderer;
import fi.dalviria.pe.fast.owls.util.OWLSUtilityUser;
import fi.dalviria.pe.fast.owls.util.OwlsExecutionUtility;
import fi.dalviria.pe.fast.owls.util.OwlsWrappingUtility;
import fi.dalviria.pe.fast.ws.soap.SOAPMessengerFactory;
import fi.dalviria.pe.fast.ws.soap.socket.SOAPMessengerSocketFactory;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;

public class OWLSWindow extends JDialog
        implements ActionListener, ListSelectionListener, OWLSUtilityUser, FileDropSupportingApp {

    private static final Logger LOGGER = Logger.getLogger(OWLSWindow.class.getPackage().getName());

    /**
     * Start location for the next file chooser, updated by both chooser picks and drops; while
     * null the chooser opens in its default directory.
     */
    private File previousOwlFile;

    private JTable owlsTable;
    private OWLSTableModel owlsTableModel;

    private JButton addButton;
    private JButton removeButton;
    private JButton closeButton;

    /**
     * Does the loading, running and removing of documents; this window only gathers user choices
     * and shows results.
     */
    private OwlsExecutionUtility<?, ?, ?, ?> owlsUtil;
    /**
     * Maps each loaded document URI to the ontology URI its load returned; the Execute path reads
     * it and the Remove action deletes from it.
     */
    private Map<URI, URI> ontologyUris = new HashMap<>();
    private Action removeAction;
    private JPopupMenu owlsTablePopup;

    /**
     *
     * @param messengerFactory SOAP Messenger Factory for communicating with registered
     * grounding services.
     */
    public OWLSWindow(Frame owner, String title, SOAPMessengerFactory messengerFactory) {
        super(owner, title);
        owlsUtil = new OwlsWrappingUtility(messengerFactory);
        initComponents();
        // With no owner this dialog is the whole application, as launched by main, so closing it
        // disposes it; the Close button checks the same setting.
        if (owner == null) {
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        }
    }

    private void initComponents() {
        removeAction = new RemoveAction();
        // Disabled until valueChanged sees a selected row.
        removeAction.setEnabled(false);

        owlsTablePopup = new JPopupMenu();
        owlsTablePopup.add(removeAction);

        owlsTableModel = new OWLSTableModel();
        owlsTable = new JTable(owlsTableModel);
        // Column classes from the model are String and JButton, so these two renderers draw the
        // URI and Execute columns.
        owlsTable.setDefaultRenderer(String.class, new TableStringRenderer());
        owlsTable.setDefaultRenderer(JButton.class, new TableButtonRenderer());
        // Lets clicks on the rendered button cells reach the real JButton held in the model.
        owlsTable.addMouseListener(new TableButtonListener(owlsTable));
        owlsTable.addMouseListener(new TablePopupListener());
        owlsTable.getSelectionModel().addListSelectionListener(this);
        ToolTipManager.sharedInstance().registerComponent(owlsTable);
        JScrollPane tableScroller = new JScrollPane(owlsTable);
        add(tableScroller, BorderLayout.CENTER);

        JPanel rightPanel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(rightPanel, BoxLayout.Y_AXIS);
        rightPanel.setLayout(boxLayout);
        addButton = new JButton("Add");
        addButton.addActionListener(this);
        addButton.setMnemonic(KeyEvent.VK_A);
        rightPanel.add(Box.createGlue());
        rightPanel.add(addButton);
        rightPanel.add(Box.createVerticalStrut(10));
        removeButton = new JButton(removeAction);
        removeButton.setMnemonic(KeyEvent.VK_R);
        rightPanel.add(removeButton);
        rightPanel.add(Box.createGlue());

        add(rightPanel, BorderLayout.EAST);

        JPanel bottomPanel = new JPanel();
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        bottomPanel.add(closeButton);
        add(bottomPanel, BorderLayout.SOUTH);

        pack();
        setLocationRelativeTo(getOwner());

        // Dropped files arrive through receiveDroppedFile.
        FileDropHandler dropHandler = new FileDropHandler(this);
        setTransferHandler(dropHandler);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == addButton) {
            addOWLS();
        } else if (source == closeButton) {
            // The window is hidden, not disposed, so loaded documents remain available if it is
            // shown again; without an owner it is the whole application and is disposed.
            if (getDefaultCloseOperation() == DISPOSE_ON_CLOSE) {
                dispose();
            } else {
                setVisible(false);
            }
        }
    }

    private void addOWLS() {
        URI owlsUri = null;
        Object[] options = {"File", "URI", "Cancel"};
        int selection = JOptionPane.showOptionDialog(this,
                "Select a file in the local file system or specify a URI?",
                "Specify Selection Method",
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                null,
                options,
                options[0]);
        // Option indexes follow the options array: 0 is File, 1 is URI; Cancel or closing the
        // dialog (-1) returns without loading.
        switch (selection) {
            case 0:
                JFileChooser fileChooser = new JFileChooser(previousOwlFile);
                FileNameExtensionFilter filter = new FileNameExtensionFilter("OWL files", "owl");
                fileChooser.setFileFilter(filter);
                int state = fileChooser.showOpenDialog(this);
                if (state != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                File selectedFile = fileChooser.getSelectedFile();
                previousOwlFile = selectedFile;
                owlsUri = selectedFile.toURI();
                break;
            case 1:
                final String initialValue = "";
                String uri = initialValue;
                // Loops until the text parses as a URI; after a parse error the prompt is shown
                // again holding the rejected text so it can be edited, and Cancel (null) leaves
                // the method.
                while (owlsUri == null) {
                    uri = (String) JOptionPane.showInputDialog(this, "Please specify OWL-S document URI:",
                            "OWL-S URI", JOptionPane.PLAIN_MESSAGE, null, null, uri);
                    if (uri == null) {
                        return;
                    }
                    try {
                        owlsUri = new URI(uri);
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        JOptionPane.showMessageDialog(this, e, "Invalid URI", JOptionPane.ERROR_MESSAGE);
                    }
                }
                break;
            default:
                return;
        }
        loadOwls(owlsUri);
    }

    /**
     * Resolves the document off the event thread; done() runs back on the event thread, so the
     * table and map are only updated there.
     */
    private void loadOwls(URI owlsUri) {
        SwingWorker<URI, Void> task = new SwingWorker<URI, Void>() {
            @Override
            protected URI doInBackground() throws Exception {
                URI ontologyURI = owlsUtil.addOWLS(owlsUri);
                return ontologyURI;
            }

            @Override
            protected void done() {
                URI ontologyURI = null;
                try {
                    // get() rethrows any failure of addOWLS wrapped in an ExecutionException,
                    // which the catch below reports.
                    ontologyURI = get();
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(OWLSWindow.this,
                            "Unexpected error reading OWL-S definitions:\n" + e,
                            "OWL-S Loading Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // A null ontology URI from the utility is reported as an unreadable or already
                // loaded document, and nothing is recorded.
                if (ontologyURI != null) {
                    owlsTableModel.addRowFor(owlsUri, ontologyURI);
                    ontologyUris.put(owlsUri, ontologyURI);
                } else {
                    JOptionPane.showMessageDialog(OWLSWindow.this,
                            "Could not read the specified OWL-S file or it was already loaded!",
                            "Load Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        };
        ExecuteDialog dialog = new ExecuteDialog(this, "Loading OWL-S", task);
        task.execute();
        // Unlike the execute and remove paths, this dialog is not shown directly but only given a
        // one-second popup delay.
        dialog.setMillisToPopup(1000L);
    }

    /**
     * Keeps three parallel lists, document URI, Execute button and ontology URI, where index i in
     * each describes model row i; every add and remove touches all three together.
     */
    public class OWLSTableModel extends AbstractTableModel {

        private final String[] COLUMN_NAMES = {
            "OWL-S URI",
            "Execute"
        };

        private List<URI> fileUris = new ArrayList<>();
        private List<JButton> buttons = new ArrayList<>();

        private List<URI> ontologyUris = new ArrayList<>();

        @Override
        public int getRowCount() {
            return fileUris.size();
        }

        /**
         * Matches by ontology URI, not document URI, and removes only the first matching row.
         */
        public void removeRowFor(URI uri) {
            for (int i = 0; i < ontologyUris.size(); i++) {
                if (ontologyUris.get(i).equals(uri)) {
                    ontologyUris.remove(i);
                    fileUris.remove(i);
                    buttons.remove(i);
                    fireTableRowsDeleted(i, i);
                    return;
                }
            }
        }

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        public String getColumnName(int column) {
            return COLUMN_NAMES[column];
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Takes the class from row 0's value, giving String for column 0 and JButton for
            // column 1.
            return getValueAt(0, columnIndex).getClass();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return fileUris.get(rowIndex).toString();
                case 1:
                    return buttons.get(rowIndex);
                default:
                    return null;
            }
        }

        public URI getRowOntologyURI(int row) {
            return ontologyUris.get(row);
        }

        /**
         * The new row index is the size before adding: with two rows present the new row is 2, and
         * that index is announced after all three lists have grown.
         */
        public synchronized void addRowFor(URI owlsUri, URI ontologyURI) {
            final int rowIndex = fileUris.size();
            fileUris.add(owlsUri);
            ontologyUris.add(ontologyURI);
            JButton execButton = new JButton("Execute");
            buttons.add(execButton);
            execButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The button runs the document of the row it was made for, wherever that
                    // row has moved since.
                    executeOWLS(owlsUri);
                }
            });
            fireTableRowsInserted(rowIndex, rowIndex);
        }
    }

    /**
     * Runs the document on a SwingWorker, first turning its document URI into the ontology URI
     * stored at load time.
     */
    private void executeOWLS(URI uri) {
        SwingWorker<String, Void> executor = new SwingWorker<String, Void>() {
            @Override
            protected String doInBackground() throws Exception {
                URI ontologyUri = ontologyUris.get(uri);
                // Passing this window as the user lets the utility ask for the process and input
                // values through the dialogs below.
                String output = owlsUtil.executeOWLS(ontologyUri, null, OWLSWindow.this);
                return output;
            }

            @Override
            protected void done() {
                String output = null;
                try {
                    output = get();
                } catch (CancellationException e) {
                    JOptionPane.showMessageDialog(OWLSWindow.this,
                            "Cancelled execution of OWL-S " + uri + ".", "OWL-S Execution Cancelled", JOptionPane.PLAIN_MESSAGE);
                    return;
                } catch (Exception e) {
                    executionFailed(e);
                    return;
                }
                // Four outcomes: cancellation, exception, null output as a failure, empty output
                // as a short notice, and any other text in the result dialog.
                if (output == null) {
                    JOptionPane.showMessageDialog(OWLSWindow.this,
                            "No output received from OWL-S Process " + uri + ".", "OWL-S Execution Failed", JOptionPane.ERROR_MESSAGE);
                } else if (output.isEmpty()) {
                    Object message = "No output received.";
                    JOptionPane.showMessageDialog(OWLSWindow.this, message, "OWL-S Executed", JOptionPane.PLAIN_MESSAGE);
                } else {
                    OperationResultDialog.showResultDialog(OWLSWindow.this, output, "OWL-S Executed");
                }
            }
        };
        ExecuteDialog monitor = new ExecuteDialog(this, "Executing OWL-S", executor);
        executor.execute();
        monitor.setVisible(true);
    }

    @Override
    public URI selectProcess(Collection<URI> processUris) {
        if (processUris.isEmpty()) {
            JOptionPane.showMessageDialog(this, "The file contains no OWL-S processes!",
                    "No Processes Found", JOptionPane.INFORMATION_MESSAGE);
            return null;
        }
        // The TreeSet sorts the URIs by URI ordering and drops duplicates, so the list reads in a
        // stable order and its first entry is preselected.
        TreeSet<URI> uris = new TreeSet<>(processUris);
        Object[] options = uris.toArray();
        Object selectedUri = JOptionPane.showInputDialog(this,
                "Select the OWL-S Process to execute.", "Select Process",
                JOptionPane.PLAIN_MESSAGE,
                null,
                options,
                options[0]);
        // Null when the user cancels the choice.
        return (URI) selectedUri;
    }

    @Override
    public String selectInputValue(String parameterName, List<URI> options) {
        Object[] optionArray = null;
        Object initial = null;
        // With no options, showInputDialog gets a null selection array and shows a free text
        // field; otherwise the first option is preselected.
        if (options != null && !options.isEmpty()) {
            optionArray = options.toArray(new Object[0]);
            initial = options.get(0);
        }
        Object selectedValue = JOptionPane.showInputDialog(this, "Please select value for input parameter '" + parameterName, "Select Input Value", JOptionPane.WARNING_MESSAGE, null, optionArray, initial);
        if (selectedValue == null) {
            return null;
        }
        // Typed text or the chosen URI is returned as a string; Cancel returns null.
        return selectedValue.toString();
    }

    @Override
    public void executionFailed(Exception e) {
        e.printStackTrace();
        showExecutionError(e.getMessage());
    }

    private void showExecutionError(String message) {
        // Four rows of 80 columns with word wrap inside a scroll pane keep a long exception
        // message from stretching the dialog.
        JTextArea messageArea = new JTextArea(4, 80);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setText(message);
        messageArea.setEditable(false);
        JScrollPane messageScroller = new JScrollPane(messageArea);
        JOptionPane.showMessageDialog(this, messageScroller, "OWL-S Execution Failed", JOptionPane.ERROR_MESSAGE);
    }

    public OwlsExecutionUtility<?, ?, ?, ?> getOwlsUtil() {
        return owlsUtil;
    }

    public Window getWindow() {
        return this;
    }

    /**
     * A dropped file goes down the same path as a file picked in the chooser, and also becomes the
     * chooser's next start location.
     */
    public void receiveDroppedFile(File file) {
        previousOwlFile = file;
        URI owlsUri = file.toURI();
        loadOwls(owlsUri);
        LOGGER.info("Drop Completed.");
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        // getSelectedRow is -1 with no selection, which turns the Remove action off.
        if (e.getSource() != owlsTable.getSelectionModel()) {
            return;
        }
        removeAction.setEnabled(owlsTable.getSelectedRow() >= 0);
    }

    private class RemoveAction extends AbstractAction {

        public RemoveAction() {
            super("Remove");
            putValue(SHORT_DESCRIPTION, "Remove OWL-S Model");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Taken on the event thread before the worker starts, as view indexes.
            int[] selectedRows = owlsTable.getSelectedRows();
            SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    // Every ontology URI is collected before any row is removed, because removing
                    // a row shifts those after it: with rows 1 and 3 selected, removing row 1
                    // first would move the second document to row 2.
                    URI[] deletedUris = new URI[selectedRows.length];
                    for (int i = 0; i < selectedRows.length; i++) {
                        // Selected indexes are view positions and are mapped to model rows before
                        // reading the model.
                        int modelRow = owlsTable.convertRowIndexToModel(selectedRows[i]);
                        deletedUris[i] = owlsTableModel.getRowOntologyURI(modelRow);
                    }
                    for (URI uri : deletedUris) {
                        // A row is dropped from the model and map only when the utility reports
                        // the removal succeeded, and that update is posted to the event thread.
                        if (owlsUtil.removeOWLS(uri)) {
                            SwingUtilities.invokeLater(() -> {
                                owlsTableModel.removeRowFor(uri);
                                // the map is keyed by OWL-S document URI, so drop the entry by its ontology URI value
                                ontologyUris.values().remove(uri);
                            });
                        }
                    }
                    return null;
                }

                @Override
                protected void done() {
                    // Rows were already removed one at a time on the event thread; this
                    // full refresh on the event thread brings the view back in step with the
                    // model.
                    owlsTableModel.fireTableDataChanged();
                }

            };
            ExecuteDialog dialog = new ExecuteDialog(OWLSWindow.this, "Removing OWL-S...", worker);
            worker.execute();
            dialog.setVisible(true);
        }
    }

    /**
     * Selects the row under the pointer before showing the Remove popup, so the action applies to
     * that row.
     */
    public class TablePopupListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            // Popup triggers come on press on some platforms and on release on others, so both
            // events are checked.
            maybeShowPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(final MouseEvent e) {
            if (!e.isPopupTrigger()) {
                return;
            }

            Point point = e.getPoint();
            int row = owlsTable.rowAtPoint(point);
            owlsTable.getSelectionModel().setSelectionInterval(row, row);
            owlsTablePopup.show(owlsTable, e.getX(), e.getY());
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the dialog */
        SwingUtilities.invokeLater(() -> {
            // If the system look and feel cannot be set the error is logged and no window is
            // created.
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, null, e);
                return;
            }
            // No owner is given, so the constructor sets dispose on close and the Close button
            // disposes the dialog.
            OWLSWindow dialog = new OWLSWindow(null, "Execute OWL-S", SOAPMessengerSocketFactory.getSharedInstance());
            dialog.setVisible(true);
        });
    }
}
