/*
 * Lowers product A's planned count in the owner's production plan by one per action and shows the
 * new number in the given field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class DeliveryLowerPlanAListener implements ActionListener {
	final JTextField planAField;
	final FactoryControlSystem owner;

	DeliveryLowerPlanAListener(FactoryControlSystem owner, JTextField planAField) {
		this.owner = owner;
		this.planAField = planAField;
	}
	
	public void actionPerformed(ActionEvent e) {
		int planA = owner.getProductionPlan().getPlanA();
		// The pre-decrement stores one less than was read, so 5 becomes 4; no bound is checked
		// here, and 0 is passed on as -1.
		owner.getProductionPlan().setPlanA(--planA);
		planAField.setText("" + planA);
	}
}
