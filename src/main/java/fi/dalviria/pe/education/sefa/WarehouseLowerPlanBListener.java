/*
 * Button handler that lowers plan B, reached through getProductionPlan, by one and shows the
 * result in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class WarehouseLowerPlanBListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // Nothing here stops at zero, so a plan of 0 becomes -1; the field shows the value
        // computed here, not one read back.
        int qty = factoryControlSystem.getProductionPlan().getPlanB();
        qty--;
        factoryControlSystem.getProductionPlan().setPlanB(qty);
        tfB.setText("" + qty);
    }

    private final JTextField tfB;
    private final FactoryControlSystem factoryControlSystem;

    WarehouseLowerPlanBListener(FactoryControlSystem factoryControlSystem, JTextField tfB)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfB = tfB;
    }
}
