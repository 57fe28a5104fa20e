package gui;

import core.SubtitleBlock;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import utils.UtilsUI;

/**
 * Class that holds an array of SubtitleDisplayArea's.
 */
public class SubtitlesPane extends JPanel implements UtilsUI.RecursiveBackgroundIgnore {
    protected static final Color COLOR_DEFAULT_AREA_BACKGROUND = SubtitleDisplayArea.COLOR_DEFAULT_BACKGROUND;

    // vertical scroll unit increment
    protected static final int SCROLL_HEIGHT = 50;

    protected JScrollPane m_scrollPane;
    protected JScrollBar m_scrollBarVertical;
    protected ArrayList<SubtitleDisplayArea> m_subtitles;


    public SubtitlesPane() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // The pane wraps this panel as its view. Callers place getScrollPaneContainer() in the UI,
        // not this panel.
        m_scrollPane = new JScrollPane(this);
        m_scrollBarVertical = m_scrollPane.getVerticalScrollBar();
        // Each arrow click or wheel unit scrolls 50 pixels.
        m_scrollBarVertical.setUnitIncrement(SCROLL_HEIGHT);

        m_scrollPane.setBackground(COLOR_DEFAULT_AREA_BACKGROUND);
        setBackground(COLOR_DEFAULT_AREA_BACKGROUND);

        m_subtitles = new ArrayList<>();
    }

    public JScrollPane getScrollPaneContainer() {
        return m_scrollPane;
    }

    public ArrayList<SubtitleDisplayArea> getSubtitles() {
        // Returns the live list. Its order matches the child components and the block indices used
        // by SearchPanel and scrollToBlock.
        return m_subtitles;
    }

    /**
     * Resets this component to use subtitle blocks in subtitles.
     */
    public void reset(ArrayList<SubtitleBlock> subtitles) {
        // Children and list are cleared together so that list index i stays the i-th displayed
        // block.
        removeAll();
        m_subtitles.clear();
        for (SubtitleBlock subtitle : subtitles)
            addSubtitleWithoutRevalidation(subtitle);
        // Layout is computed once after all blocks are added, not per block. The view then returns
        // to the top.
        revalidate();
        repaint();
        m_scrollBarVertical.setValue(0);
    }

    /**
     * Vertically scrolls the subtitles area so that displayArea is
     * at the top, if possible.
     */
    public void scrollToBlock(SubtitleDisplayArea displayArea) {
        // getY is relative to this panel, which is the scrolled view, so it is the offset that
        // puts the area at the top. The scrollbar clamps to its maximum, so the last blocks may
        // not reach the top. Before layout runs, getY is still 0.
        m_scrollBarVertical.setValue(displayArea.getY());
    }

    /**
     * Vertically scrolls the subtitles area so that the block with blockIndex is at the top of this panel,
     * if possible.
     *
     */
    public void scrollToBlock(int blockIndex) {
        scrollToBlock(m_subtitles.get(blockIndex));
    }

    /**
     * Adds subtitleBlock to the end of m_subtitles without repainting and validating this component,
     * which is handled after this method is called.
     */
    private void addSubtitleWithoutRevalidation(SubtitleBlock subBlock) {
        SubtitleDisplayArea subArea = new SubtitleDisplayArea(subBlock);
        m_subtitles.add(subArea);
        add(subArea);
    }
}
