/*
 * Fetches the sales plan for a petition while a blocking progress spinner is shown, and reports
 * the outcome to the handler as an android Message. The constructor opens the dialog.
 * doInBackground posts the petition and, on HTTP 200, builds an IAPetitionParcelResponse from the
 * "mensaje" object. onPostExecute closes the dialog. Results use Message what codes: OK_PLAN for
 * code "0", KO otherwise, and ERROR when an IAGenericException is raised.
 */
package es.lorlavan.wspetitions.utils.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import es.lorlavan.Exceptions.IACifradoException;
import es.lorlavan.Exceptions.IAGenericException;
import es.lorlavan.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.wspetitions.comun.IAConstants;
import es.lorlavan.wspetitions.comun.IAPetitionParcelResponse;
import es.lorlavan.wspetitions.utils.RedCLSHttpPetition;
import es.lorlavan.wspetitions.utils.RedCLSJSONParser;
import es.lorlavan.wspetitions.utils.ResponseData;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanVentaTask extends DefaultTask {
	
	/** The string with the petition **/
	private String     petition        = null;
	
	/** The dialog to show while processing **/
	private ProgressDialog dialog        = null;
	
	/**
	 * Constructor with parameters
	 * 
	 * @param _petition The petition to make
	 * @param _context The context of the application
	 * @param environ The environment used
	 * @param _handler The handler to work with threads
	 */
	@SuppressWarnings("deprecation")
	public PlanVentaTask(String _petition, Context _context, int environ, Handler _handler)
	{
		super(_context, environ, _handler);
		petition = _petition;
		// ProgressDialog.show displays the dialog at once, so the task must be built on the UI
		// thread with a context that can show windows. setCancelable(false) keeps the user from
		// dismissing it before onPostExecute does.
		dialog=ProgressDialog.show(_context, null, null);
		dialog.setCancelable(false);
		ProgressBar progressBar =new ProgressBar(_context);
		dialog.setContentView(progressBar);
		
	}

	@Override
	protected Void doInBackground(Void... vector) {
		
		String 		   url 		 = IAConnectionData.giveMeUrlPlanVenta(enviroment);
		HttpResponse   response  = null;
		
		try
		{
			try
			{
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
			
			// Stays null when there is no 200 answer or the body cannot be parsed. Both cases then
			// report KO with a null obj, not ERROR.
			IAPetitionParcelResponse resp = null;
			
	    	/** Parse the petition **/
	    	if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
	    	{
	    		ResponseData 		   data 	 = new ResponseData();
	    		JSONObject   		   jsonResp  = RedCLSJSONParser.proccessComonResponse(response, data);
	    			    		
	    		es.lorlavan.wspetitions.utils.Log.e("json response plan venta", jsonResp.toString());
	    		
	    		try {
					
					/** Parse the json **/
					resp = parserResponsePlan(jsonResp.toString()); 
				} 
				catch (IACifradoException _e) 
				{
					// Wrapping sends a signature failure to the outer catch, which reports it as
					// an ERROR message with code "ERR_INAPP_0001".
					throw new IAGenericException(_e, "Error validating the signature of response in IATPVVirtual", "ERR_INAPP_0001");
				}				
	    		
	    	}
	    	
	    	Message msg = new Message();
			// The concatenation makes the test work whatever type getCode returns; a code of 0
			// becomes "0".
			if(resp != null && (""+resp.getCode()).equals("0")) //code equals 0 == operation ok
			{
				msg.what = IAConstants.WHAT_HANDLER_RESPONSE_OK_PLAN;
				msg.obj = resp;
			}
			else
			{
				msg.what = IAConstants.WHAT_HANDLER_RESPONSE_KO;
				msg.obj = resp;
			}
			handler.sendMessage(msg);
		}
		catch(IAGenericException _se)
		{
			Message msg = new Message();
			msg.what    = IAConstants.WHAT_HANDLER_RESPONSE_ERROR;
			msg.obj     = new IAErrReturnObject(_se);
			handler.sendMessage(msg);
		}
	
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground has sent its message, and closes the spinner
		// opened in the constructor.
		dialog.cancel();
		dialog=null;
		
	}
	
	private static IAPetitionParcelResponse parserResponsePlan(String resultado) throws IACifradoException
	{
		IAPetitionParcelResponse response = null;
		
		String mensaje = "";
		try {
			
			JSONObject parser = new JSONObject(resultado);
			
			/** Retrieve data **/
			mensaje  	   = parser.getString("mensaje");
			
			/** Get the data **/
			JSONObject msg = new JSONObject(mensaje);
			
			response = new IAPetitionParcelResponse(msg);
			
		} catch (JSONException e) {
			
			// A missing or malformed "mensaje" is only printed and null is returned, which the
			// caller reports as KO.
			e.printStackTrace();
		}
		
		return response;
	}

}
