/*
 * Keeps a list of cells, each holding an NCES element at an integer column and row, and maps those
 * grid indices to pixel positions. setRealCoordinates shifts every cell so the leftmost occupied
 * column sits at leftmostEdge and row 0 sits at topmostEdge, plus any displacement. The busy and
 * lookup methods scan the list linearly. The edge getters report the pixel extent of the grid from
 * the same cell size and margins.
 */
package fi.dalviria.pe.movida.nces;

import java.util.List;
import java.util.Vector;

/**
 * A class for creating a two-dimensional coordinate system. The coordinate
 * system contains cells of equal sizes and various NCES elements are placed in
 * these cells
 * 
 *  
 */
public class NCESCoordinateSystem {
	/**
	 * Raw list of Cell objects, cast on each access; addCell does no position check, so two cells
	 * may share a column and row.
	 */
	private List /* Cell */cells;
	private int leftIndex;
	private int rightIndex;
	private int topIndex;
	private int bottomIndex;
	private int cellHeight = 30;
	private int cellWidth = 40;
	private int leftmostEdge = 50;
	private int topmostEdge = 40;
	private int displacementX = 0;
	private int displacementY = 0;

	public NCESCoordinateSystem() {
		cells = new Vector();
	}

	public void setDisplacement(int x, int y) {
		displacementX = x;
		displacementY = y;
	}

	public List getCells() {
		return cells;
	}

	public void addCell(Cell cell) {
		cells.add(cell);
	}

	public boolean setRealCoordinates() {
		int cellWidth = getCellWidth();
		int cellHeight = getCellHeight();
		int lowAbsoluteLeftIndex = 999;
		int cellsCount = cells.size();
		for (int i = 0; i < cellsCount; i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell.getX() < lowAbsoluteLeftIndex) {
				lowAbsoluteLeftIndex = cell.getX();
			}
		}
		// No column was below the 999 sentinel, as with an empty list, so nothing is placed and
		// false is returned.
		if (lowAbsoluteLeftIndex == 999) {
			return false;
		}
		// Pixel x is column*cellWidth + translateX + displacementX. With cellWidth 40,
		// leftmostEdge 50 and a minimum column of -2, translateX is 130, so column -2 lands at 50
		// and column 1 lands at 170. Rows are not shifted, so row 0 lands at topmostEdge.
		int translateX = leftmostEdge - lowAbsoluteLeftIndex * cellWidth;
		int translateY = topmostEdge;

		for (int i = 0; i < cellsCount; i++) {
			Cell cell = (Cell) cells.get(i);
			int cellIndexX = cell.getX();
			int cellIndexY = cell.getY();
			cell.setRealCoord(cellIndexX * cellWidth + translateX
					+ displacementX, cellIndexY * cellHeight + translateY
					+ displacementY);
		}

		return true;
	}

	public boolean hasNCESElement(NCESElement e) {
		int cellsCount = cells.size();
		for (int i = 0; i < cellsCount; i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell.getNCESElement().equals(e)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A position is busy if any stored cell has the same column and row, whatever element it
	 * holds; the argument itself need not be in the list.
	 */
	public boolean isBusy(Cell cell) {
		int cellsCount = cells.size();
		for (int i = 0; i < cellsCount; i++) {
			Cell existingCell = (Cell) cells.get(i);
			if (existingCell.getX() == cell.getX()
					&& existingCell.getY() == cell.getY()) {
				return true;
			}
		}
		return false;
	}

	public boolean isBusy(int cellX, int cellY) {
		int cellsCount = cells.size();
		for (int i = 0; i < cellsCount; i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell.getX() == cellX && cell.getY() == cellY) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first cell whose element equals e, or null if none does.
	 */
	public Cell getCell(NCESElement e) {
		int cellsCount = cells.size();
		for (int i = 0; i < cellsCount; i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell.getNCESElement().equals(e)) {
				return cell;
			}
		}
		return null;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setCellHeight(int nheight) {
		cellHeight = nheight;
	}

	public void setCellWidth(int nwidth) {
		cellWidth = nwidth;
	}

	public int getLeftEdge() {
		return leftmostEdge;
	}

	public int getTopEdge() {
		return topmostEdge;
	}

	public int getBottomEdge() {
		// Starts at 0, so negative rows never raise the edge: rows 0 to 3 with height 30 give
		// 3*30+40 = 130. An empty list gives topmostEdge.
		int highAbsoluteDownIndex = 0;
		int cellsCount = cells.size();
		for (int i = 0; i < cellsCount; i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell.getY() > highAbsoluteDownIndex) {
				highAbsoluteDownIndex = cell.getY();
			}
		}
		return highAbsoluteDownIndex * cellHeight + topmostEdge;
	}

	public int getRightEdge() {
		// Ignores displacement: columns -2 to 1 span width 3, giving 3*40+50 = 170, the x that
		// setRealCoordinates gives column 1 before displacement.
		return (getCoordinateSystemWidth()) * cellWidth + leftmostEdge;
	}

	public int getCoordinateSystemWidth() {
		// Returns the difference between the largest and smallest column, not a column count. An
		// empty list leaves both sentinels in place and yields -1998.
		int lowAbsoluteLeftIndex = 999;
		int highAbsoluteRightIndex = -999;
		int cellsCount = cells.size();
		for (int i = 0; i < cellsCount; i++) {
			Cell cell = (Cell) cells.get(i);
			if (cell.getX() < lowAbsoluteLeftIndex) {
				lowAbsoluteLeftIndex = cell.getX();
			}
			if (cell.getX() > highAbsoluteRightIndex) {
				highAbsoluteRightIndex = cell.getX();
			}
		}
		return (highAbsoluteRightIndex - lowAbsoluteLeftIndex);
	}

	/**
	 * The value is a pixel x, used as leftmostEdge by setRealCoordinates and getRightEdge.
	 */
	public void setLeftMostEdge(int column) {
		leftmostEdge = column;
	}

}
