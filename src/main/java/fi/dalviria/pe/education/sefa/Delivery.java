/*
 * Holds the factory output controller and the Sales link, and builds a cached dialog that shows
 * the delivered item count, refreshed by a background thread, and a button that asks the output
 * controller for an output.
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
 * Delivery sends finished products out of the Factory with the outbound lorry.
 */
public class Delivery
{
	private FactoryOutputController factoryOutputController;
	private Sales sales;

	public Delivery()
	{
	}

	/**
	 * Must be called before the first getDialog, which reads the delivered count from this
	 * controller while building the dialog.
	 */
	public void setFactoryOutputController( FactoryOutputController factoryOutputController)
	{
		this.factoryOutputController = factoryOutputController;
	}

	// keeps both sides of the Sales-Delivery link consistent
	public void setSales( Sales sales)
	{
		// The identity check ends the exchange when setDelivery calls back here with the same
		// Sales; null clears the link on this side only.
		if( this.sales != sales)
		{
			this.sales = sales;
			if( sales != null)
				sales.setDelivery( this);
		}
	}

	/**
	 * Built on the first getDialog call and returned unchanged afterwards, so later frame, title,
	 * modal and url arguments are ignored.
	 */
	private JDialog d;

	public JDialog getDialog( Frame frame, String title, boolean modal, URL url)
	{
		if( d != null)
			return d;

		d = new JDialog( frame, title, modal);
		d.getContentPane().setLayout( new BorderLayout());
		d.getContentPane().add( "North", new JLabel( new ImageIcon( url)));

		JPanel panel = new JPanel( new GridLayout( 1, 2));
		panel.add( new JLabel( "Delivered Products (amount):"));
		final JTextField tfDelivered = new JTextField( "" + factoryOutputController.getDeliveredItemsCount(), 6);
		// Disabled so the count is display only.
		tfDelivered.setEnabled( false);
		JPanel ptmp1 = new JPanel();
		ptmp1.add( tfDelivered);
		panel.add( ptmp1);
		d.getContentPane().add( "Center", panel);

		JButton close = new JButton( "Close");
		JButton request = new JButton( "Request Delivery");
		JPanel ptmp = new JPanel();
		ptmp.add( request);
		ptmp.add( close);
		d.getContentPane().add( "South", ptmp);
		d.setSize( 460, 220);
		d.setResizable( false);

		// update GUI elements
		new UpdateRunnable(){
			Thread thread;
			boolean isStopped;

			// Creates the thread once and starts it; the loop sets the field from the controller's
			// count every 1000 ms until stop sets isStopped.
			public void start () {
				if( thread == null)
					thread = new Thread( this);
				thread.start();
			}

			public void run()
			{
				while( !isStopped)
				{
					tfDelivered.setText( "" + factoryOutputController.getDeliveredItemsCount());
					try
					{
						Thread.sleep( 1000);
					}
					catch( Exception e) {}
				}
			}

			public void stop()
			{
				isStopped = true;
			}
		}.start();

		close.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				d.setVisible( false);
			}
		});

		request.addActionListener( new ActionListener(){
			public void actionPerformed( ActionEvent e){
				// the lorry leaves once a finished product waits at the factory output
				factoryOutputController.requestOutput();
			}
		});

		return d;
	}
}
