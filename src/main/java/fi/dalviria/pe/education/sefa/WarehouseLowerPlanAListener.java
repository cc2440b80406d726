/*
 * Button handler that lowers plan A, reached through getProductionPlan, by one and shows the
 * result in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class WarehouseLowerPlanAListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // Nothing here stops at zero, so a plan of 0 becomes -1; the field shows the value
        // computed here, not one read back.
        int qty = factoryControlSystem.getProductionPlan().getPlanA();
        qty--;
        factoryControlSystem.getProductionPlan().setPlanA(qty);
        tfA.setText("" + qty);
    }

    private final JTextField tfA;
    private final FactoryControlSystem factoryControlSystem;

    WarehouseLowerPlanAListener(FactoryControlSystem factoryControlSystem, JTextField tfA)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfA = tfA;
    }
}
