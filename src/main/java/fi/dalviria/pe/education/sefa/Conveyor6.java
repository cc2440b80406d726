/*
 * Defines conveyor 6: input A, outputs B and C, and an input on port C, each registered with the
 * base class from lists of int pairs.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from conveyor 5 to conveyor 7; port C leads to and from the warehouse.
 */
public class Conveyor6 extends Conveyor
{
	private Input inputA;
	private Output outputB;
	private Output outputC;
	private Input inputC;

	public Conveyor6( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 6");
		inputA = addInput( new int[][] {{680, 175}, {700, 175}});
		outputB = addOutput( new int[][] {{700, 175}, {700, 100}});
		// Output C and input C share the same two pairs in reverse order, so port C runs both
		// ways.
		outputC = addOutput( new int[][] {{700, 175}, {760, 175}});
		inputC = addInput( new int[][] {{760, 175}, {700, 175}});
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
