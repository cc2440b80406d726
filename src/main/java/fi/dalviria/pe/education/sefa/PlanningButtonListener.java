/*
 * Opens the production plan's non-modal Production Planning dialog, with the owner window as
 * parent and its planning icon, each time the button is pressed.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Production Planning button: opens the planning dialog.
 */
class PlanningButtonListener implements ActionListener {
	final FactoryControlSystem owner;

	PlanningButtonListener(FactoryControlSystem owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent evt) {
		owner.getProductionPlan().getDialog(owner,
									"Production Planning",
									false,
									owner.planningIcon
									).setVisible(true);
	}
}
