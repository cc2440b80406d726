/*
 * Button handler that raises plan B, reached through getProductionPlan, by one and shows the
 * result in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class WarehouseRaisePlanBListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // No upper limit is applied here, so 5 becomes 6; the field shows the value computed here,
        // not one read back.
        int qty = factoryControlSystem.getProductionPlan().getPlanB();
        qty++;
        factoryControlSystem.getProductionPlan().setPlanB(qty);
        tfB.setText("" + qty);
    }

    private final JTextField tfB;
    private final FactoryControlSystem factoryControlSystem;

    WarehouseRaisePlanBListener(FactoryControlSystem factoryControlSystem, JTextField tfB)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfB = tfB;
    }
}
