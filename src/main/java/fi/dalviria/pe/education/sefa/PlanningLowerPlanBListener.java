/*
 * Button handler that lowers plan B of the factory's production plan by one and shows the result
 * in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class PlanningLowerPlanBListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // Nothing here stops at zero, so a plan of 0 becomes -1; the field shows the value
        // computed here, not one read back.
        int qty = factoryControlSystem.productionPlan.getPlanB();
        qty--;
        factoryControlSystem.productionPlan.setPlanB(qty);
        tfB.setText("" + qty);
    }

    private final JTextField tfB;
    private final FactoryControlSystem factoryControlSystem;

    PlanningLowerPlanBListener(FactoryControlSystem factoryControlSystem, JTextField tfB)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfB = tfB;
    }
}
