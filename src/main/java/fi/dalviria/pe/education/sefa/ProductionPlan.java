/*
 * Keeps the planned amounts of A, B and C products and steers raw products toward them. In
 * automated mode, raising a plan asks the warehouse for a finished product, then for raw
 * materials, and finally has Purchase order new ones. The plan is drawn down by getOrder, which
 * picks a target type for each product through the getNextProduct rotation, routes the product to
 * a machine, the output conveyor or the warehouse, and links sales orders. getDialog builds a
 * dialog once and caches it; a background thread refreshes the shown amounts every second.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProductionPlan
{
	private int amountOfA;
	private int amountOfB;
	private int amountOfC;
	private Sales sales;
	/**
	 * Read only when a plan changes, so toggling it affects later plan changes and not ones
	 * already made.
	 */
	private boolean automated = true;
	private FactoryControlSystem factoryControlSystem;

	/**
	 * Must be set before a plan is changed in automated mode, because the setters call it
	 * directly.
	 */
	private Purchase purchase;

	public ProductionPlan( FactoryControlSystem factoryControlSystem)
	{
		this.factoryControlSystem = factoryControlSystem;
	}

	public int getPlanA()
	{
		return amountOfA;
	}

	public int getPlanB()
	{
		return amountOfB;
	}

	public int getPlanC()
	{
		return amountOfC;
	}

	public void setPlanA( int amount)
	{
		if( automated)
		{
			// Example: going from 2 to 5 gives delta 3 and three requests, and going from 5 to 3
			// gives delta -2 and two cancellations.
			int delta = amount - getPlanA();
			for( int j = 0; j < Math.abs( delta); j++)
			{
				if( delta > 0)
				{
					// For each unit the warehouse is tried first; raw materials are purchased only
					// when neither a finished product nor a planned raw-material delivery is
					// available.
					if( !factoryControlSystem.getWarehouseController().requestProduct( Product.A_TYPE))
					{
						// if warehouse does not contain requested product type then
						if( !factoryControlSystem.getWarehouseController().requestRawMaterials())
						{
							//no order planned for Factory Input, order new raw materials
							purchase.requestRawMaterials();
						}
					}
				}
				else
					// cancel one factory input order for each decreased unit
					purchase.cancelRequest();
			}
		}
		amountOfA = amount;
	}

	public void setPlanB( int amount)
	{
		if( automated)
		{
			int delta = amount - getPlanB();
			for( int j = 0; j < Math.abs( delta); j++)
			{
				// Unlike A, a lowered B plan cancels nothing and only records the new amount; the
				// same holds for C.
				if( delta > 0 && !factoryControlSystem.getWarehouseController().requestProduct( Product.B_TYPE))
				{
					// if warehouse does not contain requested product type then
					if( !factoryControlSystem.getWarehouseController().requestRawMaterials())
					{
						//no order planned for Factory Input, order new raw materials
						purchase.requestRawMaterials();
					}
				}
			}
		}
		amountOfB = amount;
	}

	public void setPlanC( int amount)
	{
		if( automated)
		{
			int delta = amount - getPlanC();
			for( int j = 0; j < Math.abs( delta); j++)
			{
				if( delta > 0 && !factoryControlSystem.getWarehouseController().requestProduct( Product.C_TYPE))
				{
					// if warehouse does not contain requested product type then
					if( !factoryControlSystem.getWarehouseController().requestRawMaterials())
					{
						//no order planned for Factory Input, order new raw materials
						purchase.requestRawMaterials();
					}
				}
			}
		}
		amountOfC = amount;
	}

	/**
	 * Rotation cursor: 1, 2 and 3 stand for A, B and C and carry over between calls.
	 */
	private int selection = 1;

	public int getNextProduct()
	{
		// This early return guarantees that the recursion below finds a nonzero amount within one
		// turn of the cursor. A negative amount counts as nonzero.
		if( amountOfA == 0 && amountOfB == 0 && amountOfC == 0)
		{
			return Product.RAW_TYPE;
		}
		// rotate between planned product types
		switch( selection)
		{
			// Example: with A=0, B=2, C=1 and the cursor at 1, the cursor skips to 2 and returns
			// B, leaving 3. The next call returns C and resets it to 1, and the one after skips A
			// and returns B again.
			case 1:
				if( amountOfA == 0)
				{
					selection = 2;
					return getNextProduct();
				}
				selection++;
				return Product.A_TYPE;
			case 2:
				if( amountOfB == 0)
				{
					selection = 3;
					return getNextProduct();
				}
				selection++;
				return Product.B_TYPE;
			case 3:
				if( amountOfC == 0)
				{
					selection = 1;
					return getNextProduct();
				}
				selection = 1;
				return Product.C_TYPE;
		}

		return Product.RAW_TYPE;
	}

	public Order getOrder( Product product, Controller controller)
	{
		Order order = null;

		int finalProduct = product.getFinalProductType();
		// The chosen target is stored on the product, so later calls keep the same type instead of
		// drawing a new one.
		if( finalProduct == Product.RAW_TYPE)
			finalProduct = getNextProduct();
		product.setFinalProductType( finalProduct);

		switch( finalProduct)
		{
			case Product.A_TYPE:
				// A raw product is sent to machine 1, uses up one planned unit and is linked to a
				// sales order for A.
				if( product.getType() == Product.RAW_TYPE)
				{
					product.setDestination( factoryControlSystem.getMachine1Controller());
					amountOfA--;
					order = sales.getOrder( Product.A_TYPE);
					product.setOrder( order);
					return order;
				}
				else if( product.getType() == Product.A_TYPE)
				{
					// A finished A also decrements the plan but returns null, since order is never
					// assigned on this branch.
					product.setDestination( factoryControlSystem.getOutputConveyor());
					amountOfA--;
					return order;
				}
				// An intermediate product goes back to the warehouse without changing the plan.
				product.setDestination( factoryControlSystem.getWarehouseController());
				return order;
			case Product.B_TYPE:
				if( product.getType() == Product.RAW_TYPE)
				{
					product.setDestination( factoryControlSystem.getMachine2Controller());
					amountOfB--;
					order = sales.getOrder( Product.B_TYPE);
					product.setOrder( order);
					return order;
				}
				else if( product.getType() == Product.B_TYPE)
				{
					product.setDestination( factoryControlSystem.getOutputConveyor());
					amountOfB--;
					return order;
				}
				product.setDestination( factoryControlSystem.getWarehouseController());
				return order;
			case Product.C_TYPE:
				if( product.getType() == Product.RAW_TYPE)
				{
					product.setDestination( factoryControlSystem.getMachine3Controller());
					getPlanC();
					amountOfC--;
					order = sales.getOrder( Product.C_TYPE);
					product.setOrder( order);
					return order;
				}
				else if( product.getType() == Product.C_TYPE)
				{
					product.setDestination( factoryControlSystem.getOutputConveyor());
					amountOfC--;
					return order;
				}
				// For C the intermediate case breaks out, and the shared tail below sends it to
				// the warehouse.
				break;
			// RAW_TYPE here means nothing is planned, so the product is parked in the warehouse.
			case Product.RAW_TYPE:
				break;
			// An unknown target type returns without setting any destination.
			default:
				return null;
		}
		product.setDestination( factoryControlSystem.getWarehouseController());
		return null;
	}

	private JDialog d;

	public JDialog getDialog( Frame frame, String title, boolean modal, URL url)
	{
		// A local abstract class, so that the anonymous refresher below can expose start and stop
		// next to run.
		abstract class UpdateRunnable implements Runnable
		{
			public abstract void start();

			public abstract void stop();

			public void run()
			{
			}
		}

		// Later calls return the cached dialog, so the arguments given then are ignored.
		if( d != null)
			return d;

		d = new JDialog( frame, title, modal);

		// instantiate dialog
		d.getContentPane().setLayout( new BorderLayout());
		ImageIcon icon = new ImageIcon( url);
		JLabel label = new JLabel( icon);
		d.getContentPane().add( "North", label);

		// panel containing all adjustment items
		JPanel panel = new JPanel( new GridLayout( 4, 2));
		// Production Plan label
		JLabel lblPlan = new JLabel( "Production Plan:");
		panel.add( lblPlan);
		// Automated checkbox
		final JCheckBox cbAutomated = new JCheckBox( "automated", automated);
		JPanel ptmp0 = new JPanel();
		ptmp0.add( cbAutomated);
		panel.add( ptmp0);

		// Plan of A
		panel.add( new JLabel( "Products A (amount):"));
		JPanel ptmp1 = new JPanel();
		final JButton down = new JButton( "-");
		// text field containing planned amount
		final JTextField tfA = new JTextField( getPlanA() + "", 6);
		// The fields are disabled, so amounts change only through the buttons and therefore
		// through the setters.
		tfA.setEnabled( false);
		JButton plus = new JButton( "+");
		ptmp1.add( down);
		ptmp1.add( tfA);
		ptmp1.add( plus);
		panel.add( ptmp1);

		// Plan of B
		panel.add( new JLabel( "Products B (amount):"));
		JPanel ptmp2 = new JPanel();
		JButton downB = new JButton( "-");
		// text field containing planned amount
		final JTextField tfB = new JTextField( getPlanB() + "", 6);
		tfB.setEnabled( false);
		JButton plusB = new JButton( "+");
		ptmp2.add( downB);
		ptmp2.add( tfB);
		ptmp2.add( plusB);
		panel.add( ptmp2);

		// Plan of C
		panel.add( new JLabel( "Products C (amount):"));
		JPanel ptmp3 = new JPanel();
		JButton downC = new JButton( "-");
		// text field containing planned amount
		final JTextField tfC = new JTextField( getPlanC() + "", 6);
		tfC.setEnabled( false);
		JButton plusC = new JButton( "+");
		ptmp3.add( downC);
		ptmp3.add( tfC);
		ptmp3.add( plusC);
		panel.add( ptmp3);

		d.getContentPane().add( "Center", panel);

		JButton close = new JButton( "Close");
		JPanel ptmp = new JPanel();
		ptmp.add( close);
		d.getContentPane().add( "South", ptmp);
		d.setSize( 350, 380);
		d.setResizable( false);

		// update GUI elements
		new UpdateRunnable(){
			Thread thread;
			boolean isStopped;
			
			public void start () {
				if( thread == null)
					thread = new Thread( this);
				thread.start();
			}

			// Rereads the plan every 1000 ms, so changes made by getOrder also appear in the
			// dialog.
			public void run()
			{
				while( !isStopped)
				{
					tfA.setText( "" + getPlanA());
					tfB.setText( "" + getPlanB());
					tfC.setText( "" + getPlanC());
					// wait and then update gui
					try
					{
						thread.sleep( 1000);
					}
					catch( Exception e) {}
				}
			}

			public void stop()
			{
				isStopped = true;
			}
		}.start();
		
		// add actions
		// close
		close.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				d.setVisible( false);
			}
		});

		// A down
		down.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				int planA = getPlanA();
				// Goes through setPlanA, so a click in automated mode also requests or cancels one
				// unit; nothing stops the value from going negative.
				setPlanA( --planA);
				tfA.setText( "" + planA);
			}
		});
		// A up
		plus.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				int planA = getPlanA();
				setPlanA( ++planA);
				tfA.setText( "" + planA);
			}
		});

		// B down
		downB.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				int planB = getPlanB();
				setPlanB( --planB);
				tfB.setText( "" + planB);
			}
		});
		// B up
		plusB.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				int planB = getPlanB();
				setPlanB( ++planB);
				tfB.setText( "" + planB);
			}
		});

		// C down
		downC.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				int planC = getPlanC();
				setPlanC( --planC);
				tfC.setText( "" + planC);
			}
		});
		// C up
		plusC.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				int planC = getPlanC();
				setPlanC( ++planC);
				tfC.setText( "" + planC);
			}
		});

		cbAutomated.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e)
			{
				// Only flips the flag; plans already requested are not undone.
				if( cbAutomated.isSelected())
				{
					automated = true;
				}
				else
				{
					automated = false;
				}
			}
		});

		return d;
	}

	public void setSales( Sales sales)
	{
		// The identity check ends the reciprocal link when Sales sets this plan back, which stops
		// endless mutual calls.
		if( this.sales != sales)
		{
			this.sales = sales;
			if( sales != null)
			{
				sales.setProductionPlan( this);
			}
		}
	}

	public Purchase getPurchase() {
		return purchase;
	}

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}
}
