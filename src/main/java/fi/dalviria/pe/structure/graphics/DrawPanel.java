package fi.dalviria.pe.structure.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public class DrawPanel extends JPanel{
	private Drawable drawItem;
	public DrawPanel(){
		super();
		this.setBackground(Color.white);
	}
	
	/**
	 * Creates a panel with specified drawable item. 
	 * @param drawItem
	 */
	public DrawPanel(Drawable drawItem){
		this();
		this.drawItem = drawItem;
	}
	
	public Drawable getDrawItem(){
		return this.drawItem;
	}
	
	public void setDrawItem(Drawable drawItem){
		this.drawItem = drawItem;
		this.updatePanel();
	}
	
	private void draw(Graphics g){
		if(this.drawItem != null){
			this.drawItem.draw(g);
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		this.draw(g);
	}
	
	/**
	 * Sets the preferred size of this panel to the size of the draw item and refreshes the root pane.
	 * @param fireEvents whether component moved and resized events are dispatched
	 */
	public void updatePanel(boolean fireEvents){
		// Without a draw item the preferred size is left as it was.
		if(this.drawItem == null){
			return;
		}
		
		int drawItemWidth = drawItem.getWidth();
		int drawItemHeight = drawItem.getHeight();
		this.setPreferredSize(new java.awt.Dimension(drawItemWidth, drawItemHeight));
		// A panel not yet in a window gets its preferred size but no refresh or events.
		if(this.getRootPane() == null){
			return;
		}
		this.getRootPane().updateUI();
		
		//Dispatch events:
		if(fireEvents){
			// 100 and 101 are the ComponentEvent ids for moved and resized, so layout listeners
			// react to the new size.
			dispatchEvent(new ComponentEvent(this, 100));
			dispatchEvent(new ComponentEvent(this, 101));
		}
	}
	
	public void updatePanel(){
		this.updatePanel(true);
	}
}
