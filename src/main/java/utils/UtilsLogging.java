/*
 * Writes a message, or an exception with its stack trace, at SEVERE level to a logger named after
 * the given class.
 */
package utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UtilsLogging {

    public static void log(Class<?> source, String message) {

        Logger.getLogger(source.getName()).log(Level.SEVERE, message);
    }

    public static void log(Class<?> source, Exception ex) {

        Logger.getLogger(source.getName()).log(Level.SEVERE, ex.getMessage(), ex);
    }
}
