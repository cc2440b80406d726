/*
 * Abstract base for small line charts that draws a fixed 160 by 160 pixel plot area below a 30
 * pixel top margin, with axes, arrowheads, tick labels and an optional dashed runner around data
 * painted by a subclass. Each draw first calls assignPoints, but only while isPointsAssigned is
 * false, then drawLine, then the axes. assignPoints fills the shared labels, margins, scales and
 * maxYValue from getMaxXValue and getMaxYValue. getGraphPoint and getGraphX read that state back,
 * so they give meaningful results only after a draw.
 */
package fi.dalviria.pe.movida.analysis.hybrid;

import fi.dalviria.pe.movida.Dimension;
import fi.dalviria.pe.movida.Drawable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Vector;

public abstract class Chart implements Drawable {

	public static final int DEFAULT_WIDTH = 160;
	public static final int DEFAULT_HEIGHT = 160;
	public static final int Y_DIVISIONS = 2;
	public static final int X_DIVISIONS = 3;
	public static final int DEFAULT_MARGIN = 20;
	public static final int UPPER_MARGIN = 30;
	private static final int ARROW_HEIGHT = 7;
	private static final int ARROW_WIDTH = 6;
	private static final float[] DASH_PATTERN = { 10f };
	/**
	 * One-pixel stroke with 10 pixel dashes and 10 pixel gaps, used only for the runner line.
	 */
	private static final Stroke DASH = new BasicStroke(1f, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 10f, DASH_PATTERN, 0f);
	protected int leftMargin = DEFAULT_MARGIN;
	protected int rightMargin = DEFAULT_MARGIN;
	protected Vector<String> labelsY = new Vector<String>();
	protected Vector<String> labelsX = new Vector<String>();
	/**
	 * Pixels per data unit, 0 until assignPoints sets it to 160 divided by the axis maximum; a
	 * maximum of 0 yields infinity by float division.
	 */
	protected float scaleX = 0;
	protected float scaleY = 0;
	protected static final int ROUNDING_MODE = BigDecimal.ROUND_HALF_DOWN;
	protected static final double SMALL_VALUE = 0.01;
	protected DecimalFormat formatter = new DecimalFormat("#.##");
	protected DecimalFormat smallFormatter = new DecimalFormat("0.##E0");
	protected float maxYValue;
	/**
	 * Never reassigned in this class, so hasXY tests the rectangle from the origin to width by
	 * height.
	 */
	private int x = 0;
	private int y = 0;
	private int width = 200;
	private int height = 210;
	private String titleY = "y";
	private String titleX = "x";
	private boolean drawRunner = false;
	private float runnerLocation = 0f;
	private boolean discrete = false;

	public Chart() {
	}

	public Chart(String titleX, String titleY) {
		this.titleX = titleX;
		this.titleY = titleY;
	}

	@Override
	public void draw(Graphics graphics) {

		float xInterval = 0, yInterval = 0;
		int fontSize = graphics.getFontMetrics().getAscent()
				+ graphics.getFontMetrics().getDescent();
		int labelsHorizontalPos = 2;
		int labelsVerticalPos = UPPER_MARGIN + DEFAULT_HEIGHT
				+ fontSize;

		// Layout state from an earlier draw is reused until the subclass reports its points unset.
		if (!isPointsAssigned()) {
			assignPoints(graphics);
		}

		// Data is painted before the axes, so axes and ticks lie on top of it.
		drawLine(graphics);

		// Integer division: three x labels give 53 pixel spacing and two y labels give 80; if
		// either list is empty, both intervals stay 0.
		if (!labelsX.isEmpty() && !labelsY.isEmpty()) {
			// calculate the intervals from the given sizes
			xInterval = DEFAULT_WIDTH / labelsX.size();
			yInterval = DEFAULT_HEIGHT / labelsY.size();
		}

		// draw axes
		graphics.setColor(Color.black);
		// y axis
		graphics.drawLine(leftMargin, UPPER_MARGIN, leftMargin, UPPER_MARGIN
				+ DEFAULT_HEIGHT);
		// draw y name
		graphics.drawString(getTitleY(), labelsHorizontalPos, fontSize
				+ labelsHorizontalPos);
		// draw y-arrow
		int[] xPoints = new int[4];
		int[] yPoints = new int[4];
		// Arrowhead polygon: tip at the top of the axis, barbs 7 pixels lower and 3 to each side,
		// and a notch 3 pixels below the tip.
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
			// Label i sits (i + 1) intervals above the x axis at row 190, so the two y ticks fall
			// at rows 110 and 30.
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
		graphics.drawString(getTitleX(), xAxisLength, UPPER_MARGIN
				+ DEFAULT_HEIGHT - 6);
		// draw x-arrow
		xPoints[0] = xAxisLength;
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
			// With leftMargin 20 the ticks land at 73, 126 and 179, and each label is centred by
			// subtracting half its rendered width.
			int xPos = (int) (leftMargin + (i + 1) * xInterval);
			String currentString = labelsX.get(i);
			int textXPos = xPos
					- graphics.getFontMetrics().stringWidth(currentString) / 2;
			graphics.drawLine(xPos, DEFAULT_HEIGHT - 2 + UPPER_MARGIN,
					xPos, DEFAULT_HEIGHT + 2 + UPPER_MARGIN);
			// display text
			graphics.drawString(currentString, textXPos, labelsVerticalPos);
		}

		int xRunner = getRunnerXPixels();
		// Drawn only when the runner column lies between the y axis and the end of the x axis; the
		// cast needs a Graphics2D, and the old stroke is restored so later drawing is solid.
		if (getDrawRunner() && xRunner >= leftMargin && xRunner < xAxisLength) {
			Graphics2D g2 = (Graphics2D) graphics;
			Stroke oldStroke = g2.getStroke();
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

	// Draws the plotted data
	protected abstract void drawLine(Graphics graphics);

	@Override
	public boolean hasXY(int xCoordinate, int yCoordinate) {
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

	public boolean getDrawRunner() {
		return drawRunner;
	}

	public void setDrawRunner(boolean draw) {
		this.drawRunner = draw;
	}

	public void setRunnerLocation(float location) {
		this.runnerLocation = location;
	}

	public float getRunnerLocation() {
		return runnerLocation;
	}

	public void setDiscrete(boolean discrete) {
		this.discrete = discrete;
	}

	public boolean getDiscrete() {
		return discrete;
	}

	public int getVariableCount() {
		return 1;
	}

	public void setTitleX(String title) {
		this.titleX = title;
	}

	public void setTitleY(String title) {
		this.titleY = title;
	}

	public String getTitleX() {
		return titleX;
	}

	public String getTitleY() {
		return titleY;
	}

	public int getRunnerXPixels() {
		// Maps data x to a pixel column: with maximum x 0.5 and runner 0.25 this gives leftMargin
		// + 80.
		return leftMargin + (int) (getRunnerLocation() / getMaxXValue() * DEFAULT_WIDTH);
	}

	public Point2D.Float getGraphPoint(Point location) {

		// Only pixels inside the plot rectangle, edges included, map back; with maxYValue 1 scaleY
		// is 160, so row 110 becomes 1 - 80/160 = 0.5.
		if (location.x >= leftMargin && location.y >= UPPER_MARGIN
				&& location.x <= (leftMargin + DEFAULT_WIDTH)
				&& location.y <= (UPPER_MARGIN + DEFAULT_HEIGHT)) {
			float x = getGraphX(location.x);
			float y = maxYValue - ((location.y - UPPER_MARGIN) / scaleY);
			return new Point2D.Float(x, y);
		} else {
			return null;
		}
	}

	public float getGraphX(int xPixels) {
		return (xPixels - leftMargin) / scaleX;
	}

	public abstract float getMaxXValue();

	public abstract float getMaxYValue();

	protected abstract boolean isPointsAssigned();

	/**
	 * Overrides must call this first so that margins and scales are ready before pixel points are
	 * placed.
	 */
	protected void assignPoints(Graphics graphics) {
		labelsX.clear();
		labelsY.clear();

		// Initialize margins
		leftMargin = DEFAULT_MARGIN;
		// Reserves room for the x title, which draw writes just past the arrow tip.
		rightMargin = Math.max(DEFAULT_MARGIN, graphics.getFontMetrics()
				.stringWidth(getTitleX()) + 4);

		// Get the x-axis maximum value
		float maxXValue = getMaxXValue();

		// Labels run maxX/3, 2maxX/3 and maxX for ticks left to right; maxX 0.5 gives 0.17, 0.33
		// and 0.5.
		for (int i = X_DIVISIONS; i > 0; --i) {
			float displayValue = (maxXValue - (i - 1) * maxXValue / 3);
			String xLabel = formatter.format(displayValue);
			labelsX.add(xLabel);
		}

		// Get the y-axis maximum value
		maxYValue = getMaxYValue();

		scaleX = DEFAULT_WIDTH / maxXValue;

		for (int i = Y_DIVISIONS; i > 0; --i) {
			float displayValue = (maxYValue - (i - 1) * maxYValue / Y_DIVISIONS);
			DecimalFormat usedFormatter = formatter;
			// Positive values under 0.01 would print as 0 with #.##, so they use scientific
			// notation, for example 0.004 as 4E-3.
			if (displayValue < SMALL_VALUE && displayValue > 0) {
				usedFormatter = smallFormatter;
			}

			String yLabel = usedFormatter.format(displayValue);
			labelsY.add(yLabel);
		}

		for (String str : labelsY) {
			// The widest y label plus 6 pixels must fit left of the y axis.
			leftMargin = Math.max(leftMargin, graphics.getFontMetrics()
					.stringWidth(str) + 6);
		}

		scaleY = DEFAULT_HEIGHT / maxYValue;
		// Width follows the margins, so getDimension and hasXY change after the first layout.
		setWidth(leftMargin + DEFAULT_WIDTH + rightMargin);
	}
}
