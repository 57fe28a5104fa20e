/*
 * Runs the main subtitle synchronization window: it wraps a SyncPanel, adds a settings toolbar
 * button and File, Search and Help menus, and wires their actions to the panel. Subtitle files
 * come in through the Open dialog, drag and drop, or loadSubtitleFile; each is parsed by
 * Ixvetro.readAllBlocks according to its extension and handed to the panel. Saving asks the panel
 * for synchronized blocks in SRT or SUB form and writes them with Ixvetro.writeAllBlocks. One
 * configuration panel holds the SRT starting index and the SUB framerate; the framerate is pushed
 * into the panel on every change, and the index is read only at save time. Open and save share
 * m_fileLocationCurrent to seed the next file dialog.
 */
package gui;

import core.SRTBlock;
import core.SUBBlock;
import core.Ixvetro;
import core.SubtitleBlock;
import core.SubtitleType;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.NumberFormatter;

import utils.UtilsFiles;
import utils.UtilsIO;
import utils.UtilsImages;
import utils.UtilsLogging;
import utils.UtilsLookAndFeel;
import utils.UtilsUI;
import utils.dnd.TransferHandlerCustomExtend;
import utils.exceptions.FileParseException;
import utils.exceptions.InvalidParameterValuesException;
import utils.exceptions.WarningException;
import utils.ui.HTMLViewer;
import utils.ui.JSpinnerEditable;
import utils.ui.LabelledWrapper;
import utils.ui.SpinnerModelDoublePredefinedValuesCycle;

public class SyncFrame extends JFrame {
	private static final String APP_VERSION_STRING = "v.1.0.2";
	private static final String APP_TITLE = "Ixvetro";
	private static final String APP_TITLE_LONG = APP_TITLE + " Subtitles Synchronizer";
	private static final boolean SHOW_WARNING_ON_OPEN_NEW_FILE = false;
	/**
	 * F11 with no modifiers; used both as the settings menu accelerator and in the toolbar button
	 * tooltip.
	 */
	private static final KeyStroke KEY_STROKE_SETTINGS = KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0);

	/**
	 * Only the file-list flavor is accepted, so drop data reaching the transfer handler is a List
	 * of File objects.
	 */
	private static final DataFlavor[] SUPPORTED_FLAVORS_FILES = {DataFlavor.javaFileListFlavor};
	private static final String[] SUBTITLES_FILTER_EXTENSIONS;
	private static final FileNameExtensionFilter[] SUBTITLE_FILES_OPEN_FILTERS;
	private static final FileNameExtensionFilter[] SUBTITLE_FILES_SAVE_FILTERS;
		
	private static final ImageIcon ICON_APPLICATION_LOGO = UtilsImages.loadImageIcon("/resources/icons/appLogo-48.png");
	private static final Icon ICON_MENU_FILE = UtilsImages.loadImageIcon("/resources/icons/folder-16.png");
	private static final Icon ICON_MENU_OPEN = UtilsImages.loadImageIcon("/resources/icons/openFile-16.png");
	private static final Icon ICON_MENU_SAVE = UtilsImages.loadImageIcon("/resources/icons/save-16.png");
	private static final ImageIcon ICON_MENU_SETTINGS = UtilsImages.loadImageIcon("/resources/icons/gear-16.png");
	private static final Icon ICON_MENU_SEARCH = UtilsImages.loadImageIcon("/resources/icons/search-16.png");
	/**
	 * The 32-pixel images are scaled to 16x16 so they match the other menu icons.
	 */
	private static final Icon ICON_MENU_FIND_NEXT = UtilsImages.getScaledImageIcon(UtilsImages.loadImageIcon("/resources/icons/findNext-32.png"), 16, 16);
	private static final Icon ICON_MENU_FIND_PREV = UtilsImages.getScaledImageIcon(UtilsImages.loadImageIcon("/resources/icons/findPrev-32.png"), 16, 16);
	private static final Icon ICON_MENU_HELP = UtilsImages.loadImageIcon("/resources/icons/help-16.png");
	private static final ImageIcon ICON_MENU_GUIDE = UtilsImages.loadImageIcon("/resources/icons/helpContents-16.png");
	private static final ImageIcon ICON_MENU_ABOUT = UtilsImages.loadImageIcon("/resources/icons/info-16.png");
		
	private static final String EXTENSION_SRT = "srt";
	private static final String EXTENSION_SUB = "sub";

	static {
		// The array has one slot per SubtitleType constant, filled in enum order with each
		// lower-case extension.
		SubtitleType[] subtitleTypes = SubtitleType.values();
		SUBTITLES_FILTER_EXTENSIONS = new String[subtitleTypes.length];
		int i = 0;
		for (SubtitleType subtitleType : subtitleTypes) {
			SUBTITLES_FILTER_EXTENSIONS[i++] = subtitleType.getLowerCaseExtension();
		}
		// Opening uses a single filter that accepts both srt and sub, so either format shows in
		// the dialog at once.
		SUBTITLE_FILES_OPEN_FILTERS = new FileNameExtensionFilter[] { UtilsFiles.createFileNameExtensionFilter("Subtitle Files", new String[] {EXTENSION_SRT, EXTENSION_SUB}) };
		// Saving offers one filter per format, but the written format is decided later from the
		// chosen file's extension, not from the selected filter.
		SUBTITLE_FILES_SAVE_FILTERS = new FileNameExtensionFilter[] { UtilsFiles.createFileNameExtensionFilter("SRT Files", new String[] {EXTENSION_SRT}),
				UtilsFiles.createFileNameExtensionFilter("SUB Files", new String[] {EXTENSION_SUB}) };
	}
	
	protected SyncPanel m_mainPanel;
	protected JButton m_configureSettings;
	
	protected JPanel m_panelConfiguration;
	protected JSpinnerEditable m_spinnerSRTStartingIndex;
	protected JSpinnerEditable m_spinnerSUBFps;
	
	protected JMenuItem m_menuItemExport;

	/**
	 * Holds the last opened or saved file, or its parent directory after a failed attempt, and
	 * seeds the open dialog and the default save name.
	 */
	private File m_fileLocationCurrent;

	/**
	 * Order matters: m_mainPanel must exist before initPanelConfiguration, which pushes the
	 * framerate into it, and before TransferHandlerOpenFile, which reads it. The background is set
	 * last so it reaches every component added before.
	 */
	public SyncFrame() {
		super(APP_TITLE_LONG);

		setIconImage(ICON_APPLICATION_LOGO.getImage());
		
		m_mainPanel = new SyncPanel();
		initPanelConfiguration();
		JToolBar toolBar = UtilsUI.getToolBar();
		JButton buttonSettings = toolBar.add(new AbstractAction("", ICON_MENU_SETTINGS) {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSynchronizationSettings();
			}
		});
		// KeyStroke.toString gives text such as "pressed F11"; dropping the first 8 characters
		// removes "pressed " and leaves "F11" for the tooltip.
		buttonSettings.setToolTipText("Synchronization settings (" + KEY_STROKE_SETTINGS.toString().substring(8) + ")");
		// A right-aligned FlowLayout wrapper with zero gaps places the settings toolbar at the
		// right end of the panel's own toolbar.
		JPanel panelDummy = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		panelDummy.add(toolBar);
		m_mainPanel.getToolBar().add(panelDummy);
		
		// Constructed with m_mainPanel as its component through the superclass constructor; no
		// reference to the handler is kept here.
		new TransferHandlerOpenFile();

		getContentPane().add(m_mainPanel);
		setJMenuBar(createMenus());
		UtilsUI.setBackgroundRecursive(this, UtilsLookAndFeel.COLOR_BACKGROUND_MAIN);
	}
	
	/**
	 * Entry point used by drag and drop. A null file returns false without any message; otherwise
	 * the result is that of openSubtitleFile.
	 */
	public boolean loadSubtitleFile(File subtitleFile) {
		if (subtitleFile != null) {
			if (passWarnForOpenNewFile()) {
				return openSubtitleFile(subtitleFile);
			}
		}
		return false;
	}
	
	@Override
	public void requestFocus() {
		// Focus requests on the frame are forwarded to the main panel.
		m_mainPanel.requestFocus();
	}
	
	/**
	 * Builds the panel once; showSynchronizationSettings puts this same instance in each dialog,
	 * so spinner values persist between openings.
	 */
	private void initPanelConfiguration() {
		m_panelConfiguration= new JPanel();
		m_panelConfiguration.setBorder(BorderFactory.createEmptyBorder(10, 16, 10, 16));
		
		Dimension labelDim = new Dimension(323, 20);
		Dimension spinnersDim = new Dimension(58, 25);
		Border spinnersEmptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 6);
		
		m_panelConfiguration.setLayout(new BoxLayout(m_panelConfiguration, BoxLayout.Y_AXIS));
		
		//SPINNER SRT STARTING INDEX
		m_spinnerSRTStartingIndex = new JSpinnerEditable(new JSpinnerEditable.SpinnerModelInt(SRTBlock.FIRST_SUBTITLE_INDEX_MIN, SRTBlock.FIRST_SUBTITLE_INDEX_MAX, SRTBlock.FIRST_SUBTITLE_INDEX_DEFAULT));
		m_spinnerSRTStartingIndex.setPreferredSize(new Dimension(50, 20));
		m_spinnerSRTStartingIndex.getFormattedTextField().setHorizontalAlignment(SwingConstants.CENTER);
		JPanel spinnerWrapper = UtilsUI.getWrapperPanel(m_spinnerSRTStartingIndex, false);
		spinnerWrapper.setPreferredSize(spinnersDim);
		spinnerWrapper.setBorder(spinnersEmptyBorder);
		LabelledWrapper panelSRTIndex = new LabelledWrapper(spinnerWrapper, "<html>Starting subtitle index in case of SRT output file <b>(default is 1)</b></html>");
		panelSRTIndex.setBorder(UtilsLookAndFeel.getTitledBorder("SRT starting index"));
		panelSRTIndex.getWrapperLabel().setPreferredSize(labelDim);
		m_panelConfiguration.add(panelSRTIndex);
		
		//BORDER
		JPanel panelEmptyBorder = new JPanel();
		panelEmptyBorder.setPreferredSize(new Dimension(50, 3));
		m_panelConfiguration.add(panelEmptyBorder);
		
		//SPINNER SUB FPS
		m_spinnerSUBFps = new JSpinnerEditable(new SpinnerModelDoublePredefinedValuesCycle(SUBBlock.FPS_MIN, SUBBlock.FPS_MAX, SUBBlock.POPULAR_FRAMERATES[0], SUBBlock.POPULAR_FRAMERATES));
		m_spinnerSUBFps.setPreferredSize(new Dimension(58, 20));
		m_spinnerSUBFps.getFormattedTextField().setHorizontalAlignment(SwingConstants.CENTER);
		NumberFormatter fpsFormatter = new NumberFormatter(new DecimalFormat());
		fpsFormatter.setValueClass(Double.class); // whole numbers typed are parsed as Long otherwise
		m_spinnerSUBFps.setTextFieldEditFormatter(fpsFormatter);
		m_spinnerSUBFps.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The cast relies on the formatter's Double value class set above.
				m_mainPanel.updateVideoFramerate((Double) m_spinnerSUBFps.getValue());
			}
		});
		// The listener fires only on later changes, so the panel gets the starting framerate here.
		m_mainPanel.updateVideoFramerate((Double) m_spinnerSUBFps.getValue());
		JPanel spinnerWrapperFps = UtilsUI.getWrapperPanel(m_spinnerSUBFps, false);
		spinnerWrapperFps.setPreferredSize(spinnersDim);
		spinnerWrapperFps.setBorder(spinnersEmptyBorder);
		LabelledWrapper panelFps = new LabelledWrapper(spinnerWrapperFps, "<html>Video framerate in case of SUB output file <b>(default is " + SUBBlock.POPULAR_FRAMERATES[0] + ")</b></html>");
		panelFps.setBorder(UtilsLookAndFeel.getTitledBorder("SUB fps"));
		panelFps.getWrapperLabel().setPreferredSize(labelDim);
		m_panelConfiguration.add(panelFps);

		UtilsUI.setBackgroundRecursive(m_panelConfiguration, Color.white);
	}
	
	private JMenuBar createMenus() {
		JMenuBar bar = new JMenuBar();

		JMenu menuFile = new JMenu("File");
		menuFile.setIcon(ICON_MENU_FILE);
			
		JMenuItem menuItemOpen = new JMenuItem(new AbstractAction("Open...", ICON_MENU_OPEN) {
			public void actionPerformed(ActionEvent e) {
				// passWarnForOpenNewFile returns true, so the dialog always opens.
				if (!passWarnForOpenNewFile()) {
					return;
				}
				// m_fileLocationCurrent may be null before the first open, a file after success or
				// a read error, or a directory after other failures.
				File openFile = UtilsFiles.getOpenFileDialog(SyncFrame.this, SUBTITLE_FILES_OPEN_FILTERS, m_fileLocationCurrent);
				if (openFile != null) {
					openSubtitleFile(openFile);
				}
			}
		});
		menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));
		menuFile.add(menuItemOpen);
		
		// Disabled until a file opens successfully, which also guarantees m_fileLocationCurrent is
		// set when this action first runs.
		m_menuItemExport = new JMenuItem(new AbstractAction("Save synchronization as...", ICON_MENU_SAVE) {
			public void actionPerformed(ActionEvent e) {
				try {
					m_mainPanel.requestFocus();
					// Throws InvalidParameterValuesException when the panel's values are not
					// usable; it is caught below and shown as an error, and no save dialog
					// appears.
					m_mainPanel.verifySynchronizationValuesValid();

					// The suggested save target is built by changeExtension from the current
					// file's path with the srt extension.
					File saveFile = UtilsFiles.getSaveFileDialog(SyncFrame.this, SUBTITLE_FILES_SAVE_FILTERS, new File(UtilsFiles.changeExtension(m_fileLocationCurrent.getAbsolutePath(), EXTENSION_SRT)));
					if (saveFile != null) {
						saveSubtitleFile(saveFile);
					}
				} catch (InvalidParameterValuesException iae) {
					UtilsUI.showErrorMessage(SyncFrame.this, iae.getMessage());
				}
			}
		});
		m_menuItemExport.setEnabled(false);
		m_menuItemExport.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		menuFile.add(m_menuItemExport);
		menuFile.addSeparator();
		
		JMenuItem menuItemSettings = new JMenuItem(new AbstractAction("Synchronization settings...", ICON_MENU_SETTINGS) {
			@Override
			public void actionPerformed(ActionEvent e) {
				showSynchronizationSettings();
			}
		});
		menuItemSettings.setAccelerator(KEY_STROKE_SETTINGS);
		menuFile.add(menuItemSettings);
		bar.add(menuFile);
		
		JMenu menuSearch = new JMenu("Search");
		menuSearch.setIcon(ICON_MENU_SEARCH);
		
		JMenuItem menuItemFind = new JMenuItem(new AbstractAction("Find", ICON_MENU_SEARCH) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Find only moves focus to the main panel; Find Next and Find Previous delegate
				// searching to it.
				m_mainPanel.requestFocus();
			}		
		});
		menuItemFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
		menuSearch.add(menuItemFind);

		JMenuItem menuItemFindNext = new JMenuItem(new AbstractAction("Find Next", ICON_MENU_FIND_NEXT) {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_mainPanel.findNext();
			}		
		});
		menuItemFindNext.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
		menuSearch.add(menuItemFindNext);
		
		JMenuItem menuItemFindPrev = new JMenuItem(new AbstractAction("Find Previous", ICON_MENU_FIND_PREV) {
			@Override
			public void actionPerformed(ActionEvent e) {
				m_mainPanel.findPrev();
			}		
		});
		// F3 searches forward and Shift+F3 backward.
		menuItemFindPrev.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK));
		menuSearch.add(menuItemFindPrev);
		
		bar.add(menuSearch);
		
		JMenu menuHelp = new JMenu("Help");
		menuHelp.setIcon(ICON_MENU_HELP);
		
		// Declared final so the anonymous action and window listener can re-enable it.
		final JMenuItem menuItemHelpGuide = new JMenuItem();
		menuItemHelpGuide.setAction(new AbstractAction("Help Guide", ICON_MENU_GUIDE) {
			@Override
			public void actionPerformed(ActionEvent e) {
				HTMLViewer panelHtml = new HTMLViewer();
				panelHtml.setPreferredSize(new Dimension(950, 692));
				panelHtml.setPage(UtilsIO.getResourceURL("/resources/helpHtml/helpGuide.html"));
				final JFrame dialogFrameHelpGuide = UtilsUI.getTemporaryDialogFrame(SyncFrame.this, panelHtml, "Help Guide", ICON_MENU_GUIDE.getImage(), false, true, false);
				dialogFrameHelpGuide.addWindowListener(new WindowAdapter(){
			        @Override
			        public void windowClosing(WindowEvent evt) {
			        	menuItemHelpGuide.setEnabled(true);
			        }
			    });
				// The item stays disabled while the guide frame is open, so only one guide window
				// can be opened from the menu until windowClosing re-enables it.
				menuItemHelpGuide.setEnabled(false);
				dialogFrameHelpGuide.setVisible(true);
			}		
		});
		menuItemHelpGuide.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		menuHelp.add(menuItemHelpGuide);
		
		JMenuItem menuItemAbout = new JMenuItem(new AbstractAction("About", ICON_MENU_ABOUT) {
			@Override
			public void actionPerformed(ActionEvent e) {
				HTMLViewer panelHtml = new HTMLViewer();
				panelHtml.setPreferredSize(new Dimension(355, 124));
				panelHtml.setPage(UtilsIO.getResourceURL("/resources/helpHtml/about.html"));
				JDialog temp = UtilsUI.getTemporaryDialog(SyncFrame.this, panelHtml, "About: " + APP_TITLE + " " + APP_VERSION_STRING, ICON_MENU_ABOUT.getImage(), true, true, false);
				temp.setResizable(false);
				temp.setVisible(true);
			}		
		});
		menuItemAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
		menuHelp.add(menuItemAbout);
		
		bar.add(menuHelp);

		return bar;
	}
	
	private void showSynchronizationSettings() {
		// The dialog shows the shared m_panelConfiguration, so changes made in it stay in the
		// spinners after the dialog closes.
		JDialog dialog = UtilsUI.getTemporaryDialog(SyncFrame.this, m_panelConfiguration, "Synchronization Settings", ICON_MENU_SETTINGS.getImage(), true, true, false);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}

	private boolean passWarnForOpenNewFile() {
		// Returns true, so every open request proceeds.
		return true;
	}
	
	/**
	 * Reads the file by its extension and, on a non-empty result, resets the panel, enables export
	 * and puts the file name in the title. Returns true only in that case; every failure shows a
	 * message or is logged and returns false.
	 */
	private boolean openSubtitleFile(File subtitleFile) {
		SubtitleType subFileType = getSubtitleTypeFromFileName(subtitleFile.getName());
		boolean returnValue = false;
		boolean ioException = false;
		if (subFileType == null) {
			UtilsUI.showErrorMessage(SyncFrame.this, "File type not supported.");
		} else {
			try {
				ArrayList<SubtitleBlock> readBlocks = Ixvetro.readAllBlocks(subtitleFile, subFileType);
				// A file that parses into no blocks is reported as an error and leaves the panel
				// unchanged.
				if (readBlocks.isEmpty()) {
					UtilsUI.showErrorMessage(SyncFrame.this, "File contains no subtitles");
				} else {
					m_mainPanel.resetWithConfirmation(readBlocks);
					m_menuItemExport.setEnabled(true);
					setTitle(APP_TITLE_LONG + " - " + subtitleFile.getName());
					returnValue = true;
				}
			} catch (FileParseException exc) {
				// The message shows the failing line number, the line text in quotes and the
				// parser's reason on separate lines.
				UtilsUI.showErrorMessage(SyncFrame.this, "Error at line " + exc.getErrorLineNumber() + ": \n\"" + exc.getErrorLine() + "\"\n(" + exc.getMessage() + ")");
			} catch (IOException ioex) {
				UtilsUI.showErrorMessage(SyncFrame.this, "Error reading file.");
				ioException = true;
			} catch (Exception e) {
				UtilsLogging.log(SyncPanel.class, e);
			}
		}
		// After success or a read error the file itself is kept, so the next dialog can reselect
		// it; after an unsupported type, a parse error or an empty file only its directory is
		// kept. For example, a bad /subs/a.srt leaves /subs as the next starting point.
		if (returnValue || ioException) {
			m_fileLocationCurrent = subtitleFile;
		} else {
			m_fileLocationCurrent = subtitleFile.getParentFile();
		}
		
		return returnValue;
	}
	
	/**
	 * Writes the panel's synchronized subtitles to the given file in the format named by its
	 * extension. Returns true once the write finishes; errors are shown or logged and return
	 * false.
	 */
	private boolean saveSubtitleFile(File subtitleFile) {
		boolean returnValue = false;
		boolean ioException = false;
		SubtitleType subFileType = getSubtitleTypeFromFileName(subtitleFile.getName());
		if (subFileType == null) {
			UtilsUI.showErrorMessage(SyncFrame.this, "Extension file type not supported.");
		} else {
			try {
				ArrayList<SubtitleBlock> subtitles;
				try {
					// SRT output uses the starting index spinner; any other supported type uses
					// the framerate spinner.
					if (subFileType == SubtitleType.SRT_TYPE) {
						subtitles = m_mainPanel.getSubsSynchronizedAsSRT((Integer) m_spinnerSRTStartingIndex.getValue());
					} else {
						subtitles = m_mainPanel.getSubsSynchronizedAsSUB((Double) m_spinnerSUBFps.getValue());
					}
				} catch (WarningException we) {
					// A WarningException still carries a usable result: its blocks are taken, the
					// warning is shown, and the file is written anyway.
					subtitles = (ArrayList<SubtitleBlock>) we.getReturnValue();
					UtilsUI.showWarningMessage(SyncFrame.this, we.getMessage());
				}
				Ixvetro.writeAllBlocks(subtitleFile, subtitles);
				returnValue = true;
			} catch (InvalidParameterValuesException iae) {
				UtilsUI.showErrorMessage(SyncFrame.this, iae.getMessage());
			} catch (IOException ioex) {
				UtilsUI.showErrorMessage(SyncFrame.this, "Error writing file.");
				ioException = true;
			} catch (Exception e) {
				UtilsLogging.log(SyncPanel.class, e);
			}
		}
		// Same location rule as openSubtitleFile, so the next open dialog starts at the saved file
		// or its directory.
		if (returnValue || ioException) {
			m_fileLocationCurrent = subtitleFile;
		} else {
			m_fileLocationCurrent = subtitleFile.getParentFile();
		}
		return returnValue;
	}
	
	private SubtitleType getSubtitleTypeFromFileName(String filename) {
		// The extension is lower-cased, so "Movie.SRT" and "movie.srt" give the same type.
		String extensionLowCase = UtilsFiles.getExtension(filename).toLowerCase();
		for (SubtitleType subtitleType : SubtitleType.values()) {
			if (subtitleType.getLowerCaseExtension().equals(extensionLowCase)) {
				return subtitleType;
			}
		}
		// Null means no SubtitleType has that extension; both callers report it as unsupported.
		return null;
	}
	
	//DND MANAGERS
	
	private class TransferHandlerOpenFile extends TransferHandlerCustomExtend {
		
		public TransferHandlerOpenFile() {
			// Uses m_mainPanel as its component and accepts only the file-list flavor.
			super(m_mainPanel, SUPPORTED_FLAVORS_FILES, true);
		}
		
		/**
		 * Accepts the drop only if the first dropped file is a subtitle file.
		 */
		@Override
		public boolean validateTransferData(Transferable transferable, Object transferData, DataFlavor flavorPreferred) {
			// Only the first dropped file is checked; others in the list are ignored.
			File firstFile = (File) ((List) transferData).get(0);
			// Uses the combined open filter, so only srt or sub files are accepted.
			return SUBTITLE_FILES_OPEN_FILTERS[0].accept(firstFile);
		}
		
		@Override
		public boolean importData(Component comp, Transferable transferable, Object transferData, DataFlavor usedFlavor) {
			File firstFile = (File) ((List) transferData).get(0);
			// Goes through loadSubtitleFile, so a drop behaves like Open and its return value
			// reports whether the file loaded.
			return SyncFrame.this.loadSubtitleFile(firstFile);
		}
	}
	
}
