package fi.dalviria.pe.movida.simulator;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.PropFamily;
import fi.dalviria.pe.movida.XMLRepresentation;

import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This represents more or less of a drawing made of a number of shapes.
 */

public class SimulationModel implements
										Drawable, 
										XMLRepresentation,
								  		AnimatableModel,
										TreeNode {
	
	/** True if this SimulationModel has been changed */
	private boolean changed = false;

	/** Contains all the Shapes of this SimulationModel */
	private Vector<Shape> shapes = new Vector<Shape>();

	/** Name of this SimulationModel */
	private String name = "untitled";
	
	/**
	 * Reference to the {@link fi.dalviria.pe.movida.simulator.Simulator Simulator} 
	 * which this SimulationModel is linked to.
	 */
	public Simulator simulator;

	/** Background color of this SimulationModel*/
	protected Color backgroundColor = Color.white;

	/** The width of this SimulationModel */
	private int width;
	
	/** The height of this SimulationModel */
	private int height;
	
	/** The horizontal position of this SimulationModel */
	private int x;
	
	/** The vertical position of this SimulationModel */
	private int y;

	
	/** A {@link fi.dalviria.pe.movida.PropFamily PropFamily} of {@link Line}s */
	private PropFamily lines = new PropFamily(this);

	
	/** A {@link fi.dalviria.pe.movida.PropFamily PropFamily} of {@link Rectangle}s */
	private PropFamily rectangles = new PropFamily(this);

	
	/** A {@link fi.dalviria.pe.movida.PropFamily PropFamily} of {@link Oval}s */
	private PropFamily ovals = new PropFamily(this);


	/** A {@link fi.dalviria.pe.movida.PropFamily PropFamily} of {@link Text}s */
	private PropFamily texts = new PropFamily(this);


	/** A {@link fi.dalviria.pe.movida.PropFamily PropFamily} of {@link Shape}s mode
	 	up of other Shapes */
	private PropFamily groups = new PropFamily(this);



	/** Creates an instance of SimulatorModel and set's the family names */
	public SimulationModel() {
		lines.setName("Lines");
		rectangles.setName("Rectangles");		
		ovals.setName("Ovals");		
		texts.setName("Texts");
		groups.setName("Groups");		
	}

	// Implementation is missing
	public Shape groupShapes(Vector v) {
		return null;
	}
	
	// Implementation is missing
	public void ungroupShapes(Shape s) {
	}

	/**
	 * Removes the Shapes
	 * @param s The Shapes to be removed.
	 */
	public synchronized void removeShape(Shape s) {
		shapes.remove(s);
		setChanged(true);
	}

	/**
	 * A Shape gets referenced to some coordinate. This is done by chosing the 
	 * Shape with the highest layer from a set of Shapes encountered to have such 
	 * a coordinate
	 * @param x x-coordinate of a point
	 * @param y y-coordinate of a point
	 * @return Returns the Shape with the uppermost layer with the coordinate 
	 * (x,y) from the set of Shapes, or null if no Shapes have the coordinate 
	 * (x,y) in them.
	 */
	public Shape getShape(int x, int y) {
		// Ties go to the later shape because of the <=, so among shapes on the same layer the one
		// added last (drawn last, on top) wins.
		int n = shapes.size();
		Shape ret = null;
		for (int i=0; i<n; i++) 
			if (shapes.elementAt(i).hasXY(x,y))
				if (ret == null || ret.getLayer() <= shapes.elementAt(i).getLayer())
					ret = shapes.elementAt(i);
		return ret;
	}

	public void save() {
		
	}
	
	public void load(String path) {
		File xmlFile = new File(path);
		
		Object xmlOM = null;
		Document xmlDoc = null;
		DocumentBuilder dbX = null;

		DocumentBuilderFactory dbf = null;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are switched off and entity references are
			// not expanded, so parsing a model file fetches no outside resources. An exception
			// from any of these steps aborts the load.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
		} catch (Exception e) {
			System.out.println("Exception obtaining DBF instance: " + e.getMessage());
			return;
		}

		try {
			dbX = dbf.newDocumentBuilder();
		} catch (Exception e) {
			System.out.println("Exception creating DB: " + e.getMessage());
			return;
		}

		// A parse failure only prints a message and returns, leaving the model as it was. The
		// boolean result of parse is dropped, so a caller cannot tell a load failed.
		try {
			xmlDoc = dbX.parse(xmlFile);
		} catch (Exception e) {
			System.out.println("Exception creating document: " + e.getMessage());
			return;
		}

		parse(xmlDoc);
		return;
	}

	public void load(URL url) {
		Object xmlOM = null;
		Document xmlDoc = null;
		DocumentBuilder dbX = null;

		DocumentBuilderFactory dbf = null;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
		} catch (Exception e) {
			System.out.println("Exception obtaining DBF instance: " + e.getMessage() );
			return;
		}

		try {
			dbX = dbf.newDocumentBuilder();
		} catch (Exception e) {
			System.out.println("Exception creating DB: " + e.getMessage());
			return;
		}

		try {
			// The stream is opened here and handed to the parser, which reads it to the end.
			xmlDoc = dbX.parse(url.openStream());
		} catch (Exception e) {
			System.out.println("Exception creating document: " + e.getMessage());
			return;
		}
		parse(xmlDoc);
		return;
	}

	/** Returns the Simulator */	
	public Simulator getSimulator() {
		return simulator;
	}

	/**
	 * Sets the Simulator, and also the SimulationModel of the new Simulator 
	 * @param simulator The Simulator to be set
	 */
	public void setSimulator(Simulator simulator) {
		// The identity check stops the mutual link with Simulator.setSimulationModel from
		// recursing forever. Passing null clears only this side of the link.
		if(this.simulator != simulator) {
			this.simulator = simulator;
			if(simulator != null) {
				simulator.setSimulationModel(this);
			}
		}
	}

	/** Returns all the components in this SimulationModel */
	public Vector<Shape> getShapes() {
		return shapes;
	}
	
	/** 
	 * Finds the Shapes with the isSelected() property true and returns a Vector of
	 * them.
	 */
	public Vector getSelectedShapes() {
		Vector v = new Vector();
		for(int i=0; i<shapes.size(); i++)
			if(shapes.elementAt(i).isSelected())
				v.addElement(shapes.elementAt(i));
		
		return v;
	}

	/**
	 * Adds a Shape to this SimulationModel
	 * @see #addCompositeShape(Shape s)
	 * @param s The Shape to add
	 */
	public synchronized void addShape(Shape s) {
		// Adding the same instance twice is ignored, so neither the extent nor the changed flag is
		// touched.
		if(shapes.contains(s)) return;

		// A shape still carrying the default name "Shape" is renamed from the count before
		// insertion, so the first one becomes "Shape1". Names can repeat after removals, because
		// the count drops.
		if("Shape".equals(s.toString()))
			s.setProperty (Shape.NAME_PROP, "Shape" + (shapes.size() + 1));
		
		// The extent grows only, and only by half of the shape's width, so x is taken as the
		// shape's centre. For example, x 100 and width 40 give a reach of 120. Removing a shape
		// never shrinks width or height.
		if (width < s.getX() + s.getWidth() / 2)
			width = s.getX() + s.getWidth() / 2;
		
		if (height < s.getY() + s.getHeight() / 2)
			height = s.getY() + s.getHeight() / 2;
		
		// The back-reference is set before the shape is listed, so a shape in the list always
		// refers to this model.
		s.setSimulationModel(this);
		shapes.addElement(s);
		
		assignFamily(s);

		setChanged (true);
	}

	/**
	 * Adds a composite Shape to this SimulationModel
	 * @param s The composite Shape to be added
	 */
	public void addCompositeShape(Shape s) {
		if(s == null)	
			return;
		if(shapes.contains(s)) 
			return;
		
		// The members of the composite are no longer top-level shapes
		for(int i=0; i<s.getShapes().size(); i++) {
			
			shapes.remove(s.getShapes().elementAt(i));
			resignFromFamily((Shape)s.getShapes().elementAt(i));

		}

		if ("Shape".equals(s.toString()))
			s.setProperty (Shape.NAME_PROP, "Shape" + (shapes.size() + 1));
		
		s.setSimulationModel(this);
		shapes.addElement(s);

		assignFamily(s);

		setChanged (true);
	}

	/**
	 * Sets the selected Shapes by checking, if they are inside a certain
	 * region
	 * @param x1 Horizontal coordinate of the upper left hand corner of the 
	 * selected region
	 * @param y1 Vertical coordinate of the upper left hand corner of the selected 
	 * region
	 * @param x2 Horizontal coordinate of the bottom right hand corner of the 
	 * selected region
	 * @param y2 Vertical coordinate of the bottom right hand corner of the 
	 * selected region
	 * @return A Selection (a Shape) with the selected Shapes.
	 */
	public Selection setSelected(int x1, int y1, int x2, int y2) {
		// Each shape inside the rectangle is marked selected. Shapes outside are not cleared, so
		// earlier selections remain. When nothing matches, null is returned rather than an empty
		// Selection.
		int n = shapes.size();
		Selection shape = new Selection (x1, y1, x2, y2);
		for (int i=0; i<n; i++) {
			if(shapes.elementAt(i).isInside(x1, y1, x2, y2)) {
				shapes.elementAt(i).setSelected(true);
				shape.addElement(shapes.elementAt(i));
			}
		}
		if (shape.isEmpty()) return null;
		shape.redefineDimensions();
		return shape;
	}

	/** 
	 * Returns the XML representation of this SimulationModel
	 * @see XMLRepresentation#getXMLRepresentation() 
	 */	
	public String getXMLRepresentation() {
		// The name is written into the attribute unescaped, and the date stamp is the current
		// time, so two saves of the same model never give identical text.
		String XML = new String();
		XML = XML.concat ("<SimModel name=\"" + name + "\" background=\"" 
				+ backgroundColor.getRed() + "," 
				+ backgroundColor.getGreen() + "," 
				+ backgroundColor.getBlue() + "\" date=\"" 
				+ new java.util.Date() + "\" version=\"" + "1.0" + "\">\n");
		int n = shapes.size();
		for(int i=0; i<n; i++) 
			XML = XML.concat(((XMLRepresentation)shapes.elementAt(i)).getXMLRepresentation());
		XML = XML.concat("\n</SimModel>\n");
		return XML;
	}

	/** 
	 * Parse given XML tree to get the simulation model
	 *   XML representation of a simulation model looks like
	 *   <SimModel name="modelName" background="r,g,b">
	 *   	<Shape />
	 *   </SimModel>
	 *   If something unexpected occurs (missing attribute, malformed
	 *   XML etc.) the method shall return false, and true otherwise
	 *   @param spec The XML document that is to be parsed 
	 */	
	public boolean parse(Document spec) {
		// Only the first SimModel element is read. The background must be "r,g,b" with exactly two
		// commas. Spaces are stripped, so "255, 0, 0" also parses. A missing comma or a non-number
		// throws rather than returning false.
		NodeList n = spec.getElementsByTagName("SimModel");
		if (n.getLength() < 1) return false;
		Node node;
		node = n.item(0);
		NamedNodeMap attribs = node.getAttributes();
		node = attribs.getNamedItem("background");
		if (node == null) return false;
		String temp = node.getNodeValue();
		String R = temp.substring(0, temp.indexOf(",")).replaceAll(" ", "");
		String G = temp.substring(temp.indexOf(",")+1, temp.indexOf(",", temp.indexOf(",")+1)).replaceAll(" ","");
		String B = temp.substring(temp.indexOf(",", temp.indexOf(",")+1)+1).replaceAll(" ", "");
		int r = Integer.parseInt(R), g = Integer.parseInt(G), b = Integer.parseInt(B);
		// The background is already replaced before the name is checked, so a false return can
		// leave the model partly updated.
		backgroundColor = new Color(r, g, b);
		node = attribs.getNamedItem("name");
		if ( node == null ) return false;
		name = node.getNodeValue();
		// Only direct child elements named Shape are used. addShape already assigns the family, so
		// the second call sets the same parent again. Parsed shapes are appended to any shapes
		// already present.
		n = n.item(0).getChildNodes();
		for (int i=0; i<n.getLength(); i++) {
			node = n.item(i);
			if ("Shape".equals(node.getNodeName())) {
				Shape child = Shape.parse(node);
				if ( child != null ) {
					this.addShape (child);
					assignFamily(child);
				}
				else System.out.println ("Error parsing a shape");
			}
		}
		return true;
	}

	/**
	 * Draws all the Shapes in this SimulationModel to the Graphics
	 * @param g The Graphics the components should draw themselves on.
	 */
	synchronized public void draw (Graphics g) {
		int n = shapes.size();
		for(int i=0; i<n; i++)
			((Drawable)shapes.elementAt(i)).draw(g);
	}

	/**
	 * Draws all the Shapes in this SimulationModel to a given Graphics at a
	 * given position
	 * @param g The Graphics the components should draw themselves on.
	 */
	public void draw (Graphics g, int x, int y) {
		// The Graphics translation is not undone here, so the caller's g keeps the shifted origin
		// after this call.
		g.translate(x-getX(), y-getY());
		draw(g);
	}

	/**
	 * Sets the coordinates for this SimulationModel
	 * @param x The x-zoordinate to be set
	 * @param y The y-zoordinate to be set
	 */
    public void moveXY (int x, int y) {
    	this.x = x;
    	this.y = y;
	}

	
	/**
	 * Returns the width and the height of this SimulationModel [px]
	 * @return A Dimension, which holds the width and the height of this SimulationModel
	 */
	public Dimension getDimension() {
		return new Dimension(width, height);
	}
	
	/**
	 * Returns the width of this SimulationModel [px]
	 * @return The {@link #width} of this SimulationModel
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Returns the height of this SimulationModel [px]
 	 * @return The {@link #height} of this SimulationModel
	 */
	public int getHeight() {
		return height;
	}
	
	/** 
	 * Checks if this can be selected with a certain {@link Mouse} click at (x,y)
	 * @param _x The x-coordinate of the Mouse click
	 * @param _y The y-coordinate of the Mouse click
	 * @return True if the point is inside this SimulationModel, otherwize false
	 */
	public boolean hasXY(int _x, int _y) {
		// Horizontally the half-width is tested about x, but vertically the full height is tested
		// on both sides of y. For example, with y 50 and height 20, any y from 30 to 70 counts as
		// a hit.
		return (_x >= x - width / 2 &&
				_x <= x + width / 2 && 
				_y <= y + height && 
				_y >= y - height);
	}
	
	/**
	 * Returns the horizontal coordinate of this SimulationModel.
	 * @return The {@link #x} coordinate of this SimulationModel
	 */
	public int getX() {
		return x;
	}
	
	/**
	 * Returns the vertical coordinate of this SimulationModel.
	 * @return The {@link #y} coordinate of this SimulationModel
	 */
	public int getY() {
		return y;
	}
	
	/**
	 * Sets the width of this SimulationModel [px]
	 * @param width The width to set
	 */
	public void setWidth(int width) {
		this.width = width;
		setChanged (true);
	}
	
	/**
	 * Sets the height of this SimulationModel [px]
	 * @param height The height to set
	 */
	public void setHeight(int height) {
		this.height = height;
		setChanged (true);
	}

	/**
	 * Returns the name of this SimulationModel
	 * @return The {@link #name} of this SimulationModel
	 */
	public String getName() {
		return name;
	}

	/** Returns an abbreviated string representation of models*/
	public  String toString() {
		return this.getName();
	}

	/**
	 * Sets the new name for this SimulationModel
	 * @param name The name to set
	 */
	public void setName(String name) {
		this.name = name;
		setChanged (true);
	}
	
	/**
	 * Sets the new background color for this SimulationModel
	 * @param background The color to set
	 */
	public void setBackground(Color background) {
		backgroundColor = background;
		setChanged (true);
	}

	/**
	 * Sets the new background color for this SimulationModel
	 * @param R The red color component
	 * @param G The green color component
	 * @param B The blue color component
	 */
	public void setBackground(int R, int G, int B) {
		setBackground (new Color(R, G, B));
	}

	/**
	 * Returns the color of the background of this SimulationModel
	 * @return The {@link #backgroundColor} of this SimulationModel
	 */
	public Color getBackground() {
		return backgroundColor;
	}

	/**
	 * Assigns a {@link Line}, {@link Rectangle}, {@link Oval}, {@link Text} or
	 * {@link Shape} to a {@link PropFamily}
	 * @param s The Shape to be assigne to a PropFamily
	 */
	protected void assignFamily(Shape s) {

		// Order matters, as each subclass test must come before the final Shape test, which
		// catches every remaining shape as a group.
		if(s instanceof Line)				// if the shape is a Line...
			s.setParent(lines);
		else if(s instanceof Rectangle)
			s.setParent(rectangles);
		else if(s instanceof Oval)
			s.setParent(ovals);
		else if(s instanceof Text)
			s.setParent(texts);
		else if(s instanceof Shape)
			s.setParent(groups);
	}

	
	/**
	 * Removes the Shape s from it's PropFamily
	 * @param s The Shape to be removed
	 */
	protected void resignFromFamily(Shape s) {
		
		// A group is not itself taken out of groups here. Only its members, searched recursively,
		// leave their families.
		if(s instanceof Line)
			lines.remove(s);
		else if(s instanceof Rectangle)
			rectangles.remove(s);
		else if(s instanceof Oval)
			ovals.remove(s);
		else if(s instanceof Text)
			texts.remove(s);
		
		else if(s instanceof Shape)
			for(Shape i: (Vector<Shape>) s.getShapes() )
				resignFromFamily(i);
	}
	

	/** Return the PropFamilies that belong to this SimulationModel*/
	protected Vector getTreePropFamilies() {
		// The families are rebuilt from scratch on every call, so every TreeNode query (children,
		// getChildAt, getChildCount, getIndex) rescans all shapes. Empty families are left out, so
		// a child's index depends on which kinds are present.
		Vector ret = new Vector();		// will contain the PropFamilies
	
		/*	Clear the PropFamilies */
		lines.removeAllElements();
		rectangles.removeAllElements();
		ovals.removeAllElements();
		texts.removeAllElements();
		groups.removeAllElements();

		// Assign all shapes to their PropFamilies
		for(int i=0; i<shapes.size(); i++) {
			Shape s = shapes.elementAt(i);
			
			if(s instanceof Line)				// if the shape is a Line...
				lines.addPropEditable(s);
				
			else if(s instanceof Rectangle)
				rectangles.addPropEditable(s);
				
			else if(s instanceof Oval)
				ovals.addPropEditable(s);
			
			else if(s instanceof Text)
				texts.addPropEditable(s);
			
			else if(s instanceof Shape)
				groups.addPropEditable(s);
		}

		// Lines, Rectangles, Ovals, Texts, Groups is the fixed order of the children in the tree.
		if(lines.getFamilySize() != 0)
			ret.addElement(lines);										// add the family to list
		if(rectangles.getFamilySize() != 0)
			ret.addElement(rectangles);													// add the family to list
		if(ovals.getFamilySize() != 0)
			ret.addElement(ovals);												// add the family to list
		if(texts.getFamilySize() != 0)
			ret.addElement(texts);												// add the family to list
		if(groups.getFamilySize() != 0)
			ret.addElement(groups);												// add the family to list
		
		return ret;
	}



	/**
	 * Returns the PropFamilies created from the shapes belonging to this 
	 * SimulationModel for the PropertyEditor
	 * @return A Vector of PropFamilies
	 */
	public Vector getPropFamilies() {
		// Unlike the tree version, the members of composites are also listed here, recursively
		// through sortShape. A member thus appears both in its own family and within its group.
		Vector ret = new Vector();		// will contain the PropFamilies
	
		/*	Clear the PropFamilies */
		lines.removeAllElements();
		rectangles.removeAllElements();
		ovals.removeAllElements();
		texts.removeAllElements();
		groups.removeAllElements();

		// Assign all shapes to their PropFamilies
		for(int i=0; i<shapes.size(); i++) {
			Shape s = shapes.elementAt(i);
			
			if(s instanceof Line)				// if the shape is a Line...
				lines.addPropEditable(s);
				
			else if(s instanceof Rectangle)
				rectangles.addPropEditable(s);
				
			else if(s instanceof Oval)
				ovals.addPropEditable(s);
			
			else if(s instanceof Text)
				texts.addPropEditable(s);
			
			else if(s instanceof Shape) {
				groups.addPropEditable(s);
				sortShape(s);
			}
		}
		
		if(lines.getFamilySize() != 0)
			ret.addElement(lines);										// add the family to list
		if(rectangles.getFamilySize() != 0)
			ret.addElement(rectangles);													// add the family to list
		if(ovals.getFamilySize() != 0)
			ret.addElement(ovals);												// add the family to list
		if(texts.getFamilySize() != 0)
			ret.addElement(texts);												// add the family to list
		if(groups.getFamilySize() != 0)
			ret.addElement(groups);												// add the family to list
		
		return ret;
	}

	/**
	 * Recursive method to allow finding the shapes contained in composite
	 * Shapes. 
	 * @param s The Shape to be added
	 */
	private void sortShape(Shape s) {
		// Assign each member of the composite to its PropFamily
		for(Shape i: (Vector<Shape>) s.getShapes()) {
			
			if(i instanceof Line)
				lines.addPropEditable(i);
				
			else if(i instanceof Rectangle)
				rectangles.addPropEditable(i);
				
			else if(i instanceof Oval)
				ovals.addPropEditable(i);
			
			else if(i instanceof Text)
				texts.addPropEditable(i);
			
			else if(i instanceof Shape) {
				groups.addPropEditable(i);
				sortShape(i);
			}
		}
	}

	/** Returns the PropFamilies that belong to this SimulationModel*/
	public Enumeration children() {
		return getTreePropFamilies().elements(); 
	}
	
	/** Returns true.*/
	public boolean getAllowsChildren() {
		return true;
	}
	
	/** Returns the child that the given index has*/
	public TreeNode getChildAt(int childIndex) {
		return (TreeNode)getTreePropFamilies().elementAt(childIndex);
	}
	
	/** Returns the number of children (PropFamilies) this SimulationModel has*/
	public int getChildCount() {
		return getTreePropFamilies().size();
	}
	
	/** Returns the index of a node (PropFamily)*/
	public int getIndex(TreeNode node) {
		Vector families = getTreePropFamilies();
		
		for(int i=0; i<families.size(); i++)
			if(node.equals(families.elementAt(i)))
				return i;

		return -1;
	}
	
	/** Returns the parent of this Propeditable (the SimulationModel is root therefore always null)*/
	public TreeNode getParent() {
		return null;
	}
	
	/** Returns false*/
	public boolean isLeaf() {
		return false;
	}

	/** Returns the shape with the given name*/
	public Shape getFirstShape(String name) {
		
		int n = shapes.size();
		
		for (int i=0; i<n; i++){
			Shape s = shapes.elementAt(i);
			// Property 0 is taken to be the name string. Only the first top-level shape that
			// matches, either directly or through a nested search, is returned.
			if ( ((String)s.getProperty(Shape.NAME_PROP)).equals(name) )
				return s;
			else if (s.getShape(name) != null)
				return s.getShape(name);
		}
		return null;
	}

	public boolean isChanged() {
		return this.changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public SimulationModel copy() {
		SimulationModel sm = new SimulationModel();
		
		sm.name = name;
		sm.simulator = simulator;
		sm.x = x;
		sm.y = y;
		sm.width = width;
		sm.height = height;
		sm.backgroundColor = backgroundColor;
		
		// Shapes are copied through addShape, so default names and the extent are worked out
		// again, and the copy starts out with changed set to true. The simulator and the colour
		// are shared, not copied.
		for(Shape i: shapes)
			sm.addShape(i.copy());
		
		return sm;
	}
}
