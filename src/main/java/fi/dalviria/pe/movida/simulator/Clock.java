/*
 * Keeps a named clock time and exposes it three ways: as two editable properties indexed by
 * NAME_PROP and TIME_PROP, as a Swing tree node with one PropTreeNode child per property, and as a
 * one-line XML element. The public constructor builds those children at once from the defaults
 * Clock and 0. parse instead fills a bare instance from XML attributes first and adds the children
 * afterwards, so they show the parsed values. Time is set either directly with setTime or from a
 * decimal string through setProperty.
 */
package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropTreeNode;
import fi.dalviria.pe.movida.XMLRepresentation;

import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Clock implements PropEditable, TreeNode, XMLRepresentation {
	private Vector<TreeNode> children = new Vector<TreeNode>();
	private long time;
	private String name = "Clock";
	private TreeNode parent;
	public static final int NAME_PROP = 0;
	public static final int TIME_PROP = 1;
	
	public Clock(TreeNode parent){
		this.parent = parent;
		children.addElement(new PropTreeNode(this, "name", getProperty(NAME_PROP).toString(), NAME_PROP));
		children.addElement(new PropTreeNode(this, "time", getProperty(TIME_PROP).toString(), TIME_PROP));
	}
	
	/**
	 * Leaves children empty and parent null; parse supplies the children.
	 */
	private Clock(){//only the parser uses this
		
	}

	/**
	 * @see fi.dalviria.pe.movida.PropEditable#getProperties()
	 */
	public Object[][] getProperties() {
		// Two rows of label/value pairs, with time boxed as a Long.
		Object[][] result = new Object[2][2];
		result[0][0] = "Name";
		result[0][1] = name;
		result[1][0] = "Time";
		result[1][1] = new Long(time);
		return result;
	}

	/**
	 * @see fi.dalviria.pe.movida.PropEditable#getProperty(int)
	 */
	public Object getProperty(int index) {
		// Unknown indices yield null rather than an exception.
		switch (index){
		case NAME_PROP:
			return name;
		case TIME_PROP:
			return new Long(time);
		default:
			return null;
		}
	}

	/**
	 * @see fi.dalviria.pe.movida.PropEditable#setProperty(int, java.lang.Object)
	 */
	public void setProperty(int index, Object value) throws IllegalArgumentException {
		// Unknown indices are ignored; the name must be a String, or the cast throws
		// ClassCastException.
		switch (index){
		case NAME_PROP:
			name = (String)value;
			break;
		case TIME_PROP:
			// Time accepts only a decimal String: "42" becomes 42, while "4.2", null or a
			// non-String value is reported as IllegalArgumentException, and time keeps its old
			// value.
			try {
				time = Long.parseLong((String)value);
			} catch (Exception e) {
				throw new IllegalArgumentException("Exception defining time property");
			}
			break;
		}
	}

	/**
	 * @see fi.dalviria.pe.movida.PropEditable#remove()
	 */
	public void remove() {
	}

	/**
	 * @see fi.dalviria.pe.movida.PropEditable#drawSelected(java.awt.Graphics)
	 */
	public void drawSelected(Graphics g) {
	}

	/**
	 * @see fi.dalviria.pe.movida.PropEditable#setSelected(boolean)
	 */
	public void setSelected(boolean b) {
	}

	// TreeNode interface
	/**
	 * @see javax.swing.tree.TreeNode#children()
	 */
	public Enumeration children() {
		return children.elements();
	}

	/**
	 * @see javax.swing.tree.TreeNode#getAllowsChildren()
	 */
	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * @see javax.swing.tree.TreeNode#getChildAt(int)
	 */
	public TreeNode getChildAt(int index) {
		return children.elementAt(index);
	}

	/**
	 * @see javax.swing.tree.TreeNode#getChildCount()
	 */
	public int getChildCount() {
		return children.size();
	}

	/**
	 * @see javax.swing.tree.TreeNode#getIndex(javax.swing.tree.TreeNode)
	 */
	public int getIndex(TreeNode node) {
		// Linear search by equals; returns -1 when absent, and a null node throws
		// NullPointerException.
		for (int i=0;i<children.size();i++)
			if (node.equals(children.elementAt(i)))
				return i;
		return -1;
	}

	/**
	 * @see javax.swing.tree.TreeNode#getParent()
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * @see javax.swing.tree.TreeNode#isLeaf()
	 */
	public boolean isLeaf() {
		// Always non-leaf, even when no children have been added.
		return false;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return name;
	}

	// Clock properties
	public void setTime(long newTime){
		time = newTime;
	}
	
	public long getTime (){
		return time;
	}
	/**
	 * @see fi.dalviria.pe.movida.XMLRepresentation#getXMLRepresentation()
	 */
	public String getXMLRepresentation() {
		// The name is escaped so that quotes or angle brackets in it keep the XML well formed.
		return "<Clock name=\"" + Text.escapeXml(name) + "\" time=\"" + time + "\"/>\n";
	}
	
	/**
	 * Parses the Clock from an XML representation.
	 * @param node - the XML node
	 * @return the new Clock or NULL if there was a parsing error
	 */
	public static Clock parse(Node node){
		// A missing name or time yields null, but a time that is not a whole number throws
		// IllegalArgumentException from setProperty instead.
		NamedNodeMap attributes = node.getAttributes();
		Clock clock = new Clock();
		Node nameNode;
		Node timeNode;

		nameNode = attributes.getNamedItem("name");
		if (nameNode == null)
			return null;
		clock.setProperty(NAME_PROP, nameNode.getNodeValue());

		timeNode = attributes.getNamedItem("time");
		if (timeNode == null)
			return null;
		clock.setProperty(TIME_PROP, timeNode.getNodeValue());
		
		// Children are added only after both properties are set, so their values come from the
		// parsed attributes.
		clock.addChild(new PropTreeNode(clock, "name", clock.getProperty(NAME_PROP).toString(), NAME_PROP));
		clock.addChild(new PropTreeNode(clock, "time", clock.getProperty(TIME_PROP).toString(), TIME_PROP));
		
		return clock;
	}
	
	private void addChild(PropTreeNode node){
		children.addElement(node);
	}
}
