/*
 * Button handler that raises plan A of the factory's production plan by one and shows the result
 * in its text field.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

class PlanningRaisePlanAListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        // No upper limit is applied here, so 5 becomes 6; the field shows the value computed here,
        // not one read back.
        int qty = factoryControlSystem.productionPlan.getPlanA();
        qty++;
        factoryControlSystem.productionPlan.setPlanA(qty);
        tfA.setText("" + qty);
    }

    private final JTextField tfA;
    private final FactoryControlSystem factoryControlSystem;

    PlanningRaisePlanAListener(FactoryControlSystem factoryControlSystem, JTextField tfA)
    {
        this.factoryControlSystem = factoryControlSystem;
        this.tfA = tfA;
    }
}
