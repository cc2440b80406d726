/*
 * Brings raw pallets into the factory simulation by animating a delivery lorry on request.
 * requestInput queues a delivery and cancelRequestInput withdraws one. The thread begun by start
 * takes one request at a time, drives the lorry left to the pallet spot and passes the current
 * Product to its Output and the linked Input. It then waits until that Output is emptied before
 * driving back. setFactoryControlSystem must be called before start, because each trip adds and
 * removes the lorry in the control system's simulation model.
 */
package fi.dalviria.pe.education.sefa;

import fi.dalviria.pe.movida.simulator.Shape;
import fi.dalviria.pe.movida.simulator.SimulationModel;

import java.net.URL;

public class FactoryInputController
    implements Runnable
{

    public FactoryInputController()
    {
        speedDisp = 5;
        speedTime = 50;
        delivererStartX = 1070;
        delivererStartY = 630;
        deliveryRequest = 0;
        lorryModel = getClass().getResource("lorry.sim");
        palletModel = getClass().getResource("pallet.sim");
        SimulationModel model = new SimulationModel();
        model.load(lorryModel);
        deliverer = model.getShapes().elementAt(0);
        deliverer.setProperty(Shape.X_PROP, "" + delivererStartX);
        deliverer.setProperty(Shape.Y_PROP, "" + delivererStartY);
        // For a lorry 100 wide the end is 826; moving left 5 at a time from 1070, run halts at x
        // 830 after 48 steps, about 2.4 seconds at 50 ms a step.
        delivererEndX = 776 + deliverer.getWidth() / 2;
        delivererEndY = delivererStartY;
        // The lorry is kept out of this temporary model so that only run puts it on screen;
        // element 0 below is read after the pallet file is loaded.
        model.removeShape(deliverer);
        model.load(palletModel);
        product = new Product();
        product.setPallet(model.getShapes().elementAt(0));
        product.getPallet().moveXY(776, 630);
        // factoryControlSystem is still null here; setFactoryControlSystem passes it on to this
        // controller.
        position = (new Controller(factoryControlSystem)).new Position();
        position.setX(product.getPallet().getX());
        position.setY(product.getPallet().getY());
        output = new Output();
        output.setPosition(position);
        // Template pallet: each hand-off gives the next Product a fresh copy of it at the same
        // spot.
        pallet = product.getPallet().copy(776, 630);
    }

    public synchronized void requestInput()
    {
        deliveryRequest++;
    }

    public synchronized boolean cancelRequestInput()
    {
        if(deliveryRequest > 0)
        {
            deliveryRequest--;
            return true;
        }
        else
        {
            return false;
        }
    }

    public void run()
    {
        do
        {
            if(isStopped)
                break;
            // Polling every speedTime ms means a new request or a stop is seen within one
            // interval.
            while(!isStopped && deliveryRequest == 0) 
                try
                {
                    Thread.sleep(speedTime);
                }
                catch(Exception e) { }
            // The counter is shared with requestInput and cancelRequestInput, so it changes only
            // under this object's lock.
            synchronized(this)
            {
                if(deliveryRequest > 0)
                    deliveryRequest--;
            }
            if(isStopped)
                break;
            factoryControlSystem.getSimulationModel().addShape(deliverer);
            int x = delivererStartX;
            while(!isStopped && x - speedDisp > delivererEndX)
            {
                x -= speedDisp;
                deliverer.moveXY(x, deliverer.getY());
                try
                {
                    Thread.sleep(speedTime);
                }
                catch(Exception e) { }
            }

            // The hand-off and the swap to a fresh Product run under the lock, so the synchronized
            // getProduct sees either the old Product or the new one, never a half-done swap.
            synchronized(this)
            {
                output.setProduct(product);
                output.getInput().setProduct(product);
                product = new Product();
                Shape shape = pallet.copy(776, 630);
                product.setPallet(shape);
            }
            // The lorry stays parked until something downstream clears the Output's product, so
            // one delivery ends before the next request is taken.
            while(!isStopped && output != null && output.getProduct() != null)
                try
                {
                    Thread.sleep(speedTime);
                }
                catch(Exception e) { }

            deliveredItems++;
            while(!isStopped && x + speedDisp < delivererStartX)
            {
                x += speedDisp;
                deliverer.moveXY(x, deliverer.getY());
                try
                {
                    Thread.sleep(speedTime);
                }
                catch(Exception e) { }
            }

            factoryControlSystem.getSimulationModel().removeShape(deliverer);
            try
            {
                Thread.sleep(speedTime);
            }
            catch(Exception e) { }
        } while(true);
    }

    public void start()
    {
        if(thread == null)
            thread = new Thread(this);
        thread.start();
    }

    public int getDeliveredItemsCount()
    {
        return deliveredItems;
    }

    public void stop()
    {
        isStopped = true;
    }

    public synchronized Product getProduct()
    {
        return product;
    }

    public void setProduct(Product product)
    {
        this.product = product;
    }

    public Output getOutput()
    {
        return output;
    }

    public void setOutput(Output output)
    {
        this.output = output;
    }

    public Shape getDeliverer()
    {
        return deliverer;
    }

    public void setDeliverer(Shape deliverer)
    {
        this.deliverer = deliverer;
    }

    public FactoryControlSystem getFactoryControlSystem()
    {
        return factoryControlSystem;
    }

    /**
     * The identity check stops repeated work if the control system's setFactoryInputController
     * calls back here; the system is also handed to the position's Controller, since the one made
     * in the constructor got null.
     */
    public void setFactoryControlSystem(FactoryControlSystem factoryControlSystem)
    {
        if(this.factoryControlSystem != factoryControlSystem)
        {
            this.factoryControlSystem = factoryControlSystem;
            position.getController().factoryControlSystem = factoryControlSystem;
            if(factoryControlSystem != null)
                factoryControlSystem.setFactoryInputController(this);
        }
    }

    public Product product;
    private int speedDisp;
    private int speedTime;
    private Shape deliverer;
    private int delivererStartX;
    private int delivererStartY;
    private int delivererEndX;
    private int delivererEndY;
    private Thread thread;
    private boolean isStopped;
    private int deliveryRequest;
    private FactoryControlSystem factoryControlSystem;
    private Output output;
    private Controller.Position position;
    private Shape pallet;
    private int deliveredItems;
    private final URL lorryModel;
    private final URL palletModel;
}
