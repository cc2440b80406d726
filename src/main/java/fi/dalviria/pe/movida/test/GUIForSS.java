package fi.dalviria.pe.movida.test;

import fi.dalviria.pe.movida.analysis.StateSpaceCalculator;
import fi.dalviria.pe.movida.nces.NCES;
import fi.dalviria.pe.movida.nces.NCESLoaderDOM;
import fi.dalviria.pe.movida.util.FileFilter;
import fi.dalviria.pe.movida.util.TaskMonitor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

/**
 * GUI for State Space Computer program. GUIForSS works as a command-line
 * application but in a GUI. GUIForSS loads the NCES to be handled, creates a
 * StateSpace object based on the NCES and displays the state space in textual
 * form in the GUI. 
 */
public class GUIForSS {

	private JFrame frame;
	private JMenuBar menuBar;
	private JMenu menu1;
	private JMenuItem mItem1;
	private JMenuItem mItem2;
	private JTextArea textArea;
	private JScrollPane scrollPane;
	private JFileChooser fileChooser;
	private FileFilter fileFilter;
	private TaskMonitor monitor;
	
	private StateSpaceCalculator calculator;
	
	private static final String newline = "\n";

	private GUIForSS() {
		this.calculator = StateSpaceCalculator.getInstance();
		String title = "State Space Computer";
		int verticalPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
		int horizontalPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
		frame = new JFrame(title);
		menuBar = new JMenuBar();
		menu1 = new JMenu("File");
		mItem1 = new JMenuItem("Load NCES");
		mItem2 = new JMenuItem("Compute state space");
		textArea = new JTextArea(40, 80);
		scrollPane = new JScrollPane(textArea, verticalPolicy,
				horizontalPolicy);
		fileChooser = new JFileChooser();
		fileFilter = new FileFilter();
		fileFilter.addExtension("xml");
		fileChooser.setFileFilter(fileFilter);
		
		monitor = new TaskMonitor(frame, calculator);
				
		// Registers this instance so that static calculator methods can print into this window.
		StateSpaceCalculator.setGUI(this);						
	}

	/**
	 * Self reference for private instance
	 */		
	private static class GUIForSSHolder {
		/**
		 * Holder idiom: the window is created lazily on the first getInstance call, and class
		 * initialization guarantees it is built only once.
		 */
		private static GUIForSS instance = new GUIForSS();
	}	
	
	/**
	 * Gets and creates if necessary instance
	 */		
	public static GUIForSS getInstance() {
		return GUIForSSHolder.instance;
	}				
	
	/**
	 * Launches the frame
	 */	
	private void launchFrame() {
		frame.setSize(400, 400);
		frame.setLayout(new BorderLayout());
		JFrame.setDefaultLookAndFeelDecorated(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		textArea.setEditable(false);

		menuBar.add(menu1);
		menu1.add(mItem1);
		menu1.add(mItem2);

		mItem1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Open file chooser
				int returnVal = fileChooser.showOpenDialog(frame);
				// If file is selected, try to open it
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					// Get the selected file
					File file = fileChooser.getSelectedFile();
					String fileString = file.getName();
					String pathString = file.getPath();
					// Strips the file name from the full path, leaving the directory with its
					// trailing separator, for example "/x/y/m.xml" gives "/x/y/".
					pathString = pathString.substring(0, pathString.length()
							- fileString.length());
					NCESLoaderDOM loader = new NCESLoaderDOM();
					NCES nces = loader.load(fileString,pathString);
					textArea.append("Opening file "+ fileString + "." + newline);
					// The loaded model is stored even when loading failed, so a later computation
					// can receive null.
					calculator.setNCES(nces);
					if (nces!=null) println("Load succesful.");
					else println("Load failed.");
				}
				// If cancelled, report it
				else {
					textArea.append("Open command cancelled." + newline);
				}
			}
		});
		
		mItem2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Runnable calculatorTask = new Runnable() {
					public void run() {
						NCES nces = calculator.getNCES();
						StateSpaceCalculator.displayStateSpace(
								StateSpaceCalculator.computeStateSpace(nces)); 
					}
				};
				// Runs the computation off the event dispatch thread so the window stays
				// responsive while the state space is built.
				new Thread(calculatorTask).start();
			}
		});

		frame.getContentPane().add(menuBar, BorderLayout.NORTH);
		frame.getContentPane().add(scrollPane, BorderLayout.CENTER);
		frame.pack();
		frame.setVisible(true);
		
		
		// The monitor is started only after the frame is shown, because it is created with the
		// frame as its owner.
		monitor.start();
	}
		
	/**
	 * Prints given String to the frame
	 */		
	public void print(String s) {
		textArea.append(s);
	}

	/**
	 * Prints given int to the frame
	 */		
	public void print(int i) {
		print(Integer.toString(i));
	}

	/**
	 * Rewrites last line. 
	 */		
	public void printToStartOfLine(String s) {
		int text = textArea.getText().length();
		// If document is empty, start from 0
		int oldLine = 0;
		int lineCount = textArea.getLineCount();
		// If there are lines, start from the offset of last line
		if (lineCount>0) {
			try {
				// If the offset lookup fails, oldLine stays 0 and the whole text is cleared.
				oldLine = textArea.getLineStartOffset(lineCount-1);
			} catch (BadLocationException exception){
				System.out.println("Error in location!");
			}			
		}
		// Remove the last line
		textArea.replaceRange("", oldLine, text);
		// Print the rest
		print(s);
	}

	/**
	 * Prints given String to the frame and adds trailing new line
	 */		
	public void println(String s) {
		textArea.append(s + newline);
		// Scroll to the bottom
		JScrollBar verticalBar = scrollPane.getVerticalScrollBar();
		// Moves the scroll bar to its maximum after appending so the newest line stays visible.
		verticalBar.setValue(verticalBar.getMaximum());
	}
	
	/**
	 * Prints given int to the frame and adds trailing new line
	 */		
	public void println(int i) {
		println(Integer.toString(i));
	}
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The frame is built on the event dispatch thread, as Swing components require.
				GUIForSS.getInstance().launchFrame();
			}
		});

	}
}
