package gui;

import core.SubtitleBlock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utils.UtilsImages;
import utils.UtilsLookAndFeel;
import utils.UtilsUI;

/**
 * Panel for find buttons and field for finding subtitles in SyncPanel.
 *
 * For speed sake, the search is reset to the selected block
 * if:
 * 1. A different block than the one for the last successful search is selected, or
 * 2. The searched text is changed.
 *
 */
public class SearchPanel extends JPanel {
    /**
     * NO_SELECTION and SEARCH_NOT_FOUND share -1. NO_LAST_SEARCH_RESULT is -2 so that "searched
     * and found nothing" stays distinct from "never searched". A negative result code therefore
     * always means there is no block to step from.
     */
    private static final int NO_SELECTION = -1;
    private static final int SEARCH_NOT_FOUND = -1;
    private static final int NO_LAST_SEARCH_RESULT = -2;

    private static final Color COLOR_TEXT_FIELD_DEFAULT = Color.white;
    private static final Color COLOR_TEXT_FIELD_NOT_FOUND = new Color(0xFFDDDD);

    private static final Icon ICON_PREV = UtilsImages.loadImageIcon("/resources/icons/findPrev-32.png");
    private static final Icon ICON_NEXT = UtilsImages.loadImageIcon("/resources/icons/findNext-32.png");

    private int m_selectionIndex; // 0-based; one of -1 or valid index; NO_SELECTION if searching should start from last search
    private int m_lastSearchResultCode; // index of the last found block, SEARCH_NOT_FOUND, or NO_LAST_SEARCH_RESULT
    private String m_lastSearchString;

    private JTextField m_findField;
    private JButton m_findPrevButt;
    private JButton m_findNextButt;

    // the SyncPanel whose subtitles are searched
    private SyncPanel m_syncPanel;

    /**
     * Creates a new SearchPanel that searches the subtitles of displayPane.
     */
    public SearchPanel(SyncPanel displayPane) {
        m_syncPanel = displayPane;

        TitledBorder fieldBorder = UtilsLookAndFeel.getTitledBorder("Search");
        m_findField = new JTextField();
        // findNew runs before m_lastSearchString is updated, so findAgain compares the edited text
        // with the text before the edit. changedUpdate only reports attribute changes, which never
        // alter the phrase.
        m_findField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                findNew();
                m_lastSearchString = m_findField.getText();
            }
            public void removeUpdate(DocumentEvent e) { findNew(); m_lastSearchString = m_findField.getText(); }
            public void changedUpdate(DocumentEvent e) { }
        });

        JPanel textFieldWrapper = new JPanel(new BorderLayout());
        textFieldWrapper.setBorder(fieldBorder);
        textFieldWrapper.add(m_findField, BorderLayout.CENTER);


        JToolBar findToolbar = UtilsUI.getToolBar();
        findToolbar.setBorder(BorderFactory.createEmptyBorder(5, 2, 1, 3));

        ActionListener buttonListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Object src = evt.getSource();
                if (src == m_findNextButt)
                findNext();
                else if (src == m_findPrevButt)
                findPrev();
            }
        };
        m_findPrevButt = new JButton("", ICON_PREV);
        m_findPrevButt.setToolTipText("Find previous");
        m_findPrevButt.addActionListener(buttonListener);
        m_findNextButt = new JButton("", ICON_NEXT);
        m_findNextButt.setToolTipText("Find next");
        m_findNextButt.addActionListener(buttonListener);
        findToolbar.add(m_findPrevButt);
        findToolbar.add(m_findNextButt);

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(textFieldWrapper);
        add(findToolbar);
    }

    /**
     * Resets the search state, clears the search field and disables the find buttons.
     */
    public void reset() {
        // When the field held text, setText fires removeUpdate. findNew then searches for the
        // empty phrase, finds nothing, clears the found subtitle and leaves the buttons disabled.
        m_selectionIndex = NO_SELECTION;
        m_lastSearchResultCode = NO_LAST_SEARCH_RESULT;
        m_lastSearchString = "";
        m_findField.setText("");
        m_findField.setBackground(COLOR_TEXT_FIELD_DEFAULT);
        m_findNextButt.setEnabled(false);
        m_findPrevButt.setEnabled(false);
    }


    public void setSelectedDisplayArea(SubtitleDisplayArea displayArea) {
        // indexOf gives -1 for an area not in the list, which equals NO_SELECTION.
        m_selectionIndex = m_syncPanel.getSubtitlesPane().getSubtitles().indexOf(displayArea);
    }

    public boolean findNext() {
        return findAgain(true, true);
    }

    public boolean findPrev() {
        return findAgain(false, true);
    }

    @Override
    public void requestFocus() {
        m_findField.requestFocus();
    }

    // called after an insert or deletion to m_findField
    private void findNew() {
        findAgain(true, false);
    }

    /**
     * Searches for the field text and updates the highlight, the buttons and the search state.
     * With fromFindPrevNext true (the buttons) it steps past the last result. With it false
     * (typing) it may re-check the current block first. Returns whether a block was found.
     */
    private boolean findAgain(boolean forward, boolean fromFindPrevNext) {
        // don't trim() text, else adding whitespace won't highlight results
        String phrase = m_findField.getText();

        if (fromFindPrevNext) {
            // if no result, don't search subsequent occurrences because they'll
            // have the same result
            if (m_lastSearchResultCode < 0) {
                // A negative code covers both SEARCH_NOT_FOUND and NO_LAST_SEARCH_RESULT, so the
                // buttons also just beep before any search.
                Toolkit.getDefaultToolkit().beep();
                return false;
            }
        } else {
            // An empty previous string is contained in every phrase, so this branch always runs
            // after reset. For example, if "cat" found nothing, "cats" is rejected without
            // scanning. If "cats" was found in block 7, deleting back to "cat" reselects block 7
            // below. Text that is neither a superset nor a subset of the previous text falls
            // through to a full search.
            if (phrase.indexOf(m_lastSearchString) >= 0) {
                // Added chars. If the previous string had no results, the new
                // string that contains it can't have any either, unless the
                // previous string was "".
                if (m_lastSearchResultCode == SEARCH_NOT_FOUND && !"".equals(m_lastSearchString)) {
                    Toolkit.getDefaultToolkit().beep();
                    return false;
                }
            } else if (m_lastSearchString.indexOf(phrase) >= 0) {
                // Deleted chars. If the previous string was found, the new
                // string it contains is found in the same block, unless the
                // new string is "" (when search returns no results).
                if (m_lastSearchResultCode != SEARCH_NOT_FOUND && !"".equals(phrase)) {
                    // No scan is needed, because the shorter phrase occurs wherever the longer one
                    // did.
                    m_syncPanel.selectFoundSubtitle(m_lastSearchResultCode);
                    return true;
                }
            }
        }

        // Two passes give wraparound: first from indexFrom to the end in the search direction,
        // then again from the first block. For example, searching forward over 10 blocks from 6
        // checks 6..9, then 0..9. An empty list gives an indexFirst of -1 backward or 0 forward,
        // and find then loops over nothing.
        int indexFrom = searchFirstIndex(forward, fromFindPrevNext);
        int indexFirst;
        if (forward)
            indexFirst = 0;
        else
            indexFirst = m_syncPanel.getSubtitlesPane().getSubtitles().size() - 1;
        int code = find(phrase, indexFrom, forward);
        // if not found, search again from the first block in the search direction
        if (code == SEARCH_NOT_FOUND && indexFrom != indexFirst) {
            m_lastSearchResultCode = find(phrase, indexFirst, forward);
        } else
            m_lastSearchResultCode = code;

        // set state according to whether phrase was found
        if (m_lastSearchResultCode == SEARCH_NOT_FOUND) {
            m_selectionIndex = indexFrom; // resume future searches from the same start index
            m_syncPanel.clearFoundSubtitle();
            if ("".equals(phrase))
                m_findField.setBackground(COLOR_TEXT_FIELD_DEFAULT);
            else {
                m_findField.setBackground(COLOR_TEXT_FIELD_NOT_FOUND);
                Toolkit.getDefaultToolkit().beep();
            }
            // There is nothing to step from, so prev/next stay disabled until a later edit finds a
            // block.
            m_findNextButt.setEnabled(false);
            m_findPrevButt.setEnabled(false);
            return false;
        } else {
            m_syncPanel.selectFoundSubtitle(m_lastSearchResultCode);
            m_findField.setBackground(COLOR_TEXT_FIELD_DEFAULT);
            m_findNextButt.setEnabled(true);
            m_findPrevButt.setEnabled(true);
            return true;
        }
    }

    /**
     * Returns the first subtitle index to start searching from.
     */
    private int searchFirstIndex(boolean forward, boolean fromFindPrevNext) {
        // A selection is used for one search only and then cleared. After that, searches continue
        // from the last result.
        if (m_selectionIndex != NO_SELECTION) {
            // start search from current block
            int tempSelection;
            // While typing, the selected block itself is checked first, since the new phrase may
            // match it. For prev/next, the selected block is skipped only when it is the block
            // just found.
            if (!fromFindPrevNext || m_selectionIndex != m_lastSearchResultCode)
                tempSelection = m_selectionIndex;
            else {
                // selection is the last result, so move past it
                tempSelection = getFollowingIndex(m_selectionIndex, forward);
            }
            m_selectionIndex = NO_SELECTION; // selection uses up search start point
            return tempSelection;
        }
        if (m_lastSearchResultCode != NO_LAST_SEARCH_RESULT) {
            // start search from following the last search result
            if (fromFindPrevNext)
                return getFollowingIndex(m_lastSearchResultCode, forward);
            // While typing, the last found block is re-checked first, so a longer phrase that
            // still matches it keeps it selected.
            return m_lastSearchResultCode;
        }
        // start search from top or bottom
        if (forward)
            return 0;
        return m_syncPanel.getSubtitlesPane().getSubtitles().size()-1;
    }

    /**
     * Returns the index 1 above or below (depending on forward) from currentIndex.
     */
    private int getFollowingIndex(int currentIndex, boolean forward) {
        // Wraps from the last index to 0 going forward, and from 0 to the last index going
        // backward.
        if (forward) {
            // wraparound
            if (currentIndex == m_syncPanel.getSubtitlesPane().getSubtitles().size()-1)
                return 0;
            return currentIndex+1;
        } else {
            if (currentIndex == 0)
                return m_syncPanel.getSubtitlesPane().getSubtitles().size()-1;
            return currentIndex-1;
        }
    }

    /**
     * Returns the index of the first subtitle, starting at indexFrom in the search direction,
     * that contains phrase ignoring case, or SEARCH_NOT_FOUND.
     */
    private int find(String phrase, int indexFrom, boolean forward) {
        // Uppercasing both sides makes the match case-insensitive. The phrase is converted once
        // here, and each line is converted in findPhrase.
        phrase = phrase.toUpperCase();

        // An empty phrase never matches, although indexOf("") would match every line.
        if (!"".equals(phrase)) {
            ArrayList<SubtitleDisplayArea> subtitles = m_syncPanel.getSubtitlesPane().getSubtitles();

            if (forward) {
                for (int i = indexFrom; i < subtitles.size(); i++) {
                    SubtitleBlock theBlock = subtitles.get(i).getSubtitleBlock();
                    if (findPhrase(phrase, theBlock))
                        return i;
                }
            } else {
                for (int i = indexFrom; i >= 0; i--) {
                    SubtitleBlock theBlock = subtitles.get(i).getSubtitleBlock();
                    if (findPhrase(phrase, theBlock))
                        return i;
                }
            }
        }

        return SEARCH_NOT_FOUND;
    }

    /**
     * Returns whether phraseInCaps was found in block.
     */
    private boolean findPhrase(String phraseInCaps, SubtitleBlock block) {
        ArrayList<String> subtitleLines = block.getSubtitleLines();
        for (String subtitleLine : subtitleLines) {
            // Lines are tested one at a time, so a phrase that spans a line break in a block is
            // not found.
            if (subtitleLine.toUpperCase().indexOf(phraseInCaps) != -1)
                return true;
        }
        return false;
    }

}
