/*
 * Shows HTML read-only in a scrollable panel and sends activated hyperlinks to the system browser
 * instead of following them inside the pane. The constructor wires the pane and link listener,
 * then starts from an empty document. setPage resets to an empty document before loading, and load
 * or URI failures are logged rather than thrown.
 */
package utils.ui;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import utils.UtilsLogging;

public class HTMLViewer extends JPanel {
    private JEditorPane m_textPane;
    
    
    public HTMLViewer() {
        m_textPane = new JEditorPane();
        m_textPane.setEditorKit(new HTMLEditorKit());
        m_textPane.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                URL clickedURL = e.getURL();

                // Hover events (ENTERED, EXITED) also arrive here, so only ACTIVATED clicks open
                // the browser; checking isDesktopSupported first keeps getDesktop from throwing on
                // platforms without desktop support.
                if (clickedURL != null && e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && Desktop.isDesktopSupported()) {
                    Desktop desktop = Desktop.getDesktop();
                    try {
                        // toURI throws URISyntaxException for URLs holding characters a URI
                        // forbids, such as an unescaped space.
                        URI uri = clickedURL.toURI();
                        desktop.browse(uri);
                    } catch (IOException ex) {
                        UtilsLogging.log(getClass(), ex);
                    } catch (URISyntaxException ex) {
                        UtilsLogging.log(getClass(), ex);
                    }
                }
            }
        });
        
        // HTMLEditorKit only fires hyperlink events while the pane is not editable, so the
        // listener above depends on this.
        m_textPane.setEditable(false);
        
        setLayout(new BorderLayout());
        add(BorderLayout.CENTER, new JScrollPane(m_textPane));
        
        clearPage();
    }
    
    
    public void setPage(URL pageUrl) {
        // A fresh document carries no page URL, so setting the same URL again reloads it instead
        // of being skipped.
        clearPage();
        try {
            m_textPane.setPage(pageUrl);
        } catch (IOException ioe) {
            UtilsLogging.log(getClass(), ioe);
        }
    }
    
    
    public final void clearPage() {
        m_textPane.setDocument(new HTMLDocument());
    }
}
