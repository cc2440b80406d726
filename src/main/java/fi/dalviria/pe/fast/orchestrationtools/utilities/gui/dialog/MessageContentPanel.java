/*
 * Shows one XML message in two tabs: a tree view and the raw text. setMessageContents trims the
 * text and parses non-empty text into an XMLTreeNode tree with one shared parser. It then hands
 * the root and the text to the private overload, which posts both updates to the Swing event
 * thread. The tree's popup menu offers Expand All and Collapse All.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.dialog;

import fi.dalviria.pe.fast.orchestrationtools.utilities.ParseException;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.ExpandCollapseTreeAction;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.TreePopupMouseListener;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml.XMLTreeNode;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml.XMLTreeParser;
import fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml.XMLTreeRenderer;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class MessageContentPanel extends JPanel {
    /**
     * Each message replaces this model's root, so the old tree is dropped rather than merged.
     */
    private DefaultTreeModel xmlTreeModel;
    private JTree contentTree;
    private JTextArea contentArea;
    
    private ExpandCollapseTreeAction expandAction;
    private ExpandCollapseTreeAction collapseAction;
    /**
     * One parser instance is reused for every message that is set on this panel.
     */
    private XMLTreeParser xmlTreeParser = new XMLTreeParser();
    
    public MessageContentPanel() {
        super(new BorderLayout());
        initializeComponents();
    }

    private void initializeComponents() {
        this.contentArea = new JTextArea(4, 40);
        this.contentArea.setEditable(false);
        
        JTabbedPane contentTabs = new JTabbedPane();
        
        // A null root leaves the tree empty until the first message arrives.
        this.xmlTreeModel = new DefaultTreeModel(null);
        this.contentTree = new JTree(this.xmlTreeModel);
        this.contentTree.setCellRenderer(new XMLTreeRenderer());
        // A JTree shows tooltips only when it is registered with the ToolTipManager, so the
        // renderer's tooltips depend on this call.
        ToolTipManager.sharedInstance().registerComponent(this.contentTree);
        
        // create a context menu for the tree:
        this.expandAction = new ExpandCollapseTreeAction(this.contentTree, "Expand All", true);
        this.collapseAction = new ExpandCollapseTreeAction(this.contentTree, "Collapse All", false);
        
        JPopupMenu treePopup = new JPopupMenu();
        treePopup.add(this.expandAction);
        treePopup.add(this.collapseAction);
        
        // The listener opens the two-action popup over the tree.
        this.contentTree.addMouseListener(new TreePopupMouseListener(treePopup, this.contentTree));
                
        JScrollPane xmlTreeScroller = new JScrollPane(this.contentTree);
        JScrollPane xmlContentScroller = new JScrollPane(this.contentArea);
        
        contentTabs.add("Tree", xmlTreeScroller);
        contentTabs.add("XML", xmlContentScroller);
        
        // "Center" is the string value of BorderLayout.CENTER.
        add("Center", contentTabs);    
    }
    
    /**
     * A null argument ends up as empty text and a null root, which clears both tabs.
     */
    public void setMessageContents(String contents) {
        setMessageContents(contents, (Message)null);
    }
    
    /**
     * Posting with invokeLater lets callers on any thread use this, while the tree model and text
     * area change only on the event thread; the parameters are final so the Runnable can capture
     * them.
     */
    private void setMessageContents(final XMLTreeNode root, final String text) {
        
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                MessageContentPanel.this.xmlTreeModel.setRoot(root);
                
                if(root != null) {
                    TreePath treePath = new TreePath(root);
                    // The whole tree is expanded from the root so the message opens fully
                    // unfolded.
                    ExpandCollapseTreeAction.expandOrCollapseAll(treePath, MessageContentPanel.this.contentTree, true);
                }
                
                MessageContentPanel.this.contentArea.setText(text);
            }
        });
        
    }

    public void setMessageContents(String contents, Message message) {
        String text;
        
        // A null input becomes "" so the isEmpty check below needs no null test.
        if(contents != null) {
            text = contents.trim();
        }
        else {
            text = "";
        }
        
        XMLTreeNode messageNode = null;
        
        // Empty text skips parsing; if parsing fails the stack trace is printed and the root stays
        // null, so the tree is empty but the XML tab still shows the text.
        if(!text.isEmpty()) {
            try {
                messageNode = this.xmlTreeParser.parseTree(text);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        
        setMessageContents(messageNode, text);
    }
}
