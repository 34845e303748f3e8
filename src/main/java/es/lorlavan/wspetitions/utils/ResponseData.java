/*
 * Holds the outcome of one server call: the HTTP code plus the status code and message the server
 * sends in its headers. RedCLSJSONParser.proccessComonResponse fills it in, matching header names
 * against the HEADER constants.
 */
package es.lorlavan.wspetitions.utils;

public class ResponseData {

	/** Constantes de la cabecera recibida **/
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String HEADER_STATUS_CODE = "status_code";
	public static final String HEADER_STATUS_MSG = "status_msg";
	public static final String HEADER_STATUS_OP = "op";

    private int respuestaHttp;
	private int statusCode;
	private String statusMsg;

	/**
	 * The defaults of 0 for the HTTP code, -1 for the status code and an empty message mark fields
	 * that no response has set yet.
	 */
	public ResponseData(){
	    this.respuestaHttp = 0;
	    this.statusCode = -1;
	    this.statusMsg = "";
	}

	public ResponseData(int respuestaHttp, int statusCode, String statusMsg){
	    this.respuestaHttp = respuestaHttp;
		this.statusCode = statusCode;
		this.statusMsg = statusMsg;
	}

	public int getRespuestaHttp() {
	    return respuestaHttp;
	}

	public void setRespuestaHttp(int respuestaHttp) {
	    this.respuestaHttp = respuestaHttp;
	}

    public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
}
