/*
 * Counts stored stock of products A, B and C and of raw materials, and shows the counts in a Swing
 * dialog. storeProduct raises the counter for a product's type, and the setters overwrite counts
 * directly. The dialog is built once, and a background thread copies the four counters into its
 * fields every second. Each Dispatch button does nothing while its count is zero and otherwise
 * calls the matching dispatch method. dispatchRaw forwards to the WarehouseController given at
 * construction.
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

public class Warehouse {
	private int amountOfA;
	private int amountOfB;
	private int amountOfC;
	private int amountOfRaw;
	/**
	 * Used only by dispatchRaw to ask for raw materials.
	 */
	private WarehouseController warehouseController;
	
	private JDialog dialog;

	public Warehouse(WarehouseController warehouseController) {
		this.warehouseController = warehouseController;
	}
	
	public int getNumberOfA() { return amountOfA; }
	public int getNumberOfB() { return amountOfB; }
	public int getNumberOfC() { return amountOfC; }
	public int getNumberOfRaw() { return amountOfRaw; }
	
	public void setNumberOfA(int amount) { amountOfA = amount; }
	public void setNumberOfB(int amount) { amountOfB = amount; }
	public void setNumberOfC(int amount) { amountOfC = amount; }
	public void setNumberOfRaw(int amount) { amountOfRaw = amount; }
	
	/**
	 * A type outside the four known ones is ignored; this method never lowers a count.
	 */
	public void storeProduct(Product p) {
		switch (p.getType()) {
		case Product.A_TYPE:
			amountOfA++;
			break;
		case Product.B_TYPE:
			amountOfB++;
			break;
		case Product.C_TYPE:
			amountOfC++;
			break;
		case Product.RAW_TYPE:
			amountOfRaw++;
		}
	}
	
	/**
	 * Later calls return the first dialog, ignore the arguments and start no second updater.
	 */
	public JDialog getDialog(Frame f, String title, boolean modal, URL img) {
		// helper type for the UI updater thread
		abstract class UpdateRunnable implements Runnable {
			public abstract void start();
			public abstract void stop();
			public void run() {}
		}
		if (dialog != null)	return dialog; // singleton instance
		dialog = new JDialog(f, title, modal);
		dialog.getContentPane().setLayout(new BorderLayout());

		JLabel l = new JLabel(new ImageIcon(img));
		dialog.getContentPane().add("North", l);

		// 5 rows: a header row padded with an empty label to keep the two columns aligned, then
		// one row each for A, B, C and raw.
		JPanel p = new JPanel(new GridLayout(5, 2));
		p.add(new JLabel("Stored items:")); p.add(new JLabel());
		
		p.add(new JLabel("Products A (amount):"));
		JPanel pA = new JPanel();
		final JTextField tfA = new JTextField("" + amountOfA, 6);
		tfA.setEnabled(false);
		JButton dispatchA = new JButton("Dispatch");
		pA.add(tfA); pA.add(dispatchA);
		p.add(pA);
		
		p.add(new JLabel("Products B (amount):"));
		JPanel pB = new JPanel();
		final JTextField tfB = new JTextField("" + amountOfB, 6);
		tfB.setEnabled(false);
		JButton dispatchB = new JButton("Dispatch");
		pB.add(tfB); pB.add(dispatchB);
		p.add(pB);
		
		p.add(new JLabel("Products C (amount):"));
		JPanel pC = new JPanel();
		final JTextField tfC = new JTextField("" + amountOfC, 6);
		tfC.setEnabled(false);
		JButton dispatchC = new JButton("Dispatch");
		pC.add(tfC); pC.add(dispatchC);
		p.add(pC);
		
		p.add(new JLabel("Raw Materials (amount):"));
		JPanel pRaw = new JPanel();
		final JTextField tfRaw = new JTextField("" + amountOfRaw, 6);
		tfRaw.setEnabled(false);
		JButton dispatchRaw = new JButton("Dispatch");
		pRaw.add(tfRaw); pRaw.add(dispatchRaw);
		p.add(pRaw);
		
		dialog.getContentPane().add("Center", p);

		JButton b = new JButton("Close");
		JPanel p2 = new JPanel();
		p2.add(b);

		dialog.getContentPane().add("South", p2);
		dialog.setSize(350, 380);
		dialog.setResizable(true);
		
		// start UI updater thread
		UpdateRunnable ui = new UpdateRunnable() {
			Thread thread; boolean isStopped; // thread support
			public void start() { if (thread == null) thread = new Thread(this);
								  thread.start(); }
			// Copies all four stock counts into the read-only fields once per second until stop
			// sets the flag.
			public void run() {
				while (!isStopped) {
					tfA.setText(""+amountOfA);
					tfB.setText(""+amountOfB);
					tfC.setText(""+amountOfC);
					tfRaw.setText(""+amountOfRaw);
					try { thread.sleep(1000); } catch (Exception e) {}
				}
			}
			public void stop() { isStopped = true;	}
		};
		ui.start();

		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dialog.setVisible(false);
			}
		});
		
		dispatchA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only an exact zero blocks the call; any other count goes on to dispatchA.
				if (amountOfA == 0) // nothing to dispatch
					return;
				dispatchA();
			}
		});
		dispatchB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (amountOfB == 0) // nothing to dispatch
					return;
				dispatchB();
			}
		});
		dispatchC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (amountOfC == 0) // nothing to dispatch
					return;
				dispatchC();
			}
		});
		dispatchRaw.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (amountOfRaw == 0) // nothing to dispatch
					return;
				dispatchRaw();
			}
		});

		return dialog;
	}
	
	public void dispatchA() { }
	
	public void dispatchB() { }
	
	public void dispatchC() { }
	
	/**
	 * The raw count itself is not changed here; any restock has to come back through storeProduct
	 * or setNumberOfRaw.
	 */
	public void dispatchRaw() {
		warehouseController.requestRawMaterials();
	}
	
}
