/*
 * Mutable int holder, so one count can be updated through a shared reference.
 */
package utils.math;

/**
 * Mutable Integer class
 */
public class IntegerEditable {

	private int m_val;

	public IntegerEditable(int val) {
		m_val = val;
	}

	public void setValue(int val) {
		m_val = val;
	}

	public int getValue() {
		return m_val;
	}

	/**
	 * Sums wrap on int overflow.
	 */
	public void add(int amount) {
		m_val += amount;
	}

}
