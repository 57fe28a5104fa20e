/*
 * Builds one row of the subtitle list: a timestamp label on the left and, in the center, a stack
 * of one label per subtitle line, both read from the SubtitleBlock given to the constructor. The
 * two inner classes read m_subtitleBlock from the enclosing instance while they are built, so the
 * block must be set first. Background colors go to the text area and the timestamp label
 * separately, so each part's color can be changed on its own.
 */
package gui;

import core.SubtitleBlock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import utils.UtilsLookAndFeel;

/**
 * This class represents an area containing one subtitle and its timestamp.
 */
public class SubtitleDisplayArea extends JComponent {
    // default background color
    public static final Color COLOR_DEFAULT_BACKGROUND = Color.WHITE;
    // background color of the timestamp
    public static final Color COLOR_TIMESTAMP_BACKGROUND = new Color(0xDDEEFF);
    private static final Color COLOR_LETTERS = Color.BLACK;
    private static final Color COLOR_BORDER = Color.lightGray;
    private static final Font FIELD_FONT = UtilsLookAndFeel.deriveFont(
            UtilsLookAndFeel.FONT, 1.3f);
    /**
     * BorderLayout gives the WEST component its preferred width of 100, while its height stretches
     * to the row's height.
     */
    private static final Dimension TIMESTAMP_DIMENSIONS = new Dimension(100, 10);
    private static final int MARGIN_HORIZONTAL = 5;
    private static final int MARGIN_TOP = 1;
    private static final int MARGIN_BOTTOM = 4;

    private SubtitleBlock m_subtitleBlock;


    private SubtitleTextArea m_displayText;
    private SubtitleTimestampArea m_displayTimestamp;

    private class SubtitleTextArea extends JPanel {
        public SubtitleTextArea() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            setBorder(BorderFactory.createEmptyBorder(MARGIN_TOP,MARGIN_HORIZONTAL,MARGIN_BOTTOM,MARGIN_HORIZONTAL));

            // Lines stack top to bottom under the Y-axis BoxLayout; an empty list leaves a panel
            // holding only its margins.
            ArrayList<String> strings = m_subtitleBlock.getSubtitleLines();
            for (String line : strings) {
                JLabel labelLine = new JLabel(line);
                labelLine.setFont(FIELD_FONT);
                labelLine.setForeground(COLOR_LETTERS);
                add(labelLine);
            }
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(COLOR_BORDER);
            // draw right, left and bottom borders
            int x = getWidth() - 1;
            int y = getHeight() - 1;
            g.drawLine(1, y, x - 1, y);
            g.drawLine(0, 0, 0, y);
            g.drawLine(x, 0, x, y);
        }
    }

    private class SubtitleTimestampArea extends JLabel {
        public SubtitleTimestampArea() {
            super(m_subtitleBlock.getTimestampString());
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(MARGIN_TOP,MARGIN_HORIZONTAL,MARGIN_BOTTOM,MARGIN_HORIZONTAL));
            setPreferredSize(TIMESTAMP_DIMENSIONS);
            // The tooltip repeats the timestamp, which may be clipped at the fixed 100-pixel
            // width.
            setToolTipText(getText());
            setFont(FIELD_FONT);
            setForeground(COLOR_LETTERS);
            // A JLabel is transparent by default, so without this the color from
            // setTimestampBackground would not be painted.
            setOpaque(true);
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setColor(COLOR_BORDER);
            // draw left and bottom borders
            int x = getWidth() - 1;
            int y = getHeight() - 1;
            // No right line is drawn here; the text area's own left line at x=0 sits next to it.
            g.drawLine(0, 0, 0, y);
            g.drawLine(1, y, x, y);
        }
    }

    /**
     * Creates a new SubtitleDisplayArea showing theBlock.
     */
    public SubtitleDisplayArea(SubtitleBlock theBlock) {
        setLayout(new BorderLayout());
        m_subtitleBlock = theBlock;

        m_displayTimestamp = new SubtitleTimestampArea();
        m_displayText = new SubtitleTextArea();

        // This goes through the override below, which touches m_displayText, so that area must
        // already exist.
        setBackground(COLOR_DEFAULT_BACKGROUND);
        setTimestampBackground(COLOR_TIMESTAMP_BACKGROUND);

        add(BorderLayout.WEST, m_displayTimestamp);
        add(BorderLayout.CENTER, m_displayText);
    }


    /**
     * Returns the SubtitleBlock for this SubtitleDisplayArea.
     */
    public SubtitleBlock getSubtitleBlock() {
        return m_subtitleBlock;
    }

    public void setTimestampBackground(Color background) {
        m_displayTimestamp.setBackground(background);
    }

    /**
     * The text area is a separate panel over the center, so it gets the color too; the timestamp
     * keeps its own.
     */
    @Override
    public void setBackground(Color background) {
        super.setBackground(background);
        m_displayText.setBackground(background);
    }
}
