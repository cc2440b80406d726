/*
 * Defines conveyor 1: input A, outputs B and C, and an input on port C, each registered with the
 * base class from lists of int pairs.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from conveyor 0 to conveyor 2; port C leads to and from the warehouse.
 */
public class Conveyor1 extends Conveyor
{
	private Input inputA;
	private Output outputB;
	private Output outputC;
	private Input inputC;

	public Conveyor1( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 1");
		inputA = addInput( new int[][] {{700, 630}, {700, 560}});
		outputB = addOutput( new int[][] {{700, 560}, {640, 560}});
		// Output C and input C use the same two pairs in reverse order, so port C runs both ways.
		outputC = addOutput( new int[][] {{700, 560}, {760, 560}});
		inputC = addInput( new int[][] {{760, 560}, {700, 560}});
	}

	public Input getInputA()
	{
		return inputA;
	}

	public Output getOutputB()
	{
		return outputB;
	}

	public Output getOutputC()
	{
		return outputC;
	}

	public Input getInputC()
	{
		return inputC;
	}
}
