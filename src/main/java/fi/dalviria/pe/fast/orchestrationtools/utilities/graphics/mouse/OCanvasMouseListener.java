package fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.mouse;

import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.OCanvas;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.Paintable;
import fi.dalviria.pe.fast.orchestrationtools.utilities.graphics.PaintableGroup;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

import javax.swing.JPopupMenu;

/**
 * Handles clicking to select and drag a single paintable, rubber-band selection into a
 * PaintableGroup, and the optional popup menu.
 */
public class OCanvasMouseListener<A extends Paintable<A>>
        extends MouseAdapter {

    private OCanvas<A> canvas;

    private Paintable<A> paintable;

    /**
     * The x-axis offset for paintable drag calculations.
     */
    private int xOffset;

    /**
     * The y-axis offset for paintable drag calculations.
     */
    private int yOffset;

    private JPopupMenu popup;

    // Constructors.

    /**
     * Constructs a mouse listener for the given <code>OCanvas</code>.
     *
     * @param canvas the canvas this listener will listen for
     */
    public OCanvasMouseListener(OCanvas<A> canvas) {
        this(canvas, null);
    }

    /**
     * Constructs a mouse listener for the given <code>OCanvas</code> with
     * the given popup menu.
     *
     * @param canvas the canvas this listener will listen for
     * @param popup the popup menu to show, or <code>null</code> for none
     */
    public OCanvasMouseListener(OCanvas<A> canvas, JPopupMenu popup) {
        this.canvas = canvas;
        this.popup = popup;
    }

    // Protected service methods.

    protected OCanvas<A> getCanvas() {
        return canvas;
    }

    protected void setCanvas(OCanvas<A> canvas) {
        this.canvas = canvas;
    }

    // Mouse listener methods.

    @Override
    public void mousePressed(MouseEvent e) {
        // A popup trigger consumes the event, so the selection stays unchanged.
        if (showPopup(e)) {
            return;
        }

        Paintable<A> paintable = getPaintable();
        // The current selection, which may be a group, keeps priority while the press lands inside
        // it. This lets a whole group be dragged.
        if (paintable == null || !paintable.containsPoint(e.getX(), e.getY())) {
            paintable = canvas.getPaintableAt(e.getPoint());
        }
        // The root paintable is never selected; pressing on it starts a rubber band instead.
        if (paintable == canvas.getPaintable()) {
            paintable = null;
        }
        setPaintable(paintable);

        if (paintable != null && paintable != canvas.getPaintable()) {
            updateCoordinateOffsets(e);
        } else {
            canvas.setMouseAnchor(e.getPoint());
        }
    }

    private void updateCoordinateOffsets(MouseEvent e) {
        // If we're dragging the paintable only move it the distance from the
        // origin of the canvas not from its own origin.
        Paintable<A> mainPaintable = canvas.getPaintable();
        // Storing the press position relative to the paintable's origin, also offset by the root
        // origin, means a drag does not make the item jump to the cursor.
        xOffset = e.getX() - paintable.getX() - mainPaintable.getX();
        yOffset = e.getY() - paintable.getY() - mainPaintable.getY();
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (showPopup(e)) {
            return;
        }

        // Update the selection.
        Paintable<A> newPaintable = null;
        // An anchor exists only when the press started a rubber band. A release after dragging an
        // item therefore clears the selection.
        Point anchor = canvas.getMouseAnchor();
        if (anchor != null) {
            // The rectangle is read before selectRectangle, because that call resets the anchor
            // and drag point.
            int x = canvas.getSelectionRectangleX();
            int y = canvas.getSelectionRectangleY();
            int width = canvas.getSelectionRectangleWidth();
            int height = canvas.getSelectionRectangleHeight();
            Set<A> selectedContents = canvas.selectRectangle();
            if (selectedContents != null && !selectedContents.isEmpty()) {
                newPaintable = new PaintableGroup<A>(x, y, width, height,
                    selectedContents);
            }
        }
        setPaintable(newPaintable);
    }

    private void setPaintable(Paintable<A> paintable) {
        // Early return so setSelected is not toggled twice on the same object.
        if (paintable == this.paintable) {
            return;
        }

        if (getPaintable() != null) {
            getPaintable().setSelected(false);
        }
        this.paintable = paintable;
        if (paintable != null) {
            paintable.setSelected(true);
        }

        if (canvas.isVisible()) {
            // Paints synchronously so the selection change shows at once. The component must be
            // showing for getGraphics to be usable.
            canvas.update(canvas.getGraphics());
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Update the maximum canvas size if necessary.
        Point dragPoint = e.getPoint();
        int newX = dragPoint.x;
        int newY = dragPoint.y;
        if (paintable != null) {
            int oldX = paintable.getX();
            int oldY = paintable.getY();
            // Padding by half the item's size keeps the root large enough to hold the dragged
            // item. The root only ever grows, never shrinks.
            int maxX = Math.max(oldX, newX) + paintable.getWidth() / 2;
            int maxY = Math.max(oldY, newY) + paintable.getHeight() / 2;
            paintable.setX(newX - xOffset);
            paintable.setY(newY - yOffset);
            Paintable<A> mainPaintable = canvas.getPaintable();
            // Assumes the root paintable is set, which holds whenever an item was selected in
            // mousePressed.
            if (maxX > mainPaintable.getX() + mainPaintable.getWidth()) {
                mainPaintable.setWidth(maxX - mainPaintable.getX());
            }
            if (maxY > mainPaintable.getY() + mainPaintable.getHeight()) {
                mainPaintable.setHeight(maxY - mainPaintable.getY());
            }
            canvas.repaint();
        } else if (canvas.getMouseAnchor() != null) {
            // Update the drag point.
            canvas.setDragPoint(dragPoint);
            canvas.repaint();
        }
    }

     // Service methods.

    public Paintable<A> getPaintable() {
        return paintable;
    }

    protected boolean showPopup(MouseEvent e) {
        if (popup != null && e.isPopupTrigger()) {
            popup.show(getCanvas(), e.getX(), e.getY());
            return true;
        }
        return false;
    }
}
