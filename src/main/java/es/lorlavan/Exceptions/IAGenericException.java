package es.lorlavan.Exceptions;

/**
 * This is an {@link Exception} generic by the App.
 * This exception contains the information of the error (error code and error message)
 */
public class IAGenericException extends Exception {

	String msgReturn = null;
	String errorCode = null;

	/**
	 * The message is stored twice: as the exception message and as msgReturn, which
	 * IAErrReturnObject later copies.
	 */
	public IAGenericException(String msg, String errorCode) {
		super(msg);
		this.setErrorCode(errorCode);
		this.setMsgReturn(msg);
	}

	/**
	 * The stack trace of e is copied over rather than linked as a cause, and it is printed as soon
	 * as the exception is built.
	 */
	public IAGenericException(Exception e, String msg, String errorCode) {
		this(msg, errorCode);
		this.setStackTrace(e.getStackTrace());
		this.printStackTrace();
	}

	public String getMsgReturn() {
		return msgReturn;
	}

	public void setMsgReturn(String msgReturn) {
		this.msgReturn = msgReturn;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

}
