/*
 * Gson fills the fields by name, and a key missing from the JSON leaves its field at 0 or false.
 */
package es.lorlavan.wspetitions.comun;

/**
 * Answer of the CVV query and of the signature check, read from JSON by Gson. Code 0 is OK.
 */
public class IABooleanResponse {
	private int code;
	private boolean firmaCorrecta;
	private boolean cvv;

	public int getCode() {
		return code;
	}
	public boolean isFirmaCorrecta() {
		return firmaCorrecta;
	}
	public boolean getCvv() {
		return cvv;
	}
}
