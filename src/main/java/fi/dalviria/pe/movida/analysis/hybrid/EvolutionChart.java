/*
 * Chart subclass that plots its stored values as a connected line or, in discrete mode, as stems
 * with dots. assignPoints reuses the base layout, then converts each value to a pixel position.
 * draw skips that conversion while points is non-empty, and addValue leaves points intact, so
 * values added after the first layout are not drawn. With no values, points stays empty and layout
 * reruns on every draw.
 */
package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.DrawArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class EvolutionChart extends Chart {

	private static final Logger logger = Logger.getLogger("EvolutionChart");
	private Vector<Point2D.Float> values = new Vector<Point2D.Float>();
	private Vector<Point> points = new Vector<Point>();
	private Color lineColor = Color.red;
	private int elementID = 0;
	private Object element = null;

	static {
		logger.setLevel(Level.INFO);
	}

	public EvolutionChart() {
	}

	public EvolutionChart(int id, String xLabel, String yLabel) {
		super(xLabel, yLabel);
		elementID = id;
	}

	/**
	 * Copies the point references into this chart's own vector; unlike addValue, it does not round
	 * the y values.
	 */
	public EvolutionChart(int id, Vector<Point2D.Float> valuePoints) {
		elementID = id;
		values.addAll(valuePoints);
	}

	public void addValue(float x, float y) {
		// Rounds y to two decimals with halves going down; 0.125 is exact in binary and becomes
		// 0.12.
		float value = new BigDecimal(y).setScale(2, ROUNDING_MODE)
				.floatValue();
		values.add(new Point2D.Float(x, value));
	}

	@Override
	protected void assignPoints(Graphics graphics) {

		super.assignPoints(graphics);
		points.clear();

		for (Point2D.Float point : values) {
			// With maximum x 0.5, maximum y 1 and leftMargin 20, the value (0.25, 0.5) maps to
			// column 100 and height 80, which is flipped to row 110 because screen rows grow
			// downward.
			int xAxis = (int) (point.x * scaleX) + leftMargin;
			int yAxis = (int) (point.y * scaleY);

			Point lastPoint = null;
			if (!points.isEmpty()) {
				lastPoint = points.lastElement();
			}

			int mirroredYPosition = DEFAULT_HEIGHT - yAxis + UPPER_MARGIN;

			// Consecutive values landing on the same pixel are stored once.
			if (lastPoint == null || lastPoint.y != mirroredYPosition
					|| lastPoint.x != xAxis) {
				points.add(new Point(xAxis, mirroredYPosition));
			}
		}
	}

	@Override
	protected boolean isPointsAssigned() {
		return !points.isEmpty();
	}

	@Override
	protected void drawLine(Graphics graphics) {
		// Draw the line graph results
		graphics.setColor(lineColor);

		if (!getDiscrete()) {
			for (int i = 0; i < points.size() - 1; ++i) {
				Point pos1 = points.get(i);
				Point pos2 = points.get(i + 1);
				graphics.drawLine(pos1.x, pos1.y, pos2.x, pos2.y);
			}
		} else {
			// Each dot is a 5 by 5 pixel oval around the point, on top of a stem down to the x
			// axis.
			for (Point pos : points) {
				graphics.drawLine(pos.x, pos.y, pos.x,
						DEFAULT_HEIGHT + UPPER_MARGIN);
				graphics.fillOval(pos.x - 2, pos.y - 2, 5, 5);
			}
		}
		graphics.setColor(Color.black);
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineColor(Color color) {
		lineColor = color;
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
		return values;
	}

	@Override
	// TODO: Dangerous calculation, due to the fact that we expect always a
	// sorted vector!
	public float getMaxXValue() {
		// Taken from the last value, so values must be sorted by x; returns 0 when empty.
		if (!values.isEmpty()) {
			return values.lastElement().x;
		} else {
			return 0;
		}
	}

	@Override
	public float getMaxYValue() {
		// Starts at 0, so the result is never negative, and it also stores the result in
		// maxYValue.
		maxYValue = 0;
		for (Point2D.Float point : values) {
			maxYValue = Math.max(maxYValue, point.y);
		}
		return maxYValue;
	}

	/**
	 * For Debugging purposes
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

		EvolutionChart graph = new EvolutionChart(0, values);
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
