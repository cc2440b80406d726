/*
 * Drives the plugin pane with a stub PluginExtendable that hands out one PluginModel and records
 * every class passed to selectPlugin. Setting two available classes and notifying the model's
 * observers fills the pane's table. The Select button is then pressed twice, first with no row
 * chosen and then with the second row chosen. Only the second press reaches selectPlugin. The
 * table and button are located by a depth-first search of the pane's children.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.fast.orchestrationtools.utilities.plugin.PluginExtendable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.plugin.PluginModel;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;

import org.junit.Test;

/**
 * The plugin pane lists the plugins found and selects the one chosen in its table.
 */
public class PluginsPaneTest {

    @Test
    public void listsPluginsAndSelectsOnlyAChosenRow() {
        PluginModel model = new PluginModel();
        List<Class<?>> selections = new ArrayList<>();
        // searchPlugins does nothing, so the model holds only the classes the test sets.
        PluginsPane pane = new PluginsPane(new PluginExtendable() {
            @Override
            public void searchPlugins() {
            }

            @Override
            public boolean selectPlugin(Class<?> pluginClass) {
                selections.add(pluginClass);
                // Returning true reports success for every class.
                return true;
            }

            @Override
            public PluginModel getPluginModel() {
                return model;
            }
        });

        model.setAvailablePluginClasses(new Class<?>[] {String.class, Integer.class});
        // The pane learns of the new classes through the model's observers, so the table is
        // checked only after this call.
        model.notifyObservers();
        JTable table = find(pane, JTable.class, null);
        assertEquals(2, table.getRowCount());
        // Column 1 holds the class object itself, so row 1 gives Integer.class.
        assertEquals(Integer.class, table.getValueAt(1, 1));

        AbstractButton select = find(pane, AbstractButton.class, "Select");
        // Nothing chosen: nothing is selected, and no error.
        select.doClick(0);
        assertTrue(selections.isEmpty());

        // Choosing row 1 makes Select pass the class shown in that row, Integer.
        table.setRowSelectionInterval(1, 1);
        select.doClick(0);
        assertEquals(List.of(Integer.class), selections);
    }

    /**
     * Returns the first component of the given type in depth-first order. When text is given, it
     * also matches the button label. The cast to AbstractButton assumes text is passed only with a
     * button type. Returns null when nothing matches.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)
                    && (text == null || text.equals(((AbstractButton) component).getText()))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
