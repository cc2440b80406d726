/*
 * Defines conveyor 4 with two inputs merging into one output, each registered with the base class
 * from lists of int pairs.
 */
package fi.dalviria.pe.education.sefa;

/**
 * Conveyor from machine 1 (A) and machine 3 (B) to machine 4.
 */
public class Conveyor4 extends Conveyor
{
	private Input inputA;
	private Input inputB;
	private Output outputC;

	public Conveyor4( FactoryControlSystem factoryControlSystem)
	{
		super( factoryControlSystem, "Conveyor 4");
		inputA = addInput( new int[][] {{196, 330}, {514, 330}});
		inputB = addInput( new int[][] {{514, 400}, {514, 330}});
		// Starts at {514, 330}, the end pair of both inputs.
		outputC = addOutput( new int[][] {{514, 330}, {514, 240}});
	}

	public Input getInputA()
	{
		return inputA;
	}

	public Input getInputB()
	{
		return inputB;
	}

	public Output getOutputC()
	{
		return outputC;
	}
}
