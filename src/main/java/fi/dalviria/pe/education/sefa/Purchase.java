/*
 * Counts what raw material purchases cost and passes each request to the factory input controller.
 * Each request adds the current price to the spendings, and a cancellation that the controller
 * accepts takes it away again. getDialog builds a dialog once and caches it. The dialog shows the
 * delivered count, the price and the spendings, refreshes them every second, and lets the price be
 * changed or a request be made.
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Purchase orders raw materials into Factory.
 */
public class Purchase
{
	private int rawMaterials;
	private int price = 1;
	private int spendings;
	private FactoryInputController factoryInputController;
	/**
	 * Charges the current price first and then forwards the request, so factoryInputController
	 * must already be set.
	 */
	public void requestRawMaterials()
	{
		spendings += price;
		factoryInputController.requestInput();
	}

	/**
	 * The refund uses the price at the time of cancellation: a request made at 3 and canceled
	 * after the price drops to 2 leaves 1 in spendings.
	 */
	public void cancelRequest()
	{
		// The refund is given only if the controller reports that a pending request was actually
		// removed.
		if( factoryInputController.cancelRequestInput())
			spendings -= price;
	}

	public int getPrice()
	{
		return price;
	}

	public void setPrice( int price)
	{
		this.price = price;
	}

	/**
 	 * @return the rawMaterials
 	 */
	public int getReceivedRawMaterials()
	{
		return rawMaterials;
	}

	public int getSpendings()
	{
		return spendings;
	}

	/**
	 * @return the factoryInputController
	 */
	public FactoryInputController getFactoryInputController()
	{
		return factoryInputController;
	}

	/**
	 * @param factoryInputController the factoryInputController to set
	 */
	public void setFactoryInputController( FactoryInputController factoryInputController)
	{
		this.factoryInputController = factoryInputController;
	}

	private JDialog d;

	public JDialog getDialog( Frame frame, String title, boolean modal, URL url)
	{
		abstract class UpdateRunnable implements Runnable
		{
			public abstract void start();

			public abstract void stop();

			public void run()
			{
			}
		}

		if( d != null)
			return d;

		d = new JDialog( frame, title, modal);

		// instantiate dialog
		d.getContentPane().setLayout( new BorderLayout());
		ImageIcon icon = new ImageIcon( url);
		JLabel label = new JLabel( icon);
		d.getContentPane().add( "North", label);

		// panel containing all adjustment items
		JPanel panel = new JPanel( new GridLayout( 3, 2));
		// Received Raw Materials
		JLabel lblReceived = new JLabel( "Received Raw Materials (amount):");
		panel.add( lblReceived);
		// Filled from rawMaterials at first, then replaced within a second by the controller's
		// delivered count.
		final JTextField tfReceived = new JTextField( rawMaterials + "", 6);
		tfReceived.setEnabled( false);
		JPanel ptmp2 = new JPanel();
		ptmp2.add( tfReceived);
		panel.add( ptmp2);

		// Price
		panel.add( new JLabel( "Price (EUR):"));
		JPanel ptmp1 = new JPanel();
		final JButton down = new JButton( "-");
		// text field containing price
		final JTextField tfA = new JTextField( getPrice() + "", 6);
		tfA.setEnabled( false);
		JButton plus = new JButton( "+");
		ptmp1.add( down);
		ptmp1.add( tfA);
		ptmp1.add( plus);
		panel.add( ptmp1);

		// Total Spendings
		panel.add( new JLabel( "Total Spendings (EUR):"));
		final JTextField tfTmp = new JTextField( spendings + "", 6);
		tfTmp.setEnabled( false);
		JPanel ptmp3 = new JPanel();
		ptmp3.add( tfTmp);
		panel.add( ptmp3);

		d.getContentPane().add( "Center", panel);

		JButton close = new JButton( "Close");
		JButton request = new JButton( "Request Raw Materials");
		JPanel ptmp = new JPanel();
		ptmp.add( request);
		ptmp.add( close);
		d.getContentPane().add( "South", ptmp);
		d.setSize( 400, 280);
		d.setResizable( false);

		// update GUI elements
		new UpdateRunnable(){
			java.lang.Thread thread;
			boolean isStopped;

			public void start () {
				if( thread == null)
					thread = new Thread( this);
				thread.start();
			}

			public void run()
			{
				while( !isStopped)
				{
					// Reads from the controller, so deliveries show up without the dialog being
					// rebuilt.
					tfReceived.setText( "" + factoryInputController.getDeliveredItemsCount());
					tfTmp.setText( spendings + "");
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

		// price down
		down.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				// No lower bound, so the price can reach zero or become negative, and later
				// requests then reduce spendings.
				price--;
				tfA.setText( "" + price);
			}
		});
		// price up
		plus.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				price++;
				tfA.setText( "" + price);
			}
		});

		// request raw materials
		request.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				// The spendings field is updated at once here rather than waiting for the next
				// one-second refresh.
				requestRawMaterials();
				tfTmp.setText( "" + spendings);
			}
		});

		return d;
	}
}
