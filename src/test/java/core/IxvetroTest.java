/*
 * Tests the subtitle readers and Ixvetro.synchronize. Malformed SRT and SUB files must raise a
 * FileParseException that carries the 1-based line number and its text. SRT time strings are
 * checked and converted both ways. Synchronization is checked for its warning on negative times
 * and for how it numbers blocks.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import utils.exceptions.FileParseException;
import utils.exceptions.WarningException;

/**
 * The reading rules of the block readers and the synchronization rules of Ixvetro.
 */
public class IxvetroTest {

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	@Test
	public void malformedTimesLineGivesItsLineNumberAndText() throws Exception {
		// The bad line is the sixth, counted from 1, and uses a single-dash arrow; the first block
		// is well formed, so the error must point past it.
		FileParseException ex = readExpectingError("bad.srt", SubtitleType.SRT_TYPE,
				"1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:03,000 -> 00:00:04,000\nWorld\n");
		assertEquals(6, ex.getErrorLineNumber());
		assertEquals("00:00:03,000 -> 00:00:04,000", ex.getErrorLine());
	}

	@Test
	public void srtBlockCutOffBeforeItsTextIsRefused() throws Exception {
		// The second block ends right after its times line with no text; only the thrown exception
		// matters here.
		readExpectingError("cut.srt", SubtitleType.SRT_TYPE, "1\n00:00:01,000 --> 00:00:02,000\nHello\n\n2\n00:00:03,000 --> 00:00:04,000\n");
	}

	@Test
	public void subLineWithoutBracesIsRefused() throws Exception {
		// The second line lacks its opening brace.
		FileParseException ex = readExpectingError("bad.sub", SubtitleType.SUB_TYPE, "{100}{200}Hello\n300}{400}World\n");
		assertEquals(2, ex.getErrorLineNumber());
	}

	@Test
	public void srtTimeRules() throws Exception {
		// 595 is the largest hour accepted and fields need no zero padding; 60 minutes or seconds,
		// four millisecond digits and a dot separator are all refused.
		assertTrue(SRTBlock.validateTimeString("595:59:59,999"));
		assertTrue(SRTBlock.validateTimeString("1:2:3,4"));
		assertFalse(SRTBlock.validateTimeString("596:00:00,000"));
		assertFalse(SRTBlock.validateTimeString("00:60:00,000"));
		assertFalse(SRTBlock.validateTimeString("00:00:60,000"));
		assertFalse(SRTBlock.validateTimeString("00:00:00,1000"));
		assertFalse(SRTBlock.validateTimeString("00:00:00.000"));
		// 3600000 for 1 h plus 120000 for 2 min plus 3000 for 3 s plus 4 ms gives 3723004;
		// converting back pads every field.
		assertEquals(3723004, SRTBlock.timeToMilliseconds("01:02:03,004"));
		assertEquals("01:02:03,004", SRTBlock.millisecondsToTime(3723004));
	}

	@Test
	public void negativeTimesGiveWarningThatCarriesTheList() {
		ArrayList<SubtitleBlock> blocks = srtBlocks(new int[] {1, 2, 3}, new int[] {0, 1000, 5000});
		try {
			// The expected starts fit a shift of -500 ms (1000 to 500, 5000 to 4500), which moves
			// the block at 0 to -500; the warning still carries the whole list as its return
			// value.
			Ixvetro.synchronize(blocks, SubtitleType.SRT_TYPE, SubtitleType.SRT_TYPE, 1000, 5000, 500, 4500, 1);
			fail("negative times must give a warning");
		} catch (WarningException we) {
			@SuppressWarnings("unchecked")
			ArrayList<SubtitleBlock> result = (ArrayList<SubtitleBlock>) we.getReturnValue();
			assertEquals(3, result.size());
			assertEquals(-500, result.get(0).getStart());
			assertEquals(4500, result.get(2).getStart());
		}
	}

	@Test
	public void specialIndexIsKeptAndFollowingBlocksGoOnCounting() throws Exception {
		ArrayList<SubtitleBlock> blocks = srtBlocks(new int[] {1, SRTBlock.SUBTITLE_INDEX_SPECIAL, 2, 3}, new int[] {1000, 2000, 3000, 4000});
		// Observed times equal the subtitle times, so only the indexes change: counting starts
		// from the last argument, 5, and the special index is kept without using up a number.
		ArrayList<SubtitleBlock> result = Ixvetro.synchronize(blocks, SubtitleType.SRT_TYPE, SubtitleType.SRT_TYPE, 1000, 4000, 1000, 4000, 5);
		int[] indexes = new int[result.size()];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = ((SRTBlock) result.get(i)).getIndex();
		}
		assertEquals(Arrays.toString(new int[] {5, SRTBlock.SUBTITLE_INDEX_SPECIAL, 6, 7}), Arrays.toString(indexes));
	}

	/**
	 * Writes content as UTF-8 to a new temporary file, reads it as type and returns the
	 * FileParseException; a read that succeeds fails the test.
	 */
	private FileParseException readExpectingError(String name, SubtitleType type, String content) throws Exception {
		File file = m_folder.newFile(name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		try {
			Ixvetro.readAllBlocks(file, type);
		} catch (FileParseException ex) {
			return ex;
		}
		throw new AssertionError("no FileParseException for " + name);
	}

	private static ArrayList<SubtitleBlock> srtBlocks(int[] indexes, int[] starts) {
		ArrayList<SubtitleBlock> blocks = new ArrayList<>();
		for (int i = 0; i < indexes.length; i++) {
			SRTBlock block = new SRTBlock();
			block.setIndex(indexes[i]);
			block.setStart(starts[i]);
			block.setEnd(starts[i] + 500);
			block.addLine("line " + i);
			blocks.add(block);
		}
		return blocks;
	}
}
