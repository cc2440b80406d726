package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.PropEditable;
import fi.dalviria.pe.movida.PropTreeNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
*  Shape text is a class derived from shape. Text can represented
* by a string of characters.
*  @see Shape
*/

public class Text extends Shape
{
	private String fontName = "Times";
	private int size = 12;
	private String text = "";				/** Text content of the shape */

	/****** FONT ATTRIBUTES */

	public final static int BOLD = 1;
	public final static int ITALIC = 2;
	public final static int PLAIN = 0;

    Font font = new Font(this.fontName, PLAIN, size);

	/**
	 * Constructor for shape text. Given parameters: String text, x coordinate
	 * int x, y coordinate int y, font String fontKey, style of font int style,
	 * size of font int size, graphics for measuring the text with the font
	 * Graphics graphics.
	 * 
	 * @see Shape
	 */
	public Text(String text, int x, int y, String fontKey, int style, int size, Graphics graphics)
	{
		super();
		this.children = new Vector();
		this.text = text;
		this.fontName = fontKey;
		this.size = size;
		this.font = new Font(fontKey, style, size);
		// Width and height come from the font metrics of the given graphics, so the stored size
		// fits the text as drawn on that device.
		setWidth(graphics.getFontMetrics(this.font).stringWidth(text));
		setHeight(graphics.getFontMetrics(this.font).getHeight());
		// Position is stored as the centre, so half the measured size is added to the top-left
		// corner. For example, x=10 and width 40 give a centre x of 30.
		moveXY(x + getWidth() / 2, y + getHeight() / 2);
	}

	
	
	
	Vector children;	//the children of the text node
	private TreeNode parent;
	/**
	 * Sets the parent of this Text object. Removes child nodes, sets parent and
	 * children.
	 */
	public void setParent(TreeNode parent)
	{
		this.parent = parent;
		this.children.removeAllElements();
		// The child rows are rebuilt from the current property values every time the parent is
		// set, so the tree shows the state at that moment. Index 14 comes before 13, so the tree
		// lists the size before the style.
		this.children.addElement(new PropTreeNode(this,"name",getProperty(NAME_PROP).toString(),NAME_PROP));
		this.children.addElement(new PropTreeNode(this,"x",getProperty(X_PROP).toString(),X_PROP));
		this.children.addElement(new PropTreeNode(this,"y",getProperty(Y_PROP).toString(),Y_PROP));
		this.children.addElement(new PropTreeNode(this,"width",getProperty(WIDTH_PROP).toString(),WIDTH_PROP));
		this.children.addElement(new PropTreeNode(this,"height",getProperty(HEIGHT_PROP).toString(),HEIGHT_PROP));
		this.children.addElement(new PropTreeNode(this,"rotation",getProperty(ROT_PROP).toString(),ROT_PROP));
		this.children.addElement(new PropTreeNode(this,"layer",getProperty(LAYER_PROP).toString(),LAYER_PROP));
		this.children.addElement(new PropTreeNode(this,"filled",getProperty(FILLED_PROP).toString(),FILLED_PROP));
		// The colours are shown as "r,g,b" text, the same form that setProperty cases 8 and 9
		// parse.
		this.children.addElement(new PropTreeNode(this,"foreground",new String(this.foregroundColor.getRed()+","+this.foregroundColor.getGreen()+","+this.foregroundColor.getBlue()),FOREGROUND_PROP));
		this.children.addElement(new PropTreeNode(this,"background",new String(this.backgroundColor.getRed()+","+this.backgroundColor.getGreen()+","+this.backgroundColor.getBlue()),BACKGROUND_PROP));
		this.children.addElement(new PropTreeNode(this,"modification type (abs)",getProperty(MODIFICATION_TYPE_PROP).toString(),MODIFICATION_TYPE_PROP));
		this.children.addElement(new PropTreeNode(this,"text",getProperty(TEXT_PROP).toString(),TEXT_PROP));
		this.children.addElement(new PropTreeNode(this,"font",getProperty(FONT_NAME_PROP).toString(),FONT_NAME_PROP));
		this.children.addElement(new PropTreeNode(this,"font size",getProperty(FONT_SIZE_PROP).toString(),FONT_SIZE_PROP));
		this.children.addElement(new PropTreeNode(this,"font style",getProperty(FONT_STYLE_PROP).toString(),FONT_STYLE_PROP));
	}

	/**
	 * Constructor for shape text. Given variables string text, int x, int y,
	 * String fontkey, int style, int size, int width, int height.
	 * 
	 * @see Shape
	 */
	public Text(String text, int x, int y, String fontKey, int style, int size, int width, int height)
	{
		super();
		this.children = new Vector();
		this.text = text;
		this.fontName = fontKey;
		this.size = size;
		this.font = new Font(fontKey, style, size);
		setWidth(width);
		setHeight(height);
		moveXY(x + getWidth() / 2, y + getHeight() / 2);
	}

	/**
	 * Constructor for shape text.
    * @see Shape
	 */
    public Text()
    {
        super();
		this.children = new Vector();
    }


	/**
	 * Method for drawing the shape to canvas. Given graphics object Graphics
	 * graphics. Updates font object, sets new color and draws text-string.
	 * 
	 * @see Shape#drawSelected Shape.
	 */
	public void draw(Graphics graphics)
	{
		// Size is re-measured from the font on every draw, so widths or heights set through
		// properties or parse are overwritten at the next paint.
		setWidth(graphics.getFontMetrics(this.font).stringWidth(text));
		setHeight(graphics.getFontMetrics(this.font).getHeight());
		if(this.filled)
		{
			graphics.setColor(this.backgroundColor);
			graphics.fillRect(getX() - getWidth() / 2, getY() - getHeight() / 2, getWidth(), getHeight());
			graphics.setColor(this.foregroundColor);
		}

		// The caller's font is saved and restored after drawing, so other shapes painted on the
		// same graphics keep their font.
		Font f = graphics.getFont();
		font.getTransform();
		// The font is replaced by a copy with a rotation derived from the degree value. For
		// example, rotation 90 gives a transform of pi/2 radians. Because the result is stored in
		// the field, getName, getStyle and getSize stay the same.
		font = font.deriveFont(AffineTransform.getRotateInstance(rotation * Math.PI / 180));

		graphics.setFont(this.font);
		graphics.setColor(this.foregroundColor);
		// drawString takes the baseline, so the bottom edge of the box (centre plus half height)
		// is used as the baseline rather than the top.
		graphics.drawString(text, (getX() - (getWidth() / 2)), getY() + (getHeight() / 2));
		graphics.setFont(f);
		if(this.selected)
		{
			this.drawSelected(graphics);
		}
	}
	/**
	 * Method for drawing Text Selected.
	 * 
	 * @param graphics -
	 *            Graphics object.
	 * @see Shape
	 * @see Shape#drawSelected Shape.
	 */
	public void drawSelected(Graphics graphics)
	{
		graphics.setColor(PropEditable.SELECTION_COLOR);
		graphics.drawRect((getX() - getWidth() / 2) - 1, (getY() - getHeight() / 2) - 1, getWidth() + 2, getHeight() + 2);
		graphics.setColor(this.foregroundColor);
	}

	/**
	 * Checks whether point belongs to shape. Given x and y coordinates int x,
	 * int y. Returns Boolean.
	 * 
	 * @see Shape#hasXY(int,int) Shape
	 */
	public boolean hasXY(int x, int y)
	{
		return ((x >= getX() - getWidth() / 2) && 
			(x <=(getX() + getWidth() / 2)) && (y >= (getY() - getHeight() / 2)) && (y <= (getY() + getHeight() / 2)));
	}

	/**
	 * Gets shape type.
	 * 
	 * @see Shape
	 * @see Shape#getType() Shape.getType
	 * @return String written "Text".
	 */
	protected static String getType()
	{
		return "Text";
	}

	/**
	 * Parses text from XML. Given xml node as argument. Returns shape.
	 * 
	 * @see Shape
	 * @see Shape#parse(Node) Shape.parse
	 */
	public static Shape parse(Node xml)
	{

		NamedNodeMap map = xml.getAttributes();

		// Every attribute here is required; the first missing one makes the method return null
		// instead of a partial shape.
		Node txtNode = map.getNamedItem("text");
		if(txtNode == null)
			return null;
		String txt = txtNode.getNodeValue();

		Node xNode = map.getNamedItem("x");
		if(xNode == null)
			return null;
		// A value that is not an integer makes Integer.parseInt throw NumberFormatException rather
		// than return null.
		int x = Integer.parseInt(xNode.getNodeValue());

		Node yNode = map.getNamedItem("y");
		if(yNode == null)
			return null;
		int y = Integer.parseInt(yNode.getNodeValue());

		Node widthNode = map.getNamedItem("width");
		if(widthNode == null)
			return null;
		int width = Integer.parseInt(widthNode.getNodeValue());

		Node heightNode = map.getNamedItem("height");
		if(heightNode == null)
			return null;
		int height = Integer.parseInt(heightNode.getNodeValue());

		Node fontNode = map.getNamedItem("font");
		if(fontNode == null)
			return null;
		String font = fontNode.getNodeValue();

		Node styleNode = map.getNamedItem("style");
		if(styleNode == null)
			return null;
		int style = Integer.parseInt(styleNode.getNodeValue());

		Node sizeNode = map.getNamedItem("size");
		if(sizeNode == null)
			return null;
		int size = Integer.parseInt(sizeNode.getNodeValue());

		// The stored x and y are centre values, so half the size is taken off before the
		// constructor adds it back. For example, x=50 and width 40 give 30, which the constructor
		// turns back into 50.
		Text t = new Text(txt, x - (width / 2), y - (height / 2), font, style, size, width, height);

		// The name, layer and foreground are checked only after the shape is built, and a missing
		// one still discards it. Background, rotation and filled are optional and keep their
		// defaults when missing.
		Node shapName = map.getNamedItem("name");
		if(shapName == null)
			return null;
		t.setProperty(NAME_PROP, shapName.getNodeValue());

		Node layer = map.getNamedItem("layer");
		if(layer == null)
		{
			return null;
		}
		t.setProperty(LAYER_PROP, layer.getNodeValue());

		Node foreground = map.getNamedItem("foreground");
		if(foreground == null)
			return null;
		t.setProperty(FOREGROUND_PROP, foreground.getNodeValue());

		Node rotationNode = map.getNamedItem("rotation");
		if(rotationNode != null)
			t.setProperty(ROT_PROP, rotationNode.getNodeValue());

		Node filledNode = map.getNamedItem("filled");
		if(filledNode != null)
			t.setProperty(FILLED_PROP, filledNode.getNodeValue());

		Node background = map.getNamedItem("background");
		if(background != null)
			t.setProperty(BACKGROUND_PROP, background.getNodeValue());
		return t;

	}

	/**
	 * Escapes characters that have a special meaning in XML attribute values.
	 */
	static String escapeXml(String s)
	{
		// A null value is written as the literal word null rather than failing the concatenation.
		if(s == null)
			return "null";
		// The ampersand is replaced first so that the ampersands added by the later replacements
		// are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Derives shape in XML format form.
	 * 
	 * @return String in XML representation.
	 * @see Shape
	 */
	public String getXMLRepresentation()
	{
		// The coordinates written are the centre, which parse converts back. The font name and
		// layer are written without escaping.
		String result = "\n\t<Shape name=\"" + escapeXml(name) + "\" type=\"" + getType() + "\" text=\"" + escapeXml(text) + "\" x=\"" + getX() + "\" y=\"" + getY() + "\" width=\"" + getWidth() + "\" height=\"" + getHeight() + "\" " + "font=\"" + font.getName() + "\" " + "style=\"" + font.getStyle() + "\" " + "size=\"" + font.getSize() + "\" " + "layer=\"" + layer + "\" " + "foreground=\"" + foregroundColor.getRed() + "," + foregroundColor.getGreen() + "," + foregroundColor.getBlue() + "\" " + "rotation=\"" + rotation + "\" " + "filled=\"" + filled + "\" " + "background=\"" + backgroundColor.getRed() + "," + backgroundColor.getGreen() + "," + backgroundColor.getBlue() + "\" " + ">\n";

		result += "\t</Shape>\n";
		return result;
	}




	/**** PROPERTIES STUFF ****/
	public static final int TEXT_PROP = 11;
	public static final int FONT_NAME_PROP = 12;
	public static final int FONT_STYLE_PROP = 13;
	public static final int FONT_SIZE_PROP = 14;

	public static final int PROP_COUNT = 15;

	/**
	 * Derives properties from text object. Returns Object that represents the
	 * properties as a 15 x 2 array of Objects
	 *
	 * @see Shape#getProperties
	 */
	public Object[][] getProperties()
	{
		// The rows follow the same indices as getProperty and setProperty (0 to 14), so
		// PROP_COUNT, these rows and both switches must change together.
		Object properties[][] = new Object[15][2];

		properties[0][0] = "Name";
		properties[0][1] = name;
		properties[1][0] = "x";
		properties[1][1] = new Integer(getX());
		properties[2][0] = "y";
		properties[2][1] = new Integer(getY());
		properties[3][0] = "width";
		properties[3][1] = new Integer(getWidth());
		properties[4][0] = "height";
		properties[4][1] = new Integer(getHeight());
		properties[5][0] = "rotation";
		properties[5][1] = new Integer(rotation);
		properties[6][0] = "layer";
		properties[6][1] = new Integer(layer);
		properties[7][0] = "filled";
		properties[7][1] = new Boolean(filled);
		properties[8][0] = "Foreg. color";
		properties[8][1] = new String(foregroundColor.getRed() + "," + foregroundColor.getGreen() + "," + foregroundColor.getBlue());
		properties[9][0] = "Backg. color";
		properties[9][1] = new String(backgroundColor.getRed() + "," + backgroundColor.getGreen() + "," + backgroundColor.getBlue());
		properties[10][0] = "modification type (abs)";
		properties[10][1] = new Boolean(modifType);

		properties[11][0] = "Text";
		properties[11][1] = text;

		properties[12][0] = "Font name";
		properties[12][1] = font.getName();

		properties[13][0] = "Font style";
		properties[13][1] = new Integer(font.getStyle());

		properties[14][0] = "Font size";
		properties[14][1] = new Integer(font.getSize());

		return properties;
	}
	/**
	 * Method for retrieving text object properties. Return Object.
	 * @param type type of property
	 * 
	 * @see Shape#getProperty(int) Shape.getProperty(int)
	 */
	public Object getProperty(int type)
	{
		switch(type)
		{
			case NAME_PROP :
				return name;

			case X_PROP :
				return new Integer(getX());

			case Y_PROP :
				return new Integer(getY());

			case WIDTH_PROP :
				return new Integer(getWidth());

			case HEIGHT_PROP :
				return new Integer(getHeight());

			case ROT_PROP :
				return new Integer(rotation);

			case LAYER_PROP :
				return new Integer(layer);

			case FILLED_PROP :
				return new Boolean(filled);

			case FOREGROUND_PROP :
				// Colours are returned as Color objects here, while getProperties gives them as
				// "r,g,b" strings.
				return foregroundColor;

			case BACKGROUND_PROP :
				return backgroundColor;

			case MODIFICATION_TYPE_PROP :
				return new Boolean(modifType);

			case TEXT_PROP :
				return text;

			case FONT_NAME_PROP :
				return this.font.getName();
			case FONT_STYLE_PROP :
				return new Integer(font.getStyle());
			case FONT_SIZE_PROP :
				return new Integer(font.getSize());

			default :
				return null;
		}
	}

	/**
	 * Sets the value of the property.
	 * 
	 * @param type int that determines the property of the shape.
	 * @param value Object that has a value to be determined to point
	 * @exception IllegalArgumentException thrown when the value cannot be applied.
	 * @see Shape#setProperty(int, Object) for details.
	 */
	public void setProperty(int type, Object value)
	throws IllegalArgumentException
	{
		// The model is marked changed before the type is checked, even for an unknown index or a
		// value that then fails to parse.
		if(simulationModel!=null)
			simulationModel.setChanged(true);
			
		switch(type)
		{
			case NAME_PROP :
				name = (String)value;
				break;

			case X_PROP :
				try
				{
					moveXY(Integer.parseInt(((String)value)), getY());
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining X coordinate");
				}

			case Y_PROP :
				try
				{
					moveXY(getX(), Integer.parseInt(((String)value)));
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Y coordinate");
				}

			case WIDTH_PROP :
				try
				{
					setWidth(Integer.parseInt(((String)value)));
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Width");
				}

			case HEIGHT_PROP :

				try
				{
					setHeight(Integer.parseInt(((String)value)));
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Height");
				}

			case ROT_PROP :

				try
				{
					rotation = Integer.parseInt(((String)value));
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Rotation");
				}

			case LAYER_PROP :

				try
				{
					layer = Integer.parseInt((String)value);
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Layer property");
				}

			case FILLED_PROP :
				try
				{
					// Boolean.valueOf treats any text other than "true" (any case) as false, so
					// this case never fails on odd input.
					filled = Boolean.valueOf((String)value).booleanValue();
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Filled property");
				}

			case FOREGROUND_PROP :

				try
				{
					// The value must be "r,g,b". Spaces are removed, and each part must be an
					// integer from 0 to 255, or the Color constructor throws. Any failure, such as
					// a missing comma, becomes an IllegalArgumentException.
					int redComma = ((String)value).indexOf(",");
					int greenComma = ((String)value).indexOf(",",redComma+1);

					String red = ((String)value).substring(0,redComma).replaceAll(" ","");
					String green = ((String)value).substring(redComma+1,greenComma).replaceAll(" ","");
					String blue = ((String)value).substring(greenComma+1).replaceAll(" ","");
					
					int r = Integer.parseInt(red);
					int g = Integer.parseInt(green);
					int b = Integer.parseInt(blue);
					Color col = new Color(r,g,b);
			
					foregroundColor = col;
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Foreground");
				}


			case BACKGROUND_PROP :

				try
				{
					int redComma = ((String)value).indexOf(",");
					int greenComma = ((String)value).indexOf(",",redComma+1);

					String red = ((String)value).substring(0,redComma).replaceAll(" ","");
					String green = ((String)value).substring(redComma+1,greenComma).replaceAll(" ","");
					String blue = ((String)value).substring(greenComma+1).replaceAll(" ","");
			
					int r = Integer.parseInt(red);
					int g = Integer.parseInt(green);
					int b = Integer.parseInt(blue);
				
			
					Color col = new Color(r,g,b);
					backgroundColor = col;
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining Background");
				}


			case MODIFICATION_TYPE_PROP :
				try
				{
					modifType = Boolean.valueOf((String)value).booleanValue();
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining modif. type property");
				}

			case TEXT_PROP :
				try
				{
					text = (String)value;
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining font name");
				}
			case FONT_NAME_PROP :
				try
				{
					// Font is immutable, so each font property builds a new Font that keeps the
					// other two attributes. The fontName and size fields are left unchanged.
					font = new Font((String)value, font.getStyle(), font.getSize());
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining font name");
				}
			case FONT_STYLE_PROP :
				try
				{
					font = new Font(font.getName(), Integer.parseInt((String)value), font.getSize());
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining font style");
				}
			case FONT_SIZE_PROP :
				try
				{
					font = new Font(font.getName(), font.getStyle(), Integer.parseInt((String)value));
					break;
				}
				catch(Exception ex)
				{
					throw new IllegalArgumentException("Exception defining font size");
				}

		}

	}

	/**
	 * Copies the text object. Given x
	 * and y coordinate int x and int y. Copies font style and sets properties to
	 * copy variables.
	 * 
	 * @see Shape
	 * @see Shape#copy(int,int) Shape.copy
	 */

	public Shape copy(int x, int y)
	{
		// Size is copied, but the next draw re-measures it from the copied font. Modification type
		// is not copied.
		Text text = new Text();
		text.moveXY(x, y);
		text.setHeight(getHeight());
		text.setWidth(getWidth());
		text.filled = this.filled;
		text.layer = this.layer;
		text.name = this.name;
		text.rotation = this.rotation;
		// The text is copied through setProperty, so making a copy also marks the model of the new
		// shape changed if it has one.
		text.setProperty(Text.TEXT_PROP, this.getProperty(Text.TEXT_PROP));
		text.font = this.font.deriveFont(this.font.getStyle());
		text.setBackground(this.backgroundColor);
		text.setForeground(this.foregroundColor);
		return text;
	}


	/**
	 * Following methods implement the <code>TreeNode</code> interface:
	 */
	public Enumeration children()
	{
		return children.elements();
	}
	
	public boolean getAllowsChildren()
	{
		return true;
	}
	
	public TreeNode getChildAt(int index)
	{
		// This throws ArrayIndexOutOfBoundsException for an index outside 0 to getChildCount()-1,
		// including before setParent runs.
		return (TreeNode) children.elementAt(index);	
	}
	
	public int getChildCount()
	{
		return children.size();
	}
	
	public int getIndex(TreeNode node)
	{
		for (int i=0;i<children.size();i++)
		{
			// Nodes are compared with equals against the stored property nodes; a node that is not
			// a child gives -1.
			if (node.equals(children.elementAt(i)))
			{
				return i;	
			}
		}
		return -1;
	}
	
	public TreeNode getParent()
	{
		return this.parent;	
	}
	
	public boolean isLeaf()
	{
		// A text node always has property children, so it is never reported as a leaf even before
		// setParent fills the list.
		return false;
	}
	
}
