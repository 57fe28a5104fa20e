/*
 * Detects text wrapped in HTML and strips its tags, with options to collapse whitespace and to cut
 * the result to a length limit. Tags are removed by splitting on angle brackets and dropping
 * everything from a "<" to the next ">".
 */
package utils;

import java.util.StringTokenizer;

public class UtilsText {

    public final static String STRING_COLUMN_DELIMITER = ":";

    public static String HTML_OPEN_TAG = "<html>";
    public static String HTML_CLOSE_TAG = "</html>";

    public static String WHITE_SPACE_CHARACTERS = " \n\t\r";

    public static boolean isTextHTML(String text) {

        // Lowercasing lets "<HTML>" match as well as "<html>"; leading or trailing whitespace
        // makes the check fail.
        String check = text.toLowerCase();

        return check.startsWith(HTML_OPEN_TAG) && check.endsWith(HTML_CLOSE_TAG);
    }

    public static String getTextNoHTML(String text) {

        return getTextNoHTML(text, false);
    }

    public static String getTextNoHTML(String text, boolean convertWhiteSpacesToSingleSpace) {

        return getTextNoHTML(text, convertWhiteSpacesToSingleSpace, Integer.MAX_VALUE);
    }

    public static String getTextNoHTML(String text, boolean convertWhiteSpacesToSingleSpace, int maxOutputTextLength) {

        // Remove HTML tags (if any):
        StringTokenizer untagger = new StringTokenizer(text, "<>", true);
        String tok;
        text = "";
        int len = 0;
        boolean inTag = false;

        while (untagger.hasMoreTokens()) {

            tok = untagger.nextToken();

            if(tok.equals("<")) {

                inTag = true;
                continue;
            }
            else if(tok.equals(">")) {

                inTag = false;
                continue;
            }

            // Text inside brackets belongs to a tag and is dropped; a "<" with no matching ">"
            // drops all the text after it.
            if (inTag) {

                continue;
            }

            // Else Not in tag:
            if(convertWhiteSpacesToSingleSpace) {

                // Each word gets one trailing space, so any run of spaces, tabs or line breaks
                // between words becomes a single space.
                StringTokenizer trimmer = new StringTokenizer(tok, WHITE_SPACE_CHARACTERS);

                while(trimmer.hasMoreTokens()) {

                    tok = trimmer.nextToken() + " ";
                    text += tok;
                    len += tok.length();
                }
            }
            else {

                text += tok;
                len += tok.length();
            }

            // A negative limit turns truncation off. When collapsing, len counts the trailing
            // space: with limit 3, "<b>Hi</b>" builds "Hi " with len 3 and returns "Hi". Without
            // collapsing, "abcdef" with limit 4 returns "abcd...".
            if(maxOutputTextLength >= 0 && len >= maxOutputTextLength) {

                if(len == maxOutputTextLength) {

                    return convertWhiteSpacesToSingleSpace ? text.substring(0, maxOutputTextLength - 1) : text;
                }
                else if(convertWhiteSpacesToSingleSpace && len == maxOutputTextLength + 1) {

                    return text.substring(0, maxOutputTextLength);
                }
                else {

                    return text.substring(0, maxOutputTextLength) + "...";
                }
            }
        }

        // trim runs only when the limit was never reached, and it removes the last trailing space
        // added while collapsing.
        return text.trim();
    }
}
