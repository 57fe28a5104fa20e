/*
 * Swing helpers for standard message dialogs, window placement, setting a background colour
 * through a component tree, wrapper panels, fixed toolbars, and temporary frames and dialogs that
 * dispose themselves. Both temporary-window builders share one setup routine. It adds the
 * contents, can pack the window and centre it on the parent or the screen, and then shows it. The
 * two nested marker interfaces let components opt out of the recursive background setting.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.RootPaneContainer;

public class UtilsUI {

    // Component classes whose background is left unchanged by default:
    public static final Class[] CLASSES_DEFAULT_TO_IGNORE_IN_SET_BACKGROUND_RECURSIVE = new Class[]{
            JTextField.class,
            JTextArea.class,
            JSpinner.class,
            JList.class,
            JComboBox.class,
            JTree.class,
            JTable.class
    };

    public static boolean showConfirmMessage(Component component, String message) {

        // OK_OPTION and YES_OPTION have the same value, so this is true only when OK is pressed;
        // Cancel or closing the dialog gives false.
        return JOptionPane.showConfirmDialog(component, message, "Confirm", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION;
    }

    public static void showPlainMessage(Component component, String message) {

        JOptionPane.showMessageDialog(component, message, "Message", JOptionPane.PLAIN_MESSAGE);
    }

    public static void showInformationMessage(Component component, String message) {

        JOptionPane.showMessageDialog(component, message, "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showWarningMessage(Component component, String message) {

        JOptionPane.showMessageDialog(component, message, "Warning", JOptionPane.WARNING_MESSAGE);
    }

    public static void showErrorMessage(Component component, String message) {

        JOptionPane.showMessageDialog(component, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void centerComponentOnScreen(Component component) {

        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Shifting right by one halves the spare space, e.g. an 800-pixel-wide component on a
        // 1920-pixel screen goes to x = 560; a component larger than the screen gets a negative
        // coordinate.
        component.setLocation((scrSize.width - component.getWidth()) >> 1, (scrSize.height - component.getHeight()) >> 1);
    }

    public static void centerComponentOnComponentParent(Component component, Component parent) {

        // The parent must be showing on screen, because getLocationOnScreen throws otherwise.
        Point parentScreenLocation = parent.getLocationOnScreen();
        int targetX = (int)
                (parentScreenLocation.getX() + ((parent.getWidth() - component.getWidth()) >> 1));
        int targetY = (int)
                (parentScreenLocation.getY() + ((parent.getHeight() - component.getHeight()) >> 1));

        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Keeps the window on screen: a position past the left or top edge moves to 0, and one
        // past the right or bottom edge is pulled back. E.g. a parent at x 1700 and 200 wide with
        // a 400-wide component gives 1600, then 1520 on a 1920 screen.
        if(targetX < 0) {

            targetX = 0;
        }
        else
            if(targetX + component.getWidth() > scrSize.width) {

                targetX = scrSize.width - component.getWidth();
            }

        if(targetY < 0) {

            targetY = 0;
        }
        else
            if(targetY + component.getHeight() > scrSize.height) {

                targetY = scrSize.height - component.getHeight();
            }

        component.setLocation(targetX, targetY);
    }

    public static void setBackgroundRecursive(Component comp, Color color) {

        setBackgroundRecursive(comp, color, CLASSES_DEFAULT_TO_IGNORE_IN_SET_BACKGROUND_RECURSIVE, null);
    }

    public static void setBackgroundRecursive(Component comp, Color color, Component[] instancesToIgnore) {

        setBackgroundRecursive(comp, color, CLASSES_DEFAULT_TO_IGNORE_IN_SET_BACKGROUND_RECURSIVE, instancesToIgnore);
    }

    public static void setBackgroundRecursive(Component comp, Color color, Class[] objectTypesToIgnore) {

        setBackgroundRecursive(comp, color, objectTypesToIgnore, null);
    }

    /**
     * Checks run in this order: marker interface, ignored classes, then ignored instances compared
     * by identity. Any match skips the component and its whole subtree, and a null array turns
     * that check off. Children are coloured before the component itself.
     */
    public static void setBackgroundRecursive(Component comp, Color color, Class[] objectClassesToIgnore, Component[] instancesToIgnore) {

        if (comp instanceof RecursiveBackgroundIgnore) {

            return;
        }

        if (objectClassesToIgnore != null) {

            for (Class ignoredClass : objectClassesToIgnore) {

                if (ignoredClass.isInstance(comp)) {

                    return;
                }
            }
        }

        if (instancesToIgnore != null) {

            for (Component ignoredComponent : instancesToIgnore) {

                if (ignoredComponent == comp) {

                    return;
                }
            }
        }

        // A component marked RecursiveBackgroundNoRecursion gets the colour itself, but its
        // children are left as they are.
        if (!(comp instanceof RecursiveBackgroundNoRecursion) && comp instanceof Container) {

            Component[] comps = ((Container) comp).getComponents();
            for (Component component : comps) {

                setBackgroundRecursive(component, color, objectClassesToIgnore, instancesToIgnore);
            }
        }

        comp.setBackground(color);
    }

    public static JPanel getWrapperPanel(Component contained, boolean stretchToWrapper) {

        JPanel panelWrapper = new JPanel();

        // The BorderLayout centre makes the component fill the panel; otherwise the panel's
        // default FlowLayout keeps it at its preferred size.
        if (stretchToWrapper) {

            panelWrapper.setLayout(new BorderLayout());
            panelWrapper.add(contained, BorderLayout.CENTER);
        } else {

            panelWrapper.add(contained);
        }

        return panelWrapper;
    }

    public static JPanel getWrapperPanel(Component contained) {

        return getWrapperPanel(contained, true);
    }

    public static JToolBar getToolBar() {

        return getToolBar(JToolBar.HORIZONTAL);
    }

    public static JToolBar getToolBar(int orientation) {

        JToolBar toolBar = new JToolBar(orientation);
        // Not floatable, so the toolbar cannot be dragged out of its container.
        toolBar.setFloatable(false);

        return toolBar;
    }

    public static JFrame getTemporaryDialogFrame(Container parent, Container dialogContents, String title, Image topIcon, boolean alwaysOnTop, boolean doPackAndCenter, boolean show) {

        JFrame temporaryFrame = new JFrame(title);
        temporaryFrame.setAlwaysOnTop(alwaysOnTop);
        configureTemporaryContainer(temporaryFrame, temporaryFrame, parent, dialogContents, title, topIcon, doPackAndCenter, show);

        return temporaryFrame;
    }

    public static JDialog getTemporaryDialog(JFrame frameOwner, Container dialogContents, String title, Image topIcon, boolean modal, boolean doPackAndCenter, boolean show) {

        JDialog temporaryDialog = new JDialog(frameOwner, title, modal);

        temporaryDialog.setIconImage(topIcon);
        configureTemporaryContainer(temporaryDialog, temporaryDialog, frameOwner, dialogContents, title, topIcon, doPackAndCenter, show);

        return temporaryDialog;
    }

    private static void configureTemporaryContainer(Window temporaryContainer, RootPaneContainer sameContainer, Container parent, Container contents, String title, Image topIcon, boolean doPackAndCenter, boolean show) {

        temporaryContainer.setIconImage(topIcon);

        // Disposing on close frees the window's native resources instead of only hiding the
        // window.
        temporaryContainer.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {

                temporaryContainer.dispose();
            }
        });

        sameContainer.getContentPane().add(contents);

        // Packing first gives the window its preferred size, which the centering helpers read
        // through getWidth and getHeight.
        if (doPackAndCenter) {

            temporaryContainer.pack();

            if(parent == null) {

                centerComponentOnScreen(temporaryContainer);
            }
            else {

                centerComponentOnComponentParent(temporaryContainer, parent);
            }
        }

        // Showing comes last so the window is complete when it appears; for a modal dialog
        // setVisible blocks, so getTemporaryDialog returns only after the dialog closes.
        if (show) {

            temporaryContainer.setVisible(true);
        }
    }

    /**
     * Marks components whose own background is set while their children are skipped.
     */
    public static interface RecursiveBackgroundNoRecursion {
    }

    /**
     * Marks components that are skipped entirely, together with their children.
     */
    public static interface RecursiveBackgroundIgnore {
    }
}
