package fi.dalviria.pe.education.sefa;

/**
 * Orders defined into sales system are managed from production status point of view.
 */
public class Order
{
	private int orderID;
	private int productType;
	private Product product;
	private Sales sales;
	private int status = NOT_INIT_STATE;

	/**
	 * The status starts at NOT_INIT_STATE; getStatus maps any other value to "UNKNOWN".
	 */
	public static final int NOT_INIT_STATE = 1;
	public static final int IN_PROCESS_STATE = 2;
	public static final int SHIPPED_STATE = 3;
	
	private boolean canceled;

	/**
	 * @return the orderID
	 */
	public int getOrderID()
	{
		return orderID;
	}

	/**
	 * @param orderID the orderID to set
	 */
	public void setOrderID( int orderID)
	{
		this.orderID = orderID;
	}

	/**
	 * @return the productType
	 */
	public int getProductType()
	{
		return productType;
	}

	/**
	 * @param productType the productType to set
	 */
	public void setProductType( int productType)
	{
		this.productType = productType;
	}

	public String getStatus()
	{
		switch( status)
		{
			case NOT_INIT_STATE:
				return "Not initiated";
			case IN_PROCESS_STATE:
				return "In process";
			case SHIPPED_STATE:
				return "Shipped";
		}
		return "UNKNOWN";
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
		// The identity check stops recursion, since Product.setOrder calls back into this method.
		if( this.product != product)
		{
			this.product = product;
			if( product != null)
			{
				product.setOrder( this);
			}
		}
	}	

	/**
	 * @param status the status to set
	 */
	public void setStatus( int status)
	{
		this.status = status;
		if( status == SHIPPED_STATE)
		{
			sales.orderShipped( this);
		}
	}

	public void setSales( Sales sales)
	{
		this.sales = sales;
	}

	protected void setCanceled(boolean canceled)
	{
		this.canceled = canceled;
	}

	protected boolean isCanceled()
	{
		return this.canceled;
	}
}
