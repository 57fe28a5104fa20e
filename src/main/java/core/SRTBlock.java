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
* SRT file document. It has an additional numerical index which specifies the position of this block
* amongst other subtitle blocks in the file document. Optional extra text may follow the timestamps
* on the same line; it is kept and written back as is.
*/
public class SRTBlock extends SubtitleBlock {
	
	// CONSTANTS for .srt subtitles
	
	// Allowed range and default value for the index of the first block in an SRT file document.
	public static final int FIRST_SUBTITLE_INDEX_MIN = 0;
	public static final int FIRST_SUBTITLE_INDEX_MAX = 4999;
	public static final int FIRST_SUBTITLE_INDEX_DEFAULT = 1;
	
	// Index marking a special block; it keeps this index when synchronized.
	public static final int SUBTITLE_INDEX_SPECIAL = 9999;
	
	// Largest hour value accepted in SRT timestamps.
	public static final int HOURS_MAX_VALUE = 595;
	
	/**
	 * Ordered from largest to smallest unit, as millisecondsToSeperateTimeValues divides in this
	 * order.
	 */
	private static final int[] MILLIS_PER_TIME_UNITS = {TimeConstants.MILLIS_PER_HOUR, TimeConstants.MILLIS_PER_MINUTE, TimeConstants.MILLIS_PER_SECOND};
	
	// index of this SRT block
	private int m_index;
	
	// Optional text following the timestamps on the same line.
	// If metaData is null, the field was absent and it is not written
	// by the toStringRepresentation method.
	private String m_metaData;
	
	/**
	* Sets the index value of this SRTBlock.
	*
	* @param index The index value to assign this SRTBlock with.
	*/
	public void setIndex(int index) {
		m_index = index;
	}
	
	/**
	* Returns the index value of this SRTBlock.
	*
	* @return the index value as an int
	*/
	public int getIndex() {
		return m_index;
	}
	
	// METHOD OVERRIDES FOR ABSTRACT CLASS SubtitleBlock
	
	protected void clearDataSubclass() {
		m_index = 0;
		m_metaData = null;
	}
	
	protected char getLinesDelimiter() {
		return '\n';
	}
	
	public SubtitleType getType() {
		return SubtitleType.SRT_TYPE;
	}
	
	public String getTimestampString() {
		return millisecondsToTime(m_timeStart);
	}
	
	public String toStringRepresentation() {
		// Produces, for example, "3\n00:00:01,000 --> 00:00:02,500  meta\nline1\nline2\n". The
		// println in writeBlock then adds the blank line that separates blocks.
		String ret = m_index + "\n" +
				millisecondsToTime(m_timeStart) + " --> " + millisecondsToTime(m_timeEnd);
				// If m_metaData is null, it was absent in the source,
				// so it's written only if it's not null.
				if(m_metaData != null)
					ret += "  " + m_metaData;
		ret += "\n" + toString() + "\n";
		
		return ret;
	}
	
	/**
	* <p>Expects the reader <i>br</i> to be precisely at the start of the ordering number
	* that identifies the SRT block to read. In other words, it is checked if the first token can
	* be parsed as Integer beginning the block. Furthermore it is asserted that at the next line all characters
	* have to have specific positions and separations accordingly to the characters '-', '>' and ':'
	* in well-formed SRT files. If those rules are satisfied, further lines are read until a blank line
	* followed by an integer line (the start of the next block) or the end of input is reached.</p>
	*
	* @param br Buffered reader from which SRT data will be read. Ensure that it is at the start of the
	* next SRT block.
	* @return false if there was no more block to read, true otherwise.
	*/
	public boolean readBlock(BufferedReaderExtended br) throws IOException, FileParseException {
		// Starts from an empty state, and every failure path clears again, so a failed read never
		// leaves partial data.
		clearData();
		try {
			// Skip blank lines up to the index line
			String line = UtilsIO.getNextLine(br, true);
			if (line == null)
				return false;
			// Rejects negative and non-integer index lines.
			m_index = verifyInteger(line);
			// Timestamps line
			line = demandLine(br, true);
			verifyAssignTimestampsLine(line);
			// First non-blank subtitle text line
			line = demandLine(br, true);
			// A second timestamps line where text is expected is a format error.
			verifyNotTimestamps(line);
			m_subtitleLines.clear();
			m_subtitleLines.add(line);
			boolean gapFound = false;
			// Blank lines are not skipped here, because they mark the gap before the next block.
			while((line = UtilsIO.getNextLine(br, false)) != null) {
				// Gap between SRT blocks is a blank line
				if("".equals(line)) {
					gapFound = true;
					continue;
				}
				// An integer line after a blank line starts the next SRT block;
				// in that case the reader is made to unread the last read line.
				try {
					// An integer line ends the block only when a blank line came before it.
					// Otherwise, as with a text line "42", it is kept as subtitle text. Blank
					// lines inside the text are dropped.
					verifyInteger(line);
					if(gapFound) {
						// Puts the index line back so the next readBlock call starts on it.
						br.unreadLastLine();
						break;
					}
				} catch(SyntaxException sexc) {
					gapFound = false;
				}
				verifyNotTimestamps(line);
				m_subtitleLines.add(line);
			}
			
		} catch (IOException ex) {
			clearData();
			throw ex;
		} catch (SyntaxException ex) {
			UtilsLogging.log(getClass(), ex);
			clearData();
			// The parse exception records how many lines were read and the offending line.
			throw new FileParseException(ex.getMessage(), br.getLinesRead(), br.getLastReadLine());
		}
		return true;
	}
	
	public SubtitleBlock clone() {
		SRTBlock clone = new SRTBlock();
		cloneTo(clone);
		clone.m_index = m_index;
		clone.m_metaData = m_metaData;
		return clone;
	}
	
	// HELPERS
	
	/**
	* @param value must be a time value in the format hh:mm:ss,msec or h:m:s,msec. Hours, minutes and
	* seconds are separated by ':' and the milliseconds by a comma. Hours must be below 596, minutes and
	* seconds below 60 and milliseconds below 1000; all must be non-negative integers.
	*
	* @return a boolean which reports whether the verification didn't fail.
	*/
	public static boolean validateTimeString(String value) {
		StringTokenizer st = new StringTokenizer(value, ":");
		// The hour bound is exclusive, so 595 is the largest hour accepted. 595:59:59,999 is
		// 2,145,599,999 ms, which still fits in an int.
		if(!validateTokenTime(st, HOURS_MAX_VALUE + 1) || !validateTokenTime(st, TimeConstants.MINUTES_SECONDS_PER_HOUR_MINUTE) ||
				!st.hasMoreTokens())
			return false;
		value = st.nextToken();
		// Exactly three colon-separated parts are allowed. The last one holds seconds and
		// milliseconds.
		if(st.hasMoreTokens()) // if tokens remaining, format is wrong
			return false;
		st = new StringTokenizer(value, ",");
		if(!validateTokenTime(st, TimeConstants.MINUTES_SECONDS_PER_HOUR_MINUTE) || !validateTokenTime(st, TimeConstants.MILLIS_PER_SECOND) ||
				st.hasMoreTokens())
			return false;
		return true;
	}
	
	/**
	* @param time must be a time value in the format hh:mm:ss,msec or h:m:s,msec.
	* @return time converted to a total value of milliseconds.
	*/
	public static int timeToMilliseconds(String time) throws SyntaxException {
		// verify format
		if(!validateTimeString(time))
			throw new SyntaxException(FORMAT_ERR);
		// Space is a delimiter because the timestamps line leaves a space around each time, as in
		// "00:00:01,000 ".
		StringTokenizer st = new StringTokenizer(time, ":, ", false);
		return timeValuesToMilliseconds(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
	}
	
	/**
	* @param millis time is set with this milliseconds value
	* @return hours, minutes, seconds and milliseconds parsed from milliseconds value
	*/
	public static int[] millisecondsToSeperateTimeValues(int millis) {
		// For example, 3,723,004 ms gives {1, 2, 3, 4}: 1 h, 2 min, 3 s and 4 ms.
		int[] timeValues = new int[4];
		int lenLimit = timeValues.length - 1;
		int millisPerUnit, q;
		
		for(int i=0; i<lenLimit; i++) {
			millisPerUnit = MILLIS_PER_TIME_UNITS[i];
			q = millis / millisPerUnit;
			timeValues[i] = q;
			millis = millis % millisPerUnit;
		}
		
		timeValues[lenLimit] = millis;
		return timeValues;
	}
	
	/**
	* @param millis value of milliseconds to be converted to the specified format for this class
	*
	* @return representation of milliseconds in the format hh:mm:ss,msec each number being padded to 2 or 3 position digits accordingly.
	*/
	public static String millisecondsToTime(int millis) {
		int[] vals = millisecondsToSeperateTimeValues(millis);
		return padUnitValue(vals[0], 2) + ":" +
				padUnitValue(vals[1], 2) + ":" +
				padUnitValue(vals[2], 2) + "," +
				padUnitValue(vals[3], 3);
	}
	
	/**
	 * Values accepted by validateTimeString stay within int range.
	 */
	public static int timeValuesToMilliseconds(int hours, int minutes, int seconds, int millis) {
		return (hours*TimeConstants.MILLIS_PER_HOUR) + (minutes*TimeConstants.MILLIS_PER_MINUTE) +
				(seconds*TimeConstants.MILLIS_PER_SECOND) + millis;
	}
	
	private void verifyAssignTimestampsLine(String line) throws SyntaxException {
		// Delimiters are returned as tokens so that the arrow "-->" can be checked piece by piece.
		StringTokenizer st = new StringTokenizer(line, "->", true);
		int timeStart = timeToMilliseconds(demandToken(st));
		
		verifyNextTokenIs(st, "-");
		verifyNextTokenIs(st, "-");
		verifyNextTokenIs(st, ">");
		// Rejoins the rest, delimiters included, then splits it on whitespace. The first token is
		// the end time and the rest is metadata.
		line = getRemainingTokensAsLine(st);
		st = new StringTokenizer(line);
		
		int timeEnd = timeToMilliseconds(demandToken(st));
		String metaData;
		if(st.hasMoreTokens()) {
			metaData = st.nextToken();
			while(st.hasMoreTokens())
				metaData += " " + st.nextToken();
		}
		else
			metaData = null;
		
		// All validations are done. Assign the values.
		m_timeStart = timeStart;
		m_timeEnd = timeEnd;
		m_metaData = metaData;
	}
	
	/**
	 * Succeeds only when the line does not parse as a timestamps line.
	 */
	private void verifyNotTimestamps(String line) throws SyntaxException {
		try {
			verifyAssignTimestampsLine(line);
		} catch(SyntaxException se) { return; }
		throw new SyntaxException(FORMAT_ERR);
	}
	
	/**
	 * Left-pads with zeros to the minimum width and never truncates. (7,2) gives "07", (45,3)
	 * gives "045" and (1234,3) gives "1234".
	 */
	private static String padUnitValue(int timeUnit, int representationMinDigits) {
		String paddingString = "";
		int powDecimal = 10;
		
		decr_digits_and_mult:
			while(representationMinDigits > 1) {
				if(timeUnit >= powDecimal) {
					powDecimal *= 10;
					representationMinDigits--;
				} else {
					while(representationMinDigits > 1) {
						paddingString += "0";
						representationMinDigits--;
					}
					break decr_digits_and_mult;
				}
			}
			
			return paddingString + timeUnit;
	}
	
	/**
	 * The bound is exclusive. A missing or non-numeric token returns false rather than throwing.
	 */
	private static boolean validateTokenTime(StringTokenizer tokenizer, int maxValueExclusive) {
		try {
			if(!tokenizer.hasMoreTokens())
				return false;
			int val = parseIntWithTrim(tokenizer.nextToken());
			if(val < 0 || val >= maxValueExclusive)
				return false;
		} catch(NumberFormatException e) {
			return false;
		}
		return true;
	}
}
