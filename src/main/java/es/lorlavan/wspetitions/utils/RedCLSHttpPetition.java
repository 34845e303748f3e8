package es.lorlavan.wspetitions.utils;

import android.content.Context;

import es.lorlavan.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.Exceptions.RedCLSServerInaccesibleException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Sends form-encoded POST requests through a single shared client, which is built on first use.
 */
public class RedCLSHttpPetition {

	private static final String TAG = "RedCLSHttpPetition";

	/**
	 * Built on the first send and reused by every later call, so its settings are fixed for the
	 * life of the process.
	 */
	private static DefaultHttpClient httpClient = null;

	/**
	 * The connection timeout covers establishing the connection. SO_TIMEOUT is the longest wait
	 * for data once connected (40000 ms).
	 */
	private static final int CONNECTION_TIMEOUT = 30 * 1000; 	// 30 segundos
	private static final int SO_TIMEOUT = 40 * 1000;			// 40 segundos

	/**
	 * Metodo creado para enviar una peticion POST por https.
	 * 
	 * @param contexto
	 * @param url
	 * @param wPeticion
	 * @param parameter
	 * @param xmlPeticion
	 * @param idSesion
	 * @return HttpResponse
	 * @throws RedCLSServerInaccesibleException
	 * @throws RedCLSNoConnectionException
	 */
	public static HttpResponse sendHttps(Context contexto, String url, String wPeticion, String parameter, String xmlPeticion, String idSesion) 
	throws RedCLSServerInaccesibleException, RedCLSNoConnectionException {

		// Variable para almacenar la respuesta recibida del servidor
		HttpResponse response = null;

		// RedCLSNoConnectionException is thrown only when this check reports false.
		if(RedCLSiTPVPCUtils.isConnected(contexto)){
			// Se crea el cliente HTTPS
			createHttpClient();
			// Se crea el objeto url sobre el que enviaremos la peticion
			HttpPost httppost = new HttpPost(url + wPeticion);

			// Establezco la jSesision recibida en la cabecera
			if(idSesion != null){
				// idSesion is sent verbatim as the entire Cookie header value.
				httppost.setHeader("Cookie", idSesion);
			}else{
				Log.i(TAG, "No se ha recibido jSession para la peticion");
			}

			// Se añade el parametro recibido en el objeto url
			ArrayList<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			// The whole XML travels as a single form field named by parameter, URL-encoded in the
			// body.
			parms.add(new BasicNameValuePair(parameter, xmlPeticion));
			try {
				// Without an explicit charset, UrlEncodedFormEntity encodes as ISO-8859-1.
				httppost.setEntity(new UrlEncodedFormEntity(parms));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
				throw new RedCLSServerInaccesibleException();
			}

			try {
				// Protocol and I/O failures, including timeouts, all surface as
				// RedCLSServerInaccesibleException. The cause is only logged.
				response = httpClient.execute(httppost);
			} catch (ClientProtocolException e) {
				// The "" + prefix turns a null message into the text "null".
				Log.e(TAG, "" + e.getMessage());
				throw new RedCLSServerInaccesibleException();
			} catch (IOException e) {
				Log.e(TAG, "" + e.getMessage());
				throw new RedCLSServerInaccesibleException();
			}
		}else{
			throw new RedCLSNoConnectionException();
		}

		// The entity is left unread. The caller must consume it so the pooled connection is
		// released.
		return response;
	}

	/**
	 * Creacion del cliente HTTPS
	 */
	private static void createHttpClient() {
		// Parameters are applied only on the first call; later calls reuse the existing client
		// unchanged.
		if(httpClient==null){
			SchemeRegistry schemeRegistry = new SchemeRegistry();

			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			// Parametros de configuracion de conexion
			HttpParams params = new BasicHttpParams();
			// Max conexiones totales
			params.setParameter("http.conn-manager.max-total", 50);
			// Max conexiones por ruta
			params.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(50));
			// Disables Expect: 100-continue, so the body is sent together with the headers without
			// waiting for an interim reply.
			params.setParameter("http.protocol.expect-continue", false);
			// Tipo de protocolo
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			// Timeouts de conexion y del socket
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);	

			// Se crea el gestor de la conexion
			ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
			httpClient = new DefaultHttpClient(cm, params);
		}
	}
}
