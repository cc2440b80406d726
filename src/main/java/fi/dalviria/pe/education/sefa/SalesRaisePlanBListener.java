/*
 * Raises product B's planned count in the owner's production plan by one per action and shows the
 * new number in the given field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class SalesRaisePlanBListener implements ActionListener {
	final JTextField planBField;
	final FactoryControlSystem owner;

	SalesRaisePlanBListener(FactoryControlSystem owner, JTextField planBField) {
		this.owner = owner;
		this.planBField = planBField;
	}
	
	public void actionPerformed(ActionEvent e) {
		int planB = owner.getProductionPlan().getPlanB();
		owner.getProductionPlan().setPlanB(++planB);
		// The field shows the local incremented value rather than re-reading the plan after
		// setPlanB returns.
		planBField.setText("" + planB);
	}
}
