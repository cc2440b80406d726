/*
 * Lowers product C's planned count in the owner's production plan by one per action and shows the
 * new number in the given field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class DeliveryLowerPlanCListener implements ActionListener {
	final JTextField planCField;
	final FactoryControlSystem owner;

	DeliveryLowerPlanCListener(FactoryControlSystem owner, JTextField planCField) {
		this.owner = owner;
		this.planCField = planCField;
	}
	
	public void actionPerformed(ActionEvent e) {
		int planC = owner.getProductionPlan().getPlanC();
		// Pre-decrement: a read value of 3 is stored and displayed as 2; the field text comes from
		// string concatenation of that int.
		owner.getProductionPlan().setPlanC(--planC);
		planCField.setText("" + planC);
	}
}
