/*
 * Checked exception for syntax errors, with optional message.
 */
package utils.exceptions;

public class SyntaxException extends Exception {

	public SyntaxException() {
		super();
	}

	public SyntaxException(String message) {
		super(message);
	}

}
