package fi.dalviria.pe.education.sefa;

import fi.dalviria.pe.movida.simulator.Shape;

/**
 * Management view of single product.
 */
public class Product
{
	// next controller defines next operation
	private Controller destination;
	// location describes physical current location
	private String location = "Does not exists";
	/**
	 * Raw material is 100 so it cannot collide with the final (1 to 3) or intermediate (10 to 30)
	 * type codes.
	 */
	private int type = RAW_TYPE;
	private int finalProduct = RAW_TYPE;

	public static final int A_TYPE = 1;
	public static final int B_TYPE = 2;
	public static final int C_TYPE = 3;

	// -A0 type
	public static final int A0_TYPE = 10;
	// -B0 type
	public static final int B0_TYPE = 20;
	// -B1 type
	public static final int B1_TYPE = 21;
	// -C0 type
	public static final int C0_TYPE = 30;

	public static final int RAW_TYPE = 100;

	private Shape pallet;
	private Order order;

	public void setDestination( Controller destination)
	{
		this.destination = destination;
	}

	public Controller getDestination()
	{
		return destination;
	}

	public void setType( int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * @return the pallet
	 */
	public Shape getPallet()
	{
		return pallet;
	}

	/**
	 * @param pallet the pallet to set
	 */
	public void setPallet( Shape pallet)
	{
		this.pallet = pallet;
	}

	/**
	 * @param finalProduct the finalProduct to set
	 */
	public void setFinalProductType( int finalProduct)
	{
		this.finalProduct = finalProduct;
	}

	/**
	 * @return the finalProduct
	 */
	public int getFinalProductType()
	{
		return finalProduct;
	}

	/**
	 * @return the order
	 */
	public Order getOrder()
	{
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder( Order order)
	{
		// The identity check ends the mutual link with Order.setProduct, which calls back here.
		if( this.order != order)
		{
			this.order = order;
			if( order != null)
			{
				order.setProduct( this);
			}
		}
	}

	public String getLocation()
	{
		return location;
	}

	protected void setLocation( String location)
	{
		this.location = location;
	}

}
