/*
 * Copies the error code and return message of an IAGenericException into a Serializable holder, so
 * the pair can travel, for example as an Intent extra, without the exception itself.
 */
package es.lorlavan.Exceptions.utils;

import es.lorlavan.Exceptions.IAGenericException;

import java.io.Serializable;

/**
 * This object allows serializing the error returns of this library.
 */
public class IAErrReturnObject implements Serializable {

	private static final long serialVersionUID = 8978515468290182068L;

	String errorCode = null;
	String errorMsg = null;

	public IAErrReturnObject(IAGenericException errorCause) {
		errorCode = errorCause.getErrorCode();
		errorMsg = errorCause.getMsgReturn();
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

}
