/*
 * Defines conveyor 2 as one input feeding three outputs, each registered with the base class from
 * lists of int pairs.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from conveyor 1 to machine 3 (B), machine 2 (C) and machine 1 (D).
 */
public class Conveyor2 extends Conveyor
{
	private Input inputA;
	private Output outputB;
	private Output outputC;
	private Output outputD;

	public Conveyor2( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 2");
		inputA = addInput( new int[][] {{620, 560}, {600, 560}});
		// All three outputs start at {600, 560}, where input A ends, and differ only in the end
		// pair: 514, 324 or 196.
		outputB = addOutput( new int[][] {{600, 560}, {514, 560}});
		outputC = addOutput( new int[][] {{600, 560}, {324, 560}});
		outputD = addOutput( new int[][] {{600, 560}, {196, 560}});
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

	public Output getOutputD()
	{
		return outputD;
	}
}
