/*
 * Loads classpath images as icons and makes rescaled copies of images and icons. Each overload
 * passes its work to the next one, ending at the resource URL lookup or at
 * Image.getScaledInstance, and SCALE_SMOOTH is the default hint. iconToImage turns any Icon into
 * an Image: it reuses the backing image of an ImageIcon and otherwise paints the icon into a new
 * buffer compatible with the screen.
 */
package utils;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UtilsImages {

    public static ImageIcon loadImageIcon(String path) {
        return loadImageIcon(path, null);
    }

    public static ImageIcon loadImageIcon(String path, String description) {

        // Obtain the file's URL
        URL imgURL = UtilsIO.getResourceURL(path);

        // A resource that cannot be found gives null instead of an exception, so callers must
        // check the result before using it.
        if(imgURL != null) {

            return description == null ? new ImageIcon(imgURL) : new ImageIcon(imgURL, description);
        }
        else {

            return null;
        }
    }

    /**
     * getScaledInstance returns a new image and leaves the source unchanged; a negative width or
     * height keeps the aspect ratio taken from the other dimension.
     */
    public static Image getScaledImage(Image image, int newWidth, int newHeight, int hints) {
        return image.getScaledInstance(newWidth, newHeight, hints);
    }

    public static Image getScaledImage(Image image, int newWidth, int newHeight) {

        return getScaledImage(image, newWidth, newHeight, Image.SCALE_SMOOTH);
    }

    public static ImageIcon getScaledImageIcon(Image image, int width, int height, int hints) {

        return new ImageIcon(getScaledImage(image, width, height, hints));
    }

    public static ImageIcon getScaledImageIcon(Image image, int width, int height) {

        return new ImageIcon(getScaledImage(image, width, height));
    }

    public static ImageIcon getScaledImageIcon(ImageIcon source, int newSizeX, int newSizeY, int hints) {

        return getScaledImageIcon(source.getImage(), newSizeX, newSizeY, hints);
    }

    public static ImageIcon getScaledImageIcon(ImageIcon source, int newSizeX, int newSizeY) {

        return getScaledImageIcon(source.getImage(), newSizeX, newSizeY);
    }

    public static Image iconToImage(Icon icon) {

        if(icon instanceof ImageIcon) {

            return ((ImageIcon)icon).getImage();
        }
        else {

            GraphicsConfiguration configuration = GraphicsEnvironment.getLocalGraphicsEnvironment()
                                                                      .getDefaultScreenDevice()
                                                                      .getDefaultConfiguration();

            // The buffer takes its size from the icon's reported width and height, and uses the
            // default screen configuration so its pixel layout matches the display.
            BufferedImage image = configuration.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight());

            Graphics2D g = image.createGraphics();
            // The icon is painted at the buffer origin so that all of it falls inside the buffer;
            // dispose then frees the graphics context once drawing is done.
            icon.paintIcon(null, g, 0, 0);
            g.dispose();

            return image;
        }
    }
}
