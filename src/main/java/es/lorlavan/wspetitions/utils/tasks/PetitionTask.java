/*
 * Sends a payment petition on a background thread and turns the server's JSON answer into an
 * IAPetitionResponse for the handler. doInBackground posts the petition, wraps the returned body,
 * and hands it to parserResponse. parserResponse reads the "mensaje" and "firma" keys, fills the
 * code, description and Ds_ fields, builds a map of the message with toMap, then recomputes the
 * signature. The handler's onResponseOK gets the result only when the code is exactly "0". Any
 * other code, a missing code or a signature exception goes to onResponseKO, and anything but an
 * HTTP 200 goes to reportNoAnswer.
 */
package es.lorlavan.wspetitions.utils.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import es.lorlavan.Exceptions.IACifradoException;
import es.lorlavan.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.lorlavan.wspetitions.utils.IAEncriptionUtils;
import es.lorlavan.wspetitions.utils.Log;
import es.lorlavan.wspetitions.utils.RedCLSHttpPetition;
import es.lorlavan.wspetitions.utils.RedCLSJSONParser;
import es.lorlavan.wspetitions.utils.ResponseData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class PetitionTask extends DefaultTask
                             {

	/** The petition to send **/
	private String 	 petition	   = null;

	/**
	 * Constructor with parameters
	 * 
	 * @param pars The petition to send
	 */
	@SuppressWarnings("deprecation")
	public PetitionTask(String pars, int environ, Context _context, Handler handl) {
		super(_context, environ, handl);
		petition = pars;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		// Entry address for the stored environment, or production when the number is unknown.
		String 		   url 		 = IAConnectionData.giveMeUrlSerClsWSEntrada(enviroment);
		HttpResponse   response  = null;
		
		try
		{
			// Either connection exception leaves response null, so the task ends in
			// reportNoAnswer.
			response = RedCLSHttpPetition.sendHttps(context, url, "", "datoEntrada", petition, null);
		} 
		catch (RedCLSServerInaccesibleException e) 
		{
			Log.d("Error", "ERROR: Inaccesible server");
		} 
		catch (RedCLSNoConnectionException e) 
		{
			Log.d("Error", "ERROR: No connection");
		}
		
    	/** Parse the petition **/
    	if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
    	{
    		ResponseData 		   data 	 = new ResponseData();
    		JSONObject   		   jsonResp  = RedCLSJSONParser.proccessComonResponse(response, data);
    		// The raw JSON text is kept inside petRes, and parserResponse parses it again through
    		// getResponse.
    		IAPetitionResponse     petRes    = new IAPetitionResponse(jsonResp.toString());
    		try {
				parserResponse(petRes);
			} catch (IACifradoException e) {
				
				// A signature exception discards what was parsed and sends a fresh object with
				// code "ERR_INAPP_0030". That code is never "0", so this case always ends in
				// onResponseKO.
				petRes = new IAPetitionResponse();
				petRes.setResponseCodigo("ERR_INAPP_0030");
				petRes.setIsResponseSignatureCorrect(false);
				
			}
    		
    		// Only the code decides the branch; the signature flag travels in petRes for the
    		// handler to read. Example: a numeric code 0 from the server becomes "0" in
    		// parserResponse and selects onResponseOK.
    		if(petRes.getResponseCodigo() != null && petRes.getResponseCodigo().equals("0"))
			{
				handler.onResponseOK(petRes);
			}
			else
			{
				handler.onResponseKO(petRes);
			}
    	}
    	else
    	{
    		reportNoAnswer();
    	}
		
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
	}
	
	@SuppressLint("DefaultLocale") 
	private static boolean verifyResponseSignatureIsCorrect(String ... publicData) throws IACifradoException
	{
		boolean correctSignature = false;
		
		// Fields are joined with no separator, so amount "100" and order "1234" contribute
		// "1001234". StringBuilder appends a null field as the text "null".
		StringBuilder firmaString = new StringBuilder();
		
		/** For the current resonse **/
		String firmaResponse      = publicData[0];
		String amount 			  = publicData[1];
		String order		      = publicData[2]; 
		String merchatCode		  = publicData[3];
		String moneda			  = publicData[4];
		String response			  = publicData[5];
		String pan				  = publicData[6];
		String tipoTransaccion    = publicData[7];
		String securePayment	  = publicData[8];
		
		/** The string used to generate de sign **/
		firmaString.append(amount).
					append(order).
					append(merchatCode).
					append(moneda).
					append(response).
					append(pan).
					append(tipoTransaccion).
					append(securePayment);
		
		/** Generate the real signature and compare **/
		String realSign = IAEncriptionUtils.SHA(firmaString.toString(), "SHA");
		String madeUpSign = realSign.toUpperCase(Locale.US);
		// Calling equals on the computed hash means a null received signature simply gives false.
		correctSignature  = madeUpSign.equals(firmaResponse);
		
		return correctSignature;
	}
	
	/**
	 * Fills petRes in place from its own raw text, then always sets the signature flag. This
	 * happens even when JSON parsing stopped part way, using whatever fields were set by then.
	 */
	private static void parserResponse(IAPetitionResponse     petRes) throws IACifradoException {
    	

		try {
			JSONObject parser = new JSONObject(petRes.getResponse());
			
			Map<String, String> mapValues = new HashMap<String, String>();
			
			//Retrieve all the fields from the given JSON
			Iterator<String> keysItr =  parser.keys();
			
			while(keysItr.hasNext()) 
			{
			    String key   = keysItr.next();
			    String value = parser.getString(key);
	
				// Top-level keys are matched ignoring case, so "Mensaje" or "FIRMA" also count.
				// Any other key is skipped.
				if(key.equalsIgnoreCase("mensaje"))
				{
					// The "mensaje" value is itself JSON text, so it is parsed a second time into
					// an object.
					JSONObject message  = new JSONObject(value);
					
					mapValues.putAll(toMap(message));
				
					if (message.has("code") && !message.isNull("code")) {
						// getInt needs a numeric code, and the int is turned into text, so 0
						// becomes the "0" that doInBackground tests for.
						petRes.setResponseCodigo(""+message.getInt("code"));
					}
					
					if (message.has("desc") && !message.isNull("desc")) {
						petRes.setResponseDescription(message.getString("desc"));
					}
					
					//Retrieve the data response (in message tag)
					if (message.has("datosRespuesta") && !message.isNull("datosRespuesta")){
						// The Ds_ fields used by the signature come only from this nested object.
						// Without it they keep whatever values petRes already held.
						JSONObject response = message.getJSONObject("datosRespuesta");
						if(response != null)
							parseResponseFields(response, petRes);
					}
				}
				else if(key.equalsIgnoreCase("firma"))
				{
					petRes.setResponseSignature(value);
				}
			}
			// putAll copied toMap's entries into a plain HashMap, so the stored map no longer
			// matches keys ignoring case.
			petRes.setMapResponse(mapValues);
			
		} catch (JSONException e) {
			
			// A malformed body is only printed. The signature check below still runs, and an unset
			// code leads to onResponseKO.
			e.printStackTrace();
		}
		
		/** Generate and compare the signature **/
				
		petRes.setIsResponseSignatureCorrect(verifyResponseSignatureIsCorrect(petRes.getResponseSignature(),
				petRes.getResponseAmount(),			
				petRes.getResponseOrder(),			
				petRes.getResponseMerchantCode(),  
				petRes.getResponseCurrency(), 
				petRes.getResponseResponse(),
				petRes.getResponseCardNumber(),
				petRes.getResponseTransactionType(), 
				petRes.getResponseSecurePayment()
				));

	}

	/**
	 * Copies the Ds_ fields of an answer's data into the response.
	 * @param response The answer's Ds_ fields
	 * @param petRes The response to fill
	 * @throws JSONException If a field is not valid
	 */
	public static void parseResponseFields(JSONObject response, IAPetitionResponse petRes) throws JSONException {
		// Each field is copied only when its exact-case key is present. An absent key leaves the
		// earlier value in petRes untouched.
		if(response.has("Ds_Amount"))
			petRes.setResponseAmount(response.getString("Ds_Amount"));

		if(response.has("Ds_Currency"))
			petRes.setResponseCurrency(response.getString("Ds_Currency"));

		if(response.has("Ds_Order"))
			petRes.setResponseOrder(response.getString("Ds_Order"));

		if(response.has("Ds_MerchantCode"))
			petRes.setResponseMerchantCode(response.getString("Ds_MerchantCode"));

		if(response.has("Ds_Terminal"))
			petRes.setResponseTerminal(response.getString("Ds_Terminal"));

		if(response.has("Ds_Response"))
			petRes.setResponseResponse(response.getString("Ds_Response"));

		if(response.has("Ds_AuthorisationCode"))
			petRes.setResponseAuthorisationCode(response.getString("Ds_AuthorisationCode"));

		if(response.has("Ds_TransactionType"))
			petRes.setResponseTransactionType(response.getString("Ds_TransactionType"));

		if(response.has("Ds_SecurePayment"))
			petRes.setResponseSecurePayment(response.getString("Ds_SecurePayment"));

		if(response.has("Ds_Language"))
			petRes.setResponseLanguage(response.getString("Ds_Language"));

		if(response.has("Ds_Card_Number"))
			petRes.setResponseCardNumber(response.getString("Ds_Card_Number"));

		if(response.has("Ds_Card_Brand"))
			petRes.setResponseCardType(response.getString("Ds_Card_Brand"));

		if(response.has("Ds_MerchantData"))
			petRes.setResponseMerchantData(response.getString("Ds_MerchantData"));

		if(response.has("Ds_Card_Country"))
			petRes.setResponseCardCountry(response.getString("Ds_Card_Country"));

		if(response.has("Ds_Merchant_Identifier"))
			petRes.setResponseIdentifier(response.getString("Ds_Merchant_Identifier"));


		if(response.has("Ds_Nsu"))
			petRes.setResponseNSU(response.getString("Ds_Nsu"));
	}

	/**
	 * Converts a JSONObject with toMap; the resulting map is not kept
	 * @param jsonobj The JSON object to convert
	 * @throws JSONException If the JSONObject is not valid
	 */
	public void jsonToMap(JSONObject jsonobj)  throws JSONException {
		
		//Retrieve all the fields from the given JSON
		if(jsonobj != JSONObject.NULL)
		   toMap(jsonobj);
	}

	/**
	 * Copies the values of a JSONObject to a solo level Hashmap of key values
	 * @param obj The JSON parsed object
	 * @return The copy of the map
	 * @throws JSONException in case of an invalid JSON object.
	 */
	public static Map<String, String> toMap(JSONObject obj)  throws JSONException {

		//Case insensitive keys
		Map<String, String> mapValues = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);

		//Retrieve all the fields from the given JSON
		Iterator<String> keysItr =  obj.keys();

		// The loop body does not depend on key, so each pass writes the same entries and the
		// result equals a single pass. An object with no keys returns an empty map.
		while(keysItr.hasNext()) 
		{
			//Field key
			String key   = keysItr.next();
			String value = obj.getString(key);

			//Retrieve the data response (in datosRespuesta tag)
			if (obj.has("datosRespuesta") && !obj.isNull("datosRespuesta")){
				JSONObject response = obj.getJSONObject("datosRespuesta");
				if(response != null)
				{
					//Copy every field of the response data
					Iterator<String> msgItr = response.keys();
					while(msgItr.hasNext()) {

						String msgKey = msgItr.next();
						String msgValue = response.getString(msgKey);
						// The TreeMap folds keys that differ only in case into one entry, and the
						// later value wins.
						mapValues.put(msgKey, msgValue);
					}
				}
			}
			if (obj.has("code") && !obj.isNull("code")) {
				
				// code and desc are put after the nested fields, so they replace any nested entry
				// with the same name. Example: code 0, desc "OK" and datosRespuesta holding
				// Ds_Amount "100" give the entries code=0, desc=OK, Ds_Amount=100.
				mapValues.put("code", obj.get("code").toString());
			}

			if (obj.has("desc") && !obj.isNull("desc")) {
				
				mapValues.put("desc", obj.get("desc").toString());
			}
		}

		return mapValues;
	}
}
