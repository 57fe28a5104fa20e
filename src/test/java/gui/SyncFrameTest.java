/*
 * Drives a SyncFrame and its SyncPanel the way a user would: opening SRT and SUB files directly or
 * by drop, picking items from each subtitle's right-click popup, setting observed times and the
 * frame-rate spinner, and searching. Synchronized output is written and read back with Ixvetro. A
 * popup is found by dispatching a popup-trigger press and scanning every window for a visible
 * JPopupMenu, then hidden again so the next lookup can't find a stale one. Validation failures are
 * checked by their InvalidParameterValuesException messages.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.Ixvetro;
import core.SRTBlock;
import core.SubtitleBlock;
import core.SubtitleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFormattedTextField;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.dnd.TransferableGeneric;
import utils.exceptions.InvalidParameterValuesException;

/**
 * The jobs of the main window, through a SyncFrame and its SyncPanel as ixvetro.Main joins them.
 * No test may reach a JOptionPane: it is modal and would block.
 */
public class SyncFrameTest {

	/**
	 * The second block carries extra text after its times, which saving must keep; the third has a
	 * text line that is only a number; the first and last contain hello in different case; the
	 * file ends without a blank line.
	 */
	private static final String SRT =
			"1\n00:00:01,000 --> 00:00:02,000\nHello world\nsecond line\n\n" +
			"2\n00:00:03,000 --> 00:00:04,500  X1:10 X2:20\nFoo bar\n\n" +
			"3\n00:00:05,000 --> 00:00:06,000\nCount down:\n10\n\n" +
			"4\n00:00:07,000 --> 00:00:08,000\nhello again\n";
	/**
	 * A bar splits lines within a block, and the blank line yields no block, so there are four
	 * blocks starting at frames 100, 300, 500 and 700.
	 */
	private static final String SUB = "{100}{200}Hello|world\n{300}{400}Foo\n\n{500}{600}bar hello\n{700}{800}end\n";

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * JUnit builds a new instance for each test, so each test gets its own frame.
	 */
	private SyncFrame m_frame = new SyncFrame();

	@After
	public void disposeFrame() {
		m_frame.dispose();
	}

	@Test
	public void startBuildsTheMainWindowWithItsMenus() {
		JMenuBar bar = m_frame.getJMenuBar();
		assertEquals(3, bar.getMenuCount());
		assertEquals(Arrays.asList("File", "Search", "Help"),
				Arrays.asList(bar.getMenu(0).getText(), bar.getMenu(1).getText(), bar.getMenu(2).getText()));
		assertSame(m_frame.m_mainPanel, m_frame.getContentPane().getComponent(0));
		assertFalse(m_frame.m_mainPanel.areAnySubsLoaded());
	}

	@Test
	public void openListsTheSubtitlesOfSrtAndSubFiles() throws Exception {
		assertTrue(m_frame.loadSubtitleFile(file("movie.srt", SRT)));
		ArrayList<SubtitleDisplayArea> areas = areas();
		assertEquals(4, areas.size());
		assertEquals(Arrays.asList("Hello world", "second line"), areas.get(0).getSubtitleBlock().getSubtitleLines());
		assertEquals(Arrays.asList("Foo bar"), areas.get(1).getSubtitleBlock().getSubtitleLines());
		assertEquals(Arrays.asList("Count down:", "10"), areas.get(2).getSubtitleBlock().getSubtitleLines());
		assertEquals("00:00:03,000", areas.get(1).getSubtitleBlock().getTimestampString());
		assertTrue(m_frame.m_menuItemExport.isEnabled());

		// A separate frame opens the SUB file and is disposed even if an assertion fails.
		SyncFrame subFrame = new SyncFrame();
		try {
			assertTrue(subFrame.loadSubtitleFile(file("movie.sub", SUB)));
			areas = subFrame.m_mainPanel.getSubtitlesPane().getSubtitles();
			assertEquals(4, areas.size());
			assertEquals(Arrays.asList("Hello", "world"), areas.get(0).getSubtitleBlock().getSubtitleLines());
			// SUB areas show their start as a frame number behind an f- prefix.
			assertEquals("f-700", areas.get(3).getSubtitleBlock().getTimestampString());
		} finally {
			subFrame.dispose();
		}
	}

	@Test
	public void droppedSubtitleFileIsOpened() throws Exception {
		// A .txt name is refused even though its content is valid SRT.
		assertFalse(drop(file("notes.txt", SRT)));
		assertFalse(m_frame.m_mainPanel.areAnySubsLoaded());
		assertTrue(drop(file("movie.sub", SUB)));
		assertEquals(4, areas().size());
	}

	@Test
	public void popupMarksStartingAndEndingSubtitles() throws Exception {
		show(SRT);
		SyncPanel panel = m_frame.m_mainPanel;
		ArrayList<SubtitleDisplayArea> areas = areas();
		// With nothing marked, the last subtitle's popup doesn't offer this item.
		assertFalse(popupItems(areas.get(3)).contains("Set as starting subtitle"));

		choose(areas.get(0), "Set as starting subtitle");
		choose(areas.get(3), "Set as ending subtitle");
		assertSame(areas.get(0), panel.m_startingSubtitleArea);
		assertSame(areas.get(3), panel.m_endingSubtitleArea);
		// Marking copies the subtitle's start into the matching observed panel: 1000 for the first
		// block, 7000 for the fourth.
		assertEquals(1000, panel.m_panelStart.getTimestamp());
		assertEquals(7000, panel.m_panelEnd.getTimestamp());
		assertEquals(SyncPanel.COLOR_STARTING_SUBTITLE, areas.get(0).getBackground());
		assertEquals(SyncPanel.COLOR_ENDING_SUBTITLE, areas.get(3).getBackground());
		assertTrue(panel.m_scrollToStartSub.isEnabled());

		choose(areas.get(1), "Copy to observed starting timestamp");
		assertEquals(3000, panel.m_panelStart.getTimestamp());
		// Clearing resets the observed start to 0, restores the default background and disables
		// the scroll button.
		choose(areas.get(0), "Clear starting subtitle");
		assertNull(panel.m_startingSubtitleArea);
		assertEquals(0, panel.m_panelStart.getTimestamp());
		assertEquals(SubtitleDisplayArea.COLOR_DEFAULT_BACKGROUND, areas.get(0).getBackground());
		assertFalse(panel.m_scrollToStartSub.isEnabled());
	}

	@Test
	public void synchronizationIsSavedAsSrtAndAsSub() throws Exception {
		show(SRT);
		SyncPanel panel = m_frame.m_mainPanel;
		markStartAndEnd(2000, 14000); // twice as slow: every time doubles

		File srtFile = m_folder.newFile("synced.srt");
		// The argument is the first index, so the fourth block is numbered 4.
		Ixvetro.writeAllBlocks(srtFile, panel.getSubsSynchronizedAsSRT(1));
		ArrayList<SubtitleBlock> srt = Ixvetro.readAllBlocks(srtFile, SubtitleType.SRT_TYPE);
		// Marked starts 1000 and 7000 map to 2000 and 14000, a factor of 12000 / 6000 = 2 with no
		// offset, so 3000-4500 becomes 6000-9000.
		assertTimes(srt, 2000, 4000, 6000, 9000, 10000, 12000, 14000, 16000);
		assertEquals(4, ((SRTBlock) srt.get(3)).getIndex());
		assertEquals(Arrays.asList("Count down:", "10"), srt.get(2).getSubtitleLines());
		// The extra text of the second block stays behind its new times.
		assertTrue(new String(Files.readAllBytes(srtFile.toPath()), StandardCharsets.UTF_8)
				.contains("00:00:06,000 --> 00:00:09,000  X1:10 X2:20\n"));

		File subFile = m_folder.newFile("synced.sub");
		Ixvetro.writeAllBlocks(subFile, panel.getSubsSynchronizedAsSUB(25));
		// At 25 fps a frame lasts 40 ms, so 2000 ms is frame 50 and 9000 ms frame 225.
		assertTimes(Ixvetro.readAllBlocks(subFile, SubtitleType.SUB_TYPE), 50, 100, 150, 225, 250, 300, 350, 400);
	}

	@Test
	public void subSourceIsSavedAsSrt() throws Exception {
		show(SUB);
		markStartAndEnd(4000, 28000); // 40 ms a frame
		File srtFile = m_folder.newFile("synced.srt");
		Ixvetro.writeAllBlocks(srtFile, m_frame.m_mainPanel.getSubsSynchronizedAsSRT(0));
		ArrayList<SubtitleBlock> srt = Ixvetro.readAllBlocks(srtFile, SubtitleType.SRT_TYPE);
		// Frames 100 and 700 map to 4000 and 28000 ms, 24000 ms over 600 frames, so end frame 800
		// becomes 32000.
		assertTimes(srt, 4000, 8000, 12000, 16000, 20000, 24000, 28000, 32000);
		assertEquals(0, ((SRTBlock) srt.get(0)).getIndex());
		assertEquals(Arrays.asList("Hello", "world"), srt.get(0).getSubtitleLines());
	}

	@Test
	public void frameRateSettingReachesSyncPanelAndCycles() throws Exception {
		show(SUB);
		m_frame.m_spinnerSUBFps.setValue(25.0);
		// The spinner's rate turns frame 100 into the observed time.
		choose(areas().get(0), "Copy to observed starting timestamp");
		assertEquals(4000, m_frame.m_mainPanel.m_panelStart.getTimestamp()); // frame 100 at 25 fps

		// The spinner steps through 23.976, 25 and 29.97 and wraps at both ends.
		assertEquals(29.97, m_frame.m_spinnerSUBFps.getNextValue());
		assertEquals(23.976, m_frame.m_spinnerSUBFps.getPreviousValue());
		m_frame.m_spinnerSUBFps.setValue(29.97);
		assertEquals(23.976, m_frame.m_spinnerSUBFps.getNextValue());
		m_frame.m_spinnerSUBFps.setValue(23.976);
		assertEquals(29.97, m_frame.m_spinnerSUBFps.getPreviousValue());

		JFormattedTextField field = m_frame.m_spinnerSUBFps.getFormattedTextField();
		// A typed 30 is committed, while 72.5 is refused and the value stays 30.
		field.setText("30");
		field.commitEdit();
		assertEquals(30.0, m_frame.m_spinnerSUBFps.getValue());
		field.setText("72.5");
		field.commitEdit();
		assertEquals(30.0, m_frame.m_spinnerSUBFps.getValue());
	}

	@Test
	public void searchFindsCaseInsensitiveAndWrapsAround() throws Exception {
		m_frame.loadSubtitleFile(file("movie.srt", SRT));
		SyncPanel panel = m_frame.m_mainPanel;
		ArrayList<SubtitleDisplayArea> areas = areas();
		JTextField field = find(panel.m_searchPanel, JTextField.class);

		// Setting the text runs the search at once; case is ignored, so HELLO matches the first
		// and fourth blocks.
		field.setText("HELLO");
		assertSame(areas.get(0), panel.m_foundSubtitle);
		assertEquals(SyncPanel.COLOR_SELECT, areas.get(0).getBackground());
		// findNext wraps from the last match to the first, and findPrev from the first to the
		// last.
		panel.findNext();
		assertSame(areas.get(3), panel.m_foundSubtitle);
		panel.findNext();
		assertSame(areas.get(0), panel.m_foundSubtitle);
		panel.findPrev();
		assertSame(areas.get(3), panel.m_foundSubtitle);
		assertTrue(panel.m_scrollToFoundSub.isEnabled());

		// With no match nothing is selected, the field's background changes and findNext returns
		// false.
		field.setText("nowhere");
		assertNull(panel.m_foundSubtitle);
		assertEquals(new Color(0xFFDDDD), field.getBackground());
		assertFalse(panel.m_searchPanel.findNext());
	}

	@Test
	public void synchronizationNeedsSubtitlesStartAndEndWithDifferentTimes() throws Exception {
		assertInvalid("No subtitles are loaded.", m_frame.m_mainPanel);
		// Blocks one and three both start at 3000, so pairing them must be refused.
		show("1\n00:00:03,000 --> 00:00:04,000\nOne\n\n2\n00:00:05,000 --> 00:00:06,000\nTwo\n\n" +
				"3\n00:00:03,000 --> 00:00:04,000\nThree\n");
		ArrayList<SubtitleDisplayArea> areas = areas();
		assertInvalid("Both starting and ending subtitles must be set.", m_frame.m_mainPanel);
		choose(areas.get(0), "Set as starting subtitle");
		assertInvalid("Both starting and ending subtitles must be set.", m_frame.m_mainPanel);
		choose(areas.get(1), "Set as ending subtitle");
		m_frame.m_mainPanel.verifySynchronizationValuesValid();
		choose(areas.get(1), "Clear ending subtitle");
		choose(areas.get(2), "Set as ending subtitle");
		assertInvalid("Selected subtitles shouldn't have the same timestamp.", m_frame.m_mainPanel);
	}

	@Test
	public void subFrameRateMustLieBetween18And72() throws Exception {
		SyncPanel panel = m_frame.m_mainPanel;
		// Just outside 18 and 72 the rate is refused, while the bounds themselves pass on to the
		// loaded-subtitles check, so the range is inclusive and checked first.
		for (double fps : new double[] {17.99, 72.01}) {
			try {
				panel.getSubsSynchronizedAsSUB(fps);
				fail(fps + " fps must be refused");
			} catch (InvalidParameterValuesException ex) {
				assertEquals("Framerate should be between 18.0 and 72.0.", ex.getMessage());
			}
		}
		for (double fps : new double[] {18, 72}) {
			try {
				panel.getSubsSynchronizedAsSUB(fps);
				fail("nothing is loaded");
			} catch (InvalidParameterValuesException ex) {
				assertEquals("No subtitles are loaded.", ex.getMessage()); // past the frame-rate check
			}
		}
	}

	// HELPERS

	private File file(String name, String content) throws Exception {
		// Writes by path into the temporary root, so it creates or overwrites the file, unlike
		// newFile.
		File file = new File(m_folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private ArrayList<SubtitleDisplayArea> areas() {
		return m_frame.m_mainPanel.getSubtitlesPane().getSubtitles();
	}

	/** Shows the window, as the popups need it on screen, and opens a file of the given content. */
	private void show(String content) throws Exception {
		m_frame.setSize(640, 520);
		m_frame.setVisible(true);
		// Content starting with a brace is SUB and gets a .sub name; any other content gets .srt.
		assertTrue(m_frame.loadSubtitleFile(file(content.startsWith("{") ? "movie.sub" : "movie.srt", content)));
	}

	private boolean drop(File file) {
		// Goes through the panel's own TransferHandler with a one-file list in the Java file list
		// flavor and returns whether the drop was accepted.
		return m_frame.m_mainPanel.getTransferHandler().importData(m_frame.m_mainPanel,
				new TransferableGeneric<ArrayList<File>>(new ArrayList<File>(Arrays.asList(file)),
						new DataFlavor[] {DataFlavor.javaFileListFlavor}));
	}

	/** Marks the first subtitle as starting and the last as ending, with the given observed times. */
	private void markStartAndEnd(int observedStart, int observedEnd) {
		ArrayList<SubtitleDisplayArea> areas = areas();
		choose(areas.get(0), "Set as starting subtitle");
		choose(areas.get(areas.size() - 1), "Set as ending subtitle");
		// Set after marking, since marking copies each subtitle's own start into these panels.
		m_frame.m_mainPanel.m_panelStart.setTimestamp(observedStart);
		m_frame.m_mainPanel.m_panelEnd.setTimestamp(observedEnd);
	}

	private static void assertTimes(ArrayList<SubtitleBlock> blocks, int... startsAndEnds) {
		// Starts and ends are interleaved, and compared as strings so a failure shows both arrays
		// in full.
		int[] actual = new int[blocks.size() * 2];
		for (int i = 0; i < blocks.size(); i++) {
			actual[2 * i] = blocks.get(i).getStart();
			actual[2 * i + 1] = blocks.get(i).getEnd();
		}
		assertEquals(Arrays.toString(startsAndEnds), Arrays.toString(actual));
	}

	private static void assertInvalid(String message, SyncPanel panel) {
		try {
			panel.verifySynchronizationValuesValid();
			fail("expected: " + message);
		} catch (InvalidParameterValuesException ex) {
			assertEquals(message, ex.getMessage());
		}
	}

	/** Right-clicks the area, as a popup trigger reaches the mouse listener that SyncPanel adds, and returns the popup. */
	private static JPopupMenu popup(SubtitleDisplayArea area) {
		// The press has popupTrigger set at (5, 5) with button 3; every window is then searched
		// for a visible popup.
		area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
		for (Window window : Window.getWindows()) {
			JPopupMenu popup = find(window, JPopupMenu.class);
			if (popup != null) {
				return popup;
			}
		}
		throw new AssertionError("no popup shown");
	}

	private static ArrayList<String> popupItems(SubtitleDisplayArea area) {
		JPopupMenu popup = popup(area);
		ArrayList<String> texts = new ArrayList<>();
		// Every child is cast to JMenuItem, so the popup must hold menu items only.
		for (Component item : popup.getComponents()) {
			texts.add(((JMenuItem) item).getText());
		}
		// Hidden before returning so a later lookup, which wants a visible popup, skips this one.
		popup.setVisible(false);
		return texts;
	}

	private static void choose(SubtitleDisplayArea area, String itemText) {
		JPopupMenu popup = popup(area);
		try {
			for (Component item : popup.getComponents()) {
				if (itemText.equals(((JMenuItem) item).getText())) {
					((JMenuItem) item).doClick();
					return;
				}
			}
			fail("no popup item " + itemText);
		} finally {
			// Hidden whether or not the item was found, for the same reason as in popupItems.
			popup.setVisible(false);
		}
	}

	/** The first visible component of the given type in the tree of root. */
	static <T extends Component> T find(Component root, Class<T> type) {
		// Depth first, root before children; an invisible match is skipped but its children are
		// still searched. Package-private so TimestampSRTPanelTest can use it.
		if (type.isInstance(root) && root.isVisible()) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
