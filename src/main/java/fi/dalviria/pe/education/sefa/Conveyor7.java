/*
 * Defines conveyor 7 as one input and one output registered with the base class; the output starts
 * at {175, 100}, where the input ends.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from conveyor 6 to the outbound lorry.
 */
public class Conveyor7 extends Conveyor
{
	private Input inputA;
	private Output outputB;

	public Conveyor7( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 7");
		inputA = addInput( new int[][] {{680, 100}, {175, 100}});
		outputB = addOutput( new int[][] {{175, 100}, {175, 175}});
	}

	public Input getInputA()
	{
		return inputA;
	}

	public Output getOutputB()
	{
		return outputB;
	}
}
