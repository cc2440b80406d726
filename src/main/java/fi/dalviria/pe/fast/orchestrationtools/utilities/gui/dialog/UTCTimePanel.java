/*
 * Converts a millisecond timestamp typed into one text field into a readable date string shown in
 * a second field. The conversion runs when the "Calculate Date" button is pressed, through an
 * inner action that reads and writes the panel's two fields. main shows the panel in a plain
 * message dialog on the event dispatch thread.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class UTCTimePanel extends JPanel {
	
	private Action calculateDateAction;
	
	private JTextField utcField;
	
	private JTextField dateField;
	
	public UTCTimePanel() {
		
		super(new BorderLayout());
		
		initializeComponents();
	}
	
	private void initializeComponents() {
		
		this.calculateDateAction = new CalculateDateAction();
		
		// The field is prefilled with the current time in milliseconds, so pressing the button
		// right away shows the current date.
		this.utcField = new JTextField(14);
		this.utcField.setText(Long.toString(System.currentTimeMillis()));
		this.dateField = new JTextField(28);
		
		GridBagLayout gridbag = new GridBagLayout();
		
		JPanel mainPanel = new JPanel(gridbag);
		
		JLabel utcLabel = new JLabel("UTC");
		JLabel dateLabel = new JLabel("Date");
		
		GridBagConstraints gc = new GridBagConstraints();
		
        // Label constraints: no fill and anchored at the line start, with 5 px bottom and right
        // insets that separate it from its field and from the next row.
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.LINE_START;
		gc.insets.set(0, 0, 5, 5);
		
		gridbag.setConstraints(utcLabel, gc);
		mainPanel.add(utcLabel);
		
        // REMAINDER makes the UTC field the last cell in its row, and BOTH stretches it across the
        // remaining width.
        gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.insets.set(0, 0, 5, 0);
		gc.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(utcField, gc);
		mainPanel.add(utcField);
		
		
		gc.insets.set(0, 0, 5, 5);
		gc.fill = GridBagConstraints.NONE;
		// The shared gc object is changed and reused for every component, so each field must be
		// reset before each setConstraints call; RELATIVE makes the date label the next-to-last
		// cell, and the date field then ends the row.
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(dateLabel, gc);
		mainPanel.add(dateLabel);
		
		gc.insets.set(0, 0, 5, 0);
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(dateField, gc);
		mainPanel.add(dateField);
		
		this.add(mainPanel, BorderLayout.CENTER);
		
		// The button takes its label and tooltip from the action.
		JButton calculateDateButton = new JButton(this.calculateDateAction);
		
		JPanel buttonPanel = new JPanel();
		
		buttonPanel.add(calculateDateButton);
		
		this.add(buttonPanel, BorderLayout.SOUTH);
	}
	
	public class CalculateDateAction extends AbstractAction {
		
		public CalculateDateAction() {
			
			super("Calculate Date");
			this.putValue(Action.SHORT_DESCRIPTION, "Convert UTC to Date String");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			
			String text = utcField.getText();
			
			// Empty or non-numeric text makes parseLong throw NumberFormatException, and the date
			// field keeps its old text; "0" gives the epoch start.
			long utc = Long.parseLong(text);
			
			Date date = new Date(utc);
			
			// Date.toString formats the instant in the JVM's default time zone, so the text is not
			// necessarily in UTC.
			String dateString = date.toString();
			
			dateField.setText(dateString);
		}
	}
	
	public static void main(final String args[]) {

		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// showMessageDialog blocks until the user dismisses it.
				JOptionPane.showMessageDialog(null, new UTCTimePanel(), "Convert UTC Time", JOptionPane.PLAIN_MESSAGE);
			}
		});
	}
}
