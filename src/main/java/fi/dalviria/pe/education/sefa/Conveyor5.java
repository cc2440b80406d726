/*
 * Defines conveyor 5 as one input and one output registered with the base class; the output starts
 * at {620, 175}, where the input ends.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from machine 4 to conveyor 6.
 */
public class Conveyor5 extends Conveyor
{
	private Input inputA;
	private Output outputB;

	public Conveyor5( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 5");
		inputA = addInput( new int[][] {{570, 175}, {620, 175}});
		outputB = addOutput( new int[][] {{620, 175}, {660, 175}});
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
