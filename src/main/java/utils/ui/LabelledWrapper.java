/*
 * Places a label west of any component, forcing the label text to end with a colon and defaulting
 * the tooltip to the text without that colon. For HTML label text, the trailing close tag is
 * removed before the colon is added and put back afterwards, so the colon stays inside the markup.
 */
package utils.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import utils.UtilsText;

public class LabelledWrapper extends JPanel {
    
    protected JLabel m_wrapperLabel;
    protected Component m_wrapComponent;
    
    
    public LabelledWrapper(Component comp, String labelText) {
        this(comp, labelText, null);
    }
    
    public LabelledWrapper(Component comp, String labelText, String labelToolTip) {
        this(comp, labelText, labelToolTip, JLabel.LEFT);
    }
    
    public LabelledWrapper(Component comp, String labelText, String labelToolTip, int labelHorizontalAlignment) {
        super(new BorderLayout());
        
        // A null labelText throws NullPointerException here.
        labelText = labelText.trim();
        boolean isHtml = UtilsText.isTextHTML(labelText);
        if (isHtml) {
            labelText = labelText.substring(0, labelText.length() - UtilsText.HTML_CLOSE_TAG.length()).trim();
        } 

        if (!labelText.endsWith(":")) {
            labelText = labelText + ":";
        }

        if (labelToolTip == null) {
            // Example: "Name" becomes label "Name:" with tooltip "Name"; an explicit tooltip, even
            // an empty one, is kept as given.
            labelToolTip = labelText.substring(0, labelText.length() - 1);
        }
        
        if (isHtml) {
            labelText = labelText + UtilsText.HTML_CLOSE_TAG;
        }
        
        m_wrapComponent = comp;
        
        m_wrapperLabel = new JLabel(labelText, labelHorizontalAlignment);
        m_wrapperLabel.setToolTipText(labelToolTip);
        // Leaves 7 pixels before the label and 5 between it and the wrapped component.
        m_wrapperLabel.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 5));
        
        add(BorderLayout.WEST, m_wrapperLabel);        
        add(BorderLayout.CENTER, comp);
    }
    
    
    public JLabel getWrapperLabel() {
        return m_wrapperLabel;
    }
    
    public Component getWrapperComponent() {
        return m_wrapComponent;
    }
}
