/*
 * Button handler that raises plan C of the factory's production plan by one and shows the result
 * in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class PlanningRaisePlanCListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // No upper limit is applied here, so 5 becomes 6; the field shows the value computed here,
        // not one read back.
        int qty = factoryControlSystem.productionPlan.getPlanC();
        qty++;
        factoryControlSystem.productionPlan.setPlanC(qty);
        tfC.setText("" + qty);
    }

    private final JTextField tfC;
    private final FactoryControlSystem factoryControlSystem;

    PlanningRaisePlanCListener(FactoryControlSystem factoryControlSystem, JTextField tfC)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfC = tfC;
    }
}
