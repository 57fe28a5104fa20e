/*
 * A double bound that is either the value itself (inclusive) or just above or below it (exclusive,
 * where isLimitPlus means above). When compared values are equal, ties are broken by that side.
 */
package utils.math;

public class DoubleLimit extends Number implements Comparable<Double> {

	private double m_value;
	private boolean m_isLimitIncluded;
	private boolean m_isLimitPlus;

	public DoubleLimit(double value) {
		m_value = value;
		m_isLimitIncluded = true;
	}

	public DoubleLimit(double value, boolean isLimitPlus) {
		m_value = value;
		m_isLimitIncluded = false;
		m_isLimitPlus = isLimitPlus;
	}

	public boolean isLimitIncluded() {
		return m_isLimitIncluded;
	}

	public boolean isGreaterThanLimit() {
		return !m_isLimitIncluded && m_isLimitPlus;
	}

	public boolean isSmallerThanLimit() {
		return !m_isLimitIncluded && !m_isLimitPlus;
	}

	@Override
	public int intValue() {
		return (int)m_value;
	}

	@Override
	public long longValue() {
		return (long)m_value;
	}

	@Override
	public float floatValue() {
		return (float)m_value;
	}

	@Override
	public double doubleValue() {
		return m_value;
	}

	@Override
	public int compareTo(Double d) {
		// Example: an exclusive above-limit at 2.0 compared with 2.0 gives 1; an inclusive limit
		// falls through to Double.compare and gives 0.
		if (!m_isLimitIncluded && (m_value == d.doubleValue())) {
			if (m_isLimitPlus) {
				return 1;
			}
			return -1;
		}
		return Double.compare(m_value, d);
	}

	public int compareTo(DoubleLimit d) {
		if (m_value == d.doubleValue()) {
			// At equal values the order is below-limit < inclusive < above-limit; for example,
			// inclusive against below-limit gives 1.
			if (m_isLimitIncluded == d.m_isLimitIncluded && m_isLimitPlus == d.m_isLimitPlus) return 0;
			if (isGreaterThanLimit() || d.isSmallerThanLimit()) {
				return 1;
			}
			return -1;
		}
		return Double.compare(m_value, d.doubleValue());
	}

}
