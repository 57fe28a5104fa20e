/*
 * Checks the observed-time panel. Its millisecond spinner carries into larger units, and the panel
 * copies its time to the clipboard as an SRT time string. Another panel's wrapper accepts a
 * dropped time only when it is valid. The second test runs the panel's own main and drops strings
 * onto the panel it shows.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Container;
import java.awt.Frame;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.TransferHandler;

import org.junit.Test;

/**
 * The observed-timestamp panels: in the main window, and on their own as the panel's main shows them.
 */
public class TimestampSRTPanelTest {

	@Test
	public void spinnersCarryAndTimesMoveBetweenPanels() throws Exception {
		SyncFrame frame = new SyncFrame();
		try {
			TimestampSRTPanel start = frame.m_mainPanel.m_panelStart;
			// The millisecond spinner is the fourth child of the panel's second child.
			JSpinner millis = (JSpinner) ((Container) start.getComponent(1)).getComponent(3);
			start.setTimestamp(59999);
			// One millisecond more than 59999 carries to 60000, a full minute; one less returns to
			// 59999.
			millis.setValue(millis.getNextValue());
			assertEquals(60000, start.getTimestamp());
			millis.setValue(millis.getPreviousValue());
			assertEquals(59999, start.getTimestamp());

			Clipboard clipboard = new Clipboard("test");
			start.getTransferHandler().exportToClipboard(start, clipboard, TransferHandler.COPY);
			assertEquals("00:00:59,999", clipboard.getData(DataFlavor.stringFlavor));

			// the other panel's titled wrapper is where a dragged time is dropped
			TimestampSRTPanel end = frame.m_mainPanel.m_panelEnd;
			JComponent endWrapper = (JComponent) end.getParent();
			assertTrue(endWrapper.getTransferHandler().importData(endWrapper, clipboard.getContents(null)));
			assertEquals(59999, end.getTimestamp());
			// Sixty minutes is invalid, so the drop is refused and 59999 stays.
			assertFalse(endWrapper.getTransferHandler().importData(endWrapper, new StringSelection("00:60:00,000")));
			assertEquals(59999, end.getTimestamp());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void panelOnItsOwnTakesADroppedValidTime() {
		TimestampSRTPanel.main(new String[0]);
		// Frame.getFrames lists every frame the application made, so only a showing one holding a
		// panel is used, and it is disposed after the checks.
		for (Frame frame : Frame.getFrames()) {
			TimestampSRTPanel panel = SyncFrameTest.find(frame, TimestampSRTPanel.class);
			if (frame.isShowing() && panel != null) {
				try {
					TransferHandler handler = panel.getTransferHandler();
					// The four-digit hour 1232 is refused and the time stays 0; 232:23:45,666 is
					// accepted as 836625666 ms.
					assertFalse(handler.importData(panel, new StringSelection("1232:23:45,666")));
					assertEquals(0, panel.getTimestamp());
					assertTrue(handler.importData(panel, new StringSelection("232:23:45,666")));
					assertEquals(((232 * 60 + 23) * 60 + 45) * 1000 + 666, panel.getTimestamp());
					return;
				} finally {
					frame.dispose();
				}
			}
		}
		fail("the panel's main shows no window");
	}
}
