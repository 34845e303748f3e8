/*
 * Gson writes each field under its own name, so renaming a field renames the JSON key sent. Fields
 * never set stay null and are left out under Gson's default settings.
 */
package es.lorlavan.wspetitions.comun;

/**
 * Merchant query message (CVV setting, sale plans), mapped to JSON by Gson.
 */
public class IACVVPetition {
	private String bundle;
	private String so;
	private String version;
	private String fuc;
	private String terminal;

	public void setBundle(String bundle) {
		this.bundle = bundle;
	}
	public void setSo(String so) {
		this.so = so;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setFuc(String fuc) {
		this.fuc = fuc;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
}
