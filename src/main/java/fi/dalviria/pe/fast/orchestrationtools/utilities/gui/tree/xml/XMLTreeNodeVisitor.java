/*
 * Declares one visit overload per node class, so a node's accept call can pick the handler for its
 * own type.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

public interface XMLTreeNodeVisitor {

	public void visit(MessageNode node);

	public void visit(MessagePartNode node);

	public void visit(XMLAttributeNode node);

	public void visit(XMLElementNode node);

	public void visit(XMLLiteralNode node);
}
