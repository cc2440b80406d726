package fi.dalviria.pe.education.sefa;

import fi.dalviria.pe.movida.simulator.Shape;

import java.util.Vector;

/**
 * Base of every station of the factory (conveyors, machines, warehouse, outbound lorry): it owns
 * the positions where pallets stop and runs in its own thread.
 */
public class Controller implements Runnable
{
	protected FactoryControlSystem factoryControlSystem;
	/**
	 * stop() sets this and nothing here clears it, so after a stop movePallet returns at once.
	 */
	protected boolean isStopped;
	protected Thread thread;
	protected Vector positions = new Vector();

	/**
	 * The factory may be null for a controller that only owns a position (the inbound lorry).
	 */
	public Controller( FactoryControlSystem factoryControlSystem)
	{
		this.factoryControlSystem = factoryControlSystem;
	}

	public void addPosition( Position position)
	{
		// Position does not override equals, so duplicates are judged by identity.
		if( !positions.contains( position))
			positions.addElement( position);
	}

	/**
	 * A plain controller has no work of its own; subclasses poll their positions here.
	 */
	public void run()
	{
	}

	public void start()
	{
		if( thread == null)
			thread = new Thread( this);
		// A second call starts the same Thread again, which Java rejects with
		// IllegalThreadStateException; start at most once.
		thread.start();
	}

	public void stop()
	{
		isStopped = true;
	}

	/**
	 * Moves a pallet in a straight line to x, y, palletFlowSpeedDisp pixels every
	 * palletFlowSpeedTime ms.
	 */
	protected void movePallet( Shape pallet, int x, int y)
	{
		while( !isStopped && ( pallet.getX() != x || pallet.getY() != y))
		{
			int dx = x - pallet.getX();
			int dy = y - pallet.getY();
			// At least one pixel per move, so a zero or negative displacement setting cannot stall
			// the loop.
			int step = Math.max( 1, FactoryControlSystem.palletFlowSpeedDisp);
			// Squared in double so large offsets cannot overflow int. From (0,0) to (30,40) with
			// step 10, length is 50 and each move is (6,8).
			double length = Math.sqrt( (double) dx * dx + (double) dy * dy);
			// The last move lands exactly on the target instead of overshooting.
			if( length <= step)
				pallet.moveXY( x, y);
			else
				pallet.moveXY( pallet.getX() + (int) Math.round( dx * step / length),
						pallet.getY() + (int) Math.round( dy * step / length));
			try
			{
				// Interrupts are swallowed; only stop() ends a move early, leaving the pallet
				// between points.
				Thread.sleep( FactoryControlSystem.palletFlowSpeedTime);
			}
			catch( Exception e) {}
		}
	}

	/**
	 * Number of positions from start to a position of the destination, following the neighbour
	 * links; -1 when the destination cannot be reached.
	 */
	protected static int distance( Position start, Controller destination)
	{
		Vector visited = new Vector();
		Vector level = new Vector();
		level.addElement( start);
		// Searched level by level, so d is the shortest link count; a start at the destination
		// gives 0.
		for( int d = 0; !level.isEmpty(); d++)
		{
			Vector next = new Vector();
			for( int i = 0; i < level.size(); i++)
			{
				Position p = (Position) level.elementAt( i);
				if( p == null || visited.contains( p))
					continue;
				visited.addElement( p);
				if( p.getController() == destination)
					return d;
				next.addAll( p.getNeighbors());
			}
			level = next;
		}
		return -1;
	}

	/**
	 * A stop point of a pallet on the factory floor. Inputs and outputs attach to it, and
	 * neighbours are the positions a pallet can go to next.
	 */
	public class Position
	{
		private int x;
		private int y;
		private Controller controller = Controller.this;
		private String location;
		private Product product;
		private Vector neighbors = new Vector();
		private Vector inputs = new Vector();
		private Vector outputs = new Vector();

		public int getX()
		{
			return x;
		}

		public void setX( int x)
		{
			this.x = x;
		}

		public int getY()
		{
			return y;
		}

		public void setY( int y)
		{
			this.y = y;
		}

		public Controller getController()
		{
			return controller;
		}

		public void setController( Controller controller)
		{
			this.controller = controller;
		}

		public void setLocation( String location)
		{
			this.location = location;
		}

		public void addNeighbor( Position position)
		{
			// Links are one-way; the other position must add this one to link back.
			if( position != null && position != this && !neighbors.contains( position))
				neighbors.addElement( position);
		}

		public Vector getNeighbors()
		{
			return neighbors;
		}

		public void addInput( Input input)
		{
			if( !inputs.contains( input))
				inputs.addElement( input);
		}

		public void addOutput( Output output)
		{
			if( !outputs.contains( output))
				outputs.addElement( output);
		}

		public Vector getInputs()
		{
			return inputs;
		}

		public Vector getOutputs()
		{
			return outputs;
		}

		/**
		 * The pallet of a product held here is shown in the factory model.
		 */
		public synchronized void setProduct( Product product)
		{
			this.product = product;
			if( product == null)
				return;
			if( location != null)
				product.setLocation( location);
			FactoryControlSystem fcs = controller == null ? null : controller.factoryControlSystem;
			if( fcs != null && fcs.getSimulationModel() != null && product.getPallet() != null)
				fcs.getSimulationModel().addShape( product.getPallet());
		}

		public synchronized Product getProduct()
		{
			return product;
		}

		/**
		 * Takes the product waiting at the input, frees the input and the output that delivered it,
		 * and moves the pallet here.
		 */
		public void load( Input input)
		{
			Product p = input.getProduct();
			input.setProduct( null);
			if( input.getOutput() != null)
				input.getOutput().setProduct( null);
			// The input and its output are freed before the pallet moves; movePallet blocks this
			// thread until arrival or stop.
			setProduct( p);
			if( p != null && p.getPallet() != null)
				movePallet( p.getPallet(), x, y);
		}

		public boolean isInPosition()
		{
			Product p = getProduct();
			return p != null && p.getPallet() != null && p.getPallet().getX() == x
					&& p.getPallet().getY() == y;
		}

		/**
		 * Busy while a product is held here, that is until the next station has taken it.
		 */
		public boolean isBusy()
		{
			return getProduct() != null;
		}
	}
}
