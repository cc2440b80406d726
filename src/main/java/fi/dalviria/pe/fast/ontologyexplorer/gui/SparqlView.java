package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryException;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFactory;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.query.ResultSetRewindable;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.gui.list.OntologyListCellRenderer;
import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.QueryResultProcessor;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.DynamicTabbedPane;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog.DialogResizeEnabler;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.table.TableButtonRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

/**
 * Application tab  for the SPARQL queries. The user can execute different
 * queries and view their results in an SPARQL tab.
 * 
 * 
 */
class SparqlView extends AbstractOlingvoTab {

  /**
   * The logger instance.
   */
  private static final Logger LOGGER = Logger.getLogger(SparqlView.class
      .getPackage().getName());

  /**
   * The name given to the SPARQL tab.
   */
  public static final String TAB_NAME = "SPARQL";


  /**
   * Denotes that no specific datatype is selected for a literal. 
   */
  private static final Object PLAIN_LITERAL_SELECTION = "Plain";

  /**
   * Template of the message shown after a successful update.
   */
  private static final String UPDATE_SUCCESS_TEMPLATE = "Update expression successfully executed (%s).";

  /**
   * The pane for running and showing the SPARQL query results.
   */
  private JTabbedPane queryUpdateTabs;

  /**
   * The ontology model on which to execute queries.
   */
  private OwlModel model;

  /**
   * Tabs for executing queries.
   */
  private DynamicTabbedPane queryTabs;

  /**
   * Tabs for executing updates.
   */
  private DynamicTabbedPane updateTabs;

  /**
   * Creates new SPARQL application tab.
   * 
   * @param mainApplication
   *          the application this tab is shown in.
   */
  protected SparqlView(Olingvo mainApplication) {
    super(TAB_NAME, new BorderLayout(), mainApplication);

    initializeComponents();

  }

  /**
   * Initializes the GUI components.
   */
  private void initializeComponents() {
    queryTabs = new DynamicTabbedPane("Query") {
      @Override
      protected Component createNewTabComponent() {
        return new QueryTab();
      }
    };

    updateTabs = new DynamicTabbedPane("Update") {
      @Override
      protected Component createNewTabComponent() {
        return new UpdateTab();
      }
    };
   

    JPanel queryPanel = new JPanel(new BorderLayout());
    queryPanel.add(queryTabs, BorderLayout.CENTER);

    JPanel updatePanel = new JPanel(new BorderLayout());
    updatePanel.add(updateTabs, BorderLayout.CENTER);

    queryUpdateTabs = new JTabbedPane();
    queryUpdateTabs.addTab("Query", queryPanel);
    queryUpdateTabs.addTab("Update", updatePanel);

    add(queryUpdateTabs, BorderLayout.CENTER);
  }

  @Override
  public void refreshAll() {
    // The model is fetched again on every refresh, since the main application may have loaded a
    // different one.
    model = getMainApplication().getModel();
    // clear the results shown in the query tabs
    for (int i = 0; i < queryTabs.getActualTabCount(); i++) {
      // getActualTabCount is used so that only real query tabs are read and cast to SparqlTab.
      SparqlTab tab = (SparqlTab) queryTabs.getComponentAt(i);
      tab.setQueryResults(null);
    }
  }

  @Override
  public void refreshResource(Resource ontResource, boolean childrenAffected) {
  }

  /**
   * Executes an expression in the form of an SPARQL UPDATE string. The expression is
   * executed on the ontology model shown in the main application. The expression may also include string
   * place holders which will be given the values specified in initialBindings. For example a
   * query string could look like "SELECT %c WHERE ...", where %c is a place holder for an RDF
   * Resource value. In the example, the initialBindings parameter would have a binding, where the
   * name of the Query variable is "c" and the Resource value is the desired value for this
   * particular query (e.g. RDF Resource "foo").
   * 
   * @param updateString
   *          The SPARQL UPDATE expression string specification.
   * @param initialBinding
   *          A map of initial variable bindings (may be null).
   * 
   * @see QueryExecutionFactory#create(Query, Model, QuerySolution)
   */
  private ExecutionResult executeUpdate(String updateString,
      QuerySolution initialBinding) {
    try {
      // Only parse errors are caught here; any other exception reaches the worker's done method as
      // an ExecutionException.
      OWLUtility.executeUpdate(updateString, model, initialBinding);
      String successString = String.format(
          SparqlView.UPDATE_SUCCESS_TEMPLATE, new Date());
      // A successful update is always reported as having changed the model, even if no triple
      // changed, so the other tabs are refreshed.
      return new ExecutionResult(successString, true);
    } catch (QueryParseException ee) {
      ee.printStackTrace();
      String errorMessage = ee.getMessage();
      SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(SparqlView.this,
          "There is an error in the query string.\n" + "(" + errorMessage
              + ").", "Invalid Query", JOptionPane.ERROR_MESSAGE));
      return new ExecutionResult(errorMessage, false);
      }
  }
  
  /**
   * Executes an expression in the form of an SPARQL queryString string. The expression is
   * executed on the ontology model shown in the main application. The expression may also include string
   * place holders which will be given the values specified in initialBindings. For example a
   * query string could look like "SELECT %c WHERE ...", where %c is a place holder for an RDF
   * Resource value. In the example, the initialBindings parameter would have a binding, where the
   * name of the Query variable is "c" and the Resource value is the desired value for this
   * particular query (e.g. RDF Resource "foo").
   * 
   * @param queryString
   *          The SPARQL query expression string specification.
   * @param initialBinding
   *          A map of initial variable bindings (may be null).
   * 
   * @see QueryExecutionFactory#create(Query, Model, QuerySolution)
   */
   private ExecutionResult executeQuery(String queryString,
      QuerySolution initialBinding) {

    QueryExecution qe = null;

    // ARQ syntax is accepted, which allows extensions beyond standard SPARQL.
    Query executedQuery = QueryFactory.create(queryString, Syntax.syntaxARQ);

    // Queries run against the union model so that statements from every part of the ontology model
    // are matched.
    qe = QueryExecutionFactory.create(executedQuery, model.getUnionModel(),
        initialBinding);

    ResultSetRewindable rewindable = null;
    String asText = null;

    Model resultGraph;
    ByteArrayOutputStream baos;

    // Only SELECT leaves a tabular result; ASK, CONSTRUCT and DESCRIBE give text only, so the
    // tabular tab is disabled for them.
    switch (executedQuery.getQueryType()) {
    case (Query.QueryTypeAsk): {
      boolean askResult = qe.execAsk();
      qe.close();
      asText = askResult ? "yes" : "no";
      break;
    }
    case (Query.QueryTypeConstruct): {
      resultGraph = qe.execConstruct();
      qe.close();
      baos = new ByteArrayOutputStream();
      // CONSTRUCT and DESCRIBE return a graph, which is shown as abbreviated RDF/XML text.
      resultGraph.write(baos, "RDF/XML-ABBREV");
      asText = new String(baos.toByteArray());
      break;
    }
    case (Query.QueryTypeDescribe): {
      resultGraph = qe.execDescribe();
      qe.close();
      baos = new ByteArrayOutputStream();
      resultGraph.write(baos, "RDF/XML-ABBREV");
      asText = new String(baos.toByteArray());
      break;
    }
    case (Query.QueryTypeSelect): {
      ResultSet results = qe.execSelect();
      // The result set is made rewindable before it is formatted, because formatting reads it to
      // the end and the table must read the rows again.
      rewindable = ResultSetFactory.makeRewindable(results);
      asText = ResultSetFormatter.asText(rewindable);
      LOGGER.info("Got results:\n" + asText);
      // The execution is closed only after all rows have been copied into the rewindable result
      // set.
      qe.close();
      break;
    }
    }
    return new ExecutionResult(rewindable, asText);
  }

  /**
   * An template for tabs for executing operations. Concrete subclasses
   * must implement their own logic for the the actual execution of a query/update operation.
   *
   */
  private abstract class SparqlTab extends JPanel implements ActionListener {

    /**
     * Area for editing the query expression.
     */
    private JTextArea queryArea;
    /**
     * Area for showing the query results in textual format.
     */
    private JTextArea resultsArea = new JTextArea();

    /**
     * Panel for running and showing the SPARQL query results.
     */
    private JSplitPane sparqlPane;

    /**
     * Button for running a SPARQL expression.
     */
    private JButton executeQueryButton;


    /**
     * Button for ordering the result rows by shortest path.
     */
    private JButton orderButton;

    /**
     * Panel for showing the SPARQL query results in tabular format.
     */
    private JTable resultTable;

    /**
     * Result set table model.
     */
    private ResultTableModel resultTableModel;

    /**
     * Tabs for showing SPARQL query results as a table and in textual format.
     */
    private JTabbedPane resultTabs;

    /**
     * Model with defined query variable bindings.
     */
    private VariableBindingTableModel bindingTableModel;

    /**
     * Table for displaying the bindings. The user can edit the bindings in this table.
     */
    private JTable queryBindingTable;

    /**
     * The results in tabular format. Null if the results are in flat format (like DESCRIBE)
     * or the execution of the query was unsuccessful.
     */
    private ResultSetRewindable queryResults;

    /**
     * Popup menu for the bindings table.
     */
    private JPopupMenu bindingPopupMenu;

    /**
     * Action for adding a variable binding.
     */
    private Action addBindingAction;

    /**
     * Action for removing a variable binding.
     */
    private Action removeBindingAction;

    /**
     * Action for removing all variable binding.
     */
    private Action removeBindingsAction;
    private Vector<Vector<RDFNode>> values = new Vector<Vector<RDFNode>>();

    private Vector<String> columnNames = new Vector<String>();

    /**
     * Utility for processing query results.
     */
    private QueryResultProcessor resultProcessor = new QueryResultProcessor();

    /**
     * Initializes the GUI and default models of the SPARQL tab.
     */
    public SparqlTab() {
      initializeComponents();
    }

    /**
     * Creates initial components.
     */
    protected void initializeComponents() {
      Border lineBorder = BorderFactory.createLineBorder(Color.BLACK);

      setLayout(new BorderLayout());

      queryArea = new JTextArea();
      JScrollPane spQuery = new JScrollPane(queryArea);

      resultTabs = new JTabbedPane();
      resultTableModel = new ResultTableModel();
      resultTable = new JTable(resultTableModel);

      TableButtonListener resultTableButtonListener = new TableButtonListener(
          resultTable);

      resultTable.setDefaultRenderer(JButton.class, new TableButtonRenderer());
      resultTable.addMouseListener(resultTableButtonListener);
      resultTable.addMouseMotionListener(resultTableButtonListener);

      JScrollPane spTabularResults = new JScrollPane(resultTable);
      JScrollPane spResults = new JScrollPane(resultsArea);
      resultTabs.addTab("Tabular", spTabularResults);
      resultTabs.addTab("Textual", spResults);

      resultsArea.setEditable(false);

      spQuery.setBorder(BorderFactory.createTitledBorder(lineBorder,
          "Expression"));
      resultTabs.setBorder(BorderFactory.createTitledBorder(lineBorder,
          "Results"));


      sparqlPane = new JSplitPane(
          JSplitPane.VERTICAL_SPLIT);
      sparqlPane.setLeftComponent(spQuery);
      sparqlPane.setRightComponent(resultTabs);
      sparqlPane.setDividerLocation(250);

      bindingTableModel = new VariableBindingTableModel();
      queryBindingTable = new JTable(bindingTableModel);

      JPanel bindingsPanel = new JPanel(new BorderLayout());
      JScrollPane bindingScroller = new JScrollPane(queryBindingTable);

      bindingsPanel.setBorder(BorderFactory.createTitledBorder(lineBorder,
          "Variable Bindings"));
      bindingsPanel.add(bindingScroller, BorderLayout.CENTER);


      MouseListener bindingTablePopupListener = new BindingTablePopupListener();
      queryBindingTable.setDefaultRenderer(JButton.class,
          new TableButtonRenderer());
      queryBindingTable.addMouseListener(bindingTablePopupListener);

      TableButtonListener variableButtonListener = new TableButtonListener(
          queryBindingTable);
      queryBindingTable.addMouseListener(variableButtonListener);
      queryBindingTable.addMouseMotionListener(variableButtonListener);

      JPanel queryOptionsPanel = new JPanel();
      BoxLayout boxLayout = new BoxLayout(queryOptionsPanel, BoxLayout.PAGE_AXIS);
      queryOptionsPanel.setLayout(boxLayout);
      queryOptionsPanel.add(bindingsPanel);


      // The expression area takes three quarters of the main window's width, with the bindings
      // table to its right.
      int queryAreaWidth = (int) (getMainApplication().getWindow().getBounds().getWidth() * 3.0 / 4.0);
      JSplitPane queryHorizontalSplit = new JSplitPane(
          JSplitPane.HORIZONTAL_SPLIT, sparqlPane, queryOptionsPanel);
      queryHorizontalSplit.setDividerLocation(queryAreaWidth);

      bindingPopupMenu = new JPopupMenu();
      addBindingAction = new AddBindingAction();
      removeBindingAction = new RemoveBindingAction();
      removeBindingsAction = new RemoveBindingsAction();
      bindingPopupMenu.add(addBindingAction);
      bindingPopupMenu.add(removeBindingAction);
      bindingPopupMenu.add(removeBindingsAction);

      JPanel buttonPanel = new JPanel();

      executeQueryButton = new JButton("> Execute >");
      executeQueryButton.addActionListener(this);
      buttonPanel.add(executeQueryButton);
      
      orderButton = new JButton("Order...");
      orderButton.setToolTipText("Order the result rows by shortest path");
      orderButton.addActionListener(this);
      buttonPanel.add(orderButton);

      add(BorderLayout.CENTER, queryHorizontalSplit);
      add(BorderLayout.SOUTH, buttonPanel);
    }

    /**
     * Shows the results of the operation in relevant GUI components.
     * @param results the results of the operation, or null to clear the shown results.
     */
    private void setQueryResults(ExecutionResult results) {
      ResultSetRewindable rewindable = null;
      queryResults = null;
      orderButton.setEnabled(false);
      if (results != null) {
        rewindable = results.getSelectResults();
        queryResults = rewindable;
        // Column names are replaced before getNewValuesFromResults runs, because that method
        // builds each row from the current column names.
        columnNames.clear();
        if (queryResults != null) {
          for (Object resultVar : queryResults.getResultVars()) {
            columnNames.add(resultVar.toString());
          }
        }
      } 
      getNewValuesFromResults(results);
      
      // A null argument means the views are being cleared, so the tabular tab stays enabled;
      // otherwise it is enabled only for SELECT results.
      boolean isTabular = results == null || rewindable != null;
      resultTabs.setEnabledAt(0, isTabular);
      resultTabs.setEnabledAt(1, true);
      orderButton.setEnabled(results != null && isTabular);
      if (!isTabular) {
        // select textual tab
        resultTabs.setSelectedIndex(1);
      }
      // After a successful update the other application tabs are refreshed so they show the
      // changed model.
      if (results != null && results.isModelChanged()) {
        getMainApplication().updateTabs();
      }
    }
    /**
     * Gets the button text to be used in the result table for an individual RDFNode.
     * The button text is the local name of the resource if the resource is a URIResource,
     * otherwise it is simply String presentation of the RDFNode.
     * @param node a RDFNode whose value is to be shown in the button text.
     * @return the button text.
     */
    public String getIndividualButtonText(RDFNode node) {
      String text = null;


      if (node.isURIResource()) {
        String localname = node.asResource().getLocalName();

        if (localname != null)
          text = localname;
        else
          text = node.toString();
      } else
        text = node.toString();

      return text;

    }

    @Override
    public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();

      if (source == executeQueryButton) {
        resultsArea.setText("");

        SwingWorker<ExecutionResult, Void> queryWorker = new SwingWorker<ExecutionResult, Void>() {
          @Override
          public ExecutionResult doInBackground()
              throws QueryException {

            // The bindings are read from the table inside the background task, so edits made after
            // Execute is pressed may or may not be included.
            QuerySolutionMap initialBinding = bindingTableModel.getVariableBindings();

            // clear old results
            values.clear();

            
            return executeExpression(queryArea.getText(), initialBinding);
          }

          @Override
          protected void done() {
            ExecutionResult results = null;
            try {
              // Parse and execution errors thrown in doInBackground arrive here wrapped in an
              // ExecutionException; the dialog shows the wrapper's message.
              results = get();
            } catch (ExecutionException ee) {
              ee.printStackTrace();
              String errorMessage = ee.getMessage();
              String messageText = "There is an error in the query string:\n"
                  + errorMessage;
              JTextArea messageArea;
              {
                // The dialog height follows the message length at about 80 characters per row,
                // kept between 4 and 40 rows; a 1000-character message gives 12 rows.
                int rows = Math.min(40, messageText.length()/80);
                rows = Math.max(rows, 4);
                messageArea = new JTextArea(messageText,rows,80);
              }
              messageArea.setWrapStyleWord(true);
              messageArea.setLineWrap(true);
              messageArea.setEditable(false);
              Component message = new JScrollPane(messageArea);
              message.addHierarchyListener(DialogResizeEnabler.getSharedInstance());
              JOptionPane.showMessageDialog(SparqlTab.this, message,
                  "Invalid Query", JOptionPane.ERROR_MESSAGE);
              // A failed run is shown as text only, with no tabular results and no model change.
              results = new ExecutionResult(errorMessage);
            } catch (Exception e) {
              e.printStackTrace();
              results = new ExecutionResult(e.getMessage());
            }

            // done runs on the event thread, so the result views are updated there and not from
            // the worker thread.
            setQueryResults(results);
          }
        };

        queryWorker.execute();

      } else if (source == orderButton) {
        findShortestPath();
      }
    }
    /**
     * Computes the shortest path between selected nodes in the query results.
     */
    private void findShortestPath() {
      // A null result means the dialog was cancelled; otherwise the array holds the two selected
      // end points.
      RDFNode[] endPoints = OrderPathDialog.showPathEndpointDialog(this, "Select path end points", queryResults);
      if (endPoints == null) {
        return;
      }
        // The path is searched among the rows of the current SELECT results, not in the whole
        // model.
        ResultSet shortestPath = resultProcessor.findShortestPath(endPoints[0],endPoints[1], queryResults);
        // When no path is found an empty table is still shown after the message, replacing the
        // earlier rows.
        if (!shortestPath.hasNext()) {
          JOptionPane.showMessageDialog(
              this,
              "No path found between the selected nodes in the query results.\nPlease select different end points or execute a different query.",
              "No path found", JOptionPane.INFORMATION_MESSAGE);
        }
        ResultSetRewindable rewindable = ResultSetFactory.makeRewindable(shortestPath);
        // Only the shown rows and text are replaced; queryResults keeps the original query
        // results, so the ordering can be repeated with other end points.
        getNewValuesFromResults(new ExecutionResult(rewindable));
      }

    /**
     * Shows the given results in the textual and tabular result views.
     * @param results the results to show, or null to clear the views.
     */
    private void getNewValuesFromResults(ExecutionResult results) {
      values.clear();
      String textualForm = null;
      ResultSetRewindable selectResults = null;
      if (results != null) {
        textualForm = results.getResultString();
        selectResults = results.getSelectResults();
      }

      if (selectResults != null) {
        // The result set is rewound before reading, since building the textual form may already
        // have used it, and rewound again afterwards so the path ordering can read it once more.
        selectResults.reset();
        while (selectResults.hasNext()) {
          Vector<RDFNode> row = new Vector<RDFNode>(
              columnNames.size());
          QuerySolution solution = selectResults.nextSolution();
          for (String varName : columnNames) {
            RDFNode node = solution.get(varName);
            row.add(node);
          }
          values.add(row);
        }
        selectResults.reset();
      } 
      
      resultsArea.setText(textualForm);
      LOGGER.info("Column names: " + columnNames);
      resultTableModel.setDataVector(values, columnNames);
    }

    /**
     * Shows a dialog for selecting the value for the binding in the binding table model.
     *
     * @param modelIndex the index of the binding in the binding table model.
     */
    protected void selectBindingValue(int modelIndex) {
      Object[] options = { "Individual", "Literal", "Class", "Cancel" };


      int selection = JOptionPane.showOptionDialog(this,
          "Select an individual or literal value?", "Specify Value Type Category",
          JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null,
          options, options[0]);


      RDFNode selected = null;
      OwlModel model = getMainApplication().getModel();
      // individual
      switch (selection) {
      case (0): {
        List<Individual> selectedClasses = SelectIndividualDialog
            .showSelectionDialog(this, "Select Variable Value", model);
        // Only the first chosen individual is used as the binding value.
        if (!selectedClasses.isEmpty()) {
          selected = selectedClasses.get(0);
        }

        break;
      }
      // Literal
      case (1): {
        Object[] dataTypes = new Object[OWLUtility.SUPPORTED_DATA_TYPES.length + 1];
        dataTypes[0] = PLAIN_LITERAL_SELECTION;
        System.arraycopy(OWLUtility.SUPPORTED_DATA_TYPES,0,dataTypes,1,OWLUtility.SUPPORTED_DATA_TYPES.length);

        JComboBox<Object> literalTypeSelection = new JComboBox<Object>(dataTypes);
        JPanel typePanel = new JPanel(new BorderLayout());
        typePanel.add(literalTypeSelection, BorderLayout.CENTER);
        typePanel.setBorder(BorderFactory.createTitledBorder("Literal Type"));
        
        literalTypeSelection.setRenderer(new OntologyListCellRenderer(model));
        
        JTextField literalField = new JTextField(40);
        JPanel valuePanel = new JPanel(new BorderLayout());
        valuePanel.add(literalField, BorderLayout.CENTER);
        valuePanel.setBorder(BorderFactory.createTitledBorder("Literal Value"));

        JPanel literalPanel = new JPanel();
        BoxLayout layout = new BoxLayout(literalPanel, BoxLayout.Y_AXIS);
        literalPanel.setLayout(layout);
        literalPanel.add(typePanel);
        literalPanel.add(Box.createVerticalGlue());
        literalPanel.add(valuePanel);
        int selectionValue = JOptionPane.showOptionDialog(this, literalPanel,
            "Specify Literal Value", JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.PLAIN_MESSAGE, null, null, null);

        // Closing the dialog returns CLOSED_OPTION, not CANCEL_OPTION, so the typed value is still
        // applied in that case.
        if (selectionValue == JOptionPane.CANCEL_OPTION) {
          return;
        }
        String literalString = literalField.getText();
        Literal literal = null;
        Object selectedType = literalTypeSelection.getSelectedItem();
        // The plain-literal marker is matched by identity, which is why it is a single shared
        // constant object.
        if (selectedType == PLAIN_LITERAL_SELECTION) {
          literal = model.getUnionModel().createLiteral(literalString);

        } else {
          // Every entry except the plain marker comes from SUPPORTED_DATA_TYPES and is used here
          // as a Resource holding the datatype URI.
          Resource type = (Resource)selectedType;
          literal = model.getUnionModel().createTypedLiteral(literalString,
              type.getURI());
        }
        selected = literal;
        break;
      }
      // class
      case (2): {
        selected = SelectClassDialog.showSingleClassSelectionDialog(this,
            "Select Variable Value", model);
        break;
      }
      // cancel or dialog closed
      default: {
        return;
      }
      }
      bindingTableModel.setBindingValue(modelIndex, selected);


    }

    /**
     * Executes the SPARQL expression using the defined initial binding.
     * @param expression the string form the expression to be executed.
     * @param initialBinding
     *          A map of initial variable bindings (may be null).
     */
    protected abstract ExecutionResult executeExpression(String expression,
        QuerySolution initialBinding);

    /**
     * Action for removing the selected variable binding.
     * 
     * 
     */
    public class RemoveBindingAction extends AbstractAction {
      /**
       * Creates a new Action for removing a selected binding in the binding table.
       */
      public RemoveBindingAction() {
        super("Remove Binding");
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // With no row selected, -1 is passed on to removeBinding.
        int rowIndex = -1;
        int viewRow = queryBindingTable.getSelectedRow();
        if (viewRow != -1) {
          rowIndex = queryBindingTable.convertRowIndexToModel(viewRow);
        }
        bindingTableModel.removeBinding(rowIndex);

      }

    }

    /**
     * Action for adding a new variable binding.
     * 
     * 
     */
    public class AddBindingAction extends AbstractAction {
      /**
       * Creates a new Action for adding a binding to the binding table.
       */
      public AddBindingAction() {
        super("Add Variable Binding");
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        bindingTableModel.addBinding("NewVariable", null);
      }

    }

    /**
     * Action for removing all current variable bindings.
     * 
     * 
     */
    public class RemoveBindingsAction extends AbstractAction {
      /**
       * Creates a new Action for removing all bindings in the binding table.
       */
      public RemoveBindingsAction() {
        super("Remove All Bindings");
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        bindingTableModel.removeBindings();
      }

    }

    /**
     * Utility model for storing variable names and values used in an SPARQL
     * query.
     */
    class VariableBindingTableModel extends AbstractTableModel {
      /**
       * The column names.
       */
      private final String[] columnNames = { "Variable", "Value" };

      /**
       * Variable names.
       */
      private List<String> variableNames = new ArrayList<String>();
      /**
       * Buttons defining variable values.
       */
      private List<JButton> buttons = new ArrayList<JButton>();

      /**
       * The binding values.
       */
      private List<RDFNode> values = new ArrayList<RDFNode>();

      /**
       * Creates a new model with an initial unbound variable binding.
       */
      public VariableBindingTableModel() {
        // create one initially unbound value
        addBinding("", null);
      }

      @Override
      public String getColumnName(int column) {
        return columnNames[column];
      }

      @Override
      public Class<?> getColumnClass(int columnIndex) {
        // The column class is taken from row 0, so the model must never be empty; the constructor
        // and removeBindings each add one row, and removeBinding keeps the last row instead of
        // deleting it.
        return getValueAt(0, columnIndex).getClass();
      }

      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        // only the variable names are editable
        return columnIndex == 0;
      }

      @Override
      public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // can only be called for columnIndex == 0
        variableNames.set(rowIndex, (String) aValue);
      }

      @Override
      public int getRowCount() {
        return variableNames.size();
      }

      @Override
      public int getColumnCount() {
        return 2;
      }

      @Override
      public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
        case 0:
          return variableNames.get(rowIndex);
        case 1:
          return buttons.get(rowIndex);
        default:
          return null;
        }
      }

      /**
       * Adds a new variables binding.

       * @param variableName
       *          the name of the variable.
       * @param value
       *          the value of the variable. May be null.
       */
      public void addBinding(String variableName, Individual value) {
        variableNames.add(variableName);

        String buttonLabel = value == null ? "unbound"
            : getIndividualButtonText(value);

        String tooltip = value == null ? "No value selected" : value
            .toString();
        final JButton button = new JButton(buttonLabel);
        button.setToolTipText(tooltip);

        buttons.add(button);

        button.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // The row index is looked up when the button is pressed instead of being captured when
            // the row is added, because removing earlier rows shifts the indices.
            int modelIndex = buttons.indexOf(button);
            selectBindingValue(modelIndex);
          }
        });
        values.add(value);

        int rowIndex = variableNames.size() - 1;
        fireTableRowsInserted(rowIndex, rowIndex);

      }

      /**
       * Sets the value for a variable binding.
       * 
       * @param rowIndex
       *          the index of the binding for which the value is set.
       * @param selected
       *          the selected value for the binding. May be null.
       */
      public void setBindingValue(int rowIndex, RDFNode selected) {
        values.set(rowIndex, selected);
        String buttonLabel = selected == null ? "unbound"
            : getIndividualButtonText(selected);
        String tooltip = selected == null ? "No value selected" : selected
            .toString();
        JButton button = buttons.get(rowIndex);
        button.setText(buttonLabel);
        button.setToolTipText(tooltip);
        // The model has only columns 0 and 1, so this update event names a column outside the
        // table.
        fireTableCellUpdated(rowIndex, 2);
      }

      /**
       * Removes the variable binding. If there is only one row, the binding value
       * is set to null.
       * @param rowIndex the index of the binding to be removed (same as model index).
       */
      public void removeBinding(int rowIndex) {
        synchronized (this) {
          // The last row is never deleted, only cleared, because getColumnClass reads row 0.
          if (getRowCount() == 1) {
            setBindingValue(rowIndex, null);
            fireTableRowsUpdated(rowIndex, rowIndex);

          } else {
            variableNames.remove(rowIndex);
            values.remove(rowIndex);
            buttons.remove(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
          }
        }
      }

      /**
       * Removes all bindings and the the values.
       */
      public void removeBindings() {
        synchronized (this) {
          variableNames.clear();
          buttons.clear();
          values.clear();
          addBinding("", null);
          fireTableDataChanged();
        }
      }

      /**
       * Gets the variable bindings as they were specified in this model.
       * 
       * @return the QuerySolutionMap containing the non-empty variable bindings
       *         specified in this model.
       */
      public QuerySolutionMap getVariableBindings() {
        QuerySolutionMap bindings = new QuerySolutionMap();
        for (int i = 0; i < variableNames.size(); i++) {
          String variableName = variableNames.get(i);
          RDFNode value = values.get(i);
          // Rows with an empty name or no value are left out of the bindings, so the blank row
          // created at start-up never binds a variable.
          if (!variableName.isEmpty() && value != null) {
            bindings.add(variableName, value);
          }
        }
        return bindings;
      }
    }

    /**
     * Listener for showing and handling the variable binding table popup menu.
     * 
     * 
     */
    public class BindingTablePopupListener extends MouseAdapter {

      @Override
      public void mousePressed(MouseEvent e) {
        JTable bindingTable = null;

        Component component = e.getComponent();
        Component original = null;
        // The search goes down from the clicked component to the deepest child under the point and
        // stops at the first JTable, or when a component returns itself.
        while (component != original && component != null
            && bindingTable == null) {
          original = component;
          component = component.getComponentAt(e.getPoint());
          if (component instanceof JTable) {
            bindingTable = (JTable) component;
          }
        }
        if (bindingTable != null) {
          // A right-click selects the row under the pointer first, so Remove Binding acts on the
          // row that was clicked.
          int rowIndex = bindingTable.rowAtPoint(e.getPoint());
          if (rowIndex != -1) {
            bindingTable.getSelectionModel().setSelectionInterval(rowIndex,
                rowIndex);
          }
        }
        // The popup trigger is checked on both press and release because platforms differ on which
        // event carries it.
        maybeShowPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
      }

      private void maybeShowPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
          bindingPopupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    }

    /**
     * Utility table model for showing query results.
     * 
     * 
     */
    class ResultTableModel extends AbstractTableModel {
      
      /**
       * The buttons showing the result values.
       */
      private JButton[][] buttons;
      
      /**
       * The column names.
       */
      private Vector<String> columnNames;
    
      

      /**
       * Creates a new empty model.
       * 
       */
      ResultTableModel() {
        this(null, null);
        
      }

      /**
       * Creates a new model with the given result data.
       * 
       * @param data
       *          the result data. The outer vector contains the rows as inner
       *          vectors. The inner vectors contain the elements in the columns.
       *          May be null.
       * @param columnNames
       *          the names of the columns. May be null.
       */
      public ResultTableModel(Vector<Vector<RDFNode>> data,
          Vector<String> columnNames) {
        if (data != null && columnNames != null) {
          setDataVector(data, columnNames);
        }
      }

      /**
       * Sets the model data based on the specified data vectors.
       * 
       * @param data
       *          the data.
       * @param columnNames
       *          the names of the columns.
       */
      public void setDataVector(Vector<Vector<RDFNode>> data,
          Vector<String> columnNames) {
        this.columnNames = columnNames;
        
        // The column count is taken from the first row, so every row must have the same length;
        // with no rows the button matrix has zero columns while getColumnCount still reports the
        // column names.
        int numColumns = data.isEmpty() ? 0 : data.get(0).size();

        buttons = new JButton[data.size()][numColumns];
      
        for (int i = 0; i < data.size(); i++) {
          // Each row is read up to the first row's length, so a shorter later row would throw an
          // index error; rows built by getNewValuesFromResults all have one entry per column name.
          for (int j = 0; j < data.get(0).size(); j++) {
          
            
            RDFNode node = data.get(i).get(j);
            // Unbound variables leave a null cell; no button is created, so the table shows an
            // empty cell for it.
            if (node != null) {
              String toolTipText = node.toString();
              String text = getIndividualButtonText(node);
              
              // the string form of the button is its label
              JButton button = new JButton(text) {
                @Override
                public String toString() {
                  return text;
                };
              };

              button.setToolTipText(toolTipText);
              // Only URI resources can be opened in the ontology view; literals and blank nodes
              // get a disabled button that still shows its value and tooltip.
              boolean isResource = node.isURIResource();
              button.setEnabled(isResource);

              if (isResource) {
                button.addActionListener(new ActionListener() {
                  Resource resource = node.asResource();

                  @Override
                  public void actionPerformed(ActionEvent e) {
                    if (resource == null) {
                      JOptionPane.showMessageDialog(SparqlTab.this,
                          "The selected resource was not found in the current model. ",
                          "Resource not found", JOptionPane.PLAIN_MESSAGE);
                      return;
                    }
                    getMainApplication().showOntologyResource(resource);
                  }
                });
              }
              buttons[i][j] = button;
            }
          }
        }
       
        // A structure change is fired rather than a data change because the number and names of
        // the columns may differ between result sets.
        fireTableStructureChanged();
      }


      @Override
      public Object getValueAt(int row, int column) {
        return buttons[row][column];
      }

      @Override
      public int getRowCount() {
        return buttons == null ? 0 : buttons.length;
      }

      @Override
      public int getColumnCount() {
        if (columnNames == null)
          return 0;
        else
          return columnNames.size();
      }

      @Override
      public String getColumnName(int column) {
        return columnNames.get(column);
      }

      @Override
      public boolean isCellEditable(int row, int column) {
        return false;
      }

      public Class<?> getColumnClass(int column) {
        return JButton.class;
      }

    }

  }

  /**
   *  A tab for executing SPARQL queries.
   *
   */
  private class QueryTab extends SparqlView.SparqlTab {

    private QueryTab() {
      super();
    }

    @Override
    protected ExecutionResult executeExpression(String expression,
        QuerySolution initialBinding) {
      return executeQuery(expression, initialBinding);
    }

  }

  /**
   *  A tab for executing SPARQL updates.
   *
   */
  private class UpdateTab extends SparqlView.SparqlTab {

    private UpdateTab() {
      super();
    }

    @Override
    protected ExecutionResult executeExpression(String expression,
        QuerySolution initialBinding) {
      return executeUpdate(expression, initialBinding);
    }

  }

  /**
   * Unified container for the result data resulting from an update or a query execution.
   * For updates, the only available data is the String form.
   * For queries, the String form of the result data is always available. For SELECT
   * queries, the results are also readily available in tabular form.
   */
  public static class ExecutionResult {
    /**
     * The textual form of the results (if any).
     */
    private String resultString;
    
    /**
     * The SELECT results (if any).
     */
    private ResultSetRewindable selectResults;

    /**
     * True if the model was changed in this execution.
     */
    private boolean modelChanged;
    
    /**
     * Creates results of an execution in which the ontology model was not changed
     * and there are no tabular results (not an update, not a SELECT query).
     * @param resultText the resultText to set.
     */
    public ExecutionResult(String resultText) {
      resultString = resultText;
    }

    
    /**
     * Creates results for an update. 
     * @param resultString the resultText to set.
     * @param modelChanged true if the model was changed.
     */
    public ExecutionResult(String resultString, boolean modelChanged) {
      super();
      this.resultString = resultString;
      this.modelChanged = modelChanged;
    }


    /**
     * Creates results for a SELECT query. The text to be set there will be generated from 
     * the given results. Therefore, the rewindable ResultSet must be capable of being "rewinded".
     * @param selectResults The SELECT results.
     * @see ResultSetRewindable#reset()
     */
    public ExecutionResult(ResultSetRewindable selectResults) {
      super();
      this.selectResults = selectResults;
      // The textual form is built from the result set, which moves its cursor to the end, so
      // readers must reset it first.
      if (selectResults != null) {
        this.resultString = ResultSetFormatter.asText(selectResults);
      }
    }



    /**
     * Creates results for a SELECT query whose text form is computed elsewhere.
     * @param rewindable the SELECT results.
     * @param asText the textual form of the results.
     */
    public ExecutionResult(ResultSetRewindable rewindable, String asText) {
      this.selectResults = rewindable;
      this.resultString = asText;
    }


    /**
     * True if the model was changed in this execution.
     * @return the modelChanged flag.
     */
    public boolean isModelChanged() {
      return modelChanged;
    }


    /**
     * The String form of the query results, if any.
     * @return the resultString
     */
    public String getResultString() {
      return resultString;
    }

    /**
     * @param resultString the resultString to set
     */
    public void setResultString(String resultString) {
      this.resultString = resultString;
    }

    /**
     * The SELECT result set, if any. Note that the ResultSet iterator
     * is exhausted during the creation of the textual form.
     * @return the queryResults in tabular form.
     */
    public ResultSetRewindable getSelectResults() {
      return selectResults;
    }

    /**
     * @param selectResults the queryResults to set.
     */
    public void setSelectResults(ResultSetRewindable selectResults) {
      this.selectResults = selectResults;
    }
    
    
    
    
    
  }

 
}
