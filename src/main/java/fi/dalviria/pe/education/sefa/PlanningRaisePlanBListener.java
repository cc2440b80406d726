/*
 * Button handler that raises plan B of the factory's production plan by one and shows the result
 * in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class PlanningRaisePlanBListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // No upper limit is applied here, so 5 becomes 6; the field shows the value computed here,
        // not one read back.
        int qty = factoryControlSystem.productionPlan.getPlanB();
        qty++;
        factoryControlSystem.productionPlan.setPlanB(qty);
        tfB.setText("" + qty);
    }

    private final JTextField tfB;
    private final FactoryControlSystem factoryControlSystem;

    PlanningRaisePlanBListener(FactoryControlSystem factoryControlSystem, JTextField tfB)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfB = tfB;
    }
}
