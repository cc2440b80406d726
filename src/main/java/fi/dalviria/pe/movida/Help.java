package fi.dalviria.pe.movida;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A window that shows an HTML help page given by its URL (for example
 * "file:./help/ncesanalyzer/indexNA.html", relative to the working directory) and follows its
 * links.
 */
public class Help extends JFrame implements HyperlinkListener {
    private JEditorPane page = new JEditorPane();

    public Help(String url) {
        // With no owner, the window is centred on the screen.
        this(null, url);
    }

    /** The window is placed over its owner. */
    public Help(Frame owner, String url) {
        super("Help");
        page.setEditable(false);
        page.setContentType("text/html");
        page.addHyperlinkListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
        setSize(600, 400);
        setLocationRelativeTo(owner);
        show(url);
    }

    private void show(String url) {
        try {
            page.setPage(new URL(url));
            // The title is set only after the page loaded, so a failed link keeps the previous
            // title.
            setTitle("Help - " + url);
        } catch (IOException e) {
            // On failure the pane shows the unreachable URL instead of throwing.
            page.setText("<html><body><h3>Help page not found</h3><p>" + url + "</p></body></html>");
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks are followed; the mouse entering or leaving a link is ignored. A link
        // without a usable URL gives null and is skipped.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
            show(e.getURL().toString());
        }
    }
}
