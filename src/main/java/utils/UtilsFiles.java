package utils;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import utils.exceptions.InvalidParameterValuesException;
import utils.exceptions.WarningException;

/**
 * File dialog helpers sharing one JFileChooser. The last open and save locations are remembered
 * separately.
 */
public class UtilsFiles {
	
	/* -------------------------- Fields ----------*/
	
	private static JFileChooser MAIN_FILE_CHOOSER;
	/**
	 * Selection before the latest change. The filter listener uses it to re-select a file with the
	 * new filter's extension.
	 */
	private static File FILE_SELECTED_PREVIOUS_VALUE= null;
	private static File[] FILES_CURRENT_OPEN_SAVE;
	
	
	
	
	/* -------------------------- Public static methods ----------*/
	
	/**
	 * Opens a "Open" file-Select dialog root'ed in the current working directory of the program unless
	 * otherwise stated by a previous invocation.
	 * @param filters The accepted filters. If the selected filter has only 1 extension and no
	 * file extension is given, this extension is added automatically.
	 * Note: Use createFileNameExtensionFilter() to create them
	 * @return The file selected or null if none.
	 */
	public static File getOpenFileDialog(Component parent, FileNameExtensionFilter[] filters){
		return getFileSelectDialogUntilSelectionValid(parent, filters, null, true);
	}
	
	/**
	 * Opens a "Open" file-Select dialog root'ed in the current working directory of the program unless
	 * otherwise stated by a previous invocation.
	 * @param filters The accepted filters. If the selected filter has only 1 extension and no
	 * file extension is given, this extension is added automatically.
	 * Note: Use createFileNameExtensionFilter() to create them
	 * @param preSelectedFile The file pre-selected. 
	 * @return The file selected or null if none.
	 */
	public static File getOpenFileDialog(Component parent, FileNameExtensionFilter[] filters, File preSelectedFile){
		return getFileSelectDialogUntilSelectionValid(parent, filters, preSelectedFile, true);
	}
	
	/**
	 * Opens a "Save" file-Select dialog root'ed in the current working directory of the program
	 * unless otherwise stated by a previous invocation. If the filename does not contain an extension
	 * and the selected filter has only 1 extension, that extension is automatically added. 
	 * @param filters The accepted filters.
	 * Note: Use createFileNameExtensionFilter() to create them
	 * @return The file selected or null if none.
	 */
	public static File getSaveFileDialog(Component parent, FileNameExtensionFilter[] filters){
		return getFileSelectDialogUntilSelectionValid(parent, filters, null, false);
	}
	
	/**
	 * Opens a "Save" file-Select dialog root'ed in the current working directory of the program
	 * unless otherwise stated by a previous invocation. If the filename does not contain an extension
	 * and the selected filter has only 1 extension, that extension is automatically added. 
	 * @param filters The accepted filters.
	 * Note: Use createFileNameExtensionFilter() to create them
	 * @param preSelectedFile The file pre-selected. 
	 * @return The file selected or null if none.
	 */
	public static File getSaveFileDialog(Component parent, FileNameExtensionFilter[] filters, File preSelectedFile){
		return getFileSelectDialogUntilSelectionValid(parent, filters, preSelectedFile, false);
	}
	
	
	
	/**
	 * Opens a file select dialog, repeating if invalid file is selected. If an error is encountered it is
	 * reported to the user or a warning is given, requiring confirmation. In case of a warning if the user
	 * confirms the selected file is returned.  
	 * @param filters The accepted filters. If the selected filter has only 1 extension and no
	 * file extension is given, this extension is added automatically.
	 * Note: Use createFileNameExtensionFilter() to create them
	 * @param preSelectedFile The file (or directory) pre-selected (or opened). 
	 * @param open If this is an open dialog
	 * @return The file selected or null if none.
	 */
	public static File getFileSelectDialogUntilSelectionValid(Component parent, FileNameExtensionFilter[] filters, File preSelectedFile, boolean open){
		File selectedFile;
		getFileChooser().setSelectedFile(null); //A file selected in an earlier dialog isn't restored when this one sets its filter..
		// Cleared too, so the filter listener cannot re-select a file left from an earlier dialog.
		FILE_SELECTED_PREVIOUS_VALUE = null;
		// Repeats after errors or a declined warning. It only returns on a valid file, on cancel
		// (null), or on a confirmed warning.
		while(true){
			try{
				selectedFile = getFileSelectDialog(parent, filters, preSelectedFile, open);
				return selectedFile;
			}catch(WarningException ex){
				if(UtilsUI.showConfirmMessage(parent, ex.getMessage())){
					return (File)ex.getReturnValue();
				}
			}catch(FileNotFoundException ex){
				UtilsUI.showErrorMessage(parent, ex.getMessage());
			}catch(InvalidParameterValuesException ex){
				UtilsUI.showErrorMessage(parent, ex.getMessage());
			}
			// After a failed attempt the preselection is dropped. The retry opens at the location
			// stored by trySelectParentFile or setFileCurrent.
			if(preSelectedFile != null){
				preSelectedFile = null;
			}
		}
	}
	
	/**
	 * Opens a file select dialog. If an invalid file is selected an exception is thrown. A
	 * WarningException carries the selected file, which is only to be used after confirmation.
	 * @param filters The accepted filters. If the selected filter has only 1 extension and no
	 * file extension is given, this extension is added automatically.
	 * Note: Use createFileNameExtensionFilter() to create them
	 * @param preSelectedFileOrDirectory The file (or directory) pre-selected (or opened). 
	 * @param open If this is an open dialog
	 * @return The file selected or null if none.
	 */
	public static File getFileSelectDialog(Component parent, FileNameExtensionFilter[] filters, File preSelectedFileOrDirectory, boolean open) throws FileNotFoundException, InvalidParameterValuesException, WarningException{
		JFileChooser fileChooser = getFileChooser();
		// A nonexistent preselected file is ignored, and the remembered location is used.
		if(preSelectedFileOrDirectory == null){
			setChooserFile(fileChooser, getFileCurrent(open));
		}else if(preSelectedFileOrDirectory.exists()){
			setChooserFile(fileChooser, preSelectedFileOrDirectory);
		}else{
			preSelectedFileOrDirectory = null;
			setChooserFile(fileChooser, getFileCurrent(open));
		}
		// Filters are added for this dialog only and removed after it closes, so each call shows
		// just its own list.
		for(FileNameExtensionFilter tempFilter : filters){
			fileChooser.addChoosableFileFilter(tempFilter);
		}
		File selected = MAIN_FILE_CHOOSER.getSelectedFile();
		boolean filterSet = false;
		// Picks the single-extension filter matching the preselected file. For example, "subs.srt"
		// selects the srt filter. filters must not be empty, since filters[0] is the default.
		if(selected != null){
			String currentExtension = getExtension(selected.getName());
			for(FileNameExtensionFilter tempFilter : filters){
				if(tempFilter.getExtensions().length == 1 && (tempFilter.getExtensions())[0].equals(currentExtension)){
					fileChooser.setFileFilter(tempFilter);
					filterSet = true;
					break;
				}
			}
		}
		if(!filterSet){
			fileChooser.setFileFilter(filters[0]); //If matching filter isn't found, select default one.
		}
		int ret;
		if(open){
			ret = fileChooser.showOpenDialog(parent);
		}else{
			ret = fileChooser.showSaveDialog(parent);
		}
		// Must be read before the removal loop below, because removing the current filter changes
		// the chooser's filter.
		FileFilter filter = fileChooser.getFileFilter(); //Remember selected filter..
		for(FileNameExtensionFilter tempFilter : filters){
			fileChooser.removeChoosableFileFilter(tempFilter);
		}
			
		
		if(ret == JFileChooser.APPROVE_OPTION){
			File chosenFile = MAIN_FILE_CHOOSER.getSelectedFile();
			// A name with no extension gets the selected single-extension filter's extension, with
			// no accept check. For example, "subs" becomes "subs.srt".
			if("".equals(getExtension(chosenFile.getName())) &&
					filter instanceof FileNameExtensionFilter && 
					((FileNameExtensionFilter)filter).getExtensions().length == 1){
				chosenFile = new File(chosenFile.getAbsolutePath() + "." + ((FileNameExtensionFilter)filter).getExtensions()[0]);
			}else{
				// Otherwise any of the given filters may accept it, not just the selected one.
				boolean accepted = false;
				for(FileFilter tempFilter : filters){
					if(tempFilter.accept(chosenFile)){
						accepted = true;
						break;
					}
				}
				if(!accepted){
					// Remembers the parent directory so the retry opens there.
					trySelectParentFile(chosenFile, open);
					List<String> extensions = new ArrayList<String>();
					for(FileNameExtensionFilter tempFilter : filters){ //The selected filter's, or all if "All Files" is selected..
						if(tempFilter == filter || !(filter instanceof FileNameExtensionFilter)){
							extensions.addAll(Arrays.asList(tempFilter.getExtensions()));
						}
					}
					throw new InvalidParameterValuesException("File type not allowed: ." + getExtension(chosenFile.getName()) + 
							"\nonly " + getAcceptedExtensionsString(extensions.toArray(new String[0])) + " extensions are valid.");
				}
			}
			if(open){
				if(!chosenFile.exists()){
					trySelectParentFile(chosenFile, open);
					throw new FileNotFoundException("File not found.");
				}
			}else{
				// Stored before throwing, because the caller returns the confirmed file without
				// recording it.
				if(chosenFile.exists()){
					setFileCurrent(chosenFile, open);
					throw new WarningException(chosenFile, "File already exists, overwrite?");
				}
				if(!chosenFile.getParentFile().exists()){
					throw new FileNotFoundException("Invalid path.");
				}
			}
			// Only valid files reach here. This becomes the start point for the next dialog of the
			// same kind.
			setFileCurrent(chosenFile, open);
			return chosenFile;
		}else{
			// On cancel nothing is remembered.
			return null;
		}
	}
	
	/**
	 * Creates an extension filter to be used with JFileChoosers.
	 * Note: Do not prefix the extensions with ".". Wrong usage: [".srt"]. Right usage: ["srt"]
	 * @param filterNamePlain The name of the filter written before the extensions
	 * @param extensions String array with extensions names. (Do not prefix with ".") 
	 * @return A FileNameExtensionFilter conatining the filters.
	 */
	public static FileNameExtensionFilter createFileNameExtensionFilter(String filterNamePlain, String[] extensions){
		// For example, ("SRT Files", ["srt"]) gives "SRT Files [.srt]".
		String filterName = filterNamePlain + " " + getAcceptedExtensionsString(extensions);
		return new FileNameExtensionFilter(filterName, extensions);
	}
	
	
	
	/* -------------------------- Public static get+undetermined methods ----------*/
	
	
	
	/**
	 * Returns a string representation of the accepted extension names (no "." in front
	 * of the extension names)
	 */
	public static String getAcceptedExtensionsString(String[] extensions){
		//get extensions string..
		String acceptedExtensionsString = "[";
		// For example, ["srt","SUB"] gives "[.srt, .sub]", and an empty array gives "[]". Only the
		// displayed text is lowercased.
		int i=0;
		for(String extension : extensions){
			extension = extension.toLowerCase();
			if(i==0){
				acceptedExtensionsString += "." + extension;
			}else{
				acceptedExtensionsString += ", ." + extension;
			}
			i++;
		}
		acceptedExtensionsString += "]";
		return acceptedExtensionsString;
	}
	
	
	/**
	 * @return Extension of filename (without '.'). Empty string if filename doesn't have an extension.
	 */
	public static String getExtension(String filename){
		// Scans back to the last '.'. "a.b.srt" gives "srt", ".srt" gives "srt", and both "name"
		// and "name." give "".
		int i = filename.length()-1;
		while((i>=0) && (filename.charAt(i) != '.')){
			i--;
		}
		if((i==-1)||(i==filename.length()-1)){
			return "";
		}else{
			return filename.substring(i+1);
		}
	}
	
	
	/* -------------------------- Public static extension-related methods ----------*/
	
	
	
	/**
	 * Returns the filename without its extension (and without the '.').
	 */
	public static String removeExtension(String filename){
		// "a.b.srt" gives "a.b", "name." gives "name", ".srt" gives "", and "name" is returned as
		// is.
		int i = filename.length()-1;
		while((i>=0) && (filename.charAt(i) != '.')){
			i--;
		}
		if(i==-1){
			return filename;
		}else{
			return filename.substring(0,i);
		}
	}
	
	
	/**
	 * Changes the extension to the given one. DOESN'T check whether the extension was correct or not to begin with.
	 * If original extension hasn't one an extension is simply added for new extension. (Same applies if the extension is empty).
	 */
	public static String changeExtension(String filename, String newExtension){
		// "subs.txt" with "srt" gives "subs.srt", and "subs" gives "subs.srt".
		return removeExtension(filename)+"."+newExtension;
	}
	
	
	
	/* -------------------------- Private static methods ----------*/
	
	
	
	/**
	 * Returns the file which is saved as current for an "open" dialog if param open==true.
	 * For save dialogs the one for param open==false.
	 * @param open If this is an open dialog.
	 */
	public static File getFileCurrent(boolean open){
		if(open){
			return getFileCurrent(0,1);
		}else{
			return getFileCurrent(1,0);
		}
	}
	
	/**
	 * If given fileCurrent is a directory, it is set as current directory and nothing is selected.
	 * Otherwise the file is selected.
	 */
	private static void setChooserFile(JFileChooser fileChooser, File fileCurrent){
		// A directory is opened with nothing selected.
		if(fileCurrent.isDirectory()){
			fileChooser.setCurrentDirectory(fileCurrent);
			fileChooser.setSelectedFile(null);
		}else{
			fileChooser.setSelectedFile(fileCurrent);
		}
	}
	
	/**
	 * Sets the parent of the given file, if it exists, as current file for the dialog, so the next
	 * dialog opens in the same directory.
	 */
	private static void trySelectParentFile(File selected, boolean open){
		File parentFile = selected.getParentFile();
		if(parentFile.exists()){
			setFileCurrent(parentFile, open);
		}
	}
	
	/**
	 * If the desired file hasn't been set for this dialog 
	 * the other's file is chosen until one is defined.
	 */
	private static File getFileCurrent(int indexThis, int indexOther){
		// FILES_CURRENT_OPEN_SAVE is only allocated by getFileChooser, which must have run first.
		// Index 0 is open and 1 is save.
		File fileOther = FILES_CURRENT_OPEN_SAVE[indexOther];
		File fileThis = FILES_CURRENT_OPEN_SAVE[indexThis];
		if(fileThis == null){
			if(fileOther != null){ //Set the other as first if not set yet...
				fileThis = fileOther;
			}else{
				fileThis = new File("./");
			}
			// The fallback (other dialog's file, else "./") is stored, so it persists for this
			// dialog kind.
			FILES_CURRENT_OPEN_SAVE[indexThis] = fileThis;
		}
		return fileThis;
	}
	
	/**
	 * Sets the file which is saved as current for an "open" dialog if param open==true.
	 * For save dialogs the one for param open==false.
	 * @param open If this is an open dialog.
	 */
	private static void setFileCurrent(File fileCurrent, boolean open){
		if(open){
			FILES_CURRENT_OPEN_SAVE[0] = fileCurrent;
		}else{
			FILES_CURRENT_OPEN_SAVE[1] = fileCurrent;
		}
	}
	
	/**
	 * Returns the main file chooser. Instantiates it, with the first dir to be
	 * the current working directory.
	 */
	private static JFileChooser getFileChooser(){
		if(MAIN_FILE_CHOOSER == null){
			MAIN_FILE_CHOOSER = new JFileChooser("./");
			MAIN_FILE_CHOOSER.setMultiSelectionEnabled(false);
			FILES_CURRENT_OPEN_SAVE = new File[2]; //0-open, 1-save..
			MAIN_FILE_CHOOSER.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener(){
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The old value is kept because when a filter change clears the selection, the
					// new value is null.
					FILE_SELECTED_PREVIOUS_VALUE = (File)evt.getOldValue(); //Old selected value..
			}});
			MAIN_FILE_CHOOSER.addPropertyChangeListener(JFileChooser.FILE_FILTER_CHANGED_PROPERTY, new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					File selected = FILE_SELECTED_PREVIOUS_VALUE;
					if(selected != null && MAIN_FILE_CHOOSER.getSelectedFile() == null){ //Only when the filter has cleared the selection..
						Object filter = evt.getNewValue();
						if(filter instanceof FileNameExtensionFilter && ((FileNameExtensionFilter)filter).getExtensions().length == 1){
							// Keeps the name and directory, swapping the extension. For example,
							// switching to the sub filter turns "subs.srt" into "subs.sub".
							MAIN_FILE_CHOOSER.setSelectedFile(new File(selected.getParentFile(), changeExtension(selected.getName(), ((FileNameExtensionFilter)filter).getExtensions()[0])));
						}
					}
				}
			});
		}
		return MAIN_FILE_CHOOSER;
	}
	
	
	
	
	/* -------------------------- TESTS MAIN ----------*/
	
	
	
	public static void main(String[] args){
		final JFrame frameTest = new JFrame();
		frameTest.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frameTest.setSize(420,300);
		frameTest.setVisible(true);
		UtilsUI.centerComponentOnScreen(frameTest);
		getOpenFileDialog(frameTest, new FileNameExtensionFilter[]{
				createFileNameExtensionFilter("SRT Files", new String[]{"srt"}),
				createFileNameExtensionFilter("SUB Files", new String[]{"sub"})});
		getSaveFileDialog(frameTest, new FileNameExtensionFilter[]{
				createFileNameExtensionFilter("SRT Files", new String[]{"srt"}),
				createFileNameExtensionFilter("SUB Files", new String[]{"sub"})});
		
	}
	
}
