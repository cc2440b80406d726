/*
 * Defines conveyor 3 as one input and one output registered with the base class; the output list
 * has three pairs, one more than the input.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from machine 2 to machine 3.
 */
public class Conveyor3 extends Conveyor
{
	private Input inputA;
	private Output outputB;

	public Conveyor3( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 3");
		inputA = addInput( new int[][] {{324, 400}, {440, 400}});
		outputB = addOutput( new int[][] {{440, 400}, {440, 474}, {470, 474}});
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
