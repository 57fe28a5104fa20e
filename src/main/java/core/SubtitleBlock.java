package core;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import utils.UtilsIO;
import utils.exceptions.FileParseException;
import utils.exceptions.SyntaxException;
import utils.io.BufferedReaderExtended;

/**
* Represents one entry of a subtitle document: one or more lines of subtitle text shown between a start
* and an end timestamp. Timestamps are integers whose unit depends on the subtitle type, such as
* milliseconds or frames. This abstract base class provides a common interface to such entries.
*/
public abstract class SubtitleBlock {
	
	protected static final String FORMAT_ERR = "Input format error";
	
	protected int m_timeStart;
	protected int m_timeEnd;
	
	/**
	 * Each instance owns its own list.
	 */
	protected ArrayList<String> m_subtitleLines = new ArrayList<String>();
	
	/**
	* Sets the starting timestamp for this subtitle block.
	*
	* @param timeStart The start timestamp
	*/
	public void setStart(int timeStart) {
		m_timeStart = timeStart;
	}
	
	/**
	* Returns the starting timestamp for this subtitle block.
	*
	* @return the start timestamp as an int
	*/
	public int getStart() {
		return m_timeStart;
	}
	
	/**
	* Sets the ending timestamp for this subtitle block.
	*
	* @param timeEnd The end timestamp
	*/
	public void setEnd(int timeEnd) {
		m_timeEnd = timeEnd;
	}
	
	/**
	* Retuns the ending timestamp for this subtitle block.
	*
	* @return the end timestamp as an integer
	*/
	public int getEnd() {
		return m_timeEnd;
	}
	
	/**
	* Gives the caller all subtitle lines composing this subtitle block.
	*
	* @return an ArrayList with String representations of the subtitle lines for this block
	*/
	public ArrayList<String> getSubtitleLines() {
		// Returns the block's own list, so changes to it change the block.
		return m_subtitleLines;
	}
	
	/**
	* Adds a new line of subtitle at the end of preceding subtitle lines belonging to this subtitle block.
	*
	* @param text the text String of the subtitle to be added as a new line for this block
	*/
	public void addLine(String text) {
		m_subtitleLines.add(text);
	}
	
	/**
	* Clears all data which comprise the state of this subtitle block.
	*/
	public void clearData() {
		m_timeStart = 0;
		m_timeEnd = 0;
		m_subtitleLines.clear();
		// Subclass state is cleared after the shared fields.
		clearDataSubclass();
	}
	
	/**
	* Joins the subtitle lines of this block with the delimiter given by getLinesDelimiter.
	*
	* @return a String representation of this subtitle block
	*/
	public String toString() {
		// A block without lines is written with an empty text part.
		if(m_subtitleLines.isEmpty())
			return "";
		String rep = m_subtitleLines.get(0);
		for(int i=1; i<m_subtitleLines.size(); i++)
			rep += getLinesDelimiter() + m_subtitleLines.get(i);
		return rep;
	}
	
	public void writeBlock(PrintStream ps) throws IOException {
		// println appends a line separator after the representation.
		ps.println(toStringRepresentation());
	}
	
	/**
	* Provides the character used to separate multiple subtitle lines in the result string of method toString.
	*
	* @return the single-character representation to separate lines of subtitle in this subtitle block.
	*/
	protected abstract char getLinesDelimiter();
	
	/**
	* Gets the type of this SubtitleBlock.
	*
	* @return the type of subtitle format block
	*/
	public abstract SubtitleType getType();
	
	/**
	* Clears the data held by the subclass.
	*/
	protected abstract void clearDataSubclass();
	
	/**
	* Fills the state of this SubtitleBlock object by reading data from BufferedReaderExtended br.
	*
	* @param br an instance of BufferedReaderExtended which provides the data source to fill succeeding
	* subtitle blocks from.
	* @return false if there was no more block to read, true otherwise.
	* @throws IOException If sth went wrong in reading from input stream. In that case the block state is cleared.
	* @throws FileParseException If data read by br was in an unexpected format. In that case the block state is cleared.
	*/
	public abstract boolean readBlock(BufferedReaderExtended br) throws IOException, FileParseException;
	
	/**
	* Retrieves a String representation of the start timestamp of this SubtitleBlock readable by a human viewer.
	*
	* @return the time related to this block as a user-viewable String
	*/
	public abstract String getTimestampString();
	
	public abstract String toStringRepresentation();
	
	public abstract SubtitleBlock clone();
	
	protected void cloneTo(SubtitleBlock clone) {
		clone.m_timeStart = m_timeStart;
		clone.m_timeEnd = m_timeEnd;
		// A new list, so changing the clone's lines does not touch this block.
		clone.m_subtitleLines = new ArrayList<String>(m_subtitleLines);
	}
	
	// HELPERS
	
	protected static String demandToken(StringTokenizer st) throws SyntaxException {
		if(!st.hasMoreTokens())
			throw new SyntaxException(FORMAT_ERR);
		return st.nextToken();
	}
	
	protected static void verifyNextTokenIs(StringTokenizer st, String valueExpected) throws SyntaxException {
		if(!demandToken(st).equals(valueExpected))
			throw new SyntaxException(FORMAT_ERR);
	}
	
	protected static int verifyIntegerNextToken(StringTokenizer st) throws SyntaxException {
		return verifyInteger(demandToken(st));
	}
	
	/**
	 * Whitespace is trimmed first. Negative values are rejected like malformed ones.
	 */
	protected static int verifyInteger(String value) throws SyntaxException {
		try {
			int val = parseIntWithTrim(value);
			if(val < 0)
				throw new SyntaxException(FORMAT_ERR);
			return val;
		} catch(NumberFormatException ex) {
			throw new SyntaxException(FORMAT_ERR);
		}
	}
	
	protected static int parseIntWithTrim(String value) {
		return Integer.parseInt(value.trim());
	}
	
	/**
	* @return the String of the remaining tokens joined together as a single String
	*/
	protected static String getRemainingTokensAsLine(StringTokenizer st) {
		// Tokens are joined with no separator. With a delimiter-returning tokenizer, this restores
		// the original text.
		String line = "";
		while(st.hasMoreTokens())
			line += st.nextToken();
		return line;
	}
	
	/**
	* @param brExtend The instance implementing the reader logic
	* @param ignoreEmpty If true, blank (empty) lines will be skipped.
	*
	* @return the next line if one is found, otherwise it throws a SyntaxException
	*/
	protected static String demandLine(BufferedReaderExtended brExtend, boolean ignoreEmpty) throws IOException, SyntaxException {
		// End of input where a line is required becomes a SyntaxException.
		String line = UtilsIO.getNextLine(brExtend, ignoreEmpty);
		if(line == null)
			throw new SyntaxException(FORMAT_ERR);
		return line;
	}
}
