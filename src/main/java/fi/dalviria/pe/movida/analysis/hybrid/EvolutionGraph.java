/*
 * Standalone drawable line chart with the same layout as Chart but all state held privately: data
 * values, cached pixel points, labels, margins and scales. addValue and a change of discrete mode
 * empty the point cache. The next draw then rebuilds it through assignPoints before painting data,
 * axes, ticks and an optional dashed runner. getGraphPoint maps a pixel back to data using the
 * scales and maxValue from the last assignPoints.
 */
package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.DrawArea;
import fi.dalviria.pe.movida.Drawable;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class EvolutionGraph implements Drawable {

	private static final Logger logger = Logger.getLogger("EvolutionGraph");
	/**
	 * Half-down rounding that addValue applies when storing y values to two decimals.
	 */
	public static final int ROUNDING_MODE = BigDecimal.ROUND_HALF_DOWN;
	private static final float[] DASH_PATTERN = { 10f };
	private static final Stroke DASH = new BasicStroke(1f, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 10f, DASH_PATTERN, 0f);
	public static final int DEFAULT_WIDTH = 160;
	public static final int DEFAULT_HEIGHT = 160;
	private static final int ARROW_HEIGHT = 7;
	private static final int ARROW_WIDTH = 6;
	public static final int Y_DIVISIONS = 2;
	public static final int X_DIVISIONS = 3;
	private static final int DEFAULT_MARGIN = 20;
	private static final int UPPER_MARGIN = 30;
	private static final double SMALL_VALUE = 0.01;
	private DecimalFormat formatter = new DecimalFormat("#.##");
	private DecimalFormat smallFormatter = new DecimalFormat("0.##E0");
	private Vector<Point2D.Float> values = new Vector<Point2D.Float>();
	private Vector<Point> points = new Vector<Point>();
	private Vector<String> labelsY = new Vector<String>();
	private Vector<String> labelsX = new Vector<String>();
	private String titleY = "y";
	private String titleX = "x";
	private Color lineColor = Color.red;
	private boolean discrete = false;
	private boolean drawRunner = false;
	private float runnerLocation = 0f;
	private int x = 0;
	private int y = 0;
	private int width = 200;
	private int height = 210;
	private float scaleX = 0;
	private float scaleY = 0;
	private int leftMargin = DEFAULT_MARGIN;
	private int rightMargin = DEFAULT_MARGIN;
	/**
	 * Largest y seen by the last assignPoints; getGraphPoint counts rows down from it.
	 */
	private float maxValue = 0;
	/**
	 * Last x value; kept from the previous layout when values is empty, initially 0.
	 */
	private float maxTime = 0;
	private int elementID = 0;
	private Object element = null;

	static {
		logger.setLevel(Level.INFO);
	}

	public EvolutionGraph() {
	}

	public EvolutionGraph(int id, String xLabel, String yLabel) {
		elementID = id;
		titleX = xLabel;
		titleY = yLabel;
	}

	public EvolutionGraph(int id, Vector<Point2D.Float> valuePoints) {
		elementID = id;
		values.addAll(valuePoints);
	}

	public void addValue(float x, float y) {
		// 0.125 is exact in binary, so half-down rounding stores 0.12.
		float value = new BigDecimal(y).setScale(2, ROUNDING_MODE)
				.floatValue();
		values.add(new Point2D.Float(x, value));
		// Emptying the cache makes the next draw recompute the layout with the new value.
		points.clear();
	}

	public void assignPoints(Graphics graphics) {
		points.clear();
		labelsX.clear();
		labelsY.clear();

		// Initialize margins
		leftMargin = DEFAULT_MARGIN;
		// Room for the x title, drawn just past the x arrow tip, plus 4 pixels.
		rightMargin = Math.max(DEFAULT_MARGIN, graphics.getFontMetrics()
				.stringWidth(titleX) + 4);

		// Get the x-axis maximum value (last X-component)
		// TODO: Possibly dangerous, since we rely here that values-vector is
		// sorted while interacting!!!
		if (!values.isEmpty()) {
			maxTime = values.lastElement().x;
		}

		// Labels run maxTime/3, 2maxTime/3 and maxTime for ticks left to right; maxTime 0.5 gives
		// 0.17, 0.33 and 0.5.
		for (int i = X_DIVISIONS; i > 0; --i) {
			float value = (maxTime - (i - 1) * maxTime / 3);
			String xLabel = formatter.format(value);
			labelsX.add(xLabel);
		}

		// Get the y-axis maximum value
		maxValue = 0;
		// 160 pixels divided by the largest x; with maxTime 0 the float division gives infinity.
		scaleX = DEFAULT_WIDTH / maxTime;

		// maxValue starts at 0, so negative values never lower it.
		for (Point2D.Float point : values) {
			maxValue = Math.max(maxValue, point.y);
		}

		// Two labels, maxValue/2 and maxValue, for example 0.5 and 1 for a maximum of 1.
		for (int i = Y_DIVISIONS; i > 0; --i) {
			float value = (maxValue - (i - 1) * maxValue / Y_DIVISIONS);
			DecimalFormat usedFormatter = formatter;
			// Positive values under 0.01 would print as 0 with #.##, so scientific notation is
			// used, for example 4E-3 for 0.004.
			if (value < SMALL_VALUE && value > 0) {
				usedFormatter = smallFormatter;
			}

			String yLabel = usedFormatter.format(value);
			labelsY.add(yLabel);
		}

		for (String str : labelsY) {
			// The left margin grows to the widest y label plus 6 pixels, and it must be final
			// before the points below are placed.
			leftMargin = Math.max(leftMargin, graphics.getFontMetrics()
					.stringWidth(str) + 6);
		}

		scaleY = DEFAULT_HEIGHT / maxValue;

		for (Point2D.Float point : values) {
			// With maxTime 0.5, maxValue 1 and leftMargin 20, the value (0.25, 0.5) lands at
			// column 100 and row 160 - 80 + 30 = 110, flipped because screen rows grow downward.
			int xAxis = (int) (point.x * scaleX) + leftMargin;
			int yAxis = (int) (point.y * scaleY);

			Point lastPoint = null;
			if (!points.isEmpty()) {
				lastPoint = points.lastElement();
			}

			int mirroredYPosition = DEFAULT_HEIGHT - yAxis + UPPER_MARGIN;

			// A value that maps to the same pixel as the previous one is skipped.
			if (lastPoint == null || lastPoint.y != mirroredYPosition
					|| lastPoint.x != xAxis) {
				points.add(new Point(xAxis, mirroredYPosition));
			}
		}

		// Width tracks the margins, so getDimension and hasXY change after layout.
		setWidth(leftMargin + DEFAULT_WIDTH + rightMargin);
	}

	@Override
	public void draw(Graphics graphics) {

		float xInterval = 0, yInterval = 0;
		int fontSize = graphics.getFontMetrics().getAscent()
				+ graphics.getFontMetrics().getDescent();
		int labelsHorizontalPos = 2;
		int labelsVerticalPos = UPPER_MARGIN + DEFAULT_HEIGHT
				+ fontSize;

		if (points.isEmpty()) {
			// Points are computed only when empty, so values added after the first draw appear
			// only once points is cleared, for example by addValue or setDiscrete.
			assignPoints(graphics);
		}

		// Integer division gives 53 pixel x spacing for three labels and 80 pixel y spacing for
		// two labels.
		if (!labelsX.isEmpty() && !labelsY.isEmpty()) {
			// calculate the intervals from the given sizes
			xInterval = DEFAULT_WIDTH / labelsX.size();
			yInterval = DEFAULT_HEIGHT / labelsY.size();
		}

		// Draw the line graph results
		graphics.setColor(lineColor);

		// Data is painted before the axes so the axes lie on top; continuous mode joins
		// consecutive points.
		if (!discrete) {
			for (int i = 0; i < points.size() - 1; ++i) {
				Point pos1 = points.get(i);
				Point pos2 = points.get(i + 1);
				graphics.drawLine(pos1.x, pos1.y, pos2.x, pos2.y);
			}
		} else {
			// Discrete mode draws a stem from each point to the x axis at row 190 and a 5 by 5 dot
			// around the point.
			for (Point pos : points) {
				graphics.drawLine(pos.x, pos.y, pos.x,
						DEFAULT_HEIGHT + UPPER_MARGIN);
				graphics.fillOval(pos.x - 2, pos.y - 2, 5, 5);
			}
		}
		graphics.setColor(Color.black);

		// draw axes
		// y axis
		graphics.drawLine(leftMargin, UPPER_MARGIN, leftMargin, UPPER_MARGIN
				+ DEFAULT_HEIGHT);
		// draw y name
		graphics.drawString(titleY, labelsHorizontalPos, fontSize
				+ labelsHorizontalPos);
		// draw y-arrow
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];
		// Arrowhead: tip at the top of the y axis, barbs 7 pixels lower and 3 to each side, notch
		// 3 pixels below the tip.
		xPoints[0] = leftMargin;
		xPoints[1] = xPoints[0] - ARROW_WIDTH / 2;
		xPoints[2] = xPoints[0];
		xPoints[3] = xPoints[0] + ARROW_WIDTH / 2;
		yPoints[0] = UPPER_MARGIN;
		yPoints[1] = yPoints[0] + ARROW_HEIGHT;
		yPoints[2] = yPoints[0] + ARROW_WIDTH / 2;
		yPoints[3] = yPoints[1];
		graphics.fillPolygon(xPoints, yPoints, xPoints.length);

		// draw dividers for y-axis
		for (int i = 0; i < labelsY.size(); ++i) {
			// Label i sits (i + 1) intervals above row 190, which puts the two y ticks at rows 110
			// and 30.
			int yPos = (int) (DEFAULT_HEIGHT + UPPER_MARGIN - (i + 1)
					* yInterval);
			int textYPos = yPos + fontSize / 2;
			String currentString = labelsY.get(i);
			graphics.drawLine(leftMargin - 2, yPos, leftMargin + 2, yPos);
			// display text
			graphics.drawString(currentString, labelsHorizontalPos, textYPos);
		}

		// x axis
		int xAxisLength = leftMargin + DEFAULT_WIDTH
				+ 10;
		graphics.drawLine(leftMargin, DEFAULT_HEIGHT
				+ UPPER_MARGIN, xAxisLength, DEFAULT_HEIGHT
				+ UPPER_MARGIN);
		// draw x name
		graphics.drawString(titleX, xAxisLength, UPPER_MARGIN + DEFAULT_HEIGHT - 6);
		// draw x-arrow
		xPoints[0] = xAxisLength;
		// The x arrowhead mirrors the y one: tip at the axis end, barbs 7 pixels to the left,
		// notch 3 pixels to the left.
		xPoints[1] = xPoints[0] - ARROW_HEIGHT;
		xPoints[2] = xPoints[0] - ARROW_WIDTH / 2;
		xPoints[3] = xPoints[1];
		yPoints[0] = UPPER_MARGIN + DEFAULT_HEIGHT;
		yPoints[1] = yPoints[0] - ARROW_WIDTH / 2;
		yPoints[2] = yPoints[0];
		yPoints[3] = yPoints[0] + ARROW_WIDTH / 2;
		graphics.fillPolygon(xPoints, yPoints, xPoints.length);

		// draw dividers for x-axis
		for (int i = 0; i < labelsX.size(); ++i) {
			// With leftMargin 20 the ticks fall at 73, 126 and 179; labels are centred by
			// subtracting half their rendered width.
			int xPos = (int) (leftMargin + (i + 1) * xInterval);
			String currentString = labelsX.get(i);
			int textXPos = xPos
					- graphics.getFontMetrics().stringWidth(currentString) / 2;
			graphics.drawLine(xPos, DEFAULT_HEIGHT - 2 + UPPER_MARGIN,
					xPos, DEFAULT_HEIGHT + 2 + UPPER_MARGIN);
			// display text
			graphics.drawString(currentString, textXPos, labelsVerticalPos);
		}

		// The runner column is used without a range check; the cast needs a Graphics2D, and the
		// previous stroke is restored so later drawing is solid.
		if (drawRunner && !values.isEmpty()) {
			Graphics2D g2 = (Graphics2D) graphics;
			Stroke oldStroke = g2.getStroke();
			float xMaxValue = values.lastElement().x;
			// A runner at 0.25 on an axis ending at 0.5 gives leftMargin + 80.
			int xRunner = leftMargin + (int) (runnerLocation / xMaxValue * DEFAULT_WIDTH);
			g2.setStroke(DASH);
			g2.drawLine(xRunner, fontSize + 4, xRunner, DEFAULT_HEIGHT
					+ UPPER_MARGIN + 2);
			g2.setStroke(oldStroke);
		}
	}

	@Override
	public void draw(Graphics graphics, int xTranslation, int yTranslation) {
		// Shifts the origin for this draw and back afterwards, leaving the caller's context
		// unchanged.
		graphics.translate(xTranslation, yTranslation);
		draw(graphics);
		graphics.translate(-xTranslation, -yTranslation);
	}

	@Override
	public void moveXY(int xTranslation, int yTranslation) {

	}

	@Override
	public Dimension getDimension() {
		return new Dimension(width, height);
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public void setHeight(int height) {
		this.height = height;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color color) {
		lineColor = color;
	}

	public void setDiscrete(boolean discreteMode) {
		// Only a real change clears the cache, so repeated calls with the same mode cause no
		// relayout.
		if (discreteMode != discrete) {
			discrete = discreteMode;
			points.clear();
		}
	}

	public boolean getDiscrete() {
		return discrete;
	}

	public boolean getDrawRunner() {
		return drawRunner;
	}

	public void setDrawRunner(boolean draw) {
		drawRunner = draw;
	}

	public void setTitleX(String title) {
		titleX = title;
	}

	public void setTitleY(String title) {
		titleY = title;
	}

	public void setRunnerLocation(float location) {
		runnerLocation = location;
	}

	@Override
	public boolean hasXY(int xCoordinate, int yCoordinate) {
		// x and y are never reassigned, so this tests the inclusive rectangle from the origin to
		// width by height.
		if ((xCoordinate >= x) && (xCoordinate <= (x + width))
				&& (yCoordinate >= y) && (yCoordinate <= (y + height))) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int getX() {
		return x;
	}

	@Override
	public int getY() {
		return y;
	}

	public int getElementID() {
		return elementID;
	}

	public void setElement(Object obj) {
		element = obj;
	}

	public Object getElement() {
		return element;
	}

	/**
	 * Returns the value vector
	 */
	public Vector<Point2D.Float> getValues() {
		// Returns the live vector; changes made through it do not clear the point cache.
		return values;
	}

	/**
	 * Returns the point inside the graph which corresponds to the given X and
	 * Y. If the point is outside the graph, null is returned
	 *
	 * @param location pixel position inside the drawable
	 * @return the graph coordinates, or null
	 */
	public Point2D.Float getGraphPoint(Point location) {

		if (location.x >= leftMargin && location.y >= UPPER_MARGIN
				&& location.x <= (leftMargin + DEFAULT_WIDTH)
				&& location.y <= (UPPER_MARGIN + DEFAULT_HEIGHT)) {
			// Inverse of the point mapping; with maxValue 1, scaleY is 160, so row 110 maps to 1 -
			// 80/160 = 0.5. Both scales must come from an earlier assignPoints.
			float x = (location.x - leftMargin) / scaleX;
			float y = maxValue - ((location.y - UPPER_MARGIN) / scaleY);
			return new Point2D.Float(x, y);
		} else {
			return null;
		}
	}

	/**
	 * Demo that plots six values alternating between 0 and 1 at x 0 to 0.5, in a window that exits
	 * on close.
	 */
	public static void main(String[] args) {

		Vector<Point2D.Float> values = new Vector<Point2D.Float>();

		for (int i = 0; i <= 5; ++i) {
			float xPoint = i * 0.1f;
			float yPoint = 0f;
			if (i % 2 != 0) {
				yPoint = 1f;
			}
			values.add(new Point2D.Float(xPoint, yPoint));
		}

		EvolutionGraph graph = new EvolutionGraph(0, values);
		graph.setTitleX("Test X title");

		JFrame frame = new JFrame();
		DrawArea area = new DrawArea();
		area.setDrawable(graph);
		frame.add(area, BorderLayout.CENTER);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);

	}
}
