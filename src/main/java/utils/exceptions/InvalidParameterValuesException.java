/*
 * Checked exception for invalid parameter values, message optional.
 */
package utils.exceptions;

public class InvalidParameterValuesException extends Exception {

	public InvalidParameterValuesException() {
		super();
	}

	public InvalidParameterValuesException(String message) {
		super(message);
	}

}
