package utils.ui;

import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

import org.junit.Test;

import utils.UtilsIO;

/**
 * The Help Guide and About pages, loaded from the class path as the Help menu loads them.
 */
public class HTMLViewerTest {

	@Test
	public void helpGuideIsShown() throws Exception {
		assertShows("/resources/helpHtml/helpGuide.html", "Set as starting subtitle", "Save synchronization as", "Find Next");
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		assertShows("/resources/helpHtml/about.html", "Ixvetro Subtitles Synchronizer", "v.1.0.2");
	}

	/** Waits for the asynchronous loading of the page into an HTMLViewer to show every expected text. */
	private static void assertShows(String path, String... expected) throws Exception {
		HTMLViewer viewer = new HTMLViewer();
		// setPage loads in the background, so the document is read again and again until it holds
		// the text.
		viewer.setPage(UtilsIO.getResourceURL(path));
		// The editor pane is the view of the viewer's first child, a scroll pane.
		JEditorPane pane = (JEditorPane) ((JScrollPane) viewer.getComponent(0)).getViewport().getView();
		long deadline = System.currentTimeMillis() + 10000;
		String text;
		boolean shown;
		// The loop body runs at least once, so text is always set for the assertion message.
		do {
			Thread.sleep(50);
			Document document = pane.getDocument();
			text = document.getText(0, document.getLength());
			shown = true;
			for (String part : expected) {
				shown &= text.contains(part);
			}
		} while (!shown && System.currentTimeMillis() < deadline);
		// On failure, the message shows what had loaded by the deadline.
		assertTrue(text, shown);
	}
}
