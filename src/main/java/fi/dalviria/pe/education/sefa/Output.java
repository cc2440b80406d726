package fi.dalviria.pe.education.sefa;

/**
 * Output of machine.
 */
public class Output
{
	private Input input;
	private Product product;
	private Controller.Position position;

	/**
	 * @return the input
	 */
	public Input getInput()
	{
		return input;
	}

	/**
	 * @param input the input to set
	 */
	public void setInput( Input input)
	{
		// The identity check ends the mutual link with Input.setOutput, which may call back here.
		if( this.input != input)
		{
			this.input = input;
			if( input != null)
			{
				input.setOutput( this);
				// add input's position as neighbor
				if( position != null && input.getPosition() != null)
					position.addNeighbor( input.getPosition());
			}
		}
	}

	/**
	 * @return the product
	 */
	public Product getProduct()
	{
		return product;
	}

	/**
	 * @param product the product to set
	 */
	public void setProduct( Product product)
	{
		// Requires a position to be set first; the product is mirrored onto it.
		this.product = product;
		position.setProduct( product);
	}

	/**
	 * @return the position
	 */
	public Controller.Position getPosition()
	{
		return position;
	}

	/**
	 * @param position the position to set
	 */
	public void setPosition( Controller.Position position)
	{
		this.position = position;
		position.addOutput( this);
		if( input != null)
			position.addNeighbor( input.getPosition());
	}
}
