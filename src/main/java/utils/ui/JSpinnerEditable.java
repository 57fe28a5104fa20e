/*
 * Extends JSpinner with direct access to its editor's formatted text field and supplies reusable
 * spinner models. SpinnerModelCustom keeps a lazily created listener list that subclasses notify
 * after each value change. SpinnerModelInt holds an inclusive int range and wraps around at both
 * ends when stepping.
 */
package utils.ui;

import java.util.ArrayList;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Interface to more easily customize JSpinner.<br/>
 * Call getFormattedTextField() to access class where the actual value field is.
 */
public class JSpinnerEditable extends JSpinner {

    public JSpinnerEditable(SpinnerModel model) {
        super(model);
        init();
    }

    public JSpinnerEditable() {
        init();
    }
    
    
    private void init() {
        getFormattedTextField().setEditable(true);
    }
    
    public JFormattedTextField getFormattedTextField() {
        // Works only while the editor's first child is a JFormattedTextField, as with JSpinner's
        // default editors; setModel can replace the editor, so settings made through this field
        // are lost after a model change.
        return (JFormattedTextField) getEditor().getComponent(0);
    }
    
    
    public void setTextFieldEditFormatter(final JFormattedTextField.AbstractFormatter formatter) {
        // The factory hands back the same formatter whatever the field's state, so it governs
        // display as well as editing.
        getFormattedTextField().setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {

            @Override
            public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
                return formatter;
            }
        });
    }
    

    /**
     * Custom abstract implementation of the SpinnerModel.<br/>
     * Allows for seamless multiple ChangeListener implementation.
     */
    public static abstract class SpinnerModelCustom implements SpinnerModel {

        protected ArrayList<ChangeListener> m_changeListeners;

        @Override
        public void addChangeListener(ChangeListener l) {
            // The list is created on first add; removing before any add, or a listener never
            // added, changes nothing.
            if (m_changeListeners == null) {
                m_changeListeners = new ArrayList<ChangeListener>();
            }
            m_changeListeners.add(l);
        }

        @Override
        public void removeChangeListener(ChangeListener l) {
            if (m_changeListeners != null) {
                m_changeListeners.remove(l);
            }
        }
        
        protected void notifyChangeListeners() {
            if (m_changeListeners != null) {
                // One event object is shared by every listener, called in registration order.
                ChangeEvent evt = new ChangeEvent(this);
                for (ChangeListener c : m_changeListeners) {
                    c.stateChanged(evt);
                }
            }
        }
    }


    /**
     * SpinnerModel that only accepts Integer numbers between a minimal
     * and maximum value inclusive.
     */
    public static class SpinnerModelInt extends SpinnerModelCustom {

        private int m_min;
        private int m_max;
        private int m_curr;

        
        public SpinnerModelInt(int minValue, int maxValue, int currVal) {
            // Equal bounds are allowed and give a spinner with a single value.
            if (minValue > maxValue) {
                throw new IllegalArgumentException("Min value must be lower or equal to max value.");
            }

            m_min = minValue;
            m_max = maxValue;
            // Going through setValue applies the range and type checks to the initial value; no
            // listeners exist yet, so nothing is notified.
            setValue(currVal);
        }

        
        public int getMaxValue() {
            return m_max;
        }

        public int getMinValue() {
            return m_min;
        }

        @Override
        public Object getValue() {
            return m_curr;
        }

        @Override
        public void setValue(Object value) {
            if (value instanceof Integer) {
                int valueInt = ((Integer) value).intValue();

                // With range 1..5, 5 is accepted and 6 throws, leaving the current value
                // unchanged.
                if (valueInt >= m_min && valueInt <= m_max) {
                    m_curr = valueInt;
                    notifyChangeListeners();
                } else {
                    throw new IllegalArgumentException("Spinner value must be between min value and max value inclusive.");
                }

            } else {
                throw new IllegalArgumentException("Value must be of Integer type.");
            }
        }

        @Override
        public Object getNextValue() {
            // Stepping wraps: with range 1..5, next after 5 is 1 and previous before 1 is 5; when
            // min equals max both return that value.
            if (m_curr == m_max) {
                return m_min;
            } else {
                return m_curr + 1;
            }
        }

        @Override
        public Object getPreviousValue() {
            if (m_curr == m_min) {
                return m_max;
            } else {
                return m_curr - 1;
            }
        }
    }
}
