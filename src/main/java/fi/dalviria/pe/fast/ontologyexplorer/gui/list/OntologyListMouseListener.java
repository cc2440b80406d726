/*
 * Opens the resource under a double-click in a JList by handing it to the application core's
 * showOntologyResource.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.list;

import com.hp.hpl.jena.rdf.model.Resource;

import fi.dalviria.pe.fast.ontologyexplorer.gui.OlingvoCore;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class OntologyListMouseListener extends MouseAdapter {
    private OlingvoCore mainApplication;
    
    public OntologyListMouseListener(OlingvoCore app) {
        mainApplication = app;
    }
    
    @Override
    public void mousePressed(MouseEvent e) {
        // getClickCount counts successive clicks, so a triple click has count 3 and is ignored
        // here as well.
        if (e.getClickCount() != 2) // Only react to double-clicks
            return;
        
        // Get the clicked object.
        JList<?> list = (JList<?>) e.getComponent();
        int index = list.locationToIndex(e.getPoint());
        if (index >= 0) { // Non-empty component
            // Each element is cast to Resource, so the list model must hold only Resource values.
            // The nearest-cell rule of locationToIndex also means a double-click below the items
            // opens the last one.
            Resource r = (Resource) list.getModel().getElementAt(index);
            mainApplication.showOntologyResource(r);
        }
    }    
}
