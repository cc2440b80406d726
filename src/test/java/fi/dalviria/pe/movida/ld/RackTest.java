package fi.dalviria.pe.movida.ld;

import static org.junit.Assert.assertEquals;

import java.awt.Point;

import org.junit.Test;

/**
 * The ladder view of one rack: its blocks are painted in cells of 70 by 50 pixels, outputs in a
 * column at x = 420, and the image is cropped to the painted height plus a 10 pixel top margin.
 */
public class RackTest {

    private static Rack rack(String logic) {
        return new Rack("R[0]\n$?St$Bk?_#[0]\n" + logic + "$?St$Bk?_#[1]\n", "", "");
    }

    @Test
    public void elementAfterNestedBlockWithOutputStartsPastIt() {
        // (a AND b) -> x, then AND c -> y: c follows b on the row under x
        Rack rack = rack("LD a\nLD b\nANDLD\nOUT x\nLD c\nANDLD\nOUT y\n");
        rack.getView();
        Block c = (Block) ((ANDLDBlock) rack.getBlock()).getSecondBlock();
        assertEquals(new Point(210, 50), c.getPoints()[0]);
    }

    @Test
    public void lastTemporaryRelayIsPaintedLikeTheFirst() {
        // a -> TR7, then b -> x; LD TR7 continues from a's end: c, or d, -> y
        Rack rack = rack("LD a\nOUT TR7\nAND b\nOUT x\nLD TR7\nAND c\nOR d\nOUT y\n");
        assertEquals(3 * 50 + 10, rack.getView().getHeight());
    }

    @Test
    public void rackTallerThanThousandPixelsIsPaintedWhole() {
        StringBuilder logic = new StringBuilder("LD a\n");
        for (int i = 0; i < 24; i++) {
            logic.append("OUT o").append(i).append('\n');
        }
        // 24 coils of 50 pixels under each other
        assertEquals(24 * 50 + 10, rack(logic.toString()).getView().getHeight());
    }
}
