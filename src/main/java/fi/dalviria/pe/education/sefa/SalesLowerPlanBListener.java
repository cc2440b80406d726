/*
 * Lowers product B's planned count in the owner's production plan by one per action and shows the
 * new number in the given field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class SalesLowerPlanBListener implements ActionListener {
	final JTextField planBField;
	final FactoryControlSystem owner;

	SalesLowerPlanBListener(FactoryControlSystem owner, JTextField planBField) {
		this.owner = owner;
		this.planBField = planBField;
	}
	
	public void actionPerformed(ActionEvent e) {
		int planB = owner.getProductionPlan().getPlanB();
		owner.getProductionPlan().setPlanB(--planB);
		// The field gets the local decremented value, not a fresh read of the plan, so it shows
		// whatever was passed to setPlanB.
		planBField.setText("" + planB);
	}
}
