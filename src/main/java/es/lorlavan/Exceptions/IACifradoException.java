package es.lorlavan.Exceptions;

/**
 * This is an {@link Exception} with type of encryption and decryption error.
 */
public class IACifradoException extends Exception {

	private static final long serialVersionUID = 1L;

	public IACifradoException() {
	}

	public IACifradoException(String msg) {
		super(msg);
	}
}
