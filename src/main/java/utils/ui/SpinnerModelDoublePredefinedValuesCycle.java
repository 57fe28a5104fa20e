/*
 * Double spinner model bounded by two DoubleLimit values whose arrow steps jump between strictly
 * ascending suggested values rather than by a fixed increment, wrapping from one end of the list
 * to the other. Values set directly may lie anywhere within the limits, not only on suggestions.
 * The constructor checks limits and suggestions before the initial value is set through the same
 * bounds check.
 */
package utils.ui;

import utils.math.DoubleLimit;

/**
 * SpinnerModel that accepts Double values within the limits passed by parameter
 * and cycles through a set of ascending predefined values.
 */
public class SpinnerModelDoublePredefinedValuesCycle extends JSpinnerEditable.SpinnerModelCustom {

    private DoubleLimit m_min;
    private DoubleLimit m_max;
    private double m_curr;
    private double[] m_predefinedSuggestions;

    public SpinnerModelDoublePredefinedValuesCycle(double minValue, double maxValue, double currVal, double[] predefinedSuggestions) {
        this(new DoubleLimit(minValue), new DoubleLimit(maxValue), currVal, predefinedSuggestions);
    }

    public SpinnerModelDoublePredefinedValuesCycle(DoubleLimit minValue, DoubleLimit maxValue, double currVal, double[] predefinedSuggestions) {
        if (minValue.compareTo(maxValue) > 0) {
            throw new IllegalArgumentException("Min value must be lower or equal to max value.");
        }

        if (predefinedSuggestions == null) {
            throw new NullPointerException("Predefined values array can't be null.");
        }

        m_min = minValue;
        m_max = maxValue;

        //Check if array is well formed.
        double previousSuggestionValue = minValue.doubleValue() - 1d;
        // Starting one below min lets a first suggestion equal to min pass the ascending test.
        for (double value: predefinedSuggestions) {
            checkValueWithinBounds(value);

            // The test is strict, so duplicate suggestions are rejected.
            if (value <= previousSuggestionValue) {
                throw new IllegalArgumentException("Predefined values must be ascending in array.");
            }
            previousSuggestionValue = value;
        }
        m_predefinedSuggestions = predefinedSuggestions;
        
        setValue(currVal);
    }

    public DoubleLimit getMaxValue() {
        return m_max;
    }

    public DoubleLimit getMinValue() {
        return m_min;
    }

    @Override
    public Object getValue() {
        return m_curr;
    }

    @Override
    public void setValue(Object value) {
        if (value instanceof Double) {
            double valueDouble = ((Double) value).doubleValue();
            checkValueWithinBounds(valueDouble);
            m_curr = valueDouble;
            notifyChangeListeners();
        } else {
            throw new IllegalArgumentException("Value must be of Double type.");
        }
    }

    @Override
    public Object getNextValue() {
        // Example with suggestions {0.5, 1, 2}: from 1.5 next is 2, from 2 it wraps to 0.5; an
        // empty array returns null, which JSpinner treats as no next value.
        for (double value: m_predefinedSuggestions) {
            if (m_curr < value) {
                return value;
            }
        }

        return m_predefinedSuggestions.length == 0 ? null : m_predefinedSuggestions[0];
    }

    @Override
    public Object getPreviousValue() {
        // Mirror of getNextValue: from 1.5 previous is 1, from 0.5 it wraps to 2.
        for (int i = m_predefinedSuggestions.length - 1; i >= 0; i--) {
            double value = m_predefinedSuggestions[i];
            if (m_curr > value) {
                return value;
            }
        }

        return m_predefinedSuggestions.length == 0 ? null : m_predefinedSuggestions[m_predefinedSuggestions.length - 1];
    }

    private void checkValueWithinBounds(double valueDouble) {
        // A value passes only if it is not below m_min and not above m_max by DoubleLimit's
        // comparison, so both limits are inclusive.
        if (!(m_min.compareTo(valueDouble) <= 0
                && m_max.compareTo(valueDouble) >= 0)) {
            throw new IllegalArgumentException("Values must be between min value and max value inclusive.");
        }
    }
}
