package fi.dalviria.pe.structure.graphics.property;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.structure.graphics.DrawPanel;
import fi.dalviria.pe.structure.graphics.Drawable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Draws a graph using given values or values added with method setValueAt(float, float). This actual implementation of Drawable
 * draws a plane (otherwise empty) of given size to the specified coordinates. The actual graph can be set manually by
 * calling method assignPoints manually.
 */

public class DistGraph implements Drawable {
	private static final Logger logger = Logger.getLogger("DistGraph");
	/**
	 * One value makes dashes and gaps both 10 pixels long.
	 */
	private static final float[] DASH_PATTERN = {10};
	private static final Stroke DASH = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, DASH_PATTERN, 0f);
	
	public static final int DEFAULT_GRAPH_WIDTH = 160;
	public static final int DEFAULT_HEIGHT = 160;
	private static final int ARROW_HEIGHT = 7;
	private static final int ARROW_WIDTH = 6;
	public static final int Y_DIVISIONS = 2;
	private static final int DEFAULT_MARGIN = 20;
	private static final int UPPER_MARGIN = 40;
	
	private static final double SMALL_VALUE = 0.01;
	
	private DecimalFormat formatter = new DecimalFormat("#.##");
	private DecimalFormat smallFormatter = new DecimalFormat("0.##E0");
	
	private TreeMap<Float, Float> values  = new TreeMap<Float, Float>();
	private Vector<Point> points = new Vector<Point>();
	private Vector<String> labelsY = new Vector<String>();
	private Vector<String> labelsX = new Vector<String>();
	private String titleY = "Density";
	private String titleX = "Necklaces";
	private Color lineColor = Color.blue;
	private boolean drawRunner = false;
	private float runnerLocation = 0;
	private int graphAreaWidth = DEFAULT_GRAPH_WIDTH;
	private int leftMargin = DEFAULT_MARGIN;
	private int rightMargin = DEFAULT_MARGIN;
	
	private int x = 0;
	private int y = 0;
	private int width = graphAreaWidth + UPPER_MARGIN;
	/**
	 * Default size before assignPoints; only the width is recomputed there, the height stays at
	 * plot height plus 60.
	 */
	private int height = DEFAULT_HEIGHT + 60;
	private float scaleX = 0;
	private float scaleY = 0;
	private float maxValue = 0;
	private float maxTime = 0;
	
	static{
		// Logging is off for every instance; set the level here to see the diagnostic messages.
		logger.setLevel(Level.OFF);
	}
	/**
	 * Constructs a new DistGraph with empty values that can be added later with setValueAt(float, float).
	 */
	public DistGraph(){
		
	}
	
	public DistGraph(TreeMap<Float, Float> values){
		this.values = values;
	}
	
	/**
	 * Constructs a DistGraph with empty values. This constructor allows one to determine the text
	 * that will be drawn on each axis.
	 * @param titleX text that will be drawn on x-axis
	 * @param titleY text that will be drawn on y-axis
	 */
	public DistGraph(String titleX, String titleY){
		this.titleX = titleX;
		this.titleY = titleY;
	}
	/**
	 * Set a new value for time step defined by x.
	 * @param x
	 * @param value
	 * @see TreeMap#put(Object, Object)
	 */
	public void setValueAt(float x, float value){
		this.values.put(x, value);
	}
	
	/**
	 * Returns the value assigned to specified time. If the table does not include value for given time, then
	 * zero is returned.
	 * @param time
	 * @return the corresponding value for given time or zero if missing
	 */
	public float getValueAt(float time){
		Float value = this.values.get(time);
		if(value == null){
			return 0;
		}
		else{
			return value.floatValue();
		}
	}
	/**
	 * Prepares this graph panel to be drawn.
	 * @param g
	 */
	public synchronized void assignPoints(Graphics g){
		// Note: FontMetrics get*(string) methods can be used to access dimension of a string if it is to be drawn with 
		// current FontMetrics of the given Graphics
		
		final String xAxe = "A(" + (this.values.isEmpty() ? 0 : this.values.lastKey().intValue()) + ")";
		
		this.points.clear();
		this.labelsX.clear();
		this.labelsY.clear();
		
		//Determine x-axis:
		this.leftMargin = DEFAULT_MARGIN;
		
		// The right margin leaves room for the x title drawn beyond the end of the axis.
		this.rightMargin = Math.max(	DEFAULT_MARGIN, 
										g.getFontMetrics().stringWidth(titleX) + DEFAULT_MARGIN/2);
		// Each value gets twice the width of the widest label; for example 6 values with a 30
		// pixel label give 360 pixels.
		this.graphAreaWidth = this.values.size()*2*g.getFontMetrics().stringWidth(xAxe);
		
		if(!values.isEmpty()){
			this.maxTime = values.lastKey().floatValue();
		}
		logger.info("max X label " + xAxe);
		float timeStep	= 1.0f;
		// One label per whole step from 0 to the largest key, so keys are treated as integer times
		// and gaps are filled with labels.
		for(float i = 0; i <= this.maxTime; i += timeStep){
			this.labelsX.add("A("+((int)i)+")");
		}
		
		//Determine y-axis:
		this.maxValue = 1f;
		// With a largest key of 0 this divides by zero and scaleX becomes infinite or NaN.
		this.scaleX = this.graphAreaWidth / this.maxTime;
		for(int i = Y_DIVISIONS; i > 0; i--){
			// Labels run from the top down; with 2 divisions and a maximum of 1 they are 1 and
			// 0.5.
			float yLabel = this.maxValue - (i-1)*this.maxValue/Y_DIVISIONS;
			String text = null;
			if((yLabel < this.SMALL_VALUE) && (yLabel > 0)){
				text = smallFormatter.format(yLabel);
			}
			else{
				text = formatter.format(yLabel);
			}
			this.labelsY.add(text);
		}
		for (String label : this.labelsY) {
			// The left margin grows to fit the widest y label plus room for the arrow.
			this.leftMargin = Math.max(this.leftMargin, g.getFontMetrics().stringWidth(label) + ARROW_WIDTH);
		}
		this.scaleY = this.DEFAULT_HEIGHT/this.maxValue;
		
		//Assign points:
		for(int i = 0; i <= this.maxTime; i++){
			float value = this.getValueAt(i);
			
			// Only whole times are sampled; fractional keys are never plotted and missing times
			// plot as zero.
			int x = (int) (i * this.scaleX) + this.leftMargin;
			int y = (int) (value * this.scaleY);
			
			Point lastPoint = null;
			if(!points.isEmpty()){
				lastPoint = points.lastElement();
			}
			
			// Screen y grows downward, so the value is flipped: a value of 0 lands on the x axis
			// at 200 and 1 on 40.
			y = this.DEFAULT_HEIGHT - y + UPPER_MARGIN;
			// Only exact repeats of the previous point are skipped; after a skip the point list is
			// shorter than the x labels.
			if(lastPoint == null || lastPoint.y != y || lastPoint.x != x){
				points.add(new Point(x, y));
			}
		}
		
		logger.info("Assigned " + points.size() + " points");
		this.setWidth(leftMargin + this.graphAreaWidth + rightMargin);
	}
	
	@Override
	public void draw(Graphics g) {
		int fontHeight = g.getFontMetrics().getAscent() + g.getFontMetrics().getDescent();
		final int startPointX = 2;
		int startPointY = this.DEFAULT_HEIGHT + fontHeight + 40;
		final int tickLen = 2;
		int label_y = 0;
		float section_height = 0;
		if(points.isEmpty()){
			assignPoints(g);
		}
		
		//Used when placing y labels
		if(!labelsY.isEmpty()){
			// Integer division; 160 over 2 labels gives 80 pixels per section.
			section_height = DEFAULT_HEIGHT / labelsY.size();
		}
		
		//Draw data:
		g.setColor(lineColor);
		for(int i = 0; i < points.size(); i++){
			Point currentPoint = points.get(i);
			
			if(i < points.size() - 1){ //this is not the last point
				//make a line
				Point nextPoint = points.get(i+1);
				g.setColor(lineColor);
				g.drawLine(currentPoint.x, currentPoint.y, nextPoint.x, nextPoint.y);
			}
			
			//Draw labels
			String text = this.labelsX.get(i);
			int textX = currentPoint.x - (g.getFontMetrics().stringWidth(text)/2);
			if(i > 0){
				g.drawLine(currentPoint.x, DEFAULT_HEIGHT + UPPER_MARGIN - 2, currentPoint.x, DEFAULT_HEIGHT + UPPER_MARGIN + 2);
			}
			g.setColor(Color.black);
			g.drawString(text, textX, startPointY);
		}
		
		//Draw axes:
		g.setColor(Color.black);
		int yAxisStartY = fontHeight + 4;
		g.drawLine(leftMargin, yAxisStartY, leftMargin, DEFAULT_HEIGHT + UPPER_MARGIN);
		g.drawString(this.titleY, startPointX, yAxisStartY - 2);
		int[] xArrow = new int[3];
		int[] yArrow = new int[3];
		xArrow[0] = this.leftMargin;
		xArrow[1] = xArrow[0] - ARROW_WIDTH/2;
		xArrow[2] = xArrow[0] + ARROW_WIDTH/2;
		yArrow[0] = yAxisStartY;
		yArrow[1] = yArrow[0] + ARROW_HEIGHT;
		yArrow[2] = yArrow[1];
		g.fillPolygon(xArrow, yArrow, xArrow.length);
		
		//Draw ticks and labels for y-axis:
		for(int i = 0; i < labelsY.size(); i++){
			// Label i sits (i+1) sections above the x axis, so the first label, the maximum, is
			// the top one.
			label_y = (int)(DEFAULT_HEIGHT + UPPER_MARGIN - (i + 1) * section_height);
			String text = labelsY.get(i);
			int newDispY = label_y + (fontHeight / 2);
			g.drawLine(leftMargin - tickLen, label_y, leftMargin + tickLen, label_y);
			g.drawString(text, startPointX, newDispY);
		}
		//Draw x-axis:
		
		startPointY = this.DEFAULT_HEIGHT + UPPER_MARGIN;
		g.drawLine(leftMargin, startPointY, leftMargin+this.graphAreaWidth+DEFAULT_MARGIN, startPointY);
		g.drawString(titleX, leftMargin+this.graphAreaWidth+DEFAULT_MARGIN/2, startPointY - 6);
		xArrow[0] = leftMargin+this.graphAreaWidth+DEFAULT_MARGIN;
		xArrow[1] = xArrow[0] - ARROW_HEIGHT;
		xArrow[2] = xArrow[1];
		yArrow[0] = startPointY;
		yArrow[1] = startPointY - ARROW_WIDTH/2;
		yArrow[2] = startPointY + ARROW_WIDTH/2;
		g.fillPolygon(xArrow, yArrow, xArrow.length);
		
		if(this.drawRunner){
			Graphics2D g2d = (Graphics2D)g;
			final Stroke currentStroke = g2d.getStroke();
			float lastLabel = this.values.lastKey();
			// The runner is placed as a fraction of the largest key across the graph width.
			int x = this.leftMargin + (int)((this.runnerLocation/lastLabel) * this.graphAreaWidth);
			g2d.setStroke(DASH);
			g2d.drawLine(x, this.UPPER_MARGIN - 2, x, this.DEFAULT_HEIGHT + UPPER_MARGIN + 2);
			g2d.setStroke(currentStroke);
		}
	}
	
	/**
	 * Draws this graph translated by (x, y).
	 * @param g graphics to be used
	 * @param x horizontal offset
	 * @param y vertical offset
	 */
	public void draw(Graphics g, int x, int y){
		// Translation is undone afterwards so the caller's Graphics is left as it was.
		g.translate(x, y);
		this.draw(g);
		g.translate(-x, -y);
	}
	
	@Override
	public void setXY(int x, int y) {
		//We do not move the image
	}
		
	public fi.dalviria.pe.movida.Dimension getDimension(){
		return new fi.dalviria.pe.movida.Dimension(this.width, this.height);
	}
	
	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}
	
	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	public Color getLineColor(){
		return this.lineColor;
	}
	
	/**
	 * Set the color used to draw lines between the points including the points corresponding to border
	 * values.
	 * @param color
	 */
	public void setLineColor(Color color){
		this.lineColor = color;
	}
	
	/**
	 * Tells whether this graph should draw a line indicating the location of the runner.
	 * @return
	 */
	public boolean getDrawRunner(){
		return this.drawRunner;
	}
	
	/**
	 * Sets whether the runner should be drawn on this graph with given location.
	 * @param drawRunner
	 */
	public void setDrawRunner(boolean drawRunner){
		this.drawRunner = drawRunner;
	}
	
	public void setTitleX(String title){
		this.titleX = title;
	}
	
	public void setTitleY(String title){
		this.titleY = title;
	}
	
	/**
	 * Set the location of runner.
	 * @see DistGraph#setDrawRunner(boolean)
	 * @param value
	 */
	public void setRunnerLocation(float value){
		this.runnerLocation = value;
	}

	@Override
	public boolean hasXY(int x, int y) {
		return (x >= this.x && x <= this.x + this.width 
				&& y >= this.y && y <= this.y + this.height);
	}

	@Override
	public int getX() {
		return this.x;
	}

	@Override
	public int getY() {
		return this.y;
	}
	
	public TreeMap<Float, Float> getValues(){
		return this.values;
	}
	
	/**
	 * Get values of the graph at given point.
	 * @param point
	 * @return x, y in a Point2D.Float object. Both coordinates can be equal to Float.NaN
	 */
	public Point2D.Float getGraphPoint(Point point){
		float x, y;
		// A scale of zero, which holds before assignPoints, makes these divisions give infinity or
		// NaN.
		x = (point.x - this.leftMargin) / this.scaleX;
		y = this.maxValue - (point.y - UPPER_MARGIN)/this.scaleY;
		
		return new Point2D.Float(x, y);
	}
	
	public static void main(String args[]){
		TreeMap<Float, Float> values = new TreeMap<Float, Float>();
		values.put(2f, 0.1f);
		values.put(3f, 0.5f);
		values.put(0f, 0.1f);
		values.put(4f, 0.2f);
		values.put(5f, 0f);
		values.put(7f, 0.1f);
		DistGraph graph = new DistGraph(values);
		final JFrame frame = new JFrame();
		final DrawPanel panel = new DrawPanel();
		panel.setDrawItem(graph);
		frame.add(panel, BorderLayout.CENTER);
		frame.pack();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.setVisible(true);
		frame.validate();
		((DistGraph)(panel.getDrawItem())).assignPoints(frame.getGraphics());
		panel.updatePanel(true);
		frame.pack();
		logger.info("graph width " + graph.getWidth() + ", frame width " + frame.getWidth());
	}
}
