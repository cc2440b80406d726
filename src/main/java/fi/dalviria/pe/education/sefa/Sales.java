/*
 * Tracks prices, order counts, sales counts and gross revenue for product types A, B and C, and
 * shows them in a Swing dialog. Orders come in through addOrder, either from the dialog's Add
 * buttons or from callers. Each new order is counted and, while automated is on, raises the
 * matching ProductionPlan count by one. orderShipped adds the current price to gross and counts
 * the sale, cancelOrder can lower an ordered count again, and getOrder hands out the oldest
 * waiting order of a type. The dialog is built once, and a background thread copies the shared
 * counters into its fields every second.
 */
package fi.dalviria.pe.education.sefa;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Sales department simulation
 * 
 */
public class Sales {
	/*
	 * Company features
	 */
	private int priceA, priceB, priceC;
	/**
	 * Number of orders accepted per product type; raised by addOrder, lowered by cancelOrder, and
	 * overwritten by the setters.
	 */
	private int orderedA, orderedB, orderedC;
	/**
	 * Number of shipped orders per product type; only orderShipped raises these.
	 */
	private int soldA, soldB, soldC;
	/**
	 * While true, addOrder also raises the production plan; the dialog checkbox toggles it.
	 */
	private boolean automated=true;
	/*
	 * Financials
	 */
	private int gross;
	/**
	 * Both links are set through their setters, which also point the other object back at this
	 * one.
	 */
	private Delivery delivery;
	private ProductionPlan productionPlan;
	/**
	 * Every order accepted by addOrder, in arrival order; cancelOrder only flags an order, so
	 * cancelled orders stay in this list.
	 */
	private Vector orders = new Vector();
	
	/**
	 * Built by the first getDialog call and returned unchanged by later calls.
	 */
	private JDialog dialog;
	
	// get the enter price for Product A
	public int getPriceA() { return priceA; }
	// get enter price for Product B
	public int getPriceB() { return priceB; }
	// get enter price for Product C
	public int getPriceC() { return priceC; }
	// get sold amount for Product A
	public int getSoldA() {	return soldA; }
	// get sold amount for Product B
	public int getSoldB() { return soldB; }
	// get sold amount for Product C
	public int getSoldC() { return soldC; }
	// set enter price for Product A
	public void setPriceA(int price) { priceA = price; }  
	// set enter price for Product B
	public void setPriceB(int price) { priceB = price; }
	// set enter price for Product C
	public void setPriceC(int price) { priceC = price; }

	/**
	 * The setters overwrite the counts without touching the orders list.
	 */
	public int getOrderedA() { return orderedA; }
	public int getOrderedB() { return orderedB; }
	public int getOrderedC() { return orderedC; }
	public void setOrderedA(int a) { orderedA=a; }
	public void setOrderedB(int b) { orderedB=b; }
	public void setOrderedC(int c) { orderedC=c; }

	/**
	 * gross is the sum of prices at shipping time; setGross replaces it outright.
	 */
	public int getGross() { return gross; }
	public void setGross(int amount) {	gross = amount; }

	public Delivery getDelivery() {	return delivery; }
	// keeps both sides of the Sales-Delivery link consistent
	public void setDelivery(Delivery delivery) {
		// The identity check stops the mutual calls if Delivery.setSales links back here with the
		// same object; passing null clears only this side.
		if (this.delivery != delivery) {
			this.delivery = delivery;
			if (delivery != null)
				delivery.setSales(this);
		}
	}

	/**
	 * Later calls return the first dialog and ignore all four arguments.
	 */
	public JDialog getDialog(Frame f, String title, boolean modal, URL img) {
		// helper type for the UI updater thread
		abstract class UpdateRunnable implements Runnable {
			public abstract void start();
			public abstract void stop();
			public void run() {}
		}
		// Returning early also avoids starting a second updater thread.
		if (dialog != null)	return dialog; // singleton dialog instance
		dialog = new JDialog(f, title, modal);
		dialog.getContentPane().setLayout(new BorderLayout());

		JLabel l = new JLabel(new ImageIcon(img));
		dialog.getContentPane().add("North", l);
		//center panel
		JPanel p = new JPanel(new GridLayout(11, 2));
		p.add(new JLabel("Sales Department"));
		//Automated control panel
		JCheckBox autoFlag = new JCheckBox("automated", automated);
		JPanel controlPanel = new JPanel();
		controlPanel.add(autoFlag);
		
		p.add(controlPanel);
		
		
		p.add(new JLabel("Product A price (EUR):"));

		//begin A price panel
		final JTextField tfAprice = new JTextField("" + priceA, 6);
		JButton priceADecrease = new JButton("-");
		JPanel priceAControl = new JPanel();
		tfAprice.setEnabled(false);
		JButton priceAIncrease = new JButton("+");
		priceAControl.add(priceADecrease);
		priceAControl.add(tfAprice);
		priceAControl.add(priceAIncrease);
		
		p.add(priceAControl);
		//end A price panel
		
		p.add(new JLabel("Sold Product A (amount):"));
		// Read-only display; the updater thread refreshes it from soldA.
		final JTextField tfA = new JTextField("" + soldA, 6);
		tfA.setEnabled(false);
		JPanel panelA = new JPanel();
		panelA.add(tfA);
		p.add(panelA);
		
		//begin A order panel
		JLabel labelA  = new JLabel("Product A ordered:",JLabel.LEFT);
		JButton addOrderA = new JButton("Add");
		JPanel AOrderControl = new JPanel();
		AOrderControl.add(labelA);
		AOrderControl.add(addOrderA);
		
		p.add(AOrderControl);
		
		// Fills the right-hand cell next to the Add button; the updater thread refreshes it from
		// orderedA.
		final JTextField tfAordered = new JTextField("" + orderedA, 6);
		JPanel panelAordered = new JPanel();
		tfAprice.setEnabled(false);
		panelAordered.add(tfAordered);
		tfAordered.setEnabled(false);
		p.add(panelAordered);
		//end A order panel
		
		p.add(new JLabel("Product B price (EUR):"));
		//begin B price panel
		final JTextField tfBprice = new JTextField("" + priceB, 6);
		JButton priceBDecrease = new JButton("-");
		JPanel priceBControl = new JPanel();
		tfBprice.setEnabled(false);
		JButton priceBIncrease = new JButton("+");
		priceBControl.add(priceBDecrease);
		priceBControl.add(tfBprice);
		priceBControl.add(priceBIncrease);
		
		p.add(priceBControl);
		//end B price panel		
		
		
		p.add(new JLabel("Sold Product B (amount):" ));
		final JTextField tfB = new JTextField("" + soldB, 6);
		tfB.setEnabled(false);
		JPanel panelB = new JPanel();
		panelB.add(tfB);
		p.add(panelB);
		
		//begin B order panel
		JLabel labelB = new JLabel("Product B ordered:",JLabel.LEFT);
		JButton addOrderB = new JButton("Add");
		JPanel BOrderControl = new JPanel();
		BOrderControl.add(labelB);
		BOrderControl.add(addOrderB);
		
		p.add(BOrderControl);
		
		final JTextField tfBordered = new JTextField("" + orderedB, 6);
		JPanel panelBordered = new JPanel();
		tfAprice.setEnabled(false);
		panelBordered.add(tfBordered);
		tfBordered.setEnabled(false);
		p.add(panelBordered);
		//end B order panel
		
		p.add(new JLabel("Product C price (EUR):"));		
		//begin C price panel
		final JTextField tfCprice = new JTextField("" + priceC, 6);
		JButton priceCDecrease =  new JButton("-");
		JPanel priceCControl = new JPanel();
		tfCprice.setEnabled(false);
		JButton priceCIncrease  = new JButton("+");
		priceCControl.add(priceCDecrease);
		priceCControl.add(tfCprice);
		priceCControl.add(priceCIncrease);
		
		p.add(priceCControl);
		//end C price panel
		
		p.add(new JLabel("Sold Product C (amount):"));
		final JTextField tfC = new JTextField("" + soldC, 6);
		tfC.setEnabled(false);
		JPanel panelC = new JPanel();
		panelC.add(tfC);
		p.add(panelC);
		
		//begin C order panel
		JLabel labelC = new JLabel("Product C ordered:");
		JButton addOrderC = new JButton("Add");
		JPanel COrderControl = new JPanel();
		COrderControl.add(labelC);
		COrderControl.add(addOrderC);
		
		p.add(COrderControl);
		
		final JTextField tfCordered = new JTextField("" + orderedC, 6);
		JPanel panelCordered = new JPanel();
		tfCprice.setEnabled(false);
		panelCordered.add(tfCordered);
		tfCordered.setEnabled(false);
		p.add(panelCordered);
		//end C order panel
		
		p.add(new JLabel("Gross Income (Revenue) (EUR):"));

		//begin gross income panel
		final JTextField tfGross = new JTextField("" + gross, 6);
		JPanel grossPanel = new JPanel();
		grossPanel.add(tfGross);
		// Gross is display only; it changes solely through orderShipped or setGross.
		tfGross.setEnabled(false);
		p.add(grossPanel);
		//end gross income panel
		
		dialog.getContentPane().add("Center", p);

		//begin bottom panel
		JButton b = new JButton("Close");
		JPanel bottomPanel = new JPanel();
		bottomPanel.add(b);
		dialog.getContentPane().add("South", bottomPanel);
		//end bottom panel
		dialog.setSize(400, 480);
		// The fixed 400 by 480 size holds the 11-row grid plus the image and the Close button.
		dialog.setResizable(false);
		
		// start UI updater thread
		UpdateRunnable ui = new UpdateRunnable() {
			// The thread is created on first start; stop sets the flag, so the loop ends after its
			// current pass.
			Thread thread; boolean isStopped; // thread support
			public void start() { if (thread == null) thread = new Thread(this);
								  thread.start(); }
			// Prices are not refreshed here, because only the button listeners change them and
			// those update their own fields.
			public void run() {
				while (!isStopped) {
					tfA.setText(""+soldA);
					tfB.setText(""+soldB);
					tfC.setText(""+soldC);
					tfAordered.setText(""+orderedA);
					tfBordered.setText(""+orderedB);
					tfCordered.setText(""+orderedC);
					tfGross.setText(""+gross);
					// sleep is static, so this pauses the updater thread for one second; an
					// interruption just starts the next pass early.
					try { thread.sleep(1000); } catch (Exception e) {}
				}
			}
			public void stop() { isStopped = true;	}
		};
		ui.start();

		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// The dialog is only hidden, so a later getDialog shows the same window with the
				// updater still running.
				dialog.setVisible(false);
			}
		});
		
		// Each click moves the price by one euro. Shipments made afterwards use the new price,
		// while gross already earned keeps the old one.
		priceADecrease.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				priceA--;
				tfAprice.setText(""+priceA);
			}
		});
		
		priceAIncrease.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				priceA++;
				tfAprice.setText(""+priceA);
			}
		});
		
		
		priceBDecrease.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				priceB--;
				tfBprice.setText(""+priceB);
			}
		});
		
		priceBIncrease.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				priceB++;
				tfBprice.setText(""+priceB);
			}
		});
		
		priceCDecrease.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				priceC--;
				tfCprice.setText(""+priceC);
			}
		});
		
		
		priceCIncrease.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				priceC++;
				tfCprice.setText(""+priceC);
			}
		});
		// The new order's ID is the list size plus one; with three orders stored, it gets ID 4.
		// The field shows the count one ahead before addOrder raises orderedA.
		addOrderA.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// add order for product A
				Order o = new Order();
				o.setOrderID(orders.size() + 1);
				o.setProductType(Product.A_TYPE);
				tfAordered.setText(""+(orderedA+1));
				addOrder(o);
			}
		});
		addOrderB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// add order for product B
				Order o = new Order();
				o.setOrderID(orders.size() + 1);
				o.setProductType(Product.B_TYPE);
				tfBordered.setText(""+(orderedB+1));
				addOrder(o);
			}
		});
		addOrderC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// add order for product C
				Order o = new Order();
				o.setOrderID(orders.size() + 1);
				o.setProductType(Product.C_TYPE);
				tfCordered.setText(""+(orderedC+1));
				addOrder(o);
			}
		});

		// Only orders added after the change are affected; plans already raised are not undone.
		autoFlag.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(autoFlag.isSelected()){
						automated = true;
					} else {
						automated = false;
					}
				}
			}
		);
		
		return dialog;
	}

	// INTERNAL LOGIC OF SALES DEPARTMENT

	public void addOrder(Order o) {
		// Vector.contains compares with Order.equals; a duplicate changes neither the list, the
		// counts nor the plan.
		if (!orders.contains(o)) {
			// Gives the order a back-reference to this department.
			o.setSales(this);
			orders.addElement(o);
			int type = o.getProductType();
			// A type other than A, B or C is still stored, but no counter changes.
			switch (type) {
			case Product.A_TYPE:
				orderedA++;
				break;
			case Product.B_TYPE:
				orderedB++;
				break;
			case Product.C_TYPE:
				orderedC++;
				break;
			}
			// Needs setProductionPlan to have been called first. Example: planA 2 becomes 3 for
			// one new A order.
			if(automated){
				switch (type) {
				case Product.A_TYPE:
					productionPlan.setPlanA(1+productionPlan.getPlanA());
					break;
				case Product.B_TYPE:
					productionPlan.setPlanB(1+productionPlan.getPlanB());
					break;
				case Product.C_TYPE:
					productionPlan.setPlanC(1+productionPlan.getPlanC());
					break;
				}
			}
			// UI update happens in UI thread
		}
	}

	/**
	 * Uses the price at shipping time; with priceA at 12 for one shipment and 10 for the next,
	 * gross grows by 22. An unknown type changes nothing.
	 */
	public void orderShipped(Order o) {
		switch (o.getProductType()) {
		case Product.A_TYPE:
			gross += priceA;
			soldA++;
			break;
		case Product.B_TYPE:
			gross += priceB;
			soldB++;
			break;
		case Product.C_TYPE:
			gross += priceC;
			soldC++;
			break;
		}
	}

	/**
	 * Matches by order ID rather than by object, so a different Order object carrying the same ID
	 * cancels the stored one.
	 */
	public boolean cancelOrder(Order o) {
		int id = o.getOrderID();
		Order o2 = null;
		// Linear scan; the first order with the ID wins.
		for (int i=0; i<orders.size(); i++) {
			Order candidate = (Order) orders.elementAt(i);
			if (id == candidate.getOrderID()) {
				o2 = candidate;
				break;
			}
		}
		if (o2 == null) // no order found based on ID
			return false;

		// The product's type decides whether cancelling is allowed, so an order without a product
		// is refused.
		if (o2.getProduct() == null) // no product assigned yet
			return false;
		int type = o2.getProduct().getType();
		String status = o2.getStatus();
		// Shipped orders and orders holding a finished A, B or C product are refused; only orders
		// whose product is of some other type get cancelled.
		if ("Shipped".equals(status)) {
			// we can't cancel shipped orders
			return false;
		}
		else if (type==Product.A_TYPE || type==Product.B_TYPE || type==Product.C_TYPE) {
			// final product, we can't
			return false;

		} else { // other product types can be cancelled
			o2.setCanceled(true);
			// The counter lowered is the one for the product's final type, because the order was
			// counted under that type in addOrder.
			type = o2.getProduct().getFinalProductType();
			switch (type) {
			case Product.A_TYPE:
				orderedA--;
				break;
			case Product.B_TYPE:
				orderedB--;
				break;
			case Product.C_TYPE:
				orderedC--;
				break;
			}
			return true;
		}
	}

	/**
	 * Same two-way linking as setDelivery.
	 */
	public void setProductionPlan(ProductionPlan pp) {
		if (productionPlan != pp) {
			productionPlan = pp;
			if (pp != null)
				pp.setSales(this);
		}
	}

	// Returns the first unshipped order of the given product type
	// that has no product assigned yet.
	public Order getOrder(int productType) {
		// Orders are checked in arrival order, so the oldest waiting one is served first. A null
		// status counts as unshipped, since "Shipped".equals(null) is false.
		Order o = null;
		switch (productType) {
		case Product.A_TYPE:
			for (int i=0; i<orders.size(); i++) {
				o = (Order) orders.elementAt(i);
				if (o.getProductType() != Product.A_TYPE)
					continue;
				if (o.getProduct() == null) {
					String status = o.getStatus();
					if (!"Shipped".equals(status))
						return o;
				}
			}
			break;
		case Product.B_TYPE:
			for (int i=0; i<orders.size(); i++) {
				o = (Order) orders.elementAt(i);
				if (o.getProductType() != Product.B_TYPE)
					continue;
				if (o.getProduct() == null) {
					String status = o.getStatus();
					if (!"Shipped".equals(status))
						return o;
				}
			}
			break;
		case Product.C_TYPE:
			for (int i=0; i<orders.size(); i++) {
				o = (Order) orders.elementAt(i);
				if (o.getProductType() != Product.C_TYPE)
					continue;
				if (o.getProduct() == null) {
					String status = o.getStatus();
					if (!"Shipped".equals(status))
						return o;
				}
			}
			break;
		// Raw materials are never ordered, so there is nothing to return.
		case Product.RAW_TYPE:
			return null;
		default: // nonsense type
			return null;
		}
		return null;
	}
	
}
