/*
 * Builds tabs for a JTabbedPane whose header is a title label plus a small borderless close
 * button, with every public overload funnelling into the seven-argument one. That method does the
 * tab construction on the event dispatch thread, directly when already on it and through
 * invokeLater otherwise. The default close icons are drawn once in the static initializer and
 * shared by all tabs that use them. Callers may pass their own pair instead: the unfocused icon is
 * shown normally and the focused one on mouse rollover.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This class provides a simple helper for adding closable tabs to a tabbed
 * pane.
 *
 */
public class SwingHelper {

    private static final int ICON_WIDTH = 12;
    private static final int ICON_HEIGHT = 12;
    // close Tab icon
    private static javax.swing.Icon closeIcon;
    // close Tab icon when Tab unsused
    private static javax.swing.Icon closeGrayIcon;

    static {
	Image closeBuffered = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
	Graphics2D g = (Graphics2D) closeBuffered.getGraphics();
	g.setColor(Color.red);

	// The cross spans 8 pixels centred in the 12 by 12 image: ic_x = ic_y = (12 - 8) / 2 = 2, so
	// the diagonals run from (2,2) to (10,10) and from (2,10) to (10,2). Math.max keeps the offset
	// at 0 if the icon were made smaller than the cross.
	int cross = 8, ic_x = Math.max(0, (ICON_WIDTH - cross) / 2),
		ic_y = Math.max(0, (ICON_HEIGHT - cross) / 2);
	g.setStroke(new BasicStroke(4));
	g.drawLine(ic_x, ic_y, ic_x + cross, ic_y + cross);
	g.drawLine(ic_x, ic_y + cross, ic_x + cross, ic_y);
	g.dispose();
	closeIcon = new ImageIcon(closeBuffered);

	// Same cross redrawn in gray on a fresh image, giving the variant used as the button's normal,
	// unhovered icon.
	BufferedImage bfig = new BufferedImage(ICON_WIDTH, ICON_HEIGHT, BufferedImage.TYPE_INT_ARGB);
	g = (Graphics2D) bfig.getGraphics();
	g.setColor(Color.GRAY);
	g.setStroke(new BasicStroke(4));
	g.drawLine(ic_x, ic_y, ic_x + cross, ic_y + cross);
	g.drawLine(ic_x, ic_y + cross, ic_x + cross, ic_y);
	g.dispose();
	closeGrayIcon = new ImageIcon(bfig);
    }

    public static void addClosableTab(final javax.swing.JTabbedPane tabbedPane,
	    final java.awt.Component tabComponent,
	    final String tabTitle) {
	addClosableTab(tabbedPane, tabComponent, tabTitle, closeIcon, closeGrayIcon);
    }

    public static void addClosableTab(final javax.swing.JTabbedPane tabbedPane,
	    final int tabIndex,
	    final java.awt.Component tabComponent,
	    final String tabTitle,
	    final String tabTooltip) {

	addClosableTab(tabbedPane, tabIndex, tabComponent, tabTitle, tabTooltip, closeIcon, closeGrayIcon);
    }

    public static void addClosableTab(final javax.swing.JTabbedPane tabbedPane,
	    final java.awt.Component tabComponent,
	    final String tabTitle,
	    final javax.swing.Icon focusedIcon,
	    final javax.swing.Icon unfocusedIcon) {

	// Appends at the end by using the current tab count as the index; the count is read on the
	// caller's thread, before any hand-off to the event dispatch thread.
	addClosableTab(tabbedPane, tabbedPane.getTabCount(), tabComponent, tabTitle, null, focusedIcon, unfocusedIcon);
    }

    public static void addClosableTab(final javax.swing.JTabbedPane tabbedPane,
	    final int tabIndex,
	    final java.awt.Component tabComponent,
	    final String tabTitle,
	    final String tabTooltip,
	    final javax.swing.Icon focusedIcon,
	    final javax.swing.Icon unfocusedIcon) {

	// Swing components must be changed on the event dispatch thread; when called from another
	// thread the tab is added asynchronously, so it may not exist yet when this method returns.
	if (EventQueue.isDispatchThread()) {
	    addTabInEventDispatchThread(tabbedPane, tabIndex, tabComponent, tabTitle, 
		    focusedIcon, unfocusedIcon, tabTooltip);
	}
	else {
	    SwingUtilities.invokeLater(new Runnable() {
		@Override
		public void run() {
		    addTabInEventDispatchThread(tabbedPane, tabIndex, tabComponent, tabTitle, 
			    focusedIcon, unfocusedIcon, tabTooltip);
		}
	    });
	}
    }

    private static void addTabInEventDispatchThread(final javax.swing.JTabbedPane tabbedPane,
	    final int tabIndex,
	    final java.awt.Component tabComponent,
	    final String tabTitle,
	    javax.swing.Icon focusedIcon,
	    javax.swing.Icon unfocusedIcon,
	    final String tabTooltip){

	// The tab is inserted with the plain title first; the panel built below then replaces its
	// default header.
	tabbedPane.insertTab(tabTitle, null, tabComponent, tabTooltip, tabIndex);
	JPanel pnlTab = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 0));
	pnlTab.setOpaque(false);
	JLabel lblTitle = new JLabel(tabTitle);
	pnlTab.add(lblTitle);
	JButton btnClose = new JButton();
	btnClose.setContentAreaFilled(false);
	btnClose.setBorder(null);
	btnClose.setIcon(unfocusedIcon);
	btnClose.setRolloverEnabled(true);
	btnClose.setRolloverIcon(focusedIcon);
	btnClose.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		// The index is taken before removal so the tab to its left can be selected afterwards:
		// closing index 2 selects 1, while closing index 0 selects the new index 0.
		int i = tabbedPane.indexOfComponent(tabComponent);
		tabbedPane.remove(tabComponent);
		int newIndex = Math.max(0, i - 1);
		// nothing left to select after closing the last tab
		if (tabbedPane.getTabCount() > 0) {
		    tabbedPane.setSelectedIndex(newIndex);
		}
	    }
	});
	pnlTab.add(btnClose);
	// The position is looked up from the component rather than reusing tabIndex, so the custom
	// header lands on the tab that actually holds it.
	int i = tabbedPane.indexOfComponent(tabComponent);
	tabbedPane.setTabComponentAt(i, pnlTab);
	tabbedPane.setSelectedComponent(tabComponent);
    }
}
