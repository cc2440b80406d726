/*
 * Opens the non-modal Warehouse dialog, reached through the owner's warehouse controller, with the
 * owner window as parent and its warehouse icon, each time the button is pressed.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Warehouse button: opens the warehouse dialog with the stock counts.
 */
class WarehouseButtonListener implements ActionListener {
	final FactoryControlSystem owner;

	WarehouseButtonListener(FactoryControlSystem owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent evt) {
		owner.getWarehouseController().getWarehouse().getDialog(owner,
									"Warehouse",
									false,
									owner.warehouseIcon
									).setVisible(true);
	}
}
