/*
 * Gson fills code by name, and it stays null when the answer carries none.
 */
package es.lorlavan.wspetitions.comun;

/**
 * Answer of the signing petition, read from JSON by Gson. Code "0" is OK.
 */
public class IAPetitionSignMessageResponse {
	private String code;

	public String getCode() {
		return code;
	}
}
