package fi.dalviria.pe.education.sefa;

import fi.dalviria.pe.movida.simulator.Shape;
import fi.dalviria.pe.movida.simulator.SimulationModel;

import java.util.Vector;

/**
 * Runs the warehouse: pallets arriving at input A (from conveyor 1) or B (from conveyor 6) are
 * counted into stock; raw material is sent out through output A onto conveyor 1, finished products
 * through output B onto conveyor 6.
 */
public class WarehouseController extends Controller
{
	private Warehouse warehouse = new Warehouse( this);
	private Input inputA = new Input();
	private Input inputB = new Input();
	private Output outputA = new Output();
	private Output outputB = new Output();
	/**
	 * Pending raw sends for output A; a plain counter is enough because every raw pallet is alike.
	 */
	private int rawRequests;
	/**
	 * Pending product types for output B, oldest first; their stock was already taken when each
	 * was queued.
	 */
	private Vector productRequests = new Vector();
	private Shape pallet;

	public WarehouseController( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem);
		// Each input shares its point with an output: A at (830, 560), B at (830, 175).
		inputA.setPosition( newPosition( 830, 560));
		outputA.setPosition( newPosition( 830, 560));
		inputB.setPosition( newPosition( 830, 175));
		outputB.setPosition( newPosition( 830, 175));
		SimulationModel model = new SimulationModel();
		model.load( getClass().getResource( "pallet.sim"));
		// The first shape of the loaded model is the template that every sent pallet is copied
		// from.
		pallet = model.getShapes().elementAt( 0);
	}

	private Position newPosition( int x, int y)
	{
		Position position = new Position();
		position.setX( x);
		position.setY( y);
		position.setLocation( "Warehouse");
		addPosition( position);
		return position;
	}

	/**
	 * Takes one finished product of the type out of stock and sends it out; false when none is
	 * stored.
	 */
	public synchronized boolean requestProduct( int productType)
	{
		// Stock is taken now, before the pallet leaves, so two requests cannot claim the same
		// item. An unknown type queues nothing.
		switch( productType)
		{
			case Product.A_TYPE:
				if( warehouse.getNumberOfA() == 0)
					return false;
				warehouse.setNumberOfA( warehouse.getNumberOfA() - 1);
				break;
			case Product.B_TYPE:
				if( warehouse.getNumberOfB() == 0)
					return false;
				warehouse.setNumberOfB( warehouse.getNumberOfB() - 1);
				break;
			case Product.C_TYPE:
				if( warehouse.getNumberOfC() == 0)
					return false;
				warehouse.setNumberOfC( warehouse.getNumberOfC() - 1);
				break;
			default:
				return false;
		}
		productRequests.addElement( Integer.valueOf( productType));
		return true;
	}

	/**
	 * Takes one raw material out of stock and sends it out; false when none is stored.
	 */
	public synchronized boolean requestRawMaterials()
	{
		if( warehouse.getNumberOfRaw() == 0)
			return false;
		// Decremented under the same lock as the check, so the count cannot drop below zero
		// through this method.
		warehouse.setNumberOfRaw( warehouse.getNumberOfRaw() - 1);
		rawRequests++;
		return true;
	}

	public void run()
	{
		while( !isStopped)
		{
			store( inputA);
			store( inputB);
			// Same lock as the request methods, so a request is never half-recorded while this
			// pass sends.
			synchronized( this)
			{
				// The counter drops only when send succeeds; a busy output keeps the request for a
				// later pass.
				if( rawRequests > 0 && send( outputA, Product.RAW_TYPE))
					rawRequests--;
				// Only the head of the queue is tried, so products leave in the order they were
				// requested.
				if( !productRequests.isEmpty()
						&& send( outputB, ( (Integer) productRequests.elementAt( 0)).intValue()))
					productRequests.removeElementAt( 0);
			}
			try
			{
				// One pass per pallet flow tick; an interruption is ignored and the loop carries
				// on.
				Thread.sleep( FactoryControlSystem.palletFlowSpeedTime);
			}
			catch( Exception e) {}
		}
	}

	private void store( Input input)
	{
		// Nothing has arrived at this input in this pass.
		if( input.getProduct() == null)
			return;
		Position position = input.getPosition();
		// The product must first be loaded onto the position, so it is counted, its pallet shape
		// is removed and the position is cleared for the next arrival.
		position.load( input);
		Product product = position.getProduct();
		warehouse.storeProduct( product);
		factoryControlSystem.getSimulationModel().removeShape( product.getPallet());
		position.setProduct( null);
	}

	/**
	 * Puts a new pallet of the type on the output once the previous one has been taken.
	 */
	private boolean send( Output output, int type)
	{
		// A missing connected input also blocks the send, because the product is handed to that
		// input below.
		if( output.getProduct() != null || output.getInput() == null)
			return false;
		Product product = new Product();
		product.setType( type);
		product.setFinalProductType( type);
		Position position = output.getPosition();
		Shape shape = pallet.copy( position.getX(), position.getY());
		// Any type other than A, B or C gets the label R, which covers raw sends.
		String label = "R";
		if( type == Product.A_TYPE)
			label = "A";
		else if( type == Product.B_TYPE)
			label = "B";
		else if( type == Product.C_TYPE)
			label = "C";
		shape.getShape( "Text").setProperty( 11, label);
		product.setPallet( shape);
		output.setProduct( product);
		// The output and its connected input hold the same Product object.
		output.getInput().setProduct( product);
		return true;
	}

	/**
	 * Finished products are stored here too.
	 */
	public Controller getProductStorage()
	{
		return this;
	}

	public Warehouse getWarehouse()
	{
		return warehouse;
	}

	public Input getInputA()
	{
		return inputA;
	}

	public Input getInputB()
	{
		return inputB;
	}

	public Output getOutputA()
	{
		return outputA;
	}

	public Output getOutputB()
	{
		return outputB;
	}
}
