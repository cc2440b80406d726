package fi.dalviria.pe.education.sefa;

import java.util.Vector;

/**
 * A conveyor carries one pallet at a time from one of its inputs to the output that leads to the
 * product's destination. Each port is given as a path of canvas points: an input's path runs from
 * the port to the conveyor's junction, an output's path from the junction to the port.
 */
public abstract class Conveyor extends Controller
{
	/**
	 * The four vectors stay index-aligned. inputPaths holds the path of the input at the same
	 * index, and outputPaths does the same for outputs. transport looks both up by index.
	 */
	private Vector inputs = new Vector();
	private Vector inputPaths = new Vector();
	private Vector outputs = new Vector();
	private Vector outputPaths = new Vector();
	private String name;

	protected Conveyor( FactoryControlSystem factoryControlSystem, String name)
	{
		super( factoryControlSystem);
		this.name = name;
	}

	private Position newPosition( int[] point)
	{
		Position position = new Position();
		position.setX( point[0]);
		position.setY( point[1]);
		position.setLocation( name);
		addPosition( position);
		return position;
	}

	/**
	 * The first path point is the port, and the input's position is placed there. Outputs added
	 * earlier are linked here and later ones in addOutput, so every input neighbours every output
	 * whatever the call order.
	 */
	protected Input addInput( int[][] path)
	{
		Input input = new Input();
		Position position = newPosition( path[0]);
		input.setPosition( position);
		// a pallet entering here can leave through every output
		for( int i = 0; i < outputs.size(); i++)
			position.addNeighbor( ( (Output) outputs.elementAt( i)).getPosition());
		inputs.addElement( input);
		inputPaths.addElement( path);
		return input;
	}

	protected Output addOutput( int[][] path)
	{
		Output output = new Output();
		// The last point of an output path is its port.
		Position position = newPosition( path[path.length - 1]);
		output.setPosition( position);
		for( int i = 0; i < inputs.size(); i++)
			( (Input) inputs.elementAt( i)).getPosition().addNeighbor( position);
		outputs.addElement( output);
		outputPaths.addElement( path);
		return output;
	}

	public void run()
	{
		while( !isStopped)
		{
			for( int i = 0; i < inputs.size() && !isStopped; i++)
			{
				if( ( (Input) inputs.elementAt( i)).getProduct() != null)
					transport( i);
			}
			try
			{
				Thread.sleep( FactoryControlSystem.palletFlowSpeedTime);
			}
			catch( Exception e) {}
		}
	}

	/**
	 * Takes the product from input i, asks the factory where a product without destination goes,
	 * carries it to the chosen output and waits there until the next station has taken it.
	 */
	private void transport( int i)
	{
		Input input = (Input) inputs.elementAt( i);
		Position entry = input.getPosition();
		Product product = input.getProduct();
		entry.load( input);
		// Without a factory the destination stays null, and selectOutput picks the first output.
		if( product.getDestination() == null && factoryControlSystem != null)
			factoryControlSystem.requestDestination( product, this);

		int o = selectOutput( product);
		Output output = (Output) outputs.elementAt( o);
		int[][] inPath = (int[][]) inputPaths.elementAt( i);
		int[][] outPath = (int[][]) outputPaths.elementAt( o);
		// Both loops start at 1. An input path's first point is the port the pallet already sits
		// on, and an output path's first point is the junction just reached. On conveyor 3 the
		// pallet visits 440,400, then 440,474 and 470,474.
		for( int k = 1; k < inPath.length; k++)
			movePallet( product.getPallet(), inPath[k][0], inPath[k][1]);
		for( int k = 1; k < outPath.length; k++)
			movePallet( product.getPallet(), outPath[k][0], outPath[k][1]);
		entry.setProduct( null);

		// hand over as the inbound lorry does: the output holds the product until it is taken
		output.setProduct( product);
		if( output.getInput() != null)
			output.getInput().setProduct( product);
		// This blocks the whole conveyor: no other input is served until the product is taken or
		// the conveyor stops.
		while( !isStopped && output.getProduct() != null)
		{
			try
			{
				Thread.sleep( FactoryControlSystem.palletFlowSpeedTime);
			}
			catch( Exception e) {}
		}
	}

	/**
	 * The output with the shortest way to the destination; the first output when the destination
	 * is this conveyor, unknown or out of reach.
	 */
	int selectOutput( Product product)
	{
		Controller destination = product.getDestination();
		int best = 0;
		// -1 means no reachable output yet. A negative distance counts as unreachable, and the
		// strict comparison keeps the earlier output on a tie.
		int bestDistance = -1;
		if( destination == null || destination == this)
			return best;
		for( int o = 0; o < outputs.size(); o++)
		{
			Input next = ( (Output) outputs.elementAt( o)).getInput();
			// Outputs not linked to a next input are skipped.
			if( next == null)
				continue;
			int d = distance( next.getPosition(), destination);
			if( d >= 0 && ( bestDistance < 0 || d < bestDistance))
			{
				best = o;
				bestDistance = d;
			}
		}
		return best;
	}
}
