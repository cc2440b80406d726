/*
 * Drives the factory simulation through the one FactoryControlSystem instance that all tests
 * share, built once with faster pallet flow and machine cycles of 20. The first test follows an
 * order for A from sales through planning and purchase to the output and its shipping. It then
 * follows a C made from stored raw material into the warehouse and back out. The other tests build
 * their own ProductionPlan and Sales around the shared instance. They check where getOrder sends
 * raw and finished products, that a cancel by order ID marks the stored order, and that controller
 * state strings match the machine's.
 */
package fi.dalviria.pe.education.sefa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.function.BooleanSupplier;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The factory game (opens the simulator window): pallets through conveyors and machines to their
 * destination, the planning rules, order cancel and the machine states.
 */
public class FactoryControlSystemTest {

    /**
     * Shared by every test, so warehouse counts, plans and sales left by one test are still there
     * when the next one runs.
     */
    private static FactoryControlSystem fcs;

    @BeforeClass
    public static void startFactory() {
        // Skips the whole class on a headless JVM, before the instance is built.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // The static flow speeds are set before getInstance, so they are already in place when the
        // instance is first built.
        FactoryControlSystem.palletFlowSpeedDisp = 40;
        FactoryControlSystem.palletFlowSpeedTime = 5;
        fcs = FactoryControlSystem.getInstance();
        fcs.getMachine1Controller().getMachine().setCycle(20);
        fcs.getMachine2Controller().getMachine().setCycle(20);
        fcs.getMachine3Controller().getMachine().setCycle(20);
        fcs.getMachine4Controller().getMachine().setCycle(20);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // waitFor checks the condition every 20 ms and fails with "timed out" once 30 seconds pass
        // without it holding.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void rawPalletBecomesAFinishedProductAtItsDestination() throws Exception {
        Sales sales = fcs.getSales();
        sales.setPriceA(10);
        Order order = new Order();
        order.setOrderID(1001);
        order.setProductType(Product.A_TYPE);
        // automated sales plan one A; the empty warehouse makes purchase buy raw material
        sales.addOrder(order);
        FactoryOutputController output = fcs.getFactoryOutputController();
        waitFor(() -> output.getInput().getProduct() != null);
        Product a = output.getInput().getProduct();
        assertEquals(Product.A_TYPE, a.getType());
        assertSame(order, a.getOrder());
        assertEquals("In process", order.getStatus());

        // Ships the product waiting at the output: one A at price 10 gives a sold count of 1 and a
        // gross of 10.
        output.requestOutput();
        waitFor(() -> output.getDeliveredItemsCount() == 1);
        assertEquals(1, sales.getSoldA());
        assertEquals(10, sales.getGross());
        assertEquals("Shipped", order.getStatus());

        // a C without an order is made from stored raw material and stored; planned again, it
        // leaves the warehouse for the output
        Warehouse warehouse = fcs.getWarehouseController().getWarehouse();
        warehouse.setNumberOfRaw(1);
        fcs.getProductionPlan().setPlanC(1);
        // The raw unit is taken as soon as C is planned, so the count is 0 before the C is even
        // finished.
        assertEquals(0, warehouse.getNumberOfRaw());
        waitFor(() -> warehouse.getNumberOfC() == 1);
        // The plan for C drops back to 0 once the finished C is stored.
        assertEquals(0, fcs.getProductionPlan().getPlanC());
        // The second plan for C is met from the stored C, so the warehouse count and the plan both
        // end at 0.
        fcs.getProductionPlan().setPlanC(1);
        waitFor(() -> output.getInput().getProduct() != null);
        assertEquals(Product.C_TYPE, output.getInput().getProduct().getType());
        assertEquals(0, warehouse.getNumberOfC());
        assertEquals(0, fcs.getProductionPlan().getPlanC());
    }

    @Test
    public void plannedFinishedProductGoesToTheOutputAndUnplannedRawToTheWarehouse() {
        // A fresh plan with an empty Sales has no order to give, so the raw product is routed to
        // the warehouse.
        ProductionPlan plan = new ProductionPlan(fcs);
        plan.setSales(new Sales());
        Product raw = new Product();
        plan.getOrder(raw, null);
        assertSame(fcs.getWarehouseController(), raw.getDestination());

        Product finished = new Product();
        // Type and final product type are both B, so the product counts as finished and goes to
        // the output conveyor.
        finished.setType(Product.B_TYPE);
        finished.setFinalProductType(Product.B_TYPE);
        plan.getOrder(finished, null);
        assertSame(fcs.getOutputConveyor(), finished.getDestination());
    }

    @Test
    public void cancelMarksTheStoredOrder() {
        Sales sales = new Sales();
        ProductionPlan plan = new ProductionPlan(fcs);
        Purchase purchase = new Purchase();
        purchase.setFactoryInputController(new FactoryInputController());
        plan.setPurchase(purchase);
        sales.setProductionPlan(plan);
        Order order = new Order();
        order.setOrderID(1);
        order.setProductType(Product.B_TYPE);
        sales.addOrder(order);
        // Adding the B order raises the plan for B from 0 to 1.
        assertEquals(1, plan.getPlanB());

        Product raw = new Product();
        // A raw product picks up the stored order and is routed to machine 2.
        assertSame(order, plan.getOrder(raw, null));
        assertSame(fcs.getMachine2Controller(), raw.getDestination());

        Order sameId = new Order();
        sameId.setOrderID(1);
        // The cancel finds the order by its ID, because sameId is a different object from the
        // stored order.
        assertTrue(sales.cancelOrder(sameId));
        assertTrue(order.isCanceled());
        assertEquals(0, sales.getOrderedB());

        // a finished product can no longer be cancelled
        raw.setType(Product.B_TYPE);
        assertFalse(sales.cancelOrder(sameId));
    }

    @Test
    public void machineControllerStatesMeanTheSameAsTheMachines() {
        // The machine takes the state string of machine 1's controller, which the test expects to
        // be idle at this point.
        Machine machine = new Machine();
        machine.setStatus(fcs.getMachine1Controller().getState());
        assertEquals("IDLE", machine.getStatus());
        machine.setStatus(MachineController.BUSY_STATE);
        assertEquals("BUSY", machine.getStatus());
    }
}
