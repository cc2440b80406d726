/*
 * Treats a set of paintables as one movable, selectable unit. Hit testing, moving and selection
 * pass through to every member. Painting and lookups throw, because the members are painted and
 * found on their own.
 */
package fi.dalviria.pe.fast.orchestrationtools.utilities.graphics;

import java.awt.Graphics;
import java.util.Set;

public class PaintableGroup<A extends Paintable<A>>
    extends AbstractPaintable<A> {

    private Set<A> members;

    public PaintableGroup(int x, int y, int width, int height, Set<A> members) {
        super(x, y, width, height);
        this.members = members;
    }

    public A getPaintableAt(int x, int y) {
        throw new UnsupportedOperationException(
            "This method should not be invoked!");
    }

    public void getPaintablesIn(int x, int y, int width, int height, Set<A> set) {
        throw new UnsupportedOperationException(
            "This method should not be invoked!");
    }

    /**
     * The group is hit only where one of its members is hit, not anywhere inside its own bounds.
     */
    public boolean containsPoint(int x, int y) {
        // Check if the point is within any of the members.
        for (A member : members) {
            if (member.containsPoint(x, y)) {
                return true;
            }
        }
        return false;
    }

    public void paint(Graphics g, int x, int y) {
        throw new UnsupportedOperationException(
            "The members should be painted separately!");
    }

    @Override
    public void setX(int x) {
        // The difference is taken from getX before super.setX runs, so moving the group from x 10
        // to 25 shifts each member by 15.
        int xDiff = x - getX();
        for (A member : members) {
            member.setX(member.getX() + xDiff);
        }
        super.setX(x);
    }

    @Override
    public void setY(int y) {
        int yDiff = y - getY();
        for (A member : members) {
            member.setY(member.getY() + yDiff);
        }
        super.setY(y);
    }

    @Override
    public void setSelected(boolean selected) {
        for (A member : members) {
            member.setSelected(selected);
        }
        super.setSelected(selected);
    }
}
