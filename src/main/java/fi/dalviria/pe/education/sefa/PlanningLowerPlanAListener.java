/*
 * Button handler that lowers plan A of the factory's production plan by one and shows the result
 * in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class PlanningLowerPlanAListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // Nothing here stops at zero, so a plan of 0 becomes -1; the field shows the value
        // computed here, not one read back.
        int qty = factoryControlSystem.productionPlan.getPlanA();
        qty--;
        factoryControlSystem.productionPlan.setPlanA(qty);
        tfA.setText("" + qty);
    }

    private final JTextField tfA;
    private final FactoryControlSystem factoryControlSystem;

    PlanningLowerPlanAListener(FactoryControlSystem factoryControlSystem, JTextField tfA)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfA = tfA;
    }
}
