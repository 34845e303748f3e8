package es.lorlavan.Exceptions.utils;

// * 0001 error de encriptación / desencriptación / firma
// * 0002 error genérico
// * 0010 error petición
// * 0020 error faltan datos en la petición
// * 0030 error pasarela inaccesible
// * 0040 no se reciben campos pedidos en la respuesta
public class IAErrorCodes {

	/**
	 * Each value is "ERR_INAPP_" plus the four-digit code from the list above. These are strings,
	 * so callers must compare them with equals.
	 */
	public static final String ENCRYPTION_DESENCRYPTION_SIGNATURE_ERROR = "ERR_INAPP_0001";
	public static final String GENERIC_ERROR = "ERR_INAPP_0002";
	public static final String COMMUNICATION_WITH_WEBSERVICE_FAILED = "ERR_INAPP_0010";
	public static final String INVALID_VALUES_FOR_A_PETITION = "ERR_INAPP_0020";
	public static final String SERVER_ERROR_RESPONSE = "ERR_INAPP_0030";
	public static final String NO_FIELDS_IN_RESPONSE = "ERR_INAPP_0040";

}
