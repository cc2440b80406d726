/*
 * Keeps two list windows, one for each kind of list. Each is created on its first request and
 * handed back on every later call, so a repeated request refills and reshows the same frame
 * instead of opening a new one. Both build on ListFrame: its constructor lays out a bordered
 * scroll list with a Close button below it, and showList swaps the border caption and the list
 * data before showing the frame. NodeGUI turns an attribute's nodes into their full labels, and
 * PropertyGUI turns a distribution's attributes into one summary line each.
 */
package fi.dalviria.pe.structure.gui;

import fi.dalviria.pe.structure.network.Node;
import fi.dalviria.pe.structure.network.PropDistribution;
import fi.dalviria.pe.structure.network.Property;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * Holds the read-only list frames opened from the attribute tables: the nodes of an attribute
 * and the attributes of a distribution step. Each frame is created once and reused.
 */
class NonEditableGUIContainer {

    private NodeGUI nodeGUI;
    private PropertyGUI propertyGUI;

    NonEditableGUIContainer() {
    }

    /**
     * The frame is built on the first call only; later calls return the same object, so it keeps
     * its size and place on screen between uses.
     */
    NodeGUI getNodeGUI() {
        if (nodeGUI == null) {
            nodeGUI = new NodeGUI();
        }
        return nodeGUI;
    }

    /**
     * Lazily built in the same way as getNodeGUI, and shared by every caller.
     */
    PropertyGUI getPropertyGUI() {
        if (propertyGUI == null) {
            propertyGUI = new PropertyGUI();
        }
        return propertyGUI;
    }

    /** A frame with a titled list and a Close button. */
    static class ListFrame extends JFrame implements ActionListener {
        /**
         * One list per frame; showList replaces its whole contents on each use.
         */
        private JList<String> list = new JList<String>();
        /**
         * The caption starts empty and is filled in by showList.
         */
        private TitledBorder border = BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(Color.black), "");
        private JButton closeButton = new JButton("Close");

        ListFrame(String title) {
            setTitle(title);
            JScrollPane listPane = new JScrollPane(list);
            // ABOVE_TOP puts the caption above the border line rather than on it.
            border.setTitlePosition(TitledBorder.ABOVE_TOP);
            listPane.setBorder(border);
            add(BorderLayout.CENTER, listPane);
            JPanel buttonPanel = new JPanel();
            buttonPanel.add(closeButton);
            closeButton.addActionListener(this);
            add(BorderLayout.SOUTH, buttonPanel);
            setSize(300, 300);
        }

        void showList(String caption, Vector<String> items) {
            border.setTitle(caption);
            list.setListData(items);
            // Changing the border title does not repaint the frame by itself, so an already open
            // frame would keep showing the old caption.
            repaint();
            setVisible(true);
        }

        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == closeButton) {
                // The frame is only hidden, not disposed, so the container can show it again.
                setVisible(false);
            }
        }
    }

    /** Lists the nodes that hold an attribute. */
    static class NodeGUI extends ListFrame {
        NodeGUI() {
            super("Attribute nodes");
        }

        void showNodesFor(Property property) {
            Vector<String> items = new Vector<String>();
            for (Node node : property.getNodes()) {
                items.add(node.getFullLabel());
            }
            // The caption ends with the item count; an attribute held by three nodes ends in ":
            // 3".
            showList("Nodes with attribute " + property + " (" + property.getName() + "): "
                    + items.size(), items);
        }
    }

    /** Lists the attributes a distribution step assigned. */
    static class PropertyGUI extends ListFrame {
        PropertyGUI() {
            super("Distributed attributes");
        }

        void showProperties(PropDistribution distribution, int step) {
            Vector<String> items = new Vector<String>();
            for (Property property : distribution.getProperties()) {
                // One line per attribute: its string form, its name, and its node count in
                // parentheses.
                items.add(property + " - " + property.getName() + " ("
                        + property.numberOfNodes() + " nodes)");
            }
            showList("Step " + step + ". " + distribution + ":", items);
        }
    }
}
