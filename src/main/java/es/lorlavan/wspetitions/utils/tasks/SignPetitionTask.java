/*
 * Sends the petition over HTTPS to the new-signature URL for the task's environment, in the
 * background, while a non-cancelable progress dialog covers the screen. On a 200 reply it reads
 * the "mensaje" string and maps it to a response object. When that object's code is "0", every
 * entry of its "datosPeticion" object is URL-encoded into a map passed to the handler. The dialog
 * appears when the task is constructed and is closed in onPostExecute.
 */
package es.lorlavan.wspetitions.utils.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import es.lorlavan.Exceptions.IAGenericException;
import es.lorlavan.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.Exceptions.utils.IAErrorCodes;
import es.lorlavan.wspetitions.comun.IAPetitionSignMessageResponse;
import es.lorlavan.wspetitions.utils.RedCLSHttpPetition;
import es.lorlavan.wspetitions.utils.RedCLSJSONParser;
import es.lorlavan.wspetitions.utils.ResponseData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea para la obtencion de los datos iniciales
 * en un proceso de firma genérica.
 */
public class SignPetitionTask extends DefaultTask {

    private String petition = null;
    private ProgressDialog dialog;

    /**
     * Constructor
     * @param petition          Peticion
     * @param entorno           Entorno de trabajo
     * @param activity          Actividad
     * @param handlerResponse   Handler de resultado
     */
    public SignPetitionTask(String petition, int entorno, Context activity,
                            Handler handlerResponse) {

        super(activity, entorno, handlerResponse);
        this.petition = petition;
        // The dialog is shown here at construction, before the task runs, and stays up until
        // onPostExecute.
        dialog = ProgressDialog.show(activity, null, null);
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
    }

    /**
     * Proceso asíncrono
     * @param params
     */
    @Override
    protected Void doInBackground(Void... params) {

        String urlSignature =  IAConnectionData.giveMeUrlNuevaFirma(enviroment);
        HttpResponse response = null;
        try {
            // Both connection exceptions are only logged, so response stays null and control falls
            // through to reportNoAnswer.
            response = RedCLSHttpPetition.sendHttps(context, urlSignature, "","datoEntrada",petition,null);
        } catch (RedCLSServerInaccesibleException e) {
            Log.d("Error", "ERROR: Inaccesible server");
        } catch (RedCLSNoConnectionException ne) {
            Log.d("Error", "ERROR: No connection");
        }

        // Only a 200 reply is parsed; a failed send or any other status is reported as an error.
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            //Pasamos los datos
            ResponseData responseData = new ResponseData();
            JSONObject result = RedCLSJSONParser.proccessComonResponse(response,responseData);

            try {
                // A missing "mensaje" key throws JSONException, which ends in the onResponseError
                // branch below.
                String message = result.getString("mensaje");

                //Pasamos la respuesta a objeto java
                Gson gson = new Gson();
                // The same message string is parsed twice: here by Gson to read the code, and
                // again below as a JSONObject to walk the petition data.
                IAPetitionSignMessageResponse responseMsg = gson.fromJson(message, IAPetitionSignMessageResponse.class);

                //Comprobamos Codigo de respuesta
                if(responseMsg.getCode().equals("0")){

                    //Parseamos los datos de la peticion.
                    JSONObject dataMessage = new JSONObject(message);
                    // Missing or non-object "datosPeticion" also throws JSONException and is
                    // reported as missing fields.
                    JSONObject principalData = dataMessage.getJSONObject("datosPeticion");

                    //Iteramos para crear el map
                    HashMap<String, String> signedParams = new HashMap<String, String>();
                    Iterator<String> keys = principalData.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        String values = null;
                        try {
                            // URLEncoder turns spaces into plus signs; replacing them afterwards
                            // keeps literal plus signs intact. For example, "a b+c" encodes to
                            // "a+b%2Bc" and becomes "a%20b%2Bc".
                            values = URLEncoder.encode( principalData.getString(key),"UTF-8" ).replace("+", "%20");
                        } catch (UnsupportedEncodingException e) {
                            // In this branch the raw value is stored, with only its plus signs
                            // turned into "%20".
                            values = principalData.getString(key).replace("+", "%20");
                        }
                        signedParams.put(key, values);
                    }

                    handler.onResponseOKSign(signedParams);
                } else {
                    // Any code other than "0" is passed to the handler unchanged.
                    handler.onResponseKO(responseMsg.getCode());
                }

            } catch (JSONException e) {
                handler.onResponseError(new IAErrReturnObject(new IAGenericException(e, "The answer has no signed parameters", IAErrorCodes.NO_FIELDS_IN_RESPONSE)));
            }
        } else {
            reportNoAnswer();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs after doInBackground has called one of the handler methods, so the dialog closes
        // once a result has been delivered.
        dialog.cancel();
        dialog = null;
    }
}
