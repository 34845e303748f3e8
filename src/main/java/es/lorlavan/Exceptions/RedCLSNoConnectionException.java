/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package es.lorlavan.Exceptions;

public class RedCLSNoConnectionException extends Exception {

	private static final long serialVersionUID = -4286069289642958118L;

	public RedCLSNoConnectionException() {
	}

}
