package fi.dalviria.pe.fast.orchestrationtools.utilities.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * A simple help browser.
 *
 */
public class HelpBrowser extends JFrame implements ActionListener, HyperlinkListener {
	private static final Logger logger = Logger.getLogger(HelpBrowser.class.getName());
	/** The url of the default help file location. */
	public static final String DEFAULT_HELP_URL = "/help/index.html";
	
	/** The path to the back image icon for the browser. */
	private static final String BACK_IMG_PATH = "/img/backIcon.GIF";
	/** The path to the forward image icon for the browser. */
	private static final String FORWARD_IMG_PATH = "/img/forwardIcon.GIF";
	/** The maximum number of buffered events for recall. */
	private static final int MAX_NUM_EVENTS = 10;
	
	/** The back button. */
	private JButton backButton;
	/** The forward button. */
	private JButton forwardButton;
	/** The canvas. */
	private JEditorPane canvas;
	
	/** The URL to the browser's main help page. */
	private URL helpLocation;
	/** A buffer list of events. */
	private Vector<HyperlinkEvent> eventList = new Vector<HyperlinkEvent>(MAX_NUM_EVENTS);
	/** The index of the current position in the event list. */
	private int eventIndex = 0;
	
	/**
	 * Constructs a new help browser using the default help location.
	 * @param title The title of the browser.
	 */
	public HelpBrowser(String title) {
		this(title, DEFAULT_HELP_URL);
	}
	
	/**
	 * Constructs a new help browser.
	 * @param title The title of the browser.
	 * @param helpUrl The URL of the main help page that this browser 
	 * 				must display.
	 */
	public HelpBrowser(String title, String helpUrl) {
		super(title);
		URL address = getClass().getResource(helpUrl);
		// A missing resource is only logged; helpLocation stays null and the failure surfaces when
		// the window is shown.
		if (address == null) {
			logger.severe("Unable to get resource " + helpUrl + "!");
		}
		
		this.helpLocation = address;
		initializeComponents();
	}
	
	/**
	 * Constructs a new help browser.
	 * @param title The title of the browser.
	 * @param helpUrl The main help location to be displayed by the browser.
	 */
	public HelpBrowser(String title, URL helpUrl) {
		super(title);
		this.helpLocation = helpUrl;
		initializeComponents();
	}
	
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// The page loads each time the window is shown; on failure the window is not made
			// visible.
			boolean success = setPages(helpLocation);
			if (!success) return;
		}
		
		super.setVisible(visible);
	}
	
	/**
	 * Initializes the components of the help browser.
	 */
	private void initializeComponents() {
		JToolBar toolbar = new JToolBar();
		
		// Create and configure the back and forward buttons
		backButton = makeNavigationButton(BACK_IMG_PATH, "Back");
		forwardButton = makeNavigationButton(FORWARD_IMG_PATH, "Forward");
		
		backButton.setEnabled(false);
		forwardButton.setEnabled(false);
		
		// add to the toolbar
		toolbar.add(backButton);
		toolbar.add(forwardButton);
		
		add(BorderLayout.NORTH, toolbar);
		
		// Pads the buffer with nulls to its full capacity; setPages clears it again before first
		// use.
		eventList.setSize(MAX_NUM_EVENTS);
		
		canvas = new JEditorPane();
		canvas.setEditable(false);
		canvas.addHyperlinkListener(this);
		
		add(BorderLayout.CENTER, canvas);
		setSize(500, 400);
	}
	
	/**
	 * Makes a navigation button.
	 * @param imagePath The path of the image.
	 * @param text The button description (alt).
	 * @return The created button.
	 */
	private JButton makeNavigationButton(String imagePath, String text) {
		JButton button = new JButton();
		button.addActionListener(this);
		
		// attempt to load the image. If failed, display only the alt text
		URL imageURL = HelpBrowser.class.getResource(imagePath);
		if (imageURL != null) {
			button.setIcon(new ImageIcon(imageURL, text));
		}
		else {
			System.err.println("Could not find image " + imagePath + ".");
			button.setText(text);
		}
		
		return button;
	}
	
	/**
	 * Sets the URL of the page to the given location.
	 * @param url The location of the page to go to.
	 * @return A flag telling whether the URL was valid.
	 */
	private boolean setPages(URL url) {
		try {
			logger.info("Setting help page URL '" + url + "'");
			eventList.clear();
			// -1 so the first addEvent increments it to 0.
			eventIndex = -1;
			
			// set the page content
			canvas.setPage(url);
			
			// send a fake click event
			HyperlinkEvent initialEvent = new HyperlinkEvent(canvas, HyperlinkEvent.EventType.ACTIVATED, url);
			addEvent(initialEvent);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, "Could not find the help pages.",
					"Missing Help Pages", JOptionPane.ERROR_MESSAGE, null);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Adds an event tot he buffer.
	 * @param event The event to add.
	 */
	private void addEvent(HyperlinkEvent event) {
		// Buffer full: drop the oldest entry so at most MAX_NUM_EVENTS pages are kept; with 10,
		// index 9 goes back to 8 before the insert.
		if (eventIndex == MAX_NUM_EVENTS - 1) {
			eventList.remove(0);
			eventIndex--;
		}
		
		eventList.insertElementAt(event, ++eventIndex);
		// remove all the buffered events after this one, since the user has branched
		// their exploration out
		eventList.setSize(eventIndex + 1);
		
		forwardButton.setEnabled(false);
		backButton.setEnabled(eventIndex > 0);
	}
	
	/**
	 * Does the functionality needed when the user presses the 
	 * back button, for example.
	 */
	private void goBack() {
		if (eventIndex == 0) {
			logger.severe("Cannot go back!");
			return;
		}
		// The index moves only when navigation succeeded, so a failed load leaves history where it
		// was.
		if (processHyperlinkEvent(eventList.get(eventIndex - 1))) {
			backButton.setEnabled(--eventIndex > 0);
			forwardButton.setEnabled(true);
		}
	}
	
	/**
	 * Does the functionality needed when the user presses the 
	 * forward button, for example.
	 */
	private void goForward() {
		if (eventIndex == eventList.size() - 1) return;
		if (processHyperlinkEvent(eventList.get(eventIndex + 1))) {
			backButton.setEnabled(true);
			// Forward stays enabled only while newer entries remain beyond the new index.
			forwardButton.setEnabled(++eventIndex < eventList.size() - 1);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == backButton) {
			goBack();
		}
		else if (source == forwardButton) {
			goForward();
		}
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Only events that actually changed the page enter history; hover events and repeats are
		// skipped.
		if (processHyperlinkEvent(e)) {
			addEvent(e);
		}
	}
	
	/**
	 * Processes the given hyperlink event.
	 * @param e The event to process.
	 * @return A flag telling whether the event was successfully processed or not.
	 */
	private boolean processHyperlinkEvent(HyperlinkEvent e) {
		if (!(e.getSource() instanceof JEditorPane)) {
			logger.severe("hyperlink event from " + e.getSource());
			return false;
		}
		
		JEditorPane pane = (JEditorPane) e.getSource();
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// verify that this link is not a duplicate event
			HyperlinkEvent current = eventList.get(eventIndex);
			// Clicking a link to the page already shown is a duplicate and does nothing.
			if (current.getClass() == e.getClass() && current.getURL().equals(e.getURL())) {
				return false;
			}
			
			if (e instanceof HTMLFrameHyperlinkEvent) {
				HTMLFrameHyperlinkEvent frameEvent = (HTMLFrameHyperlinkEvent) e;
				HTMLDocument document;
				String target = frameEvent.getTarget();
				// A "_top" target replaces the whole page; other targets update only one frame
				// through the document.
				if ("_top".equals(target)) {
					try {
						URL oldURL = pane.getPage();
						if (oldURL.equals(e.getURL())) {
							Document doc = pane.getDocument();
							// Clearing the stream description makes setPage reload the same URL
							// rather than treat it as unchanged.
							doc.putProperty(Document.StreamDescriptionProperty, null);
						}
						
						pane.setPage(e.getURL());
					} catch (IOException ioe) {
						ioe.printStackTrace();
						return false;
					}
				}
				else {
					document = (HTMLDocument) pane.getDocument();
					document.processHTMLFrameHyperlinkEvent(frameEvent);
				}
			}
			else {
				// attempt to set the page of the pane to the target of this
				// hyperlink
				try {
					URL oldURL = pane.getPage();
					if (oldURL.equals(e.getURL())) {
						Document doc = pane.getDocument();
						doc.putProperty(Document.StreamDescriptionProperty, null);
					}
					
					pane.setPage(e.getURL());
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return false;
				}
			}
		} else {
			// some other type of event. do nothing
			return false;
		}
		
		return true;
	}
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				HelpBrowser browser = new HelpBrowser("Test");
				browser.setVisible(true);
			}
		});
	}

}
