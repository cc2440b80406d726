/*
 * Shows a popup menu over a JList when the platform's popup gesture lands on a list cell,
 * selecting that cell just before the menu appears at the pointer.
 */
package fi.dalviria.pe.fast.ontologyexplorer.gui.list;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JPopupMenu;

public class ListPopupListener<E> extends MouseAdapter {
    private JList<E> list;
    private JPopupMenu popup;
    
    public ListPopupListener(JList<E> list, JPopupMenu popup) {
        this.list = list;
        this.popup = popup;
    }
    
    protected JList<E> getList() {
        return list;
    }
    
    /**
     * Press and release both go through the check because some platforms report the popup trigger
     * on press and others on release.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        maybeShowPopup(e);
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
        maybeShowPopup(e);
    }
    
    private void maybeShowPopup(MouseEvent e) {
        if (!e.isPopupTrigger())
            return;
        
        Point point = e.getPoint();
        int index = list.locationToIndex(point);
        if (index == -1)
            return;
        
        // locationToIndex gives the nearest cell even for a point in the empty space below the
        // last item, so this bounds test keeps such clicks from opening the menu.
        Rectangle bounds = list.getCellBounds(index, index);
        if (bounds.contains(point)) {
            list.setSelectedIndex(index);
            popup.show(list, e.getX(), e.getY());
        }
    }
}
