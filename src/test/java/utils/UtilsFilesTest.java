package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.exceptions.InvalidParameterValuesException;
import utils.exceptions.WarningException;

/**
 * The open and save dialogs, as the main of UtilsFiles shows them; the test chooses the file.
 */
public class UtilsFilesTest {

	/**
	 * SRT is listed first. The save extension and the one-extension message below come from it.
	 */
	private static final FileNameExtensionFilter[] FILTERS = {
			UtilsFiles.createFileNameExtensionFilter("SRT Files", new String[] {"srt"}),
			UtilsFiles.createFileNameExtensionFilter("SUB Files", new String[] {"sub"})};

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void openAndSaveDialogsReturnTheChosenFile() throws Exception {
		File existing = m_folder.newFile("movie.srt");
		assertEquals(existing, choose(() -> UtilsFiles.getOpenFileDialog(null, FILTERS), existing, false));
		// a dialog shows the file given to it, not the one chosen in the dialog before
		File other = m_folder.newFile("other.srt");
		// A null file keeps the file that was given to the dialog.
		assertEquals(other, choose(() -> UtilsFiles.getOpenFileDialog(null, FILTERS, other), null, false));
		// a name without extension gets the one of the chosen filter
		assertEquals(new File(m_folder.getRoot(), "synced.srt"),
				choose(() -> UtilsFiles.getSaveFileDialog(null, FILTERS), new File(m_folder.getRoot(), "synced"), false));
		// a file without extension keeps its folder, even one with a dot, when it gets the filter's extension
		File episode = new File(m_folder.newFolder("season.1"), "episode");
		assertTrue(episode.createNewFile());
		assertEquals(new File(episode.getParentFile(), "episode.srt"),
				choose(() -> UtilsFiles.getSaveFileDialog(null, FILTERS, episode), null, false));
	}

	@Test
	public void dialogRefusesMissingFileOtherTypeAndWarnsOnOverwrite() throws Exception {
		File existing = m_folder.newFile("movie.srt");
		// Opening a missing file fails with FileNotFoundException.
		assertTrue(chooseExpectingError(true, new File(m_folder.getRoot(), "missing.srt"), false) instanceof FileNotFoundException);
		File notes = m_folder.newFile("notes.txt");
		Throwable otherType = chooseExpectingError(true, notes, false);
		assertTrue(otherType instanceof InvalidParameterValuesException);
		assertEquals("File type not allowed: .txt\nonly [.srt] extensions are valid.", otherType.getMessage());
		// under "All Files" the message lists the extensions of all the filters given
		assertEquals("File type not allowed: .txt\nonly [.srt, .sub] extensions are valid.",
				chooseExpectingError(true, notes, true).getMessage());
		Throwable overwrite = chooseExpectingError(false, existing, false);
		// Saving over an existing file warns, and the warning carries the chosen file.
		assertEquals(existing, ((WarningException) overwrite).getReturnValue());
	}

	private static Throwable chooseExpectingError(boolean open, File file, boolean allFiles) throws Exception {
		try {
			choose(() -> UtilsFiles.getFileSelectDialog(null, FILTERS, null, open), file, allFiles);
		} catch (ExecutionException ex) {
			// task.get wraps what the dialog threw; the cause is the dialog's own exception.
			return ex.getCause();
		}
		throw new AssertionError("no error for " + file);
	}

	/** Shows the dialog in a thread of its own, chooses file in it (under "All Files" if allFiles; if null, the one shown) and approves, and returns what the dialog returns. */
	private static File choose(Callable<File> dialog, File file, boolean allFiles) throws Exception {
		FutureTask<File> task = new FutureTask<>(dialog);
		// The dialog blocks until it is closed, so it runs in its own thread while this one polls
		// for it.
		new Thread(task).start();
		JFileChooser chooser = null;
		// The test waits up to 10 s for the dialog to appear.
		long deadline = System.currentTimeMillis() + 10000;
		while (chooser == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				// The chooser is recognised as the first component of a showing dialog's content
				// pane.
				if (window.isShowing() && window instanceof JDialog
						&& ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
					chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
				}
			}
		}
		if (chooser == null) {
			fail("no file dialog shown");
		}
		final JFileChooser shown = chooser;
		// The chooser is changed and approved on the event dispatch thread; approving closes the
		// dialog so the task returns.
		SwingUtilities.invokeAndWait(() -> {
			if (allFiles) {
				shown.setFileFilter(shown.getAcceptAllFileFilter());
			}
			if (file != null) {
				shown.setSelectedFile(file);
			}
			shown.approveSelection();
		});
		// The test waits up to 10 s for the dialog to return.
		return task.get(10, TimeUnit.SECONDS);
	}
}
