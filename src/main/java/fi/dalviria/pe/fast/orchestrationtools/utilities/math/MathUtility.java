package fi.dalviria.pe.fast.orchestrationtools.utilities.math;

import java.awt.Point;
import java.math.BigInteger;

public class MathUtility {

	public static BigInteger factorial(int number){
		BigInteger result = BigInteger.ONE;
		
		// Numbers below 1 skip the loop and give 1.
		for(int i=1; i <= number; i++)
			result = result.multiply(BigInteger.valueOf(i));
		return result;
	}
	
	/**
	 * Distance from point (x, y) to the line through (x1, y1) and (x2, y2).
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x
	 * @param y
	 * @return
	 */
	public static double geometricDistanceToLine(double x1, double y1,
			double x2, double y2, double x, double y){
		return Math.abs( (x2-x1) * (y1-y) - (x1-x) * (y2-y1) )
				/ Math.sqrt( Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2) );
	}
	
	public static double geometricDistance(double x1, double y1, double x2, double y2){
		return Math.sqrt(Math.pow(x2-x1, 2) + Math.pow(y2-y1, 2));
	}
	
	public static void circleIntersection(int x1, int y1,
			int width, int height, int x2, int y2, Point point){
		// Only width sets the radius, so a non-square box is treated as a circle of diameter
		// width.
		int radius = width/2; // circle height is ignored for simplification
		int x=0, y=0;
		int centerX = (x1 + (width/2));
		int centerY = (y1 + (height/2));
		
		// A vertical line is handled apart because the angle below would divide by zero.
		if(x2 == centerX){
			x = centerX;
			if(y2 > centerY)
				y = centerY + radius;
			else
				y = centerY - radius;
		} else{
		
			// calculate deltas & angle
			double alpha = Math.atan(
					(double)Math.abs(centerY - y2) / Math.abs(x2 - centerX));
		
			if(x2 > centerX && y2 <= centerY){
				// I. quadrant
				x = centerX + (int)(Math.cos(alpha)*radius);
				y = centerY - (int)(Math.sin(alpha)*radius);
			}else if (x2 < centerX && y2 <= centerY){
				// II. quadrant
				x = centerX - (int)(Math.cos(alpha)*radius);
				y = centerY - (int)(Math.sin(alpha)*radius);
			}else if (x2 < centerX && y2 > centerY){
				// III. quadrant
				x = centerX - (int)(Math.cos(alpha)*radius);
				y = centerY + (int)(Math.sin(alpha)*radius);
			} else{
				// IV quadrant
				x = centerX + (int)(Math.cos(alpha)*radius);
				y = centerY + (int)(Math.sin(alpha)*radius);
			}
		}
		
		point.setLocation(x, y);
	}
	
	/**
	 * Finds where the line from the rectangle center to (x2, y2) crosses
	 * the rectangle border.
	 * 
	 * @param x1
	 * @param y1
	 * @param width
	 * @param height
	 * @param x2
	 * @param y2
	 * @param point
	 */
	public static void rectangleIntersection(double x1, double y1,
			int width, int height, int x2, int y2, Point point){
		
		// width/2 is integer division, so an odd width puts the centre half a pixel left.
		double centerX = x1 + (width/2);
		double centerY = y1 + (height/2);
		double b, a,
				intersectionTopX, intersectionTopY, distanceTop,
				intersectionBottomX, intersectionBottomY, distanceBottom,
				intersectionLeftX, intersectionLeftY, distanceLeft,
				intersectionRightX, intersectionRightY, distanceRight;
		double intersectionX, intersectionY;
		
		if(x2 == centerX){
			// line can be seen as vertical and intersections can be
			// approximated directly
			if(y2 < y1)
				point.setLocation(centerX, y1);
			else
				point.setLocation(centerX, y1+height);
			return;
		}else{
			// line can be defined as f(x) = ax+b
			a = (y2-centerY) / (x2-centerX);
			b = y2 - a * x2;
		}
		
		// calculate possible intersection points with the rectangle
		// sides
		intersectionTopY = y1;
		// A horizontal line has slope 0, so this gives infinity or NaN and the range checks below
		// drop the top and bottom sides.
		intersectionTopX = (intersectionTopY-b)/a;
		// distance to the line end point is measured to see which
		// side is nearest
		distanceTop = geometricDistance(intersectionTopX, intersectionTopY, x2, y2);
		// if point is outside the boundary of the side it is discarded
		// setting the distance big enough for it not to be used
		if(intersectionTopX < x1 || intersectionTopX > x1 + width){
			// Out-of-range crossings get the largest distance so findMinimumIndex never picks them
			// while a real one exists.
			distanceTop = Double.MAX_VALUE;
		}
		
		intersectionBottomY = y1 + height;
		intersectionBottomX = (intersectionBottomY-b)/a;
		distanceBottom = geometricDistance(intersectionBottomX, intersectionBottomY, x2, y2);
		if(intersectionBottomX < x1 || intersectionBottomX > x1 + width){
			distanceBottom = Double.MAX_VALUE;
		}
		
		intersectionLeftX = x1;
		intersectionLeftY = a * intersectionLeftX + b;
		distanceLeft = geometricDistance(intersectionLeftX, intersectionLeftY, x2, y2);
		if(intersectionLeftY < y1 || intersectionLeftY > y1 + height){
			distanceLeft = Double.MAX_VALUE;
		}
		
		intersectionRightX = x1 + width;
		intersectionRightY = a * intersectionRightX + b;
		distanceRight = geometricDistance(intersectionRightX, intersectionRightY, x2, y2);
		if(intersectionRightY < y1 || intersectionRightY > y1 + height){
			distanceRight = Double.MAX_VALUE;
		}
		
		// Find the nearest intersection to the line end point to be
		// connected
		int minimumIndex = findMinimumIndex(
				distanceTop,
				distanceBottom,
				distanceLeft,
				distanceRight);
		
		// top intersection is used by default
		intersectionX = intersectionTopX;
		intersectionY = intersectionTopY;
		
		switch (minimumIndex) {
		case 0:
			intersectionX = intersectionTopX;
			intersectionY = intersectionTopY;
			break;
		case 1:
			intersectionX = intersectionBottomX;
			intersectionY = intersectionBottomY;
			break;
		case 2:
			intersectionX = intersectionLeftX;
			intersectionY = intersectionLeftY;
			break;
		case 3:
			intersectionX = intersectionRightX;
			intersectionY = intersectionRightY;
			break;
		default:
			break;
		}
		
		point.setLocation(intersectionX, intersectionY);
		
	}
	
	public static int findMinimumIndex(double ... values){
		
		// An empty input returns -1, which callers must treat as no index.
		if(values.length == 0){
			return -1;
		}
		
		int index = 0;
		
		double minimum = values[0];
		// Only a strictly smaller value moves the index, so ties keep the earliest one and top
		// wins over bottom.
		for(int i=0; i < values.length; i++){
			double value = values[i];
			if(value < minimum){
				minimum = value;
				index = i;
			}
		}
		
		return index;
	}
}
