/*
 * Asks the server on a background thread whether a card verification value must be entered, and
 * reports one boolean to the shared handler. doInBackground picks the address for the stored
 * environment and posts the petition under the field name "datoEntrada". On an HTTP 200 it decodes
 * the "mensaje" string with Gson into an IABooleanResponse. Any other outcome goes to
 * reportNoAnswer from DefaultTask. Every unclear case leans towards requiring the value.
 */
package es.lorlavan.wspetitions.utils.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import es.lorlavan.Exceptions.IACifradoException;
import es.lorlavan.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.wspetitions.comun.IABooleanResponse;
import es.lorlavan.wspetitions.utils.IAEncriptionUtils;
import es.lorlavan.wspetitions.utils.Log;
import es.lorlavan.wspetitions.utils.RedCLSHttpPetition;
import es.lorlavan.wspetitions.utils.RedCLSJSONParser;
import es.lorlavan.wspetitions.utils.ResponseData;

import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class CVVPetitionTask extends DefaultTask
                             {

	/** The petition to send **/
	private String 	 petition	   = null;

	/**
	 * Constructor with parameters
	 * 
	 * @param pars The petition to send
	 */
	@SuppressWarnings("deprecation")
	public CVVPetitionTask(String pars, int environ, Context _context, Handler handl) {
		super(_context, environ, handl);
		petition = pars;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		
		// The environment number was stored by DefaultTask's constructor. A number
		// IAConnectionData does not know resolves to the production address.
		String 		   url 		 = IAConnectionData.giveMeUrlConsultaCVV(enviroment);
		HttpResponse   response  = null;
		
		try
		{
			// Either caught exception leaves response null. Control then reaches reportNoAnswer
			// below instead of ending the task with an exception.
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
    		// proccessComonResponse fills data as a side result, but only the returned JSON object
    		// is read here.
    		ResponseData data 	  = new ResponseData();
    		JSONObject   jsonResp = RedCLSJSONParser.proccessComonResponse(response, data);
    		
    		Log.e("json response consulta cvv", jsonResp.toString());
    		
    		// Starts as true so that leaving the try block below without a clean parse still asks
    		// for the value.
    		boolean cvvRequired = true;
    		
    		try {
				
				String mensaje = jsonResp.getString("mensaje");
				
				Gson gson = new Gson();
				IABooleanResponse cvvResponse = gson.fromJson(mensaje, IABooleanResponse.class);
				
				// The server's flag is only a first guess, because a non-zero code overrides it
				// next. Example: code 0 with cvv false gives false, while code 5 with cvv false
				// gives true.
				cvvRequired = cvvResponse.getCvv();
				
				if (cvvResponse.getCode() != 0)
				{
					cvvRequired = true;
				}
				
			} catch (JSONException e) {
				
				// A missing or non-string "mensaje" key lands here and requires the value.
				cvvRequired = true;
			}
    		
    		// This call is made on the AsyncTask's background thread, not from onPostExecute.
    		handler.onResponseCVV(cvvRequired);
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
	
	/**
	 * Verifies the signature returned in response. The signature is the upper case SHA hash of:
	 * 
	 * [Amount] + [Order] + [MerchantCode] + [Currency] + [Response] + [PAN] + [TransactionType] + [SecurePayment]
	 * 
	 * @param publicData The received signature followed by the fields above, in that order
	 * @return <code>true</code> if the signature is correct, <code>false</code> otherwise 
	 * @throws IACifradoException If something fails with the signature
	 */
	@SuppressLint("DefaultLocale") 
	private static boolean verifyResponseSignatureIsCorrect(String ... publicData) throws IACifradoException
	{
		boolean correctSignature = false;
		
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
		// Locale.US keeps the upper-casing the same whatever the device language is.
		String madeUpSign = realSign.toUpperCase(Locale.US);
		// The received signature is publicData[0]. Only an exact, case-sensitive match with the
		// upper-cased hash counts as correct.
		correctSignature  = firmaResponse.equals(madeUpSign);
		
		return correctSignature;
	}

}
