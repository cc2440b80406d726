/*
 * Animates a lorry that collects finished products from the factory's exit point. The constructor
 * builds an Input whose Position belongs to this controller. The thread begun by start waits until
 * that Input holds a Product and a requestOutput call is pending, then drives the lorry right and
 * takes the pallet out of the simulation. It marks any linked Order as shipped, empties both the
 * Input and the upstream Output, and drives back. Each trip uses up one request and adds one to
 * the delivered count.
 */
package fi.dalviria.pe.education.sefa;

import fi.dalviria.pe.movida.simulator.Shape;
import fi.dalviria.pe.movida.simulator.SimulationModel;

import java.net.URL;

public class FactoryOutputController extends Controller
    implements Runnable
{

    public FactoryOutputController(FactoryControlSystem fcs)
    {
        super(fcs);
        speedDisp = 5;
        speedTime = 50;
        takerStartX = 0;
        takerStartY = 175;
        deliveryRequest = 0;
        lorryModel = getClass().getResource("lorry.sim");
        SimulationModel model = new SimulationModel();
        model.load(lorryModel);
        taker = model.getShapes().elementAt(0);
        taker.setProperty(Shape.X_PROP, "" + takerStartX);
        taker.setProperty(Shape.Y_PROP, "" + takerStartY);
        // For a lorry 100 wide the end is 105; moving right 5 at a time from 0, run halts at x 100
        // after 20 steps, one second at 50 ms a step.
        takerEndX = 155 - taker.getWidth() / 2;
        takerEndY = takerStartY;
        model.removeShape(taker);
        input = new Input();
        Position position = new Position();
        input.setPosition(position);
        position.setController(this);
    }

    public void requestOutput()
    {
        deliveryRequest++;
    }

    public long getDeliveredItemsCount()
    {
        return deliveredItems;
    }

    @Override
    public void run()
    {
        do
        {
            if(isStopped)
                break;
            while(!isStopped && (input.getProduct() == null || deliveryRequest == 0)) 
                try
                {
                    Thread.sleep(speedTime);
                }
                catch(Exception e) { }
            if(isStopped)
                break;
            factoryControlSystem.getSimulationModel().addShape(taker);
            int x = takerStartX;
            while(!isStopped && x + speedDisp < takerEndX)
            {
                x += speedDisp;
                taker.moveXY(x, taker.getY());
                try
                {
                    Thread.sleep(speedTime);
                }
                catch(Exception e) { }
            }

            Product product = input.getProduct();
            // Removing the pallet shape takes the shipped product off the display; its Order keeps
            // the shipped status but loses its product reference.
            factoryControlSystem.getSimulationModel().removeShape(product.getPallet());
            if(product.getOrder() != null)
            {
                product.getOrder().setStatus(Order.SHIPPED_STATE);
                product.getOrder().setProduct(null);
            }
            // Clearing the upstream Output as well as this Input frees that slot for the next
            // product.
            input.getOutput().setProduct(null);
            input.setProduct(null);
            deliveredItems++;
            while(!isStopped && x - speedDisp > takerStartX)
            {
                x -= speedDisp;
                taker.moveXY(x, taker.getY());
                try
                {
                    Thread.sleep(speedTime);
                }
                catch(Exception e) { }
            }

            factoryControlSystem.getSimulationModel().removeShape(taker);
            // One pending request is spent per completed trip, only after the lorry has left the
            // model.
            deliveryRequest--;
        } while(true);
    }

    public Product getProduct()
    {
        return product;
    }

    public void setProduct(Product product)
    {
        this.product = product;
    }

    public Input getInput()
    {
        return input;
    }

    public void setInput(Input input)
    {
        this.input = input;
    }

    public Shape getTaker()
    {
        return taker;
    }

    public void setTaker(Shape taker)
    {
        this.taker = taker;
    }

    public FactoryControlSystem getFactoryControlSystem()
    {
        return factoryControlSystem;
    }

    /**
     * The identity check stops repeated work if the control system's setFactoryOutputController
     * calls back here.
     */
    public void setFactoryControlSystem(FactoryControlSystem factoryControlSystem)
    {
        if(this.factoryControlSystem != factoryControlSystem)
        {
            this.factoryControlSystem = factoryControlSystem;
            if(factoryControlSystem != null)
                factoryControlSystem.setFactoryOutputController(this);
        }
    }

    @Override
    public void start()
    {
        if(thread == null)
            thread = new Thread(this);
        thread.start();
    }

    @Override
    public void stop()
    {
        isStopped = true;
    }

    public Product product;
    private int speedDisp;
    private int speedTime;
    private Input input;
    private Shape taker;
    private int takerStartX;
    private int takerStartY;
    private int takerEndX;
    private int takerEndY;
    private int deliveryRequest;
    private long deliveredItems;
    private final URL lorryModel;
}
