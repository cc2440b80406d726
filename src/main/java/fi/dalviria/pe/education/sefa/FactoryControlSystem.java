/*
 * Builds the factory simulation's main window as one shared instance: it loads the factory model
 * into the Simulator, creates the conveyors, four machine controllers, warehouse and factory input
 * and output controllers, wires their inputs and outputs into one material flow and starts them,
 * then adds buttons that open the purchase, sales, delivery, warehouse and planning views. The
 * constructor fixes the order: layout first so the simulator exists, controllers next so sales,
 * delivery and purchase exist before the button listeners use them, and the redraw thread last.
 * That thread repaints the simulator canvas about every 100 ms until stop() is called.
 */
package fi.dalviria.pe.education.sefa;

import fi.dalviria.pe.movida.simulator.SimulationModel;
import fi.dalviria.pe.movida.simulator.Simulator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Collection;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FactoryControlSystem extends JFrame implements Runnable {
	/**
	 * Static, so one pair of speed values is shared by every reader; setSpeed writes both, and
	 * getDispInterval and getITimeInterval read them back.
	 */
	public static int palletFlowSpeedDisp = 2;
	public static int palletFlowSpeedTime = 50;	
	
	/**
	 * Created in initControllers and read by the plan listeners through getProductionPlan, so they
	 * all change the same plan object.
	 */
	ProductionPlan productionPlan;
	
	/**
	 * Holds, in insertion order, the eight conveyors, the four machine controllers and the factory
	 * output controller; the warehouse and factory input controllers are not put in it.
	 */
	private Vector controllers = new Vector();
	
	private MachineController machine1Controller;
	private MachineController machine2Controller;
	private MachineController machine3Controller;
	private MachineController machine4Controller;
	
	//A simulator
	private Simulator simulator;
	private SimulationModel simulationModel;
	
	/**
	 * Set only by stop(); the run loop checks it once per pass.
	 */
	private boolean isStopped;
	/**
	 * Created lazily in start() with this frame as its Runnable.
	 */
	private Thread thread;
	private Delivery delivery;
	private Purchase purchase;
	private Sales sales;
	
	//Icons and the factory model resource
	private final URL factoryIcon = getClass().getResource("factory.gif");
	/**
	 * These URLs are resolved against this class's package when the object is built, before the
	 * constructor body runs, so initLayout and initComponents can already use them.
	 */
	private final URL deliveryInIcon = getClass().getResource("delivery_in.gif");
	private final URL deliveryOutIcon = getClass().getResource("delivery_out.gif");
	final URL planningIcon = getClass().getResource("planning.gif");
	private final URL salesIcon = getClass().getResource("sales.gif");
	final URL warehouseIcon = getClass().getResource("warehouse.gif");
	private final URL factoryModel = getClass().getResource("sefa_factory.sim");
   /**
    * The single instance handed out by getInstance.
    */
   private static FactoryControlSystem fcs;

   /**
    * Kept as a field, unlike the other conveyors, so getOutputConveyor can return it; the rest are
    * reachable only through the controllers collection.
    */
   private Conveyor7 conveyor7;
	
	/**
	 * Private so only getInstance creates the frame; each init step depends on the one before it,
	 * as noted above.
	 */
	private FactoryControlSystem() {
		super();
		//Set the title for this frame
		this.setTitle("Factory Control System");
		
		//Initialize Graphical Layout
		initLayout();
		
		//Initialize Controllers
		initControllers();
		
		//Initialize components
		initComponents();
		
		//Start Factory System
		start();
	}

	//For the singleton pattern
	public static FactoryControlSystem getInstance() {		
		//Handle singleton instance
		if (fcs == null) {			
			// By the time this assignment happens the constructor has already started the redraw
			// thread and every controller.
			fcs = new FactoryControlSystem();	
		  
			// Closing this frame ends the whole JVM, taking the simulator window and controller
			// threads with it.
			fcs.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			fcs.setSize(300, 300);
		}
		// Later calls return the same frame without rebuilding anything.
		return fcs;
	}  
	
	public void start(){
		// The Thread is built once; a second start() call reuses it, and Thread.start throws
		// IllegalThreadStateException on a thread already started.
		if (thread == null) thread = new Thread(this);
		thread.start();		
	}	
	
	public void stop(){
		// The loop sees the flag only after its current sleep and redraw, so one more repaint can
		// follow this call.
		isStopped = true;
	}	
	
	public void setSpeed(int pallets, int seconds){
		// Static writes, so the new speed is seen through every FactoryControlSystem reference.
		palletFlowSpeedDisp = pallets;
		palletFlowSpeedTime = seconds;
	}
	
	public int getITimeInterval(){ return palletFlowSpeedTime; }
	
	public int getDispInterval(){ return palletFlowSpeedDisp;}
	
	public static void main(String[] args){
		//Get a Factory
		FactoryControlSystem factory = FactoryControlSystem.getInstance();
		
		//Set visible
		factory.setVisible(true);
	}
	
	/**
	 * Redraws the simulation model periodically until stopped
	 */
	public void run() {
		// Each pass sleeps 100 ms, then repaints; any exception from the sleep, such as an
		// interrupt, is swallowed and the loop goes on.
		while(!isStopped){
			try { Thread.sleep(100); }
		   catch (Exception ex) {}
		   
			//Redraw Simulation Model
			simulator.updateCanvas();			
		}		
	}

	public void initLayout() {
		// Creates the model only when none is set, so a repeated call reloads the resource into
		// the existing model.
		if (simulationModel == null){
			//Create the model
			simulationModel = new SimulationModel();
			//Set a name for the simulation Model
			simulationModel.setName("Factory");
		}
		factoryModel.getPath();
		
		//Load this resource as the factory model
		simulationModel.load(factoryModel); 

		//Get the Simulator
		simulator = Simulator.getInstance(false);

		//Set the simulation Model
		simulator.setSimulationModel(simulationModel);
		
		//Set Simulator size and visibility
		simulator.setSize(640,480);
		// The simulator window is shown here, during construction, before this frame itself is
		// made visible.
		simulator.setVisible(true);
		
		//Redraw Simulation Model
		simulator.updateCanvas();		
	}
	
	/**
	 * Controllers are created here
	 */
	public void initControllers() {		
		//Controllers for Production Plan
		productionPlan = new ProductionPlan(this);
		
		// Sales gets the delivery object and the production plan, and the plan gets purchase, so
		// each is linked before any dialog can open.
		delivery = new Delivery();
		sales = new Sales();		
		sales.setDelivery(delivery);
		sales.setProductionPlan(productionPlan);
		purchase = new Purchase();
		productionPlan.setPurchase(purchase);

		// Its output is the source feeding conveyor 0, the start of the material flow.
		factoryInputController = new FactoryInputController();			
		factoryInputController.setFactoryControlSystem(this);		
		
		Conveyor0 conveyor0 = new Conveyor0(this);		
		Conveyor1 conveyor1 = new Conveyor1(this);
		Conveyor2 conveyor2 = new Conveyor2(this);
		Conveyor3 conveyor3 = new Conveyor3(this);
		Conveyor4 conveyor4 = new Conveyor4(this);
		Conveyor5 conveyor5 = new Conveyor5(this);
		Conveyor6 conveyor6 = new Conveyor6(this);
		conveyor7           = new Conveyor7(this);
	
		//Set IO
		conveyor0.getInputA().setOutput(factoryInputController.getOutput());
		// Together with the line above, this forms the input chain: factory input to conveyor 0,
		// then 1, then 2; an Input is given its upstream Output, an Output its downstream Input.
		conveyor0.getOutputB().setInput(conveyor1.getInputA());
		conveyor1.getOutputB().setInput(conveyor2.getInputA());	
		// Second chain: conveyor 5 feeds 6, which feeds 7, the conveyor leading to factory output.
		conveyor5.getOutputB().setInput(conveyor6.getInputA());	
		conveyor6.getOutputB().setInput(conveyor7.getInputA());			

		//Add to controllers
		controllers.addElement(conveyor0);
		controllers.addElement(conveyor1);		
		controllers.addElement(conveyor2);
		controllers.addElement(conveyor3);		
		controllers.addElement(conveyor4);
		controllers.addElement(conveyor5);
		controllers.addElement(conveyor6);
		controllers.addElement(conveyor7);		

		//Controller for the first Machine
		machine1Controller = new MachineController(1, this);
		// Position is an inner class, so it is created on the machine controller it belongs to;
		// each machine gets one position with fixed coordinates, a location name and its own Input
		// and Output.
		Controller.Position machine1Position = machine1Controller.new Position();
		machine1Position.setX(196);
		machine1Position.setY(474);
		machine1Controller.addPosition(machine1Position);
		// All four machines get the same cycle value of 1000.
		machine1Controller.getMachine().setCycle(1000);
		
		// The inputB and outputA variables are reassigned for each later machine, so each machine
		// ends up with fresh Input and Output objects.
		Input inputB = new Input();
		Output outputA = new Output();
		machine1Position.setController(machine1Controller);		
		
		//Set IO
		conveyor2.getOutputD().setInput(inputB);
		// Machine 1 takes from conveyor 2's output D and delivers into conveyor 4's input A.
		conveyor4.getInputA().setOutput(outputA);
		outputA.setPosition(machine1Position);
		inputB.setPosition(machine1Position);

		machine1Position.setLocation("Machine 1");
		
		//Add to controllers
		controllers.addElement(machine1Controller);
		
		//Controller for the second machine
		machine2Controller = new MachineController(2,this);
		machine2Controller.getMachine().setCycle(1000);
		
		Controller.Position machine2Position = machine2Controller.new Position();
		machine2Position.setX(324);
		machine2Position.setY(474);
		machine2Controller.addPosition(machine2Position);
		
		inputB = new Input();
		outputA = new Output();
		machine2Position.setController(machine2Controller);
				
		//Set IO
		conveyor2.getOutputC().setInput(inputB);
		// Machine 2 takes from conveyor 2's output C and delivers into conveyor 3's input A.
		conveyor3.getInputA().setOutput(outputA);
		outputA.setPosition(machine2Position);
		inputB.setPosition(machine2Position);
		
		machine2Position.setLocation("Machine 2");
		
		//Add to controllers
		controllers.addElement(machine2Controller);
		
		//Controller for the third machine
		machine3Controller = new MachineController(3,this);
		machine3Controller.getMachine().setCycle(1000);
		
		Controller.Position machine3Position = machine3Controller.new Position();
		machine3Position.setX(514);
		machine3Position.setY(474);
		machine3Controller.addPosition(machine3Position);	
		
		inputB = new Input();
		Input inputC = new Input();
		outputA = new Output();
		machine3Position.setController(machine3Controller);		
		
		//Set IO
		conveyor2.getOutputB().setInput(inputB);	
		// Machine 3 has two inputs, from conveyor 2's output B and conveyor 3's output B, so parts
		// from machine 2 reach it through conveyor 3; its output goes to conveyor 4's input B.
		conveyor3.getOutputB().setInput(inputC);			
		conveyor4.getInputB().setOutput(outputA);
		outputA.setPosition(machine3Position);
		inputB.setPosition(machine3Position);
		inputC.setPosition(machine3Position);		
		machine3Position.setLocation("Machine 3");
		
		//Add to Controllers
		controllers.addElement(machine3Controller);
		
		//Controller for the fourth machine
		machine4Controller = new MachineController(4, this);
		machine4Controller.getMachine().setCycle(1000);
		
		Controller.Position machine4Position = machine4Controller.new Position();
		machine4Position.setX(514);
		machine4Position.setY(175);
		machine4Controller.addPosition(machine4Position);
		
		inputB = new Input();
		outputA = new Output();
		machine4Position.setController(machine4Controller);	
		
		//Set IO
		conveyor5.getInputA().setOutput(outputA);
		// Machine 4 takes from conveyor 4's output C, which collects from machines 1 and 3, and
		// delivers into conveyor 5, the start of the second chain.
		conveyor4.getOutputC().setInput(inputB);
		outputA.setPosition(machine4Position);
		inputB.setPosition(machine4Position);		
		
		machine4Position.setLocation("Machine 4");
		
		//Add to Controllers
		controllers.addElement(machine4Controller);
		
		/**WarehouseController for the Warehouse (2 inputs, 2 outputs)
		 * 
		 */
		warehouseController = new WarehouseController(this);	
		// The warehouse sits beside conveyors 1 and 6: it takes from their C outputs and feeds
		// their C inputs, linking the input and output chains.
		warehouseController.getInputA().setOutput(conveyor1.getOutputC());
		warehouseController.getInputB().setOutput(conveyor6.getOutputC());		
		warehouseController.getOutputA().setInput(conveyor1.getInputC());	
		warehouseController.getOutputB().setInput(conveyor6.getInputC());		
		
		//Create Factory Output Controller
		factoryOutputController = new FactoryOutputController(this);

		//Set Input for Factory Output Controller
		conveyor7.getOutputB().setInput(factoryOutputController.getInput());
		
		//Add to controller		
		controllers.addElement(factoryOutputController);	
		
		//Start Factory Input Controller
		factoryInputController.start();
		
		//Start conveyor#0
		conveyor0.start();
		
		//Start other conveyors
		conveyor1.start();
		// Started right after conveyor 1, whose C connections it shares; it is started but not
		// added to the controllers collection.
		warehouseController.start();
		conveyor2.start();
		conveyor3.start();
		conveyor4.start();
		conveyor5.start();
		conveyor6.start();
		conveyor7.start();
		
		//Start the machine controllers
		machine1Controller.start();
		machine2Controller.start();
		machine3Controller.start();
		machine4Controller.start();
		
		//Factory Output Controller
		factoryOutputController.start();

		// Delivery and purchase get their controllers only after everything is started, although
		// both objects were created earlier.
		delivery.setFactoryOutputController(factoryOutputController);
		purchase.setFactoryInputController(factoryInputController);
	}
	
	//Various components within the factory
	private JButton buttPurchase = new JButton("Purchase");
	private JButton buttSales = new JButton("Sales");
	private JButton buttDelivery = new JButton("Delivery");
	private JButton buttWarehoure = new JButton("Warehouse");
	/**
	 * Package-private, so other classes in this package can use it directly as well as through the
	 * getter.
	 */
	WarehouseController warehouseController;
	private FactoryInputController factoryInputController;
	private FactoryOutputController factoryOutputController;

	/**
	 * Uses the content pane's BorderLayout: Sales at top, Delivery left, factory image in the
	 * centre, Purchase right, planning and warehouse buttons at the bottom.
	 */
	public void initComponents() {
		//Create panels
		JButton buttPlanning = new JButton("Production Planning");		
		JPanel titlePanel = new JPanel();
		JPanel deliveryPanel = new JPanel();
		JPanel factoryPanel = new JPanel();
		JPanel purchasePanel = new JPanel();
		JPanel planningPanel = new JPanel();			
		
		titlePanel.add(buttSales);
		getContentPane().add("North",titlePanel);
		deliveryPanel.add(buttDelivery);
		getContentPane().add("West",deliveryPanel);
		factoryPanel.add(new JLabel(new ImageIcon(factoryIcon)));
		getContentPane().add("Center",factoryPanel);
		purchasePanel.add(buttPurchase);
		getContentPane().add("East",purchasePanel);
		planningPanel.add(buttPlanning);
		planningPanel.add(buttWarehoure);
		
		getContentPane().add("South",planningPanel);		

		//Create listeners to the above components
		buttPurchase.addActionListener(new ActionListener() {
			// Each click asks purchase for its dialog and shows it; this depends on purchase set
			// in initControllers.
			public void actionPerformed(ActionEvent evt) {				
					purchase.getDialog(FactoryControlSystem.this,
										"Purchase Raw Materials",
										false,
										deliveryInIcon
										).setVisible(true);						
			}
		});	
		
		buttSales.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {	
				abstract class UpdateRunnable implements Runnable{
					abstract public void start();
					abstract public void stop();					
					public void run(){}					
				}		
					
				sales.getDialog(FactoryControlSystem.this,
									 "Sales", 
									 false,
									 salesIcon
									).setVisible(true);
			}
		});	
		
		buttDelivery.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				abstract class UpdateRunnable implements Runnable{
					abstract public void start();
					abstract public void stop();					
					public void run(){}					
				}
					
				delivery.getDialog(FactoryControlSystem.this,
										"Delivery",
										false,
										deliveryOutIcon
										).setVisible(true);				
			}
		});	
		// Warehouse and planning clicks are handled by separate listener classes that get this
		// frame.
		buttWarehoure.addActionListener(new WarehouseButtonListener(this));	
		
		buttPlanning.addActionListener(new PlanningButtonListener(this));		
	}
	
	//Request and processed Order
	public void requestDestination(Product product, Controller destination) {
		// Looks up the order for this product and destination; when the plan returns null nothing
		// changes, otherwise that order is marked in process.
		Order order = productionPlan.getOrder(product,destination);
		if (order != null) order.setStatus(Order.IN_PROCESS_STATE);
	}
	
	//<GETTER AND SETTER>
	public ProductionPlan getProductionPlan() {
		return productionPlan;
	}
	
	public void setProductionPlan(ProductionPlan productionPlan) {
		this.productionPlan = productionPlan;
	}

	public WarehouseController getWarehouseController() {
		return warehouseController;
	}

	public void setWarehouseController(WarehouseController warehouseController) {
		this.warehouseController = warehouseController;
	}

	public FactoryInputController getFactoryInputController() {
		return factoryInputController;
	}

	public void setFactoryInputController(
			FactoryInputController factoryInputController) {
		this.factoryInputController = factoryInputController;
	}

	public FactoryOutputController getFactoryOutputController() {
		return factoryOutputController;
	}

	public void setFactoryOutputController(
			FactoryOutputController factoryOutputController) {
		this.factoryOutputController = factoryOutputController;
	}

	public Collection getControllerss() {		
		// Returns the live Vector itself, so callers see and can change the same collection the
		// frame keeps.
		return controllers;
	}	
	
   public void addControllers(Controller controller){
   	// contains uses equals, so a controller already present, or one equal to it, is not added
   	// twice.
   	if (!controllers.contains(controller)) controllers.add(controller);
   }
   
   public void removeControllers(Controller controller){
   	// Removes only the first matching entry; an absent controller leaves the collection unchanged.
   	controllers.remove(controller);
   }

	public MachineController getMachine1Controller() {
		return machine1Controller;
	}

	public void setMachine1Controller(MachineController machine1Controller) {
		this.machine1Controller = machine1Controller;
	}

	public MachineController getMachine2Controller() {
		return machine2Controller;
	}

	public void setMachine2Controller(MachineController machine2Controller) {
		this.machine2Controller = machine2Controller;
	}

	public MachineController getMachine3Controller() {
		return machine3Controller;
	}

	public void setMachine3Controller(MachineController machine3Controller) {
		this.machine3Controller = machine3Controller;
	}

	public MachineController getMachine4Controller() {
		return machine4Controller;
	}
	
	public Controller getOutputConveyor() {
		// Conveyor 7's output B feeds the factory output controller, so this is the last conveyor
		// before output.
		return conveyor7;
	}	

	public void setMachine4Controller(MachineController machine4Controller) {
		this.machine4Controller = machine4Controller;
	}

	
	public Simulator getSimulator(){
		return simulator;
	}
	
	public void setSimulator(Simulator simulator) {
		this.simulator = simulator;
	}

	public SimulationModel getSimulationModel() {
		return simulationModel;
	}

	public void setSimulationModel(SimulationModel simulationModel) {
		this.simulationModel = simulationModel;
	}

	public Sales getSales() {
		return sales;
	}
	
	//</GETTER AND SETTER>	
}
