/*
 * Runs one machine of the factory simulation as a controller thread. It polls its positions for
 * waiting products, loads each one, and waits for the pallet to arrive and for the machine's cycle
 * to end. It then relabels the pallet, sets the product's type and next destination, and hands the
 * product to the first output's input. The constructor binds the red, yellow and green lamps of
 * the machine's signal shape, and the set and reset methods recolour them while keeping the
 * Machine status in step.
 */
package fi.dalviria.pe.education.sefa;

import fi.dalviria.pe.movida.simulator.Shape;
import fi.dalviria.pe.movida.simulator.SimulationModel;

/**
 * Manages the operation of Machine.
 */
public class MachineController extends Controller
{
	/**
	 * Kept apart from the Machine status: run and the signal methods never change it, only
	 * setState does.
	 */
	private int state = IDLE_STATE;
	public static int BUSY_STATE = 2;
	public static int IDLE_STATE = 1;
	public static int BROKEN_STATE = 3;

	private Shape busySignal;
	private Shape idleSignal;
	private Shape brokenSignal;
	private Shape signal;
	private Machine machine = new Machine();

	private int machineID;

	public MachineController(int machineID, FactoryControlSystem factoryControlSystem)
	{
		super(factoryControlSystem);
		SimulationModel simulationModel = factoryControlSystem.getSimulationModel();
		Shape movingShape = null;

		this.machineID = machineID;
		

		// Only IDs 1 to 4 select a signal shape, and the getShape calls below need it to be
		// non-null.
		switch( machineID)
		{
			case 1:
				movingShape = simulationModel.getFirstShape("Machine1Signal");
				break;
			case 2:
				movingShape = simulationModel.getFirstShape("Machine2Signal");
				break;
			case 3:
				movingShape = simulationModel.getFirstShape("Machine3Signal");
				break;
			case 4:
				movingShape = simulationModel.getFirstShape("Machine4Signal");
				break;
		}
		brokenSignal = movingShape.getShape("RedSignal");
		busySignal = movingShape.getShape("YellowSignal");
		idleSignal = movingShape.getShape("GreenSignal");
		// set visible
		idleSignal.setProperty( 7, "true");
		busySignal.setProperty( 7, "true");
		brokenSignal.setProperty( 7, "true");
		// set default color
		brokenSignal.setProperty( 9, "255,255,255");
		idleSignal.setProperty( 9, "0,255,0");
		busySignal.setProperty( 9, "255,255,255");
		// Starts with the green lamp on and the machine marked idle, matching the default colours
		// just set.
		setIdleSignal();

	}

	public void run()
	{
		while( !isStopped)
		{
			for( int i = 0; i < positions.size(); i++)
			{
				Position position = (Position) positions.get( i);
				for( int j = 0; j < position.getInputs().size(); j++)
				{
					Input input = (Input)position.getInputs().elementAt( j);
					// A busy position is skipped until it is free, and inputs are served in list
					// order, so earlier inputs get the machine first.
					if( input.getProduct() != null && !position.isBusy())
					{
						Shape pallet = input.getProduct().getPallet();
						Shape text = pallet.getShape( "Text");
						position.load( input);

						// wait that product is in position in conveyor
						while( !position.isInPosition())
						{
							try
							{
								// Polls every palletFlowSpeedTime milliseconds; an exception is
								// swallowed and the wait goes on.
								thread.sleep( FactoryControlSystem.palletFlowSpeedTime);
							}
							catch( Exception e) {}
						}

						resetIdleSignal();
						setBusySignal();
						// The label from before processing decides what machines 3 and 4 make, so
						// it must be read before it is overwritten with P.
						String status = (String) text.getProperty( 11);
						text.setProperty( 11, "P");
						try
						{
							// wait until work cycle is finished
							thread.sleep( machine.getCycle());
						}
						catch( Exception e) {}

						// Example: machine 3 reading b0 relabels b1 and sets B1_TYPE, and reading
						// R gives c and C0_TYPE. Any other label stays P with the type unchanged,
						// though the destination is still set to machine 4.
						switch( machineID)
						{
							case 1:
								// I make -A0 products with type #10
								text.setProperty( 11, "a");
								position.getProduct().setDestination( factoryControlSystem.getMachine4Controller());
								position.getProduct().setType( Product.A0_TYPE);
								break;
							case 2:
								// I make -B0 products with type #20
								text.setProperty( 11, "b0");
								position.getProduct().setDestination( factoryControlSystem.getMachine4Controller());
								position.getProduct().setType( Product.B0_TYPE);
								break;
							case 3:
								if( "b0".equals( status))
								{
									// I make -B1 products with type #21
									text.setProperty( 11, "b1");
									position.getProduct().setType( Product.B1_TYPE);
								}
								else if( "R".equals( status))
								{
									// I make -C0 products with type #30
									text.setProperty( 11, "c");
									position.getProduct().setType( Product.C0_TYPE);
								}
								position.getProduct().setDestination( factoryControlSystem.getMachine4Controller());
								break;
							case 4:
								if( "b1".equals( status))
								{
									// I make B products
									text.setProperty( 11, "B");
									position.getProduct().setType( Product.B_TYPE);
								}
								else if( "a".equals( status))
								{
									// I make A products
									text.setProperty( 11, "A");
									position.getProduct().setType( Product.A_TYPE);
								}
								else if( "c".equals( status))
								{
									// I make C products
									text.setProperty( 11, "C");
									position.getProduct().setType( Product.C_TYPE);
								}

								// A product with no order, or with a canceled order, goes to
								// warehouse storage instead of the factory output.
								if( position.getProduct().getOrder() == null || position.getProduct().getOrder().isCanceled())
								{
									// back into warehouse if no order yet or order is canceled
									position.getProduct().setDestination( factoryControlSystem.getWarehouseController().getProductStorage());
								}
								else
								{
									// output product
									position.getProduct().setDestination( factoryControlSystem.getFactoryOutputController());
								}
								break;
						}

						// unload product to conveyor
						Output output = (Output)position.getOutputs().elementAt( 0);
						// Placing the product on the next input lets the downstream side pick it
						// up; only the first output is used here.
						output.getInput().setProduct( position.getProduct());
						// The lamps go back to idle only after the hand-off, so the busy lamp
						// covers the whole cycle and the unload.
						setIdleSignal();
						resetBusySignal();
					}
				}
			}
			// wait before controlling machine again
			try
			{
				// This pause between full scans keeps the loop from spinning when no product is
				// waiting.
				thread.sleep( FactoryControlSystem.palletFlowSpeedTime);
			}
			catch( Exception e) {}
		}	
	}

	/**
	 * Turns the green lamp on and marks the machine idle; it leaves the busy lamp alone, so it is
	 * paired with resetBusySignal.
	 */
	public void setIdleSignal()
	{
		idleSignal.setProperty( 9, "0,255,0");
		machine.setStatus( Machine.IDLE_STATE);
	}

	public void setBusySignal()
	{
		busySignal.setProperty( 9, "255,255,0");
		machine.setStatus( Machine.BUSY_STATE);
	}

	/**
	 * Uses DOWN_STATE for the status; turning the lamp off again takes resetBrokenSignal, and a
	 * new status has to be set separately.
	 */
	public void setBrokenSignal()
	{
		brokenSignal.setProperty( 9, "255,0,0");
		machine.setStatus( Machine.DOWN_STATE);
	}

	public void resetIdleSignal()
	{
		idleSignal.setProperty( 9, "255,255,255");
	}

	public void resetBusySignal()
	{
		busySignal.setProperty( 9, "255,255,255");
	}

	public void resetBrokenSignal()
	{
		brokenSignal.setProperty( 9, "255,255,255");
	}
	/**
	 * @return the state
	 */
	public int getState()
	{
		return state;
	}

	/**
	 * @param state the state to set
	 */
	public void setState( int state)
	{
		this.state = state;
	}	

	public void setBusyShape( Shape shape)
	{
	}
	
	public void setIdleShape( Shape shape)
	{
	}

	public void setBrokenShape( Shape shape)
	{
	}

	public Shape getSignalShape() {
		return signal;
	}

	/**
	 * @return the machine
	 */
	public Machine getMachine()
	{
		return machine;
	}

	/**
	 * @param machine the machine to set
	 */
	public void setMachine( Machine machine)
	{
		this.machine = machine;
	}

}
