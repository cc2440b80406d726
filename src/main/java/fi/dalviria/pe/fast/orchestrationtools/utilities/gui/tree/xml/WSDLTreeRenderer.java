/*
 * Customizes Swing's default tree cell rendering for WSDL nodes. After the default label and
 * colors are set, it picks an icon by node kind and builds an HTML tooltip that lists the
 * model-reference URIs of the related extensible element. The three icons are loaded once from the
 * classpath in the constructor. A missing resource leaves that icon null, and the default icon is
 * kept.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.gui.tree.xml;

import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.BindingOperation;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Message;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.ModelReferenceExtensible;
import fi.dalviria.pe.socrades.dpws.wsdltest.wsdl.Port;

import java.awt.Component;
import java.net.URI;
import java.net.URL;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class WSDLTreeRenderer extends DefaultTreeCellRenderer {

	private static final String INPUT_ICON_PATH = "/img/inputIcon.png";

	private static final String OUTPUT_ICON_PATH = "/img/outputIcon.png";

	private static final String OPERATION_ICON_PATH = "/img/operationSymbol.png";

	private Icon inputIcon;

	private Icon outputIcon;

	private Icon operationIcon;

	public WSDLTreeRenderer() {
		inputIcon = createImageIcon(INPUT_ICON_PATH);
		outputIcon = createImageIcon(OUTPUT_ICON_PATH);
		operationIcon = createImageIcon(OPERATION_ICON_PATH);
	}

	/**
	 * The leading slash in each path makes getResource search from the classpath root. A missing
	 * image is reported on stderr instead of failing construction.
	 */
	private Icon createImageIcon(String iconPath) {
		URL url = getClass().getResource(iconPath);
		if (url != null) {
			return new ImageIcon(url);
		} else {
			System.err.println("Unable to find file '" + iconPath + "'!");
			return null;
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		// Calling super first sets the text, selection colors and default icon, which the code
		// below only overrides.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		ModelReferenceExtensible extensible = null;
		Icon icon = null;

		// A binding operation takes its tooltip from its underlying operation. A port takes it
		// from its port type. Any other ModelReferenceExtensible uses itself, and all other values
		// get no tooltip.
		if (value instanceof BindingOperation) {
			BindingOperation bindingOp = (BindingOperation) value;
			extensible = bindingOp.getOperation();
			icon = operationIcon;
		}
		else if (value instanceof Port){
			Port port = (Port) value;
			extensible = port.getPortType();
		}
		else if (value instanceof ModelReferenceExtensible) {
			extensible = (ModelReferenceExtensible) value;
		}

		// Checked on its own, not in the chain above, so a Message can get both an icon here and a
		// tooltip from the last branch. Message types other than INPUT and OUTPUT keep the default
		// icon.
		if (value instanceof Message) {
			Message message = (Message) value;
			switch (message.getType()) {
			case INPUT:
				icon = inputIcon;
				break;
			case OUTPUT:
				icon = outputIcon;
				break;
			default:
				break;
			}
		}

		if (icon != null) {
			this.setIcon(icon);
		}

		if (extensible != null) {
			List<URI> modelReferences = extensible.getModelReferences();

			// The tooltip is always reset because one renderer component is reused for every cell;
			// otherwise a previous cell's tooltip would carry over. Example: two URIs u1 and u2
			// give "<html><b>Model references:</b><br><ul><li>u1</li><li>u2</li></ul></html>".
			if (modelReferences.isEmpty()) {
				this.setToolTipText(null);
			} else {
				StringBuilder tooltipBuilder = new StringBuilder();
				tooltipBuilder.append("<html><b>Model references:</b>");
				tooltipBuilder.append("<br><ul>");
				for (URI uri : modelReferences) {
					tooltipBuilder.append("<li>" + uri + "</li>");
				}
				tooltipBuilder.append("</ul>");
				tooltipBuilder.append("</html>");

				String tooltip = tooltipBuilder.toString();
				this.setToolTipText(tooltip);
			}
		} else {
			this.setToolTipText(null);
		}
		return this;
	}

}
