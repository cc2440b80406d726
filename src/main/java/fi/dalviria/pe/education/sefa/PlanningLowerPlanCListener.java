/*
 * Button handler that lowers plan C of the factory's production plan by one and shows the result
 * in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class PlanningLowerPlanCListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // Nothing here stops at zero, so a plan of 0 becomes -1; the field shows the value
        // computed here, not one read back.
        int qty = factoryControlSystem.productionPlan.getPlanC();
        qty--;
        factoryControlSystem.productionPlan.setPlanC(qty);
        tfC.setText("" + qty);
    }

    private final JTextField tfC;
    private final FactoryControlSystem factoryControlSystem;

    PlanningLowerPlanCListener(FactoryControlSystem factoryControlSystem, JTextField tfC)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfC = tfC;
    }
}
