package es.lorlavan.wspetitions.utils.tasks;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;

import es.lorlavan.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.wspetitions.comun.IABooleanResponse;
import es.lorlavan.wspetitions.utils.Log;
import es.lorlavan.wspetitions.utils.RedCLSHttpPetition;
import es.lorlavan.wspetitions.utils.RedCLSJSONParser;
import es.lorlavan.wspetitions.utils.ResponseData;

import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tarea para la comprobación de una firma
 */
public class SignatureCheckPetitionTask extends DefaultTask {

    private String petition = null;
    private Map<String,String> params = null;

    /**
     *
     * @param petition      Datos que se envian en la peticion
     * @param entorno       Entorno de trabajo
     * @param activity      Actividad
     * @param handlerResponse   Handler con respuesta
     * @param params        Parametros que se devuelven junto al resultado
     */
    public SignatureCheckPetitionTask(String petition, int entorno, Context activity,
                             Handler handlerResponse,Map<String,String> params) {

        super(activity, entorno, handlerResponse);
        this.petition = petition;
        this.params = params;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        String urlSignCheck = IAConnectionData.giveMeUrlCompruebaFirma(enviroment);
        HttpResponse response = null;
        try {
            response = RedCLSHttpPetition.sendHttps(context,urlSignCheck, "","datoEntrada",petition,null);
        } catch (RedCLSServerInaccesibleException e) {
            Log.d("Error", "ERROR: Inaccesible server");
        } catch (RedCLSNoConnectionException ne) {
            Log.d("Error", "ERROR: No connection");
        }

        // When sending fails or the status isn't 200, an error is reported instead of the check.
        if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

            //Pasamos los datos
            ResponseData responseData = new ResponseData();
            JSONObject result = RedCLSJSONParser.proccessComonResponse(response,responseData);

            // Starts false, and a JSONException keeps it false, so a reply without "mensaje" is
            // reported as an invalid signature.
            boolean isCorrectSign = false;
            try {
                String message = result.getString("mensaje");

                //Pasamos la respuesta a objeto java
                Gson gson = new Gson();
                IABooleanResponse responseMsg = gson.fromJson(message,IABooleanResponse.class);
                isCorrectSign = responseMsg.isFirmaCorrecta();

                //Comprobamos el código de errror
                if(responseMsg.getCode()!=0){
                    isCorrectSign = false;
                }

            } catch (JSONException e){
                isCorrectSign = false;
            }

            // Log here is the package's own es.lorlavan.wspetitions.utils.Log, not android.util.Log.
            Log.e("IS CORRECT SIGN",isCorrectSign+"");

            // params is handed back exactly as given to the constructor, alongside the result.
            handler.onResponseSignVerify(isCorrectSign,params);
        } else {
            reportNoAnswer();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Unlike the sign task, this task shows no dialog, so there is nothing to dismiss.
        super.onPostExecute(aVoid);
    }
}
