/*
 * Collects the shared codes of the payment flow: operation type codes, string keys for intent
 * extras, environment numbers, activity result codes and handler message codes. Sender and
 * receiver agree only when both use the same constant rather than a copied literal.
 */
package es.lorlavan.wspetitions.comun;

public class IAConstants {

    // Tipos de operacion
    public static final String RECHARGE_MONEY = "D";
    /**
     * The four operation type codes are distinct one-character strings, so a received value can be
     * matched against them with equals.
     */
    public static final String TRADITIONAL_PAY = "A";
    public static final String PREAUTHORIZATION = "1";
    public static final String NORMAL_PAY = "0";
    
    /** Extras usados en el intent */   
    public static final String EXTRA_HANDLER = "es.lorlavan.redsyssdkinapp.handler";	
    /**
     * Every extra key shares one package-style prefix, which makes a clash with keys from other
     * apps in the same intent unlikely; an extra is found only when it is read with exactly the
     * key string it was put with.
     */
    public static final String EXTRA_AMOUNT ="es.lorlavan.redsyssdkinapp.amount";
    public static final String EXTRA_ORDER_CODE = "es.lorlavan.redsyssdkinapp.order";
    public static final String EXTRA_MERCHANT_TERMINAL="es.lorlavan.redsyssdkinapp.merchant_terminal";
    public static final String EXTRA_MERCHANT_CODE = "es.lorlavan.redsyssdkinapp.merchant_code";
    public static final String EXTRA_MERCHANT_CURRENCY = "es.lorlavan.redsyssdkinapp.currency";
    public static final String EXTRA_MERCHANT_KEY = "es.lorlavan.redsyssdkinapp.key";
    public static final String EXTRA_MERCHANT_IDENTIFIER="es.lorlavan.redsyssdkinapp.identifier";
    public static final String EXTRA_DS_MERCHANT_URL = "es.lorlavan.redsyssdkinapp.url";
    public static final String EXTRA_DS_MERCHANT_URL_OK = "es.lorlavan.redsyssdkinapp.urlOk";
    public static final String EXTRA_DS_MERCHANT_URL_KO = "es.lorlavan.redsyssdkinapp.urlKO";
    public static final String EXTRA_DS_MERCHANT_GROUP = "es.lorlavan.redsyssdkinapp.group";
    public static final String EXTRA_DS_MERCHANT_DIRECT_PAYMENT = "es.lorlavan.redsyssdkinapp.directPayment";
    public static final String EXTRA_DS_MERCHANT_DATA = "es.lorlavan.redsyssdkinapp.data";
	
	/* Extras usados en el intent */
    public static final String EXTRA_ENVIRONMENT = "es.lorlavan.redsyssdkinapp.environment";
    public static final String EXTRA_PAN_CARD="es.lorlavan.redsyssdkinapp.pan_card";
    public static final String EXTRA_MONTH_CARD="es.lorlavan.redsyssdkinapp.month_card";
    public static final String EXTRA_YEAR_CARD="es.lorlavan.redsyssdkinapp.year_card";
    /**
     * The key string ends in securityCode, not in the constant's name, so readers have to use this
     * constant rather than rebuild the key from the name.
     */
    public static final String EXTRA_YEAR_SECURE_CODE="es.lorlavan.redsyssdkinapp.securityCode";
    public static final String EXTRA_OPERATION_TYPE = "es.lorlavan.redsyssdkinapp.operationType";

    /* Extra con valor identifier required*/
    public static final String VALUE_MERCHANT_IDENTIFIER_REQUIRED = "REQUIRED";
    
    /*extras de Preauthorization*/
    public static final String EXTRA_ACCOUNT_TYPE = "es.lorlavan.redsyssdkinapp.accounttype";
    public static final String EXTRA_PLAN_TYPE="es.lorlavan.redsyssdkinapp.plantype";
    public static final String EXTRA_PLANINSTALLMENTS_NUMBER="es.lorlavan.redsyssdkinapp.planinstallnumber";  

    /**
     * Environment numbers run from 0 to 3 with no gaps, so any other value, such as -1, matches
     * none of them.
     */
    public static final int ENVIRONMENT_DEVELOPMENT = 0;
    public static final int ENVIRONMENT_INTEGRATION = 1;
    public static final int ENVIRONMENT_REAL = 2;
    public static final int ENVIRONMENT_CCAL = 3;

    // Petición Response
    public static final String EXTRA_PETITION_RESPONSE="es.lorlavan.redsyssdkinapp.petition_response";
    public static final String EXTRA_PETITION_RESPONSE_ERROR="es.lorlavan.redsyssdkinapp.petition_response_error";

    // Resultados de la activity
    public static final int ACTIVITY_RESULT_ERR = 3;
    public static final int ACTIVITY_RESULT_NO_VALID_PAYMENT = 2;
    /**
     * These two match the platform's Activity.RESULT_OK (-1) and RESULT_CANCELED (0), and the
     * codes 2 and 3 above differ from both, so all four results can be told apart.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;

	// Constantes usadas por el handler
    public static final int WHAT_HANDLER_RESPONSE_OK = 0;
    /**
     * Handler codes run from -1 to 3 and are all distinct, so a switch on Message.what can tell
     * every outcome apart.
     */
    public static final int WHAT_HANDLER_RESPONSE_KO = 1;
    public static final int WHAT_HANDLER_RESPONSE_OK_PLAN = 2;
    public static final int WHAT_HANDLER_RESPONSE_ERROR = -1;
    public static final int WHAT_HANDLER_RESPONSE_NEW_SIGN = 3;
    
}
