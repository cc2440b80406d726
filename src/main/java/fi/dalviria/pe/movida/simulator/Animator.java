/*
 * Shows a fixed-size Swing window with the source and destination models of an AnimationRules
 * object, plus buttons to edit the rules and to start and stop the animation. Activate launches an
 * AnimatorWorker. Its background loop runs the actions of each enabled rule whose check passes,
 * then repaints the simulator canvas on the event thread and sleeps one second, repeating until
 * shouldStop is set. Stop only sets that flag; the worker's done method then clears the worker and
 * reports the stop. The setters for Simulator, ExecScenario and AnimationRules keep two-way links
 * by calling back into the other object.
 */
package fi.dalviria.pe.movida.simulator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class Animator extends JFrame implements ActionListener {
	private ExecScenario execScenario;
	private AnimationRules animationRules = new AnimationRules();
	private Simulator simulator;
	private JTextField tfSource;
	private JTextField tfDestination;
	/**
	 * Worker for the current run; done sets it to null, so each start builds a new one, since a
	 * SwingWorker executes only once.
	 */
	private AnimatorWorker thread;
	/**
	 * True while no worker runs; startAnimation refuses to start when it is false.
	 */
	private boolean isStopped = true;
	/**
	 * Stop request, checked by the background loop before each pass.
	 */
	private boolean shouldStop = false;
	private JButton activateButton;
	private JButton stopButton;
	
	public Animator(Simulator simulator) {
		setSimulator(simulator);
		initComponents();
		setTitle("Animator");
	}

	public void initComponents() {
		JPanel mainPanel = new JPanel(new GridLayout(2, 2));

		JLabel sourceDescr = new JLabel("Source Model:");
		JPanel sourcePanel = new JPanel();
		tfSource = new JTextField(10);
		tfSource.setEditable(false);
		JButton sourceButton = new JButton("...");
		sourcePanel.add(tfSource);
		sourcePanel.add(sourceButton);

		JLabel destDescr = new JLabel("Destination Model:");
		JPanel destPanel = new JPanel();
		tfDestination = new JTextField(10);
		tfDestination.setEditable(false);
		JButton destButton = new JButton("...");
		destPanel.add(tfDestination);
		destPanel.add(destButton);

		mainPanel.add(sourceDescr);
		mainPanel.add(sourcePanel);
		mainPanel.add(destDescr);
		mainPanel.add(destPanel);

		JPanel buttonPanel = new JPanel();
		JButton rulesButton = new JButton("Specify Rules...");

		activateButton = new JButton("Activate");
		stopButton = new JButton("Stop");

		rulesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				animationRules.setSize(640, 480);
				animationRules.setVisible(true);
			}
		});

		activateButton.addActionListener(this);
		stopButton.addActionListener(this);
		
		buttonPanel.add(rulesButton);
		buttonPanel.add(activateButton);
		buttonPanel.add(stopButton);

		this.getContentPane().add("Center", mainPanel);
		this.getContentPane().add("South", buttonPanel);
		this.setSize(350, 140);
		this.setResizable(false);
	}

	// Implementation of ActionListener interface. Handles the Activate and
	// Stop buttons
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source == activateButton)
			startAnimation();
		else if (source == stopButton)
			stop();
	}
	
	private void startAnimation() {
		if (!isStopped)
			JOptionPane.showMessageDialog(this,
					"The animator is already running. It must be stopped before it can be restarted.",
					"Already running", JOptionPane.ERROR_MESSAGE);
		else
			start();
	}	
	
	public ExecScenario getExecScenario() {
		return execScenario;
	}

	public void setExecScenario(ExecScenario execScenario) {
		// The identity check ends the mutual recursion: execScenario.setAnimator calls back here,
		// finds the field already equal, and returns.
		if (this.execScenario != execScenario) {
			this.execScenario = execScenario;
			if (execScenario != null)
				execScenario.setAnimator(this);
		}
	}
	
	public AnimationRules getAnimationRules() {
		return animationRules;
	}

	public void setAnimationRules(AnimationRules animationRules) {
		if (this.animationRules != animationRules) {
			this.animationRules = animationRules;
			if (animationRules != null)
				animationRules.setAnimator(this);
		}
	}

	public Simulator getSimulator() {
		return simulator;
	}

	public void setSimulator(Simulator simulator) {
		if (this.simulator != simulator) {
			this.simulator = simulator;
			if (simulator != null)
				simulator.setAnimator(this);
		}
	}
	
	public void setVisible(boolean visible) {
		// Refreshes both fields from the current rules each time the frame is shown or hidden; a
		// null model shows N/A.
		tfSource.setText(animationRules.getSourceModel() == null ? "N/A" : animationRules.getSourceModel().toString());
		tfDestination.setText(animationRules.getDestinationModel() == null ? "N/A" : animationRules.getDestinationModel().toString());
		super.setVisible(visible);
	}
	
	public void stop() {
		// Only requests a stop, and does nothing when idle; the loop first finishes its current
		// pass and its one-second sleep.
		if (!isStopped)
			shouldStop = true;
	}
	
	public void start()	{
		// The flag is cleared first; if there are no rules, the method returns with isStopped
		// still true, so nothing runs.
		shouldStop = false;
		if (animationRules.getRules() == null) {
            simulator.messageToUser("Animatior: Please define animation rules first");
            return;
		}
		if (thread == null)
			thread = new AnimatorWorker();
		isStopped = false;
		simulator.messageToUser("Animator is started.");
		thread.execute();
	}
	
	class AnimatorWorker extends SwingWorker<Void, Void> {
		@Override
        public Void doInBackground() {
			while (!shouldStop) {
	        	// The rule count is read again on each iteration, so the loop follows the current
	        	// vector.
	        	for (int i = 0; i < animationRules.getRules().size(); i++) {
	        		Rule rule = animationRules.getRules().elementAt(i);
	        		if (rule.isEnabled()) {
	        			if (rule.check())
	        				rule.executeActions();
	        		}
	        	}
	        	try {
					// invokeAndWait holds the worker until the repaint on the event thread
					// completes, so rule passes and redraws never overlap; its exceptions are
					// ignored and the loop goes on.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
		                    simulator.updateCanvas();							
						}
					});
	        	} catch (InterruptedException e) {
	            } catch (InvocationTargetException e) {
	            }
	            try {
	            	Thread.sleep(1000);
	            } catch (Exception e) {
	            }
			}
            return null;
        }

        @Override
        protected void done() {
        	// SwingWorker calls done on the event thread after doInBackground returns; resetting
        	// both flags lets Activate start again.
        	thread = null;
			isStopped = true;
			shouldStop = false;
			simulator.messageToUser("Animator is stopped.");
        }
	}	
}
