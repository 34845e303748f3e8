/*
 * Gathers request metadata and a parameter map and serializes them into one JSON text, with the
 * metadata as top-level keys and the parameters nested under "parametros".
 */
package es.lorlavan.wspetitions.comun;

import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPetitionSignMessage {
	
	/**
	 * Only stored and returned for callers; no method here posts to it.
	 */
	Handler handler = null;

	private String    bundle = "";
    private String    fuc = "";
    private String    so = "";
    private String    terminal = "";
    private String    version = "";
    private Map<String,String>    parametros = new HashMap<String, String>();
    
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public String getBundle() {
		return bundle;
	}
	public void setBundle(String bundle) {
		this.bundle = bundle;
	}
	public String getFuc() {
		return fuc;
	}
	public void setFuc(String fuc) {
		this.fuc = fuc;
	}
	public String getSo() {
		return so;
	}
	public void setSo(String so) {
		this.so = so;
	}
	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public Map<String, String> getParams() {
		return parametros;
	}
	public void setParams(Map<String, String> params) {
		this.parametros = params;
	}
	
	/**
	 * The nested object is built from the argument, not from the parametros field, so getParams
	 * and setParams do not change the output. A JSONException leaves the result as the empty
	 * string.
	 */
	public String getJson(Map<String, String> paramsValues)
	{	
		JSONObject obj = new JSONObject();
		String json = "";
		
		try {
			obj.put("bundle", getBundle());
			obj.put("fuc", getFuc());
			obj.put("so", getSo());
			obj.put("terminal", getTerminal());
			obj.put("version", getVersion());

			JSONObject objParams = new JSONObject(paramsValues);
			obj.put("parametros", objParams);
			json = obj.toString();
		} catch (JSONException e) { }
		
		return json;
	}
}
