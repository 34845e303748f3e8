package es.lorlavan.wspetitions.comun;

import es.lorlavan.Exceptions.IAGenericException;
import es.lorlavan.wspetitions.utils.IAConversionHTML;
import es.lorlavan.wspetitions.utils.IASoapHeadersProcessing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class IAGenericSoapPetition {
	
	/**
	 * Connect timeout in milliseconds (4 s). The read timeout is left at the connection default.
	 */
	private static int urlConnectionTimeOut = 4000;
    
    /*
     * Se realiza una petición de forma genérica para cualquier operación del WebService
     * @param entrada recibe los datos de entrada que tiene que añadir al SOAP
     * @param type es el nombre de la operación que se informa en los headers
     */
    public static String doPetition(String type, String action,String entrada, String url) throws IAGenericException {
    	
        //ENVOLVEMOS LA PETICION GENERANDO UN STRING y pasárselo al WS
        String petition =IASoapHeadersProcessing.addSoapHeaders(type, action, entrada); 
        
		URL serviceUrl ;
		try {
			serviceUrl = new URL(url);
		} catch (MalformedURLException malformedUrlException) {
			throw new IAGenericException(malformedUrlException, "MalformedURLException creating a GenericSoapPetition", "ERR_INAPP_0002");
		}
		HttpsURLConnection urlConnection;
		try {
			 // The url must be https. Any other scheme fails this cast with a ClassCastException,
			 // which is not wrapped.
			 urlConnection = (HttpsURLConnection) serviceUrl.openConnection();
		} catch (IOException ioException) {
			throw new IAGenericException(ioException, "Problem in openConnection with the WS", "ERR_INAPP_0010");
		}
		
        urlConnection.setConnectTimeout(urlConnectionTimeOut);
       
        //A PARTIR DE AQUI, PONEMOS LAS PROPIEDADES DE LA CONNEXION
        urlConnection.setRequestProperty("Content-Length", String.valueOf(petition.getBytes().length));
        urlConnection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        urlConnection.setRequestProperty("SOAPAction", "http://tempuri.org/"+type);
        try {
			urlConnection.setRequestMethod("POST");
		} catch (ProtocolException protocolException) {
			throw new IAGenericException(protocolException, "The protocol expecified is not valid", "ERR_INAPP_0002");
		}
        
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        
        try{
       //AÑADIMOS AL MENSAJE LA PETICIÓN SOAP
          OutputStream out = urlConnection.getOutputStream();
          out.write(petition.getBytes());
          out.close();
        }catch (IOException ioException) {
        	throw new IAGenericException(ioException, "IOException: Writing msg to destination", "ERR_INAPP_0010");
        }
        //OBTENGO LA RESPONSE DEL SERVICIO
        InputStreamReader isr ;
        // An HTTP error status makes getInputStream throw, so server-side faults surface as
        // ERR_INAPP_0010.
        try {
			isr = new InputStreamReader(urlConnection.getInputStream());
		} catch (IOException ioException) {
			throw new IAGenericException(ioException, "IOException: InputStreamReader", "ERR_INAPP_0010");
		}
        BufferedReader in = new BufferedReader(isr);
        String inputLine;
        StringBuffer resp = new StringBuffer();
        try {
			// readLine drops line breaks, so the reply is joined into one line before conversion.
			while ((inputLine = in.readLine()) != null) {
				resp.append(inputLine);
			}
		} catch (IOException ioException) {
			throw new IAGenericException(ioException, "IOException: Reading input buffer", "ERR_INAPP_0002");
		}
        
        String respuesta=IAConversionHTML.realizarConversionDeHtml(resp.toString());   
        return IASoapHeadersProcessing.removeSoapEnvelope(respuesta);
    }

}
