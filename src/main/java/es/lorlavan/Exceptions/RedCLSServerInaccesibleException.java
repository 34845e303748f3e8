/*
 * Checked exception without message or cause; callers tell it apart only by type.
 */
package es.lorlavan.Exceptions;

public class RedCLSServerInaccesibleException extends Exception {

	private static final long serialVersionUID = -3371166544561137544L;

	public RedCLSServerInaccesibleException() {
	}

}
