/*
 * Checked exception that can carry a value, read back with getReturnValue, alongside an optional
 * message.
 */
package utils.exceptions;

public class WarningException extends Exception {

	protected Object m_returnValue;

	public WarningException() {
		super();
	}

	public WarningException(String message) {
		super(message);
	}

	/**
	 * Here only the value is set; the message stays null.
	 */
	public WarningException(Object returnValue) {
		setReturnValue(returnValue);
	}

	public WarningException(Object returnValue, String message) {
		super(message);
		setReturnValue(returnValue);
	}

	public Object getReturnValue() {
		return m_returnValue;
	}

	public void setReturnValue(Object returnValue) {
		m_returnValue = returnValue;
	}

}
