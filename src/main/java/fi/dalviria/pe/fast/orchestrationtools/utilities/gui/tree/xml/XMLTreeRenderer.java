/*
 * Renders tree cells by first letting the default renderer set up the label, then, for XML tree
 * nodes, calling accept so a visit method sets the icon and an HTML tooltip on this same
 * component. Icons are loaded from the classpath when first needed and kept in fields for later
 * cells. Empty node text shows a gray placeholder, and the preferred width grows to the measured
 * text width when graphics are available; other values keep the default rendering.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.fast.orchestrationtools.utilities.string.StringUtility;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.ParameterType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * This class defines a renderer for {@link XMLTreeNode} trees.
 */
public class XMLTreeRenderer extends DefaultTreeCellRenderer implements XMLTreeNodeVisitor {

	/**
	 * It does not start with <html>, so the label shows the angle brackets as literal text.
	 */
	private static final String NO_VALUE_STRING = "<Empty String>";

	/**
	 * The leading slash makes getResource look these up from the classpath root, not from this
	 * class's package.
	 */
	private static final String INPUT_ICON_PATH = "/img/inputIcon.png";
	private static final String OUTPUT_ICON_PATH = "/img/outputIcon.png";

	// Icons used for rendering.
	private static final String MESSAGE_PART_ICON_PATH = "/img/messagePartIcon.png";
	private static final String ELEMENT_ICON_PATH = "/img/elementIcon.png";
	private static final String ATTRIBUTE_ICON_PATH = "/img/attributeIcon.png";

	/** Width of a line to allow by default. */
	private static final int LINE_LENGTH = 100;

	/** Icon used in rendering input types. */
	private Icon inputIcon;
	/** Icon used in rendering output types. */
	private Icon outputIcon;
	/** Icon instance for message parts. */
	private Icon messagePartIcon;
	/** Icon instance for attributes. */
	private Icon attributeIcon;
	/** Icon instance for elements. */
	private Icon elementIcon;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// Resets text, colors and icon for this row on each call, so state left by an earlier row
		// does not carry over before the node-specific changes below.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		String string = value.toString();

		if (value instanceof XMLTreeNode) {
			XMLTreeNode node = (XMLTreeNode)value;
			// Visitor dispatch: accept lets the node pick a visit overload, which sets icon and
			// tooltip; visit(XMLLiteralNode) sets only the tooltip, so the default icon stays.
			node.accept(this);
			if (string.isEmpty()) {
				string = NO_VALUE_STRING;
				this.setForeground(Color.GRAY);
			} else {
				this.setForeground(super.getForeground());
			}
			this.setText(string);

			// getGraphics can return null when the renderer is not displayable; sizing is then
			// skipped and the default preferred size stays.
			Graphics g = this.getGraphics();
			if (g == null) return this;

			FontMetrics metrics = g.getFontMetrics(getFont());
			// Measures value.toString(), not the placeholder; for example, 300 px measured against
			// a preferred width of 200 widens it to 300, while a narrower measure changes nothing.
			int width = metrics.stringWidth(value.toString());
			Dimension size = getPreferredSize();
			if (size.width < width) {
				size.width = width;
				this.setPreferredSize(size);
			}

		} else {
			// Not specific input type, handled via super.
			return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}

		return this;
	}

	/**
	 * Creates an icon object loaded from file path.
	 * @param path Icon file path.
	 * @return Icon instance.
	 */
	private Icon createImageIcon(String path) {
		// When the resource is missing, null is returned and stored as null, so the lookup and the
		// error message repeat on every later render of that node kind.
		URL url = this.getClass().getResource(path);

		if (url != null) {
			return new ImageIcon(url);

		} else {
			System.err.println("Unable to find file '" + path + "'!");
			return null;
		}
	}

	@Override
	public void visit(MessageNode node) {
		ParameterType parameterType = node.getSchemaObject().getType();

		Icon icon = null;
		// Only INPUT and OUTPUT pick an icon; other types keep the icon set by the default
		// renderer.
		switch (parameterType) {
		case INPUT: if (this.inputIcon == null) this.inputIcon = createImageIcon(INPUT_ICON_PATH); icon = this.inputIcon;  break;
		case OUTPUT: if (this.outputIcon == null) this.outputIcon = createImageIcon(OUTPUT_ICON_PATH); icon = this.outputIcon; break;
		default: break;
		}

		if (icon != null) {
			this.setIcon(icon);
		}

		StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("<h4>Message</h4>");
		sb.append("<b>Local Name:</b> " + node.getQName().getLocalPart());
		sb.append("</html>");
		this.setToolTipText(sb.toString());
	}

	@Override
	public void visit(MessagePartNode node) {
		if (this.messagePartIcon == null) this.messagePartIcon = createImageIcon(MESSAGE_PART_ICON_PATH);
		this.setIcon(messagePartIcon);

		StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("<h4>Message Part</h4>");
		sb.append("<b>Name:</b> " + node.getQName().getLocalPart());
		sb.append("<br />");
		sb.append("</html>");
		this.setToolTipText(sb.toString());
	}

	@Override
	public void visit(XMLAttributeNode node) {
		if (this.attributeIcon == null) this.attributeIcon = createImageIcon(ATTRIBUTE_ICON_PATH);
		this.setIcon(this.attributeIcon);

		StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("<h4>Attribute</h4>");
		sb.append("<b>Local Name:</b> " + node.getQName().getLocalPart());
		sb.append("<br />");
		sb.append("<b>Namespace URI:</b> " + node.getQName().getNamespaceURI());
		sb.append("</html>");
		this.setToolTipText(sb.toString());
	}

	@Override
	public void visit(XMLElementNode node) {
		if (this.elementIcon == null) this.elementIcon = createImageIcon(ELEMENT_ICON_PATH);
		this.setIcon(this.elementIcon);

		StringBuilder sb = new StringBuilder();

		sb.append("<html>");
		sb.append("<h4>Element</h4>");
		sb.append("<b>Local Name:</b> " + node.getQName().getLocalPart());
		sb.append("<br />");
		sb.append("<b>Namespace URI:</b> " + node.getQName().getNamespaceURI());
		sb.append("</html>");
		this.setToolTipText(sb.toString());
	}

	@Override
	public void visit(XMLLiteralNode node) {
		String tooltipText = node.toString();
		// Wraps the text at LINE_LENGTH, then turns line breaks followed by whitespace into <br />
		// so the HTML tooltip shows the wrapped lines.
		tooltipText = StringUtility.breakIntoLines(tooltipText, LINE_LENGTH);
		tooltipText = "<html>" + tooltipText.replaceAll("[\\r?\\n]+\\s+", "<br />") + "</html>";
		this.setToolTipText(tooltipText);
	}
}
