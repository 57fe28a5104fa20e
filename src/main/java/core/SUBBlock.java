package core;

import java.io.IOException;
import java.util.StringTokenizer;

import utils.UtilsIO;
import utils.UtilsLogging;
import utils.exceptions.FileParseException;
import utils.exceptions.SyntaxException;
import utils.io.BufferedReaderExtended;

/**
* This class represents an entry consisting of a timestamp and one or more lines of subtitle text in a
* SUB (similar to MicroDVD) file document. Here the timestamps of a block are frame numbers.
* In well-formed SUB files both start time and end time of each block are written between '{' and '}'
* tokens, followed by the subtitle lines separated by '|' on the same line.
*/
public class SUBBlock extends SubtitleBlock {
	
	// CONSTANTS for .sub subtitles
	
	// In SUB files, frames per second is used to compute milliseconds from frame positions and vice-versa.
	public static final double FPS_MIN = 18;
	public static final double FPS_MAX = 72;
	
	// Some well-known framerate values.
	// This is NOT an exhaustive list of frame rates regularly used.
	public static final double[] POPULAR_FRAMERATES = {23.976, 25, 29.97};
	
	protected void clearDataSubclass() {}
	
	protected char getLinesDelimiter() {
		return '|';
	}
	
	public SubtitleType getType() {
		return SubtitleType.SUB_TYPE;
	}
	
	public String getTimestampString() {
		// The "f-" prefix marks a frame number, so start 250 gives "f-250".
		return "f-" + String.valueOf(m_timeStart);
	}
	
	public String toStringRepresentation() {
		// For example, "{100}{250}Hello|World".
		return "{" + m_timeStart + "}" + "{" + m_timeEnd + "}" + toString();
	}
	
	/**
	* <p>Expects the reader <i>br</i> to be precisely at the '{' delimeter identifying the
	* beginning of a SUB block structure in SUB files. Each SUB block is a single line.</p>
	*
	* @param br Buffered reader from which SUB data will be read.
	* @return false if there was no more block to read, true otherwise.
	*/
	public boolean readBlock(BufferedReaderExtended br) throws IOException, FileParseException {
		clearData();
		try {
			// Skip blank lines up to the block line
			String line = UtilsIO.getNextLine(br, true);
			if (line == null)
				return false;
			// Braces are returned as tokens so that each one can be checked in order. Whitespace
			// around the numbers is trimmed.
			StringTokenizer st = new StringTokenizer(line, "{}", true);
			verifyNextTokenIs(st, "{");
			m_timeStart = verifyIntegerNextToken(st);
			verifyNextTokenIs(st, "}");
			verifyNextTokenIs(st, "{");
			m_timeEnd = verifyIntegerNextToken(st);
			verifyNextTokenIs(st, "}");
			// StringTokenizer drops empty pieces, so "a||b" gives two lines and a block with no
			// text gets none.
			st = new StringTokenizer(getRemainingTokensAsLine(st), "|", false);
			m_subtitleLines.clear();
			while(st.hasMoreTokens())
				m_subtitleLines.add(st.nextToken());
		} catch (IOException ex) {
			clearData();
			throw ex;
		} catch (SyntaxException ex) {
			UtilsLogging.log(getClass(), ex);
			clearData();
			throw new FileParseException(ex.getMessage(), br.getLinesRead(), br.getLastReadLine());
		}
		return true;
	}
	
	public SubtitleBlock clone() {
		SUBBlock clone = new SUBBlock();
		cloneTo(clone);
		return clone;
	}
}
