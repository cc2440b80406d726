/*
 * Raises product A's planned count in the owner's production plan by one per action and shows the
 * new number in the given field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class SalesRaisePlanAListener implements ActionListener {
	final JTextField planAField;
	final FactoryControlSystem owner;

	SalesRaisePlanAListener(FactoryControlSystem owner, JTextField planAField) {
		this.owner = owner;
		this.planAField = planAField;
	}
	
	public void actionPerformed(ActionEvent e) {
		int planA = owner.getProductionPlan().getPlanA();
		// The pre-increment passes the read value plus one, so 3 becomes 4 both in the plan and in
		// the field.
		owner.getProductionPlan().setPlanA(++planA);
		planAField.setText("" + planA);
	}
}
