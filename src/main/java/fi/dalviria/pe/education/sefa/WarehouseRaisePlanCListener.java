/*
 * Button handler that raises plan C, reached through getProductionPlan, by one and shows the
 * result in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class WarehouseRaisePlanCListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // No upper limit is applied here, so 5 becomes 6; the field shows the value computed here,
        // not one read back.
        int qty = factoryControlSystem.getProductionPlan().getPlanC();
        qty++;
        factoryControlSystem.getProductionPlan().setPlanC(qty);
        tfC.setText("" + qty);
    }

    private final JTextField tfC;
    private final FactoryControlSystem factoryControlSystem;

    WarehouseRaisePlanCListener(FactoryControlSystem factoryControlSystem, JTextField tfC)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfC = tfC;
    }
}
