/*
 * Gson maps mensaje and firma by name. Here only the message can be read back; the signature can
 * only be set.
 */
package es.lorlavan.wspetitions.comun;

/**
 * The envelope every petition travels in, as JSON: the message and its signature.
 */
public class IAPetitionSign {
	private String mensaje;
	private String firma;

	public String getMensaje() {
		return mensaje;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	public void setFirma(String firma) {
		this.firma = firma;
	}
}
