/*
 * Defines conveyor 0 as one input and one output, each registered with the base class from a list
 * of int pairs, and exposes both ports.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from the inbound lorry to conveyor 1.
 */
public class Conveyor0 extends Conveyor
{
	private Input inputA;
	private Output outputB;

	public Conveyor0( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 0");
		inputA = addInput( new int[][] {{776, 630}, {740, 630}});
		outputB = addOutput( new int[][] {{740, 630}, {720, 630}});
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
