package fi.dalviria.pe.education.sefa;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fi.dalviria.pe.movida.simulator.Shape;

import org.junit.Test;

/**
 * A pallet handed from one station's output to the next station's input.
 */
public class ControllerTest {

    @Test
    public void palletMovesToTheLoadingPositionAndFreesTheSender() {
        FactoryControlSystem.palletFlowSpeedDisp = 20;
        FactoryControlSystem.palletFlowSpeedTime = 1;
        Controller station = new Controller(null);
        Controller.Position from = station.new Position();
        from.setX(10);
        from.setY(10);
        Controller.Position to = station.new Position();
        to.setX(70);
        to.setY(40);
        Output output = new Output();
        output.setPosition(from);
        Input input = new Input();
        input.setPosition(to);
        input.setOutput(output);
        assertTrue(from.getNeighbors().contains(to));

        Product product = new Product();
        Shape pallet = new Shape();
        pallet.moveXY(10, 10);
        product.setPallet(pallet);
        output.setProduct(product);
        input.setProduct(product);
        assertTrue(from.isBusy());
        assertFalse(to.isInPosition());

        to.load(input);
        assertTrue(to.isInPosition());
        assertSame(product, to.getProduct());
        assertNull(input.getProduct());
        assertNull(output.getProduct());
        assertFalse(from.isBusy());
        assertTrue(to.isBusy());
    }
}
