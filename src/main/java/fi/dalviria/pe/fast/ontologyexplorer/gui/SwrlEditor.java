package fi.dalviria.pe.fast.ontologyexplorer.gui;

import com.hp.hpl.jena.ontology.Individual;
import com.hp.hpl.jena.ontology.OntProperty;
import com.hp.hpl.jena.ontology.OntResource;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.util.OWLUtility;
import fi.dalviria.pe.fast.ontologyexplorer.util.OwlModel;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.SWRLRuleParser;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLExpressionStringSerializer;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.impl.SWRLRuleParserImpl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.ParseException;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.Swrl;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.parser.jjtree.TokenMgrError;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.SwrlBuiltins;
import fi.dalviria.pe.fast.ontologyexplorer.util.swrl.vocabulary.SwrlExtraBuiltins;
import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;
import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringReader;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * A dialog for editing SWRL rules.
 *
 *
 */
public class SwrlEditor implements ActionListener, DocumentListener
{
    /**
     * A logger instance.
     */
    private static final Logger logger = Logger.getLogger(SwrlEditor.class.getPackage().getName());

    /**
     * Placeholder marker for a resource name in the diaog title.
     */
    private static final String NAME_PLACEHOLDER = "%s";

    /**
     * Template for text in the dialog title.
     */
    private static final String TITLE_TEMPLATE = "Edit SWRL Rule Expression (" + NAME_PLACEHOLDER + ")";

    /**
     * The used border when expression has errors.
     */
    private static final Border ERROR_BORDER = new LineBorder(Olingvo.ERROR_COLOR);

    /**
     * A JButton for SwrlEditor providing display text and text that will be inserted to the editor area, when the
     * button is pressed.
     */
    private class TextButton extends JButton
    {
        /**
         * Text that will be inserted to the expression editor area, when this button is pressed.
         */
        private String functionText;

        /**
         * displayText is what the button shows, and text is what gets inserted. They differ, for
         * example, for the operator buttons, which insert surrounding spaces.
         */
        public TextButton(String displayText, String text)
        {
            super(displayText);
            this.functionText = text;
        }

        /**
         * The label and the inserted text are the same string.
         */
        public TextButton(String string)
        {
            this(string, string);
        }

        public String getFunctionText()
        {
            return functionText;
        }
    }
    /**
     * The dialog of this editor.
     */
    private JDialog dialog;

    /**
     * Area where the expression is typed.
     */
    private JTextArea editorArea;

    /**
     * Message area for communication errors and valid/invalid state of expression.
     */
    private JTextArea messageArea;

    /**
     * Button for adding class to the expression.
     */
    private JButton classButton;

    /**
     * Button for adding individual to the expression.
     */
    private JButton individualButton;

    /**
     * Button for adding property to the expression.
     */
    private JButton propertyButton;

    /**
     * Button for creating a builtin function in the expression.
     */
    private JButton builtinButton;

    /**
     * Button that accepts the editing and closes the dialog.
     */
    private JButton finishButton;

    /**
     * Label for displaying the cursor position on rule expression editing area.
     */
    private JLabel cursorPositionLabel;

    /**
     * Result of parsing. True for success, false for failure.
     */
    private boolean result;

    /**
     * Become true when expression is syntactically valid. It can still semantically invalid.
     */
    private boolean expressionValid;

    /**
     * The parser for the expression.
     */
    private SWRLRuleParser<OntResource> parser;

    /**
     * The rule that is edited by this editor.
     */
    private OntResource rule;

    /**
     * Panel containing the expression editing area.
     */
    private JPanel expressionPanel;

    /**
     * An normalized expression text when the rule was initially set.
     */
    private String originalExpression;

    /**
     * The ontology model of modified rules.
     */
    private OwlModel model;

    /**
     * Listener for keeping track of the cursor position in the expression editing area.
     */
    public class EditorCaretListener implements CaretListener
    {
        @Override
        public void caretUpdate(CaretEvent e)
        {
            int caretPosition = editorArea.getCaretPosition();

            try
            {
                // Lines here are the document's newline-separated lines, not the visually wrapped
                // rows of the text area.
                int lineNumber = editorArea.getLineOfOffset(caretPosition);
                // Worked example: caret at offset 12 on a line starting at offset 10 gives column
                // 2 zero-based, shown as 3.
                int columnNumber = caretPosition - editorArea.getLineStartOffset(lineNumber);

                // One-based line and position. Zero does not make sense.
                lineNumber++;
                columnNumber++;

                showCursorPosition(lineNumber, columnNumber);
            }
            catch (BadLocationException e1)
            {

            }
        }
    }

    /**
     * Create an expression editor dialog.
     *
     * @param parentWindow
     * @param model
     */
    public SwrlEditor(Window parentWindow, OwlModel model)
    {
        // APPLICATION_MODAL is what makes setVisible(true) in editRule block. The null title is
        // replaced later by setEditedRule.
        this.dialog = new JDialog(parentWindow, null, Dialog.ModalityType.APPLICATION_MODAL);
        this.parser = (SWRLRuleParser) new SWRLRuleParserImpl();
        this.model = model;
        initializeComponents();
    }


    /**
     * Edits the given rule if the rule is not null. If the rule is null, the dialog will be empty.
     *
     * @param rule The rule that will be edited or null.
     * @param parentComponent A component which creates the editor dialog.
     * @param model
     *
     * @return True if the rule was changed successfully, false otherwise.
     */
    public static <E> boolean editRule(OntResource rule, JComponent parentComponent, OwlModel model)
    {
        // A null parent component is allowed. The dialog then has no owner window.
        Window window = null;

        if (parentComponent != null)
        {
            window = SwingUtilities.windowForComponent(parentComponent);
        }

        SwrlEditor editor = new SwrlEditor(window, model);
        editor.setEditedRule(rule);
        JDialog dialog = editor.getDialog();
        // With a null window, setLocationRelativeTo centers the dialog on the screen.
        dialog.setLocationRelativeTo(window);
        dialog.setVisible(true);
        // The dialog is application-modal, so setVisible(true) blocks until the dialog is hidden.
        // The result is read only after that, and dispose comes last.
        boolean result = editor.getResult();
        dialog.dispose();
        return result;
    }

    /**
     * Gets the dialog of this editor.
     *
     * @return
     */
    public JDialog getDialog()
    {
        return dialog;
    }

    /**
     * Sets the edited rule. To change the rule, use Finish button and check the result with <code>getResult</code> method. If the rule parameter is null, an "empty" 
     * editor without an edited rule is displayed.
     *
     * @param rule A rule ontology that is edited.
     */
    public void setEditedRule(OntResource rule)
    {
        this.rule = rule;

        if (rule != null)
        {
            String expressionString = SWRLExpressionStringSerializer.serializeToString(rule, model.getUnionModel());
            // Only the normalized form is stored. isExpressionChanged normalizes the current text
            // the same way before comparing, so both sides always pass through
            // normalizeWhiteSpace.
            this.originalExpression = StringUtility.normalizeWhiteSpace(expressionString);
            // setText fires document events, so the loaded expression is syntax-checked at once
            // and Finish is enabled or disabled to match.
            this.editorArea.setText(expressionString);

            String ruleName = OWLUtility.convertToString(rule, model.getUnionModel());
            this.dialog.setTitle(String.format(TITLE_TEMPLATE, ruleName));
        }
        else
        {
            // Create empty title and put no text into the editor area.
            this.dialog.setTitle(null);
            // setText(null) also fires document events, so the empty text is validated too.
            // originalExpression is left untouched here; on a fresh editor it is still null, so
            // any typed text counts as changed.
            this.editorArea.setText(null);
        }
    }

    public boolean getResult()
    {
        return this.result;
    }

    private void initializeComponents()
    {
        dialog.getContentPane().setLayout(new BoxLayout(dialog.getContentPane(), BoxLayout.Y_AXIS));

        this.editorArea = new JTextArea(5, 60);
        editorArea.setLineWrap(true);
        editorArea.setWrapStyleWord(true);
        editorArea.addCaretListener(new EditorCaretListener());
        editorArea.getDocument().addDocumentListener(this);
        JScrollPane editorScroller = new JScrollPane(editorArea);
        expressionPanel = new JPanel(new BorderLayout());
        expressionPanel.add(editorScroller, BorderLayout.CENTER);

        // The 2×5 grid is filled row by row in the order the ten buttons are added below.
        final JPanel buttonPanel = new JPanel(new GridLayout(2, 5, 5, 5)); // 10 buttons total

        // Construct and add buttons
        String insertedText = " \u2227 ";
        JButton andButton = new TextButton("\u2227", insertedText); // Original and inserted text are different on purpose (spaces).
        insertedText = " \u2192 ";
        JButton arrowButton = new TextButton("\u2192", insertedText);
        JButton openParenthesesButton = new TextButton("(");
        JButton closeParenthesesButton = new TextButton(")");
        JButton sameIndividualButton = new TextButton("=", "sameAs");
        String notEqualToString = "\u2260";
        JButton differentIndividualsButton = new TextButton(notEqualToString, "differentFrom");

        // These buttons are needed in open up selection dialog.
        propertyButton = new JButton(GUIResources.PROPERTY_ICON);
        individualButton = new JButton(GUIResources.INDIVIDUAL_ICON);
        classButton = new JButton(GUIResources.CLASS_ICON);
        builtinButton = new JButton(GUIResources.BUILTIN_ICON);

        finishButton = new JButton("Finish");
        finishButton.setToolTipText("Apply changes to the rule and close this dialog.");
        finishButton.addActionListener(this);
        JPanel dialogButtonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        dialogButtonPanel.add(finishButton);
        // Finish starts disabled. Only setRuleValidity turns it on, after the text passes a syntax
        // check.
        this.finishButton.setEnabled(false);

        buttonPanel.add(classButton);
        buttonPanel.add(individualButton);
        buttonPanel.add(propertyButton);
        buttonPanel.add(sameIndividualButton);
        buttonPanel.add(differentIndividualsButton);
        buttonPanel.add(builtinButton);
        buttonPanel.add(openParenthesesButton);
        buttonPanel.add(closeParenthesesButton);
        buttonPanel.add(andButton);
        buttonPanel.add(arrowButton);

        classButton.addActionListener(this);
        individualButton.addActionListener(this);
        propertyButton.addActionListener(this);
        openParenthesesButton.addActionListener(this);
        closeParenthesesButton.addActionListener(this);
        andButton.addActionListener(this);
        arrowButton.addActionListener(this);
        sameIndividualButton.addActionListener(this);
        differentIndividualsButton.addActionListener(this);
        builtinButton.addActionListener(this);

        // Set tooltips for the buttons
        classButton.setToolTipText("Select class");
        individualButton.setToolTipText("Select individual");
        propertyButton.setToolTipText("Select property");
        builtinButton.setToolTipText("Select builtin");

        // Label to display the cursor position in the rule editor
        this.cursorPositionLabel = new JLabel("Line: 1, column: 1"); // Give some initial value.
        this.cursorPositionLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        // Create panel for message area. This area is needed for error messages and valid/invalid state communication.
        this.messageArea = new JTextArea(editorArea.getRows(), editorArea.getColumns());
        messageArea.setEditable(false);
        messageArea.setBackground(dialog.getBackground());
        JScrollPane messageScroller = new JScrollPane(messageArea);
        final JPanel messagePanel = new JPanel(new BorderLayout());
        messagePanel.add(messageScroller, BorderLayout.CENTER);

        // Add all components to the dialog.
        dialog.add(this.expressionPanel);
        dialog.add(cursorPositionLabel);
        dialog.add(buttonPanel);
        dialog.add(messagePanel);
        dialog.add(dialogButtonPanel);

        // Set dialog properties
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new SwrlEditorWindowListener());
        dialog.pack();
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        reactToExpressionChange(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        reactToExpressionChange(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        reactToExpressionChange(e);
    }

    /**
     * A reaction to the changes in the rule expression.
     *
     * @param e
     */
    private void reactToExpressionChange(DocumentEvent e)
    {
        // An event from another document is logged, and the editor's own text is still validated
        // afterwards.
        if (e.getDocument() != editorArea.getDocument())
        {
            logger.severe("Ignoring document event from unexpected document!");
        }

        final String expression = editorArea.getText();
        validateSyntax(expression);
    }
    
    /**
     * Validates current syntax of the expression and sets the error status accordingly.
     * 
     * @param expression The expression, which syntax is validated.
     * 
     * @return True if the expression is valid; false otherwise.
     */
    private boolean validateSyntax(String expression)
    {
        // A fresh parser is built for every change, and Start parses the whole text from the
        // beginning.
        final StringReader inputStream = new StringReader(expression);
        final Swrl swrl = new Swrl(inputStream);

        try
        {
            swrl.Start();
            setRuleValidity(true, null);
            return true;
        }
        catch (ParseException | TokenMgrError e)
        {
            setRuleValidity(false, e.getMessage());
            return false;
        }
    }
    
    /**
     * Gets does the content of the expression editor differ from the expression of the edited rule.
     * 
     * @return True if the expression is changed, false otherwise.
     */
    private boolean isExpressionChanged()
    {
        final String currentExpression = editorArea.getText();
        // Both sides are compared after whitespace normalization, so edits that only change
        // spacing do not count as changes.
        return !ObjectUtility.equal(originalExpression, StringUtility.normalizeWhiteSpace(currentExpression));
    }

    /**
     * All editor buttons share this one listener. Each source is identified by reference, or as a
     * TextButton for the plain text inserters.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        if (source == classButton)
        {
            insertClass();
        }
        else if (source == propertyButton)
        {
            insertProperty();
        }
        else if (source == individualButton)
        {
            insertIndividual();
        }
        else if (source == builtinButton)
        {
            insertBuiltin();
        }
        else if (source instanceof TextButton)
        {
            TextButton button = (TextButton) source;
            String text = button.getFunctionText();
            insertText(text);
        }
        else if (source == finishButton)
        {
            // changeRule stores the outcome in result, which editRule reads once the dialog is
            // hidden.
            if (changeRule()) // User can still hit the button, when rule is invalid. Just ignore the action then.
            {
                dialog.setVisible(false);
            }
        }
    }
    
    /**
     * Asks from the user which builtin function (or operator) he/she wants to use and inserts the name of the chosen resource to the 
     * expression.
     */
    private void insertBuiltin()
    {
        // builtins[0] is the preselected choice, so this list must not be empty.
        final Object[] builtins = ObjectUtility.concatenate(SwrlBuiltins.INSTANCES, SwrlExtraBuiltins.ALL_BUILTINS.toArray());

        final Object object = JOptionPane.showInputDialog(dialog, "Available builtins:", "Select SWRL Builtin", JOptionPane.PLAIN_MESSAGE, null, builtins, builtins[0]);

        if (object == null)
        {
            // User pressed cancel.
            return;
        }

        // This uses the edited rule's own model when a rule is set, and the union model otherwise.
        final String text = OWLUtility.convertToString((RDFNode) object, rule != null ? rule.getModel() : model.getUnionModel());
        insertText(text);
    }

    /**
     * Asks a SWRL individual from the user and inserts it into the expression.
     * If no individual is selected, method does nothing.
     */
    private void insertIndividual()
    {
        List<Individual> individuals = SelectIndividualDialog.showSelectionDialog(dialog, "Select Individual", model, false);

        // An empty list means nothing was selected. Only the first individual is used even if more
        // are returned.
        if (individuals.isEmpty())
        {
            return;
        }

        String text = OWLUtility.convertToString(individuals.get(0), model.getUnionModel());
        insertText(text);
    }

    /**
     * Opens a property selection dialog and inserts the selected property to the expression.
     */
    private void insertProperty()
    {
        List<OntProperty> properties = ObjectUtility.convertToList(model.getUnionModel().listAllOntProperties());

        OntProperty property = SelectResourceDialog.showSelectionDialog(editorArea, "Select Property", model, properties);

        // If user pressed cancel, do nothing.
        if (property != null)
        {
            String text = OWLUtility.convertToString(property, model.getUnionModel());
            insertText(text);
        }
    }

    /**
     * Inserts the given text to the current cursor position and moves the cursor to the end of the inserted text.
     *
     * @param text
     */
    private void insertText(String text)
    {
        int position = editorArea.getCaretPosition();
        editorArea.insert(text, position);
        // The caret moves past the inserted text, so repeated button presses append in order. For
        // example, inserting " ∧ " (3 characters) at position 4 leaves the caret at 7.
        editorArea.setCaretPosition(position + text.length());
        
        // Always request focus for the editor area, since it is unclear, where the focus would otherwise go.
        editorArea.requestFocusInWindow(); 
    }

    /**
     * Opens a selection dialog and inserts the selected class to the expression.
     */
    private void insertClass()
    {
        Resource selectedClass = SelectClassDialog.showSingleClassSelectionDialog(dialog, "Select Class", model);

        // If user pressed cancel, do nothing.
        if (selectedClass != null)
        {
            String text = OWLUtility.convertToString(selectedClass, model.getUnionModel());
            insertText(text);
        }
    }

 /**
     * Changes the rule expression to the shown text expression.
     *
     * @return True on success; false on failure.
     */
    private boolean changeRule()
    {
        if(rule == null)
        {
            logger.severe("No rule to change!");
            return true;
        }
        else
        {
            // When user presses finish button, we accept no invalid rules. During typing it's userfriendlier to allow invalid ones.
            this.result = (parser.parseRule(editorArea.getText(), rule, model) != null);
            // Passing null as the error clears the message area when the rule is accepted.
            setRuleValidity(this.result, null);
            return this.result;
        }
    }
    
    /**
     * Sets the validity of expression and enables the Finish button accordingly. If the flag is true, the error border is removed.
     * If it is false, the error message is shown and the expression area gets an error border.
     * 
     * @param valid
     * @param error 
     */
    private void setRuleValidity(boolean valid, String error)
    {    
        // A valid expression removes the error border; an invalid one gets ERROR_BORDER. Either
        // way Finish is enabled only when valid, and expressionValid records the state for the
        // close listener.
        if (valid)
        {
            this.expressionPanel.setBorder(null);
        }
        else
        {
            this.messageArea.setText(error);
            expressionPanel.setBorder(ERROR_BORDER);
        }
        
        this.expressionValid = valid;
        this.finishButton.setEnabled(valid);
        messageArea.setText(error);
    }
    
    /**
     * Shows the editor without an edited rule.
     *
     * @param args The input arguments of the program.
     */
    public static void main(String[] args)
    {
        // Runs the editor with no rule and a new model. Finish then only logs and returns true,
        // since changeRule has no rule to update.
        editRule(null, null, new OwlModel());
    }

 
    /**
     * Paints the position of cursor into the cursor position label.
     *
     * @param lineNumber
     * @param columnNumber
     */
    public void showCursorPosition(int lineNumber, int columnNumber)
    {
        cursorPositionLabel.setText("Line: " + lineNumber + ", column: " + columnNumber);
    }
   
    /**
     * A listener for SWRL Editor Window that asks whether the user would want to apply his changes to the rule, before closing the editor window.
     */
    private class SwrlEditorWindowListener extends WindowAdapter
    {
        /**
         * Shows an option dialog to the user if the expression is changed and acts based on his reply.
         *
         * @param e
         */
        @Override
        public void windowClosing(WindowEvent e)
        {
            // The dialog closes without a prompt when nothing changed or the text is syntactically
            // invalid. Invalid edits are dropped, and result keeps whatever changeRule last set
            // (false if Finish was never accepted).
            if (!isExpressionChanged() || !expressionValid)
            {
                // If the expression is unchanged, we can close edit dialog without opening any dialogs for cancel/accept question.
                // If expression is invalid, even Finish is disabled, so let's make no difference, and work as if user had pressed Finish button, when the rule happens to be invalid.
                dialog.setVisible(false);
                return;
            }

            // Cancel or closing the prompt returns a value that matches no case below, so the
            // editor stays open.
            int selection = JOptionPane.showOptionDialog(dialog, "Apply changes to the SWRL rule?", "Apply or Cancel", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null,
                    null, null);

            switch (selection)
            {
            case JOptionPane.YES_OPTION:
                if (changeRule())
                {
                    dialog.setVisible(false);
                }
                else
                {
                    String[] options2 =
                    {
                        "Continue", "Discard"
                    };
                    int selection2 = JOptionPane.showOptionDialog(dialog, "Do you want continue editing the expression or discard the changes?",
                            "Invalid Rule Expression", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options2, options2[0]);

                    // NO_OPTION corresponds to the second option, "Discard". "Continue" or closing
                    // this prompt keeps the editor open with the text unchanged.
                    if (selection2 == JOptionPane.NO_OPTION)
                    {
                        // Discard chosen.
                        dialog.setVisible(false);
                    }
                }
                break;

            case JOptionPane.NO_OPTION:
                dialog.setVisible(false);
                break;
            }
        }
    }

}
