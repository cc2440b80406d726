package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ObjectUtility;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * A tabbed pane that allows the user to close and add tabs dynamically.
 *
 */
public abstract class DynamicTabbedPane extends JTabbedPane {
	/** The path to the focused add tab icon. */
	private static final String FOCUSED_ICON_LOC = "/img/addIcon.png";
	/** The path to the unfocused add tab icon. */
	private static final String UNFOCUSED_ICON_LOC = "/img/addIconUnfocused.png";
	/** The icon to display when the add tab button is focused. */
	private static final Icon FOCUSED_ICON = ObjectUtility.createImageIcon(FOCUSED_ICON_LOC, DynamicTabbedPane.class);
	/** The icon to display when the add tab button is unfocused. */
	private static final Icon UNFOCUSED_ICON = ObjectUtility.createImageIcon(UNFOCUSED_ICON_LOC, DynamicTabbedPane.class);
	
	/** The prefix for the new tab titles. */
	private String tabTitlePrefix;

	/**
	 * Constructs a new dynamic tabbed pane.
	 * @param tabTitlePrefix The prefix for the new tabs.
	 */
	public DynamicTabbedPane(String tabTitlePrefix) {
		if (tabTitlePrefix == null)
			throw new IllegalArgumentException();
		
		this.tabTitlePrefix = tabTitlePrefix;
		// The first tab, with a null title, becomes the add button tab; it stays last because new
		// tabs are inserted before it.
		addTab(null, new JPanel());
		int index = getTabCount() - 1;
		
		// Create the add new tab button.
		JPanel tabPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		tabPanel.setOpaque(false);
		JButton addButton = new JButton();
		addButton.setContentAreaFilled(false);
		addButton.setBorder(null);
		addButton.setIcon(UNFOCUSED_ICON);
		addButton.setRolloverEnabled(true);
		addButton.setRolloverIcon(FOCUSED_ICON);
		addButton.setFocusPainted(false);
		addButton.setToolTipText("New tab");
		addButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				addNewTab();
			}
		});
		
		tabPanel.add(addButton);
		setTabComponentAt(index, tabPanel);
		// Disabled so the add tab itself can never be selected; only its button reacts.
		setEnabledAt(index, false);
		
		// Starts with one real tab, so the pane never opens showing only the add tab.
		addNewTab();
	}
	
	/**
	 * Adds a new tab.
	 */
	private synchronized void addNewTab() {
		String tabTitle;
		//Create a new tab and get an instance of its component.
		synchronized (this) {
			// get the index where the new tab should be placed
			int index = getTabCount() - 1;
			
			// Get the basic new tab title. If the current tab count, excluding
			// the add button, is 0, use the 'Tab 1' name. Otherwise get the
			// last tab title and add one.
			int number;
			// Index is the position of the add tab; 0 means no real tabs exist yet.
			if (index <= 0) {
				number = 1;
			}
			else {
				String title = getTitleAt(index - 1);
				// Assumes the previous title is the prefix, one space, then a number; with prefix
				// "Tab" and title "Tab 3" the next is 4. A renamed tab makes parseInt throw.
				number = Integer.parseInt(title.substring(tabTitlePrefix.length() + 1)) + 1;
			}
			
			tabTitle = tabTitlePrefix + " " + number;
			Component component = createNewTabComponent();
			
			SwingHelper.addClosableTab(this, index, component, tabTitle, null);
		}
	}
	
	/**
	 * Gets the actual tab count, excluding the add tab button tab.
	 * @return The count.
	 */
	public int getActualTabCount() {
		// Clamped at 0 so the count is never negative, even when no tabs exist.
		return Math.max(0, getTabCount() - 1);
	}
	
	/**
	 * Creates a new tab.
	 * @return The created tab.
	 */
	protected abstract Component createNewTabComponent();
	
	/**
	 * Runs a test on this tabbed pane.
	 * @param args The arguments.
	 */
	public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		
		JFrame frame = new JFrame("DynamicTabbedPane Test");
		JPanel panel = new JPanel(new BorderLayout());
		DynamicTabbedPane tabs = new DynamicTabbedPane("Tab") {

			@Override
			protected Component createNewTabComponent() {
				JPanel panel = new JPanel(new BorderLayout());
				panel.add(new JLabel("No content"), BorderLayout.CENTER);
				return panel;
			}
		};
		
		panel.add(tabs, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(100, 200));

		frame.add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setVisible(true);
	}
}
