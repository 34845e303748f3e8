/*
 * Turns a JSON reply into a flat string map and writes that map into a Parcel. The constructor
 * tries jsonToMap first; if that throws JSONException, Gson reads the whole object as a string map
 * instead. Only the first path gives keys that match without regard to case.
 */
package es.lorlavan.wspetitions.comun;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IAGenericResponse implements Parcelable {
	
Map<String,String> results;
	
	public void setResults (Map<String,String> results){
		this.results = results;
	}
	public Map<String,String> getResults (){
		return this.results;
	}
	public IAGenericResponse (JSONObject payment) {
		try {
			jsonToMap(payment);
		} catch (JSONException e) {
			Log.e("Excepcion", e.getMessage());
			Gson gson = new Gson();
		    Type type = new TypeToken<HashMap<String, String>>(){}.getType();
		    results = gson.fromJson(payment.toString(), type);
		}
	}

	public void jsonToMap(JSONObject json) throws JSONException {
	    Map<String, String> retMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	    // The JSONObject.NULL sentinel keeps the empty map instead of being read.
	    if(json != JSONObject.NULL) {
	        retMap = toMap(json);
	    }
	    results = retMap;
	}

	/**
	 * Only a top-level key equal to mensaje, in any case, is read, and its value must itself be
	 * JSON text. Example: {"mensaje":"{\"datosRespuesta\":{\"Ds_Order\":\"123\"},\"code\":0}"}
	 * gives Ds_Order=123 and code=0, and all other top-level keys are dropped.
	 */
	public static Map<String, String> toMap(JSONObject object) throws JSONException {
	    Map<String, String> map = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	    Iterator<String> keysItr = object.keys();
	    while(keysItr.hasNext()) {
	        String key = keysItr.next();
	        String value = object.getString(key);
	        if(key.equalsIgnoreCase("mensaje")){
		        JSONObject mensaje = new JSONObject(value);
		        
		        if(mensaje.has("datosRespuesta")&&!mensaje.isNull("datosRespuesta")){
			        JSONObject datosRespuesta = mensaje.getJSONObject("datosRespuesta");
			        if(datosRespuesta != null) {
			            Iterator<String> msgItr = datosRespuesta.keys();
			            while(msgItr.hasNext()) {
			                String keyMsg = msgItr.next();
			                String valueMsg = datosRespuesta.getString(keyMsg);
			                map.put(keyMsg, valueMsg);
			            }
			        }
		        }
		        // code and desc are put after datosRespuesta, so in this case-insensitive map they
		        // replace any same-named key copied from it.
		        if(mensaje.has("code")&&!mensaje.isNull("code")){
		        	map.put("code", mensaje.get("code").toString());
		        }
		        if(mensaje.has("desc")&&!mensaje.isNull("desc")){
		        	map.put("desc", mensaje.get("desc").toString());
		        }
	        }
	    }
	    return map;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the count, then each key and value in map order, so a reader must read an int and
		// then that many pairs of strings.
		dest.writeInt(results.size());
		for(Map.Entry<String, String> entry : results.entrySet()) {
			dest.writeString(entry.getKey());
			dest.writeString(entry.getValue());
			}	
	}
	

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Also logs every entry at error level; a null value prints as null.
	 */
	public String stringRepresentation(){
		String result="";
		for (String key : results.keySet()){
			Log.e(key+"",results.get(key)+"");
			result+=key+" : "+results.get(key)+"\n";
		}
		return result;
	}
}
