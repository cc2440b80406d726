/*
 * Button handler that hides the warehouse dialog and stops the UpdateRunnable paired with it when
 * the dialog is closed.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

class WarehouseCloseDialogListener
    implements ActionListener
{

    public void actionPerformed(ActionEvent e)
    {
        dialog.setVisible(false);
        update.stop();
    }

    private final JDialog dialog;
    private final UpdateRunnable update;

    WarehouseCloseDialogListener(JDialog dialog, UpdateRunnable update)
    {
        this.dialog = dialog;
        this.update = update;
    }
}
