package gui;

import core.SUBBlock;
import core.Ixvetro;
import core.SubtitleBlock;
import core.SubtitleType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import utils.UtilsImages;
import utils.UtilsLookAndFeel;
import utils.UtilsUI;
import utils.exceptions.InvalidParameterValuesException;
import utils.exceptions.WarningException;

/**
 * Panel for choosing a starting and an ending subtitle and entering the times they are really
 * observed at, from which the loaded subtitles are re-timed. Starting and ending areas are always
 * distinct, and each has a matching observed-timestamp panel.
 */
@SuppressWarnings("serial")
public class SyncPanel extends JPanel {
	private static final Icon ICON_SUBTITLE_STARTING = UtilsImages.loadImageIcon("/resources/icons/startingSubtitle-16.png");
	private static final Icon ICON_SUBTITLE_ENDING = UtilsImages.loadImageIcon("/resources/icons/endingSubtitle-16.png");
	private static final Icon ICON_SUBTITLE_FOUND = UtilsImages.loadImageIcon("/resources/icons/foundSubtitle-16.png");

	protected static final Color COLOR_SELECT = new Color(0xffeebb);

	protected static final Color COLOR_STARTING_SUBTITLE = new Color(0xbbffbb);
	protected static final Color COLOR_ENDING_SUBTITLE = new Color(0xffbbbb);

	protected SubtitlesPane m_subtitlesPane;
	protected JToolBar m_toolBar;

	protected SearchPanel m_searchPanel;
	protected SubtitleDisplayArea m_foundSubtitle;

	// toolbar buttons
	protected JButton m_scrollToStartSub;
	protected JButton m_scrollToEndSub;
	protected JButton m_scrollToFoundSub;

	/* the first area for which the "Set as starting subtitle" menu item
	 * was clicked and binded to a timestamp SRT panel */
	protected SubtitleDisplayArea m_startingSubtitleArea;
	protected SubtitleDisplayArea m_endingSubtitleArea;

	protected TimestampSRTPanel m_panelStart;
	protected TimestampSRTPanel m_panelEnd;

	protected double m_videoFramerate; // needed for SUB to SRT conversion

	protected MouseListener m_mouseListener;

	/* menu items that must be disabled.
	 * they cant be filtered out (i.e. instanced every time "set as starting/ending"
	 * is choosed) because then a block already selected as starting subtitle can be
	 * re-set as "starting subtitle" again, because it would not have the "Clear selection"
	 * menu item in the resulting pop-up menu. */
	protected JMenuItem m_itemClearStartingSubtitle;
	protected JMenuItem m_itemClearEndingSubtitle;

	/**************************************************************************************************/
	// Constructor and reset methods
	/**************************************************************************************************/

	public SyncPanel() {
		super();
		setLayout(new BorderLayout(4, 4));
		m_subtitlesPane = new SubtitlesPane();

		m_mouseListener = mouseListenerCreate();

		m_searchPanel = new SearchPanel(this); // pass reference for scrolling

		// Default until updateVideoFramerate is called. Only SUB blocks need it, when copying
		// their frame timestamp.
		m_videoFramerate = SUBBlock.POPULAR_FRAMERATES[0];

		// common menu items
		m_itemClearStartingSubtitle = new JMenuItem(new AbstractAction("Clear starting subtitle",
				ICON_SUBTITLE_STARTING) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The area's color and its observed timestamp are cleared together. This lets the
				// next "Set as starting subtitle" copy a fresh timestamp.
				clearStart(); // clear starting subtitle background color
				m_panelStart.reset(); // observed timestamp is cleared too
			}
		});
		m_itemClearEndingSubtitle = new JMenuItem(new AbstractAction("Clear ending subtitle", ICON_SUBTITLE_ENDING) {
			@Override
			public void actionPerformed(ActionEvent e) {
				clearEnd(); // clear ending subtitle background color
				m_panelEnd.reset(); // observed timestamp is cleared too
			}
		});

		JPanel panelTop = new JPanel(new BorderLayout()); // top panel containing toolbar above search area

		// toolbar and buttons initialization
		m_toolBar = UtilsUI.getToolBar();

		m_scrollToStartSub = new JButton(new AbstractAction("", ICON_SUBTITLE_STARTING) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Also guarded here, although the button is only enabled while the area is set.
				if (m_startingSubtitleArea != null) {
					m_subtitlesPane.scrollToBlock(m_startingSubtitleArea);
				}
			}
		});
		m_scrollToStartSub.setToolTipText("Scroll to starting subtitle");
		m_scrollToStartSub.setEnabled(false);

		m_scrollToEndSub = new JButton(new AbstractAction("", ICON_SUBTITLE_ENDING) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (m_endingSubtitleArea != null) {
					m_subtitlesPane.scrollToBlock(m_endingSubtitleArea);
				}
			}
		});
		m_scrollToEndSub.setToolTipText("Scroll to ending subtitle");
		m_scrollToEndSub.setEnabled(false);

		m_scrollToFoundSub = new JButton(new AbstractAction("", ICON_SUBTITLE_FOUND) {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (m_foundSubtitle != null) {
					m_subtitlesPane.scrollToBlock(m_foundSubtitle);
				}
			}
		});
		m_scrollToFoundSub.setToolTipText("Scroll to found subtitle");
		m_scrollToFoundSub.setEnabled(false);

		// add previously created buttons to toolbar
		m_toolBar.add(m_scrollToStartSub);
		m_toolBar.add(m_scrollToEndSub);
		m_toolBar.add(m_scrollToFoundSub);

		panelTop.add(m_toolBar, BorderLayout.NORTH);
		panelTop.add(m_searchPanel, BorderLayout.SOUTH);

		/* initialize two TimestampSRTPanel panels side by side,
		 * for setting starting/ending observed timestamps */
		JPanel panelTimestamps = new JPanel();
		panelTimestamps.setLayout(new BorderLayout(5, 0));
		Dimension timestampSRTSize = new Dimension(240, 85);

		// here the starting and ending observed timestamp panels (with titled borders)
		// are created
		m_panelStart = new TimestampSRTPanel(0, 0, 0, 0);
		JPanel panelStartWrapper = UtilsUI.getWrapperPanel(m_panelStart, false); // wrap panel in another panel to set custom size
		panelStartWrapper.setPreferredSize(timestampSRTSize);
		panelStartWrapper.setBorder(UtilsLookAndFeel.getTitledBorder("Starting subtitle observed timestamp"));
		m_panelStart.extendCompleteDnDBehaviourTo(panelStartWrapper);

		m_panelEnd = new TimestampSRTPanel(0, 0, 0, 0);
		JPanel panelEndWrapper = UtilsUI.getWrapperPanel(m_panelEnd, false);
		panelEndWrapper.setPreferredSize(timestampSRTSize);
		panelEndWrapper.setBorder(UtilsLookAndFeel.getTitledBorder("Ending subtitle observed timestamp"));
		m_panelEnd.extendCompleteDnDBehaviourTo(panelEndWrapper);

		panelTimestamps.add(BorderLayout.WEST, panelStartWrapper);
		panelTimestamps.add(BorderLayout.EAST, panelEndWrapper);
		panelTimestamps = UtilsUI.getWrapperPanel(panelTimestamps, false); // wrap whole panel too

		add(panelTop, BorderLayout.NORTH);
		add(m_subtitlesPane.getScrollPaneContainer(), BorderLayout.CENTER);
		add(panelTimestamps, BorderLayout.SOUTH);

		// empty panel (all null/blank/empty initialization)
		reset(new ArrayList<SubtitleBlock>());
	}

	public final void resetWithConfirmation(ArrayList<SubtitleBlock> listOfSubs) {
		// The confirmation is shown only when some observed timestamp is nonzero. When both are 0
		// the short-circuit passes false without asking, since there is nothing to clear.
		reset(listOfSubs, (m_panelStart.getTimestamp() != 0 || m_panelEnd.getTimestamp() != 0) &&
				UtilsUI.showConfirmMessage(this, "Clear observed timestamps?"));
	}

	public final void reset(ArrayList<SubtitleBlock> listOfSubs) {
		reset(listOfSubs, true);
	}

	/** Resets the area and sets new subtitles.
	 * Previous starting/ending subtitles are cleared and observed timestamps are reseted if requested.
	 * @param listOfSubs New subtitles to be set.
	 * @param clearObservedTimestamps Whether the observed timestamps are cleared too.
	 */
	public final void reset(ArrayList<SubtitleBlock> listOfSubs, boolean clearObservedTimestamps) {
		// first load subtitles to panel, then add listener
		m_subtitlesPane.reset(listOfSubs);
		m_searchPanel.reset();

		if (clearObservedTimestamps) {
			m_panelStart.reset();
			m_panelEnd.reset();
		}

		// These clear the previous selections using the old areas' references. They must run on
		// every reset, or the fields would point at areas that are no longer shown.
		clearStart(); // reset previous starting subtitle
		clearEnd(); // reset previous ending subtitle
		clearFoundSubtitle();

		ArrayList<SubtitleDisplayArea> subtitleDisplayAreas = m_subtitlesPane.getSubtitles();
		// The listener is added to the newly loaded areas only, after the pane has been reset.
		for (SubtitleDisplayArea subtitleArea : subtitleDisplayAreas) {
			subtitleArea.addMouseListener(m_mouseListener);
		}
	}

	/**************************************************************************************************/
	// Accessors
	/**************************************************************************************************/

	public SubtitlesPane getSubtitlesPane() {
		return m_subtitlesPane;
	}

	public JToolBar getToolBar() {
		return m_toolBar;
	}

	/**************************************************************************************************/
	// Get data
	/**************************************************************************************************/

	public ArrayList<SubtitleBlock> getSubsSynchronizedAsSRT(int indexStarting) throws
	InvalidParameterValuesException, WarningException {
		if (indexStarting < 0) {
			throw new InvalidParameterValuesException("Starting index shouldn't be negative.");
		}

		// The index travels as a double through the shared fps-or-index parameter.
		return getSubtitlesSynchronized(SubtitleType.SRT_TYPE, indexStarting);
	}

	public ArrayList<SubtitleBlock> getSubsSynchronizedAsSUB(double fps) throws
	InvalidParameterValuesException, WarningException {
		if (fps < SUBBlock.FPS_MIN || fps > SUBBlock.FPS_MAX) {
			// The message quotes the range literally, so keep it in step with SUBBlock.FPS_MIN and
			// FPS_MAX.
			throw new InvalidParameterValuesException("Framerate should be between 18.0 and 72.0.");
		}

		return getSubtitlesSynchronized(SubtitleType.SUB_TYPE, fps);
	}

	public boolean areAnySubsLoaded() {
		return !m_subtitlesPane.getSubtitles().isEmpty();
	}

	/**
	 * Checks that exists a starting/ending subtitle with non-equal timestamp.<br>
	 * .
	 * @throws InvalidParameterValuesException If some required data is missing or has an inconsistent value.
	 */
	public void verifySynchronizationValuesValid() throws InvalidParameterValuesException {
		if (!areAnySubsLoaded()) {
			throw new InvalidParameterValuesException("No subtitles are loaded.");
		} else if (m_startingSubtitleArea == null || m_endingSubtitleArea == null) {
			throw new InvalidParameterValuesException("Both starting and ending subtitles must be set.");
		}

		// Both reference points are the blocks' start times, in the units of their own type. Equal
		// starts would leave no span to re-time between.
		int selectedStart = m_startingSubtitleArea.getSubtitleBlock().getStart();
		int selectedEnd = m_endingSubtitleArea.getSubtitleBlock().getStart();

		if (selectedStart == selectedEnd) {
			throw new InvalidParameterValuesException("Selected subtitles shouldn't have the same timestamp.");
		}
	}

	/** Need to call this method when the video framerate changes (in SUB timestamping,
	 * video framerate is used for reading the observed timestamp and thus needs to be
	 * converted to milliseconds).
	 * @param framerate The new video framerate.
	 */
	public void updateVideoFramerate(double framerate) {
		// Only later timestamp copies use the new value. Timestamps already copied into the panels
		// are not recalculated.
		m_videoFramerate = framerate;
	}

	/**************************************************************************************************/
	// Search methods
	/**************************************************************************************************/

	public void findNext() {
		requestFocus(); // disable any focus in text areas
		m_searchPanel.findNext();
	}

	public void findPrev() {
		requestFocus();
		m_searchPanel.findPrev();
	}

	/**
	 * @param areaIndex The index (not number) of text area to be selected on SearchPanel search.
	 */
	public void selectFoundSubtitle(int areaIndex) {
		// An index outside the list throws IndexOutOfBoundsException from get.
		SubtitleDisplayArea displayArea =
				m_subtitlesPane.getSubtitles().get(areaIndex);

		if (displayArea != m_foundSubtitle) { // select only if it is not selected
			clearFoundSubtitle(); // clear any previously selected subtitle
			m_foundSubtitle = displayArea;
			updateAreaColor(m_foundSubtitle);
			m_scrollToFoundSub.setEnabled(true);
		}

		// Scrolls even when the area was already the found one, so repeated searches still bring
		// it into view.
		getSubtitlesPane().scrollToBlock(displayArea);
	}

	/**
	 * The field is nulled before updateAreaColor because that method reads the fields to choose
	 * colors. Otherwise the area would be repainted as still found. clearStart and clearEnd depend
	 * on the same order.
	 */
	public void clearFoundSubtitle() {
		if (m_foundSubtitle != null) {
			SubtitleDisplayArea found = m_foundSubtitle;
			m_foundSubtitle = null;
			updateAreaColor(found); // update color to previous (i.e. default)
			m_scrollToFoundSub.setEnabled(false);
		}
	}

	@Override
	public void requestFocus() {
		m_searchPanel.requestFocus();
	}

	/**************************************************************************************************/
	// Private methods
	/**************************************************************************************************/

	/**
	 * Request the current data to be synchronized.<br>
	 * .
	 * @param outputFormatType Destination format to write it as.
	 * @param destFpsOrFirstIndex framerate to convert SUB type to SRT or index for SRT to SRT.
	 * @return The results, i.e. a list of adjusted SubtitleBlock.
	 * @throws InvalidParameterValuesException If some required data is missing or has an inconsistent value.
	 * @throws WarningException .
	 */
	private ArrayList<SubtitleBlock> getSubtitlesSynchronized(
			SubtitleType outputFormatType,
			double destFpsOrFirstIndex) throws InvalidParameterValuesException, WarningException {

		// verifies required values and starting/ending subtitle are set, otherwise
		// an exception is cast
		verifySynchronizationValuesValid();

		ArrayList<SubtitleBlock> blocks = new ArrayList<SubtitleBlock>();
		for (SubtitleDisplayArea displayArea : m_subtitlesPane.getSubtitles()) {
			blocks.add(displayArea.getSubtitleBlock());
		}

		// synchronize
		return Ixvetro.synchronize(
				blocks,
				m_startingSubtitleArea.getSubtitleBlock().getType(),
				outputFormatType,
				m_startingSubtitleArea.getSubtitleBlock().getStart(),
				m_endingSubtitleArea.getSubtitleBlock().getStart(),
				m_panelStart.getTimestamp(), // SRT type (milliseconds)
				m_panelEnd.getTimestamp(), // also SRT type, even if Ending subtitle is SUB
				destFpsOrFirstIndex);
	}

	/**
	 * A found area gets the selection color on its body, and any start or end color moves to its
	 * timestamp strip. Any other area gets its start, end or default color on the body and the
	 * default timestamp strip.
	 */
	private void updateAreaColor(SubtitleDisplayArea displayArea) {
		if (displayArea == m_foundSubtitle) { // if marked as found
			Color variantBackground;

			if (displayArea == m_startingSubtitleArea) {
				variantBackground = COLOR_STARTING_SUBTITLE;
			} else if (displayArea == m_endingSubtitleArea) {
				variantBackground = COLOR_ENDING_SUBTITLE;
			} else {
				variantBackground = SubtitleDisplayArea.COLOR_TIMESTAMP_BACKGROUND;
			}

			displayArea.setTimestampBackground(variantBackground);
			displayArea.setBackground(COLOR_SELECT);
		} else {
			Color variantBackground;

			if (displayArea == m_startingSubtitleArea) {
				variantBackground = COLOR_STARTING_SUBTITLE;
			} else if (displayArea == m_endingSubtitleArea) {
				variantBackground = COLOR_ENDING_SUBTITLE;
			} else {
				variantBackground = SubtitleDisplayArea.COLOR_DEFAULT_BACKGROUND;
			}

			displayArea.setTimestampBackground(SubtitleDisplayArea.COLOR_TIMESTAMP_BACKGROUND);
			displayArea.setBackground(variantBackground);
		}
	}

	private void selectStart(SubtitleDisplayArea displayArea) {
		if (m_startingSubtitleArea != displayArea) { // select only if it is not selected
			clearStart(); // clear any previously selected subtitle

			// One area is never both starting and ending, so taking over the ending area clears it
			// first.
			if (displayArea == m_endingSubtitleArea) {
				clearEnd(); // clear also ending
			}

			m_startingSubtitleArea = displayArea;
			updateAreaColor(displayArea);
			m_scrollToStartSub.setEnabled(true);
		}

		// A timestamp of 0 means the panel is empty, so a value the user already entered is kept.
		// An observed time of exactly 0 ms counts as empty and gets overwritten.
		if (m_panelStart.getTimestamp() == 0) {
			copyTimestamp(displayArea, m_panelStart); // copy timestamp, if it is empty
		}
	}

	private void clearStart() {
		if (m_startingSubtitleArea != null) {
			SubtitleDisplayArea displayArea = m_startingSubtitleArea;
			m_startingSubtitleArea = null;
			updateAreaColor(displayArea);
			m_scrollToStartSub.setEnabled(false);
		}
	}

	private void selectEnd(SubtitleDisplayArea displayArea) {
		if (m_endingSubtitleArea != displayArea) { // select only if it is not selected
			clearEnd(); // clear any previously selected subtitle

			if (displayArea == m_startingSubtitleArea) {
				clearStart(); // clear also starting
			}

			m_endingSubtitleArea = displayArea;
			updateAreaColor(displayArea);
			m_scrollToEndSub.setEnabled(true);
		}

		if (m_panelEnd.getTimestamp() == 0) {
			copyTimestamp(displayArea, m_panelEnd);
		}
	}

	private void clearEnd() {
		if (m_endingSubtitleArea != null) {
			SubtitleDisplayArea displayArea = m_endingSubtitleArea;
			m_endingSubtitleArea = null;
			updateAreaColor(displayArea);
			m_scrollToEndSub.setEnabled(false);
		}
	}

	/**
	 * Copy the current timestamp from <code>displayArea</code> to <code>timestampPanel</code>.<br>
	 * If <code>displayArea</code> is of SUB type, then its <b>current</b> video framerate is
	 * used to calculate equivalent milliseconds from SUB frame timestamp.<br>
	 * .
	 * @param displayArea The subtitle display area to read timestamp from.
	 * @param timestampPanel The timestamp panel to dump timestamp to.
	 */
	private void copyTimestamp(SubtitleDisplayArea displayArea, TimestampSRTPanel timestampPanel) {
		// SUB starts are frames and are converted with the framerate current at copy time. The int
		// cast drops any fractional millisecond.
		SubtitleBlock block = displayArea.getSubtitleBlock();

		if (block.getType() == SubtitleType.SRT_TYPE) {
			timestampPanel.setTimestamp(block.getStart()); // SRT stored as milliseconds
		} else {
			timestampPanel.setTimestamp(
					(int) Ixvetro.frameToMilliseconds(block.getStart(), m_videoFramerate));
		}

	}

	private MouseListener mouseListenerCreate() {
		return (new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mevt) {
				// Both press and release are checked because platforms differ on which of them is
				// the pop-up trigger.
				showPopupIfPopupTrigger(mevt);
			}
			@Override
			public void mouseReleased(MouseEvent mevt) {
				// A plain single click that opened no menu makes the area the current search
				// position.
				if (!showPopupIfPopupTrigger(mevt)) { // if pop-up was not shown
					// if only one click was made, select as current search pane
					if (mevt.getClickCount() == 1) {
						m_searchPanel.setSelectedDisplayArea((SubtitleDisplayArea) mevt.getSource());
					}
				}
			}
		});
	}

	/**
	 * Shows a pop-up if the specified mouse event is a trigger event.<br>
	 * .
	 * @param mevt The mouse event with the mouse cursor position.
	 * @return <code>true</code> if the pop-up menu was shown; <code>false</code> otherwise.
	 */
	private boolean showPopupIfPopupTrigger(MouseEvent mevt) {
		if (mevt.isPopupTrigger()) {
			JPopupMenu popup = new JPopupMenu();
			// use a "final" variable because sourceArea is used from
			// anonymous inner classes
			final SubtitleDisplayArea sourceArea = (SubtitleDisplayArea) mevt.getSource();

			ArrayList<SubtitleDisplayArea> subAreas = m_subtitlesPane.getSubtitles();
			// The list is split at half its size so starting subtitles are offered only in the
			// first half and ending ones only in the second. For example, 7 areas give 3, so
			// indexes 0 to 2 count as the first half and 3 to 6 as the second.
			int subtitlesDiv2 = subAreas.size() >> 1; // index must be below this value to be in "first" half
			// indexOf returns -1 when the field is null, so a negative index below means that
			// subtitle is not set yet.
			int firstSubtitleIndex = subAreas.indexOf(m_startingSubtitleArea);
			int lastSubtitleIndex = subAreas.indexOf(m_endingSubtitleArea);
			int sourceSubtitleIndex = subAreas.indexOf(sourceArea);

			// "Set as starting" is offered only before the current ending subtitle, and "Set as
			// ending" only after the current starting one. This keeps start before end whenever
			// both are set.
			if (sourceSubtitleIndex < subtitlesDiv2) {
				if (sourceArea == m_startingSubtitleArea) {
					// the clear item is stored as a field and just reused here
					popup.add(m_itemClearStartingSubtitle);
				} else if (lastSubtitleIndex < 0 || sourceSubtitleIndex < lastSubtitleIndex) {
					// a subtitle in first half of the file has been clicked
					popup.add(new AbstractAction("Set as starting subtitle", ICON_SUBTITLE_STARTING) {
						@Override
						public void actionPerformed(ActionEvent e) {
							selectStart(sourceArea);
						}
					});
				}

				// The copy items are always offered, even if the area is not the starting one, so
				// any subtitle's time can be used.
				popup.add(new AbstractAction("Copy to observed starting timestamp", ICON_SUBTITLE_STARTING) {
					@Override
					public void actionPerformed(ActionEvent e) {
						copyTimestamp(sourceArea, m_panelStart);
					}
				});
			} else { // subtitle in last half clicked
				if (sourceArea == m_endingSubtitleArea) {
					popup.add(m_itemClearEndingSubtitle);
				} else if (firstSubtitleIndex < 0 || sourceSubtitleIndex > firstSubtitleIndex) {
					popup.add(new AbstractAction("Set as ending subtitle", ICON_SUBTITLE_ENDING) {
						@Override
						public void actionPerformed(ActionEvent e) {
							selectEnd(sourceArea);
						}
					});
				}

				popup.add(new AbstractAction("Copy to observed ending timestamp", ICON_SUBTITLE_ENDING) {
					@Override
					public void actionPerformed(ActionEvent e) {
						copyTimestamp(sourceArea, m_panelEnd);
					}
				});
			}

			popup.show(mevt.getComponent(), mevt.getX(), mevt.getY());
			return true;
		}

		return false;
	}
}
