/*
 * Raises product C's planned count in the owner's production plan by one per action and shows the
 * new number in the given field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class SalesRaisePlanCListener implements ActionListener {
	final JTextField planCField;
	final FactoryControlSystem owner;

	SalesRaisePlanCListener(FactoryControlSystem owner, JTextField planCField) {
		this.owner = owner;
		this.planCField = planCField;
	}
	
	public void actionPerformed(ActionEvent e) {
		int planC = owner.getProductionPlan().getPlanC();
		// Read, add one, then write back: 0 becomes 1, and the same number is turned into the
		// field's text.
		owner.getProductionPlan().setPlanC(++planC);
		planCField.setText("" + planC);
	}
}
