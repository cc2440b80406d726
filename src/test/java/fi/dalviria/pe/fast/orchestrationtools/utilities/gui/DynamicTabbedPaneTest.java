package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The tabbed pane of the SPARQL view: its "+" tab (with its icon) adds numbered tabs.
 */
public class DynamicTabbedPaneTest {

    @Test
    public void thePlusTabAddsNumberedTabs() throws Exception {
        // Tabs are added on the event dispatch thread, as in the application.
        SwingUtilities.invokeAndWait(DynamicTabbedPaneTest::addTabs);
    }

    private static void addTabs() {
        // Each tab this pane creates gets an empty panel.
        DynamicTabbedPane pane = new DynamicTabbedPane("Query") {
            @Override
            protected Component createNewTabComponent() {
                return new JPanel();
            }
        };
        // The count leaves out the "+" tab, which is always the last tab.
        assertEquals(1, pane.getActualTabCount());
        assertEquals("Query 1", pane.getTitleAt(0));

        // The "+" tab's component is a container whose first child is the add button.
        JButton add = (JButton) ((Container) pane.getTabComponentAt(pane.getTabCount() - 1)).getComponent(0);
        assertNotNull(add.getIcon());
        assertNotNull(add.getRolloverIcon());
        // doClick(0) fires at once, with no press delay.
        add.doClick(0);

        assertEquals(2, pane.getActualTabCount());
        assertEquals("Query 2", pane.getTitleAt(1));
    }
}
