package core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

import utils.UtilsIO;
import utils.exceptions.FileParseException;
import utils.exceptions.WarningException;
import utils.io.BufferedReaderExtended;

/**
* This class represent an application which uses the constants and operations 
* provide in this package to do specific work
*/
public class Ixvetro {

	/**
	* Read entries from a subtitle document and construct those entries as subtitle blocks of
	* a specified type. Then the method will return an ArrayList instance with those entries
	* stored. If sourceFile is not a valid subtitle file of a specified format, it will cause
	* a FileParseException to be thrown. If there's a file IO error, IOException will be
	* thrown.
	*
	* @param sourceFile The File of the subtitle document to be read
	* @param subFormat The type of blocks of subtitles to be parsed
	* @return an ArrayList with chunks of subtitle block entries from the document
	*/
	public static ArrayList<SubtitleBlock> readAllBlocks(File sourceFile, SubtitleType subFormat) throws IOException, FileParseException {
		// Declared before the try so the finally block can reach it. It is still null there if
		// opening the file throws.
		BufferedReaderExtended br = null;
		try {
			br = new BufferedReaderExtended(new InputStreamReader(new FileInputStream(sourceFile)));
			ArrayList<SubtitleBlock> ret = new ArrayList<>();
			SubtitleBlock sourceBlock;
			// Builds a new block on every pass because each one read is kept in the list. A parse
			// error propagates and the partial list is dropped.
			while(true) {
				// Any format other than SUB_TYPE is read as SRT.
				switch(subFormat) {
				case SUB_TYPE:
					sourceBlock = new SUBBlock(); break;
				default:
					sourceBlock = new SRTBlock(); break;
				}
				if(!sourceBlock.readBlock(br))
					break;
				ret.add(sourceBlock);
			}
			return ret;
		} finally {
			UtilsIO.safelyCloseStream(br);
		}
	}
	
	/**
	* Writes a list of subtitle blocks to the given file, each block by its string representation.
	*
	* @param destFile The File path where to write the list of subtitle blocks
	* @param blocks The list of subtitle blocks to write to destFile
	*/
	public static void writeAllBlocks(File destFile, ArrayList<SubtitleBlock> blocks) throws IOException {
		PrintStream ps = null;
		try {
			ps = new PrintStream(new FileOutputStream(destFile));
			for(SubtitleBlock block : blocks)
				block.writeBlock(ps);
		} finally {
			UtilsIO.safelyCloseStream(ps);
		}
	}
	
	/**
	* Clones blockList into a new chunk of blocks of type destFormat and maps their timestamps linearly
	* so that selectedStart becomes correctStart and selectedEnd becomes correctEnd.
	*
	* @param blockList A list of subtitle blocks with given type
	* @param sourceFormat Type of source blocks to proceed synchronization with
	* @param destFormat Type of the destination subtitle blocks
	* @param selectedStart Source time to make correspond with correctStart
	* @param selectedEnd Source time to make correspond with correctEnd
	* @param correctStart Destination time to make correspond with selectedStart
	* @param correctEnd Destination time to make correspond with selectedEnd
	* @param destFpsOrFirstIndex For SRT destination blocks, the index of the first block (incremented for
	* following blocks); for SUB destination blocks, the frames per second rate.
	*
	* @return A list of cloned and processed items from the source chunk
	* @throws WarningException if some resulting timestamps are negative; it carries the resulting list.
	*/
	public static ArrayList<SubtitleBlock> synchronize(ArrayList<SubtitleBlock> blockList, SubtitleType sourceFormat, SubtitleType destFormat, int selectedStart, int selectedEnd, int correctStart, int correctEnd, double destFpsOrFirstIndex) throws WarningException {
		boolean completedButWithWarning = false;
		// Linear map from the selected range onto the correct range. For example, selected
		// 1000..11000 and correct 2000..22000 give scale 2. selectedEnd must differ from
		// selectedStart, or the scale is infinite or NaN.
		double scale = (double)(correctEnd - correctStart) / (selectedEnd - selectedStart);
		// Chosen so that selectedStart maps exactly to correctStart. In the example above, 2000 -
		// 2*1000 gives offset 0.
		double offset = correctStart - scale*selectedStart;
		ArrayList<SubtitleBlock> blocks = new ArrayList<>();
		// running index for SRT destination blocks
		int blockIndex = 0;
		SubtitleBlock destBlock;
		for(SubtitleBlock sourceBlock : blockList) {
			// Results are treated as milliseconds. They are written directly for SRT and converted
			// to frames for SUB.
			double destTimeStart = sourceBlock.getStart()*scale + offset;
			double destTimeEnd = sourceBlock.getEnd()*scale + offset;
			// Negative results do not stop the loop. The whole list is still built and then
			// carried by the exception.
			if(destTimeStart < 0.0 || destTimeEnd < 0.0)
				completedButWithWarning = true;
			
			if(destFormat == SubtitleType.SRT_TYPE) {
				// Check if it is a 'special marker' block.
				int destIndex;
				// A special marker block keeps its index. The decrement cancels the increment
				// below, so the next ordinary block gets the index it would have had. With first
				// index 1 and blocks A, marker, B, the indexes are 1, 9999, 2.
				if(sourceBlock instanceof SRTBlock &&
						((SRTBlock)sourceBlock).getIndex() == SRTBlock.SUBTITLE_INDEX_SPECIAL) {
					destIndex = SRTBlock.SUBTITLE_INDEX_SPECIAL;
					blockIndex--; // this will decrement for reaching the same index value
				} else
					destIndex = blockIndex + (int)destFpsOrFirstIndex;
				// Casting to int truncates toward zero, so 1999.7 ms becomes 1999.
				destBlock = cloneToSRT(sourceBlock, (int)destTimeStart, (int)destTimeEnd, destIndex);
			} else // conversion done for going to SUBBlock entries
				destBlock = cloneToSUB(sourceBlock, (int)millisecondsToFrame(destTimeStart, destFpsOrFirstIndex),
						(int)millisecondsToFrame(destTimeEnd, destFpsOrFirstIndex));
			blocks.add(destBlock);
			blockIndex++;
		}
		
		// Thrown only after every block is converted, so the caller still gets the full result.
		if(completedButWithWarning)
			throw new WarningException(blocks, "Synchronization complete but some negative timestamps occured.");
		
		return blocks;
	}
	
	/**
	 * For example, 1500 ms at 25 fps is 37.5 frames. Callers truncate the result.
	 */
	public static double millisecondsToFrame(double millis, double fps) {
		return millis*fps/TimeConstants.MILLIS_PER_SECOND;
	}
	
	/**
	 * For example, 50 frames at 25 fps is 2000 ms.
	 */
	public static double frameToMilliseconds(double frame, double fps) {
		return frame*TimeConstants.MILLIS_PER_SECOND/fps;
	}
	
	// HELPERS
	
	private static SRTBlock cloneToSRT(SubtitleBlock sourceBlock, int destTimeStart, int destTimeEnd, int destIndex) {
		SRTBlock destBlock;
		// An SRT source is cloned so its metadata survives. Other sources only supply times and
		// lines.
		if(sourceBlock instanceof SRTBlock) {
			// the clone keeps the text that follows the timestamps
			destBlock = (SRTBlock)sourceBlock.clone();
			destBlock.setStart(destTimeStart);
			destBlock.setEnd(destTimeEnd);
		} else {
			destBlock = new SRTBlock();
			cloneBaseVariables(sourceBlock, destBlock, destTimeStart, destTimeEnd);
		}
		// Applied on both paths, overwriting any index copied by the clone.
		destBlock.setIndex(destIndex);
		return destBlock;
	}
	
	private static SUBBlock cloneToSUB(SubtitleBlock sourceBlock, int destTimeStart, int destTimeEnd) {
		SUBBlock destBlock = new SUBBlock();
		cloneBaseVariables(sourceBlock, destBlock, destTimeStart, destTimeEnd);
		return destBlock;
	}
	
	private static void cloneBaseVariables(SubtitleBlock sourceBlock, SubtitleBlock destBlock, int destTimeStart, int destTimeEnd) {
		destBlock.setStart(destTimeStart);
		destBlock.setEnd(destTimeEnd);
		// Lines are appended to the new block's own list, so the source list is never shared.
		ArrayList<String> blockLines = sourceBlock.getSubtitleLines();
		for(String blockLine : blockLines)
			destBlock.addLine(blockLine);
	}
}
