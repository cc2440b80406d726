package fi.dalviria.pe.movida.nces;

import fi.dalviria.pe.movida.Drawable;
import fi.dalviria.pe.movida.XMLRepresentation;

import java.awt.Point;

/**
 * A class representing an NCES element (model).
 *  
 */
public abstract class NCESElement implements XMLRepresentation, Drawable {

	private NCESContainer owner;

	public NCESElement() {
	}

	/**
	 * Set the coordinates of this element w.r.t. its owner
	 */
	public abstract void setXY(int x, int y);

	public abstract int getX();

	public Point getMinCoordinates() {
		return new Point(getX(), getY());
	}

	/**
	 * Max coordinates are exclusive: x plus width, y plus height.
	 */
	public Point getMaxCoordinates() {
		return new Point(getX() + getWidth(), getY() + getHeight());
	}

	public abstract int getY();

	/**
	 * Returns the owner of this element, i.e. the container containing this
	 * element
	 */
	public NCESContainer getOwner() {
		return owner;
	}

	public void setOwner(NCESContainer owner) {
		this.owner = owner;
	}

	/**
	 * By default no copy is made and null is returned; subclasses that support copying override
	 * this.
	 */
	public NCESElement copy() {
		return null;
	}

	public abstract boolean compare(Object other);

	public Point getCenterPoint() {
		return new Point(getX() + getWidth() / 2, getY() + getHeight() / 2);
	}

	/**
	 * Returns the intersection point of a line from the center of this
	 * element to the given point with the edge of this element. By default
	 * there is none and null is returned.
	 */
	public int[] getIntersectionPoint(int x, int y) {
		return null;
	}

	public int[] getIntersectionPoint(Point p) {
		return getIntersectionPoint(p.x, p.y);
	}

	public boolean isContinuous() {
		return false;
	}
}
