package es.lorlavan.wspetitions.handlers;

import android.os.Handler;
import android.os.Message;

import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.wspetitions.comun.IAConstants;
import es.lorlavan.wspetitions.comun.IAGenericResponse;
import es.lorlavan.wspetitions.comun.IAPetitionParcelResponse;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase que se encarga de manejar el Handler genericamente.
 */
public class IAGenericHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		// msg.what selects the callback: 0 OK, 1 KO, 2 plan, 3 signature verification, -1 request
		// error; any other value only reaches the base handler.
		switch (msg.what) {

		// Respuesta del servidor OK
		case IAConstants.WHAT_HANDLER_RESPONSE_OK:
			// A what 0 payload may be an IAPetitionResponse or a String. A failed cast falls back
			// to the String overload, so any other type throws ClassCastException from the catch.
			try {
				// Respuesta OK de Iniciar, Verificar, Actualizar
				onResponseOK((IAPetitionResponse) msg.obj);
			} catch (ClassCastException cce) {
				// Respuesta OK de Deshabilitar
				onResponseOK((String) msg.obj);
			}
			break;

		// Respuesta del servidor KO
		case IAConstants.WHAT_HANDLER_RESPONSE_KO:
			// Same fallback as for what 0: a payload that is neither type throws from the catch
			// block.
			try {
				// Respuesta KO de Iniciar, Verificar, Actualizar, Deshabilitar
				onResponseKO((IAPetitionResponse) msg.obj);
			} catch (ClassCastException cce) {
				onResponseKO((String) msg.obj);
			}
			break;

		case IAConstants.WHAT_HANDLER_RESPONSE_OK_PLAN:
			// Respuesta OK en Getting Plan
			onResponseOKPlan((IAPetitionParcelResponse) msg.obj);
			break;
			
		// The cast is unchecked, so any HashMap passes here. Entries that are not Strings fail
		// only when they are read.
		case IAConstants.WHAT_HANDLER_RESPONSE_NEW_SIGN:
			// Respuesta OK en VerificarSign
			onResponseOKSign((HashMap<String, String>) msg.obj);
			break;

		case IAConstants.WHAT_HANDLER_RESPONSE_ERROR:
			// Error en la peticion
			onResponseError((IAErrReturnObject) msg.obj);
			break;

		default:
			break;
		}
		// Base handling runs after the callback, for every what value.
		super.handleMessage(msg);
	}

	/**
	 * Devuelve el objeto de la actualizacion realizada
	 * 
	 * @param verifyObject
	 */
	public void onResponseOK(IAPetitionResponse verifyObject) {}
	/**
	 * handleMessage never dispatches to this overload, onResponseCVV or onResponseSignVerify. They
	 * are empty defaults that only run when called directly.
	 */
	public void onResponseOK(IAGenericResponse response) {}
	public void onResponseOKPlan(IAPetitionParcelResponse parcelResponse) {}
	public void onResponseCVV(boolean cvvRequired) {}
	public void onResponseSignVerify(boolean response, Map<String, String> mapa) {}
	
	public void onResponseOK(String disable) {}

	/**
	 * Devuelve el objeto de la actualizacion con la respuesta del servidor
	 * 
	 * @param petitionResponse
	 */
	public void onResponseKO(IAPetitionResponse petitionResponse) {}

	public void onResponseKO(String response) {}

	/** 
	 * Devuelve el error obtenido en la peticion
	 * 
	 * @param errobtenido
	 */
	public void onResponseError(IAErrReturnObject errobtenido) {}
    
	public void onResponseOKSign(Map<String, String> resultado) {}
}
