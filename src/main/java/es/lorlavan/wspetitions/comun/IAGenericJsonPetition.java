/*
 * Gson writes each field under its own name and nests DatosPeticion as an object under
 * "datosPeticion". Fields never set stay null and are omitted under Gson's defaults.
 */
package es.lorlavan.wspetitions.comun;

/**
 * Payment petition message, mapped to JSON by Gson.
 */
public class IAGenericJsonPetition {
	private String bundle;
	private String so;
	private String version;
	private DatosPeticion datosPeticion;

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}
	public void setSo(String so) {
		this.so = so;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setDatosPeticion(DatosPeticion datosPeticion) {
		this.datosPeticion = datosPeticion;
	}
}
