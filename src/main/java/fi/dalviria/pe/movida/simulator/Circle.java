/*
 * Shape subtype with radius, color and filled fields and no methods.
 */
package fi.dalviria.pe.movida.simulator;

import java.awt.Color;

public class Circle extends Shape {
	private int radius;
	private Color color;
	private boolean filled;
}
