/*
 * Swing panel holding a vector of cells and shape add and lookup methods; getShape returns null
 * for any index.
 */
package fi.dalviria.pe.movida.simulator;

import java.util.Vector;

import javax.swing.JPanel;

public class ComponentsPane extends JPanel {
	private Vector cells;
	
	
	public void newCell(Shape shape){
		
	}
	
	public void addComponent(Shape modelShape){
	
	}
	
	public Shape getShape(int index){
		return null;
	}
	
	class Cell{
			private int length;
			private int width;
			private Shape shape;
	}
}
