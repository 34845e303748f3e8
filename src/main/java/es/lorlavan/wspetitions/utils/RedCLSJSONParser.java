/*
 * Reads an HTTP response from the server and turns it into JSON. proccessComonResponse records the
 * HTTP code in a caller-supplied ResponseData, copies the status_code and status_msg headers into
 * it, and parses the body as a JSON object. The other helpers pull typed values out of such an
 * object. When a JSONException occurs they log it and return a fallback value instead of
 * propagating it.
 */
package es.lorlavan.wspetitions.utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedCLSJSONParser {

	private static final String TAG = "RedCLSJSONParser";

	/**
	 * Metodo parseador de un JSON recibido por el servidor
	 * 
	 * @param resp
	 * @param responseData
	 * @return JSONObject
	 */
	public static JSONObject proccessComonResponse(HttpResponse resp, ResponseData responseData){

		Log.i(TAG, "Start Parse JSON - proccessComonResponse");
		// Obtencion del estado de la respuesta
		int statusHttpCode = resp.getStatusLine().getStatusCode();
		// The HTTP code is stored before any check, so callers can read it even when the body is
		// never parsed.
		responseData.setRespuestaHttp(statusHttpCode);

		// JSON a obtener
		JSONObject json = null;

		// Comprobacion de la respuesta
		if(statusHttpCode == HttpStatus.SC_OK){

			// Obtencion de la cabecera de la respuesta que contendrá el status_code y status_msg
			Header[] hd = resp.getAllHeaders();
			for(Header hdaux : hd){
				if(hdaux.getName().equals(ResponseData.HEADER_STATUS_CODE)){
					// A non-numeric status_code header makes parseInt throw NumberFormatException.
					// None of the catches below handles it, so it propagates out of this method.
					responseData.setStatusCode(Integer.parseInt(hdaux.getValue()));
				}else if(hdaux.getName().equals(ResponseData.HEADER_STATUS_MSG)){
					responseData.setStatusMsg(hdaux.getValue());
				}
			}

			// Parseo del JSON
			try {

				// If the body fails to read or parse, the error is logged and json stays null. A
				// 200 response can therefore still return null, and callers must check for it.
				String stringJson = EntityUtils.toString(resp.getEntity());
				json = new JSONObject(stringJson);
				Log.i(TAG, "Parse JSON OK! (proccessComonResponse)");

			} catch (ParseException e) {
				Log.e(TAG, "statusCode response: " + statusHttpCode + "\nstatus_msg response: " + responseData.getStatusMsg(), e);
			}catch (IOException e) {	
				Log.e(TAG, "statusCode response: " + statusHttpCode + "\nstatus_msg response: " + responseData.getStatusMsg(), e);
			}catch (JSONException e) {
				Log.e(TAG, "statusCode response: " + statusHttpCode + "\nstatus_msg response: " + responseData.getStatusMsg(), e);
			}
		}else{
			// Log de la respuesta
			Log.e(TAG, "statusCode response: " + statusHttpCode + "\nstatus_msg response: " + responseData.getStatusMsg());
			// Almacenado de valores para error
			responseData.setStatusCode(statusHttpCode);
			// For any non-200 response, the HTTP code and reason phrase overwrite statusCode and
			// statusMsg, and the method returns null.
			responseData.setStatusMsg(resp.getStatusLine().getReasonPhrase());
		}
		return json;
	}

	public static JSONArray getJsonArray(JSONObject json, String key){
		JSONArray jsonA = null;
		try {
			// A missing key or a non-array value yields an empty array rather than null.
			jsonA = json.getJSONArray(key);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
			jsonA = new JSONArray();
		}
		return jsonA;
	}

	public static ArrayList<String> getJsonArrayListString(JSONObject json, String key){
		ArrayList<String> jsonA = new ArrayList<String>();
		try {
			// A missing key leaves the list empty. If a later element fails to convert, the
			// elements already read are kept.
			JSONArray array = json.getJSONArray(key);
			for(int i=0; i<array.length(); i++){
				jsonA.add(array.getString(i));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return jsonA;
	}

	public static ArrayList<Integer> getJsonArrayListInteger(JSONObject json, String key){
		ArrayList<Integer> jsonA = new ArrayList<Integer>();
		try {
			JSONArray array = json.getJSONArray(key);
			for(int i=0; i<array.length(); i++){
				jsonA.add(array.getInt(i));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return jsonA;
	}

	public static int getJsonInt(JSONObject json, String key){
		// -1 doubles as the not-found value, so a stored -1 cannot be told apart from a missing
		// key.
		int jInt = -1;
		try {
			jInt = json.getInt(key);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return jInt;
	}

	public static String getJsonString(JSONObject json, String key){
		// A missing key returns the empty string.
		String jString = "";
		try {
			jString = json.getString(key);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return jString;
	}

	public static JSONObject getJsonObject(JSONObject json, String key){
		JSONObject jsonA = null;
		try {
			jsonA = json.getJSONObject(key);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
			// A missing key returns a new empty object, so chained lookups on the result do not
			// hit null.
			jsonA = new JSONObject();
		}
		return jsonA;
	}
}
