package utils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.net.URL;

/**
 * Contains utility static methods.
 */
public class UtilsIO {

	
	/**
	 * Checks the nullity of closeable and if it is not null it attemps
	 * to close it. Catches and ignores any possible IOExcpetion.
	 * @param c
	 */
	public static void safelyCloseStream(Closeable c){
		// Null is ignored and close failures are swallowed.
		if(c != null){
			try{
				c.close();
			}catch(IOException ioe){
				//IGNORE...
			}
		}
	}
	
	
	/**
	 * Fetches the next line, trimmed, skipping empty lines if ignoreEmpty is set
	 * @param br Buffered reader, from which to fetch it
	 * @return The String line or null
	 */
	public static String getNextLine(BufferedReader br, boolean ignoreEmpty) throws IOException{
		// Lines are trimmed, so with ignoreEmpty whitespace-only lines are skipped too. Null at
		// end of stream ends the loop.
		String line;
		do{
			line = br.readLine();
			if(line != null){
				line = line.trim();
			}
		}while(ignoreEmpty && "".equals(line));
		return line;
	}
	
	public static URL getResourceURL(String path){
		return getResourceURL(UtilsIO.class, path);
	}
	
	public static URL getResourceURL(Class<?> relativeClass, String path){
		URL urlFile = relativeClass.getResource(path);
		// A missing resource is logged and null is returned.
		if(urlFile == null){
			UtilsLogging.log(relativeClass, "Couldn't find file: " + path);
		}
		return urlFile;
	}

	/**
	 * Returns null when the flavor is unavailable or reading fails. Contents can change between
	 * the availability check and getData.
	 */
	public static Object getSystemClipboard(DataFlavor flavor){
		Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if(systemClipboard.isDataFlavorAvailable(flavor)){
			try{
				return systemClipboard.getData(flavor);
			}catch(UnsupportedFlavorException ufe){
				UtilsLogging.log(UtilsIO.class, ufe);
			}catch(IOException ioe){
				UtilsLogging.log(UtilsIO.class, ioe);
			}
		}
		return null;
	}
	
}
