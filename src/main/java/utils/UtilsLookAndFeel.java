/*
 * Holds the interface's shared colours and fonts and applies them to the whole application. The
 * static initializer runs the first time the class is used. It installs the system look and feel,
 * changes the family of every font in the UI defaults, and sets the menu backgrounds. The public
 * methods derive scaled fonts and build titled borders drawn with the shared line colour and title
 * font.
 */
package utils;

import java.awt.Color;
import java.awt.Font;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;

public class UtilsLookAndFeel {

    public final static Color COLOR_BACKGROUND_MAIN = new Color(0xF2F2F2);
    public final static Color COLOR_BACKGROUND_SETTINGS = new Color(0xFFFFFF);
    public final static Color COLOR_LINE = new Color(0x0099FF);
    public final static Color COLOR_TITLES = Color.black;

    public final static Font FONT = new Font("Tahoma", Font.PLAIN, 11);
    public final static Font FONT_TITLES = FONT.deriveFont(Font.BOLD);

    static {

        // If the system look and feel cannot be installed, each failure is only logged and the
        // current look and feel stays; the font and menu settings below are still applied.
        try {

            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (ClassNotFoundException ex) {

            UtilsLogging.log(UtilsLookAndFeel.class, ex);
        } catch (InstantiationException ex) {

            UtilsLogging.log(UtilsLookAndFeel.class, ex);
        } catch (IllegalAccessException ex) {

            UtilsLogging.log(UtilsLookAndFeel.class, ex);
        } catch (UnsupportedLookAndFeelException ex) {

            UtilsLogging.log(UtilsLookAndFeel.class, ex);
        }

        // This runs after the look and feel switch, so the keys and sizes it reads belong to the
        // system look and feel; a ratio of 1.0 keeps each entry's size and style and changes only
        // the family.
        UtilsLookAndFeel.setUIGlobalFont(FONT, 1.0f);
        UIManager.put("MenuBar.background", COLOR_BACKGROUND_MAIN);
        UIManager.put("MenuItem.background", COLOR_BACKGROUND_MAIN);

    }

    private static void setUIGlobalFont(Font font) {

        setUIGlobalFont(font, -1);
    }

    private static void setUIGlobalFont(Font font, float fontSizeAnalogy) {

        FontUIResource fontUIResource = new FontUIResource(font);

        FontUIResource cachedFontToUse;

        for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {

            Object key = keys.nextElement();

            Object value = UIManager.get(key);

            if (value instanceof FontUIResource) {

                // With a positive ratio each entry keeps its own style and its size is scaled,
                // e.g. a bold 12-point default at ratio 1.5 becomes 18-point bold in the given
                // family; a zero or negative ratio puts one shared font on every entry.
                if(fontSizeAnalogy > 0.0f) {

                    cachedFontToUse = new FontUIResource(font.deriveFont(((FontUIResource)value).getStyle(), ((FontUIResource)value).getSize() * fontSizeAnalogy));
                }
                else {

                    cachedFontToUse = fontUIResource;
                }

                UIManager.put(key, cachedFontToUse);
            }
        }
    }

    /**
     * Multiplies the point size by the ratio without rounding, e.g. an 11-point font at 1.5 gives
     * 16.5 points.
     */
    public static Font deriveFont(Font font, float fontSizeAnalogy) {

        return font.deriveFont(font.getSize() * fontSizeAnalogy);
    }

    public static Font deriveFont(Font font, int style, float fontSizeAnalogy) {

        return font.deriveFont(style, font.getSize() * fontSizeAnalogy);
    }

    public static TitledBorder getTitledBorder(String title) {

        return getTitledBorder(title, true, 1);
    }

    public static TitledBorder getTitledBorder(String title, int lineThickness) {

        return getTitledBorder(title, true, lineThickness);
    }

    public static TitledBorder getTitledBorder(String title, boolean titleGaps, int lineThickness) {

        // Adds a space to each end that lacks one, e.g. "Options" becomes " Options ", so the text
        // stands apart from the line; title must not be null here.
        if(titleGaps) {

            if(!title.startsWith(" ")) {

                title = " " + title;
            }

            if(!title.endsWith(" ")) {

                title = title + " ";
            }
        }

        TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(COLOR_LINE, lineThickness), title);
        border.setTitleFont(FONT_TITLES);
        border.setTitleColor(COLOR_TITLES);

        return border;
    }
}
