/*
 * Builds signed JSON requests for a virtual POS payment service and hands each one to a background
 * task together with the stored environment, context and Handler. Every request follows the same
 * path. An inner object holding the app bundle, operating system, SDK version and request data is
 * serialized with Gson, and that text becomes the message of an IAPetitionSign. The message is
 * signed by generateSign, and the envelope is serialized again. Request data lives in the
 * inherited IAPetition state and must be set before a send method runs. Failures reach the caller
 * as Handler messages of type WHAT_HANDLER_RESPONSE_ERROR, except where a method declares
 * IAGenericException.
 */
package es.lorlavan.wspetitions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import es.lorlavan.Exceptions.IACifradoException;
import es.lorlavan.Exceptions.IAGenericException;
import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.wspetitions.comun.DatosPeticion;
import es.lorlavan.wspetitions.comun.IACVVPetition;
import es.lorlavan.wspetitions.comun.IAConstants;
import es.lorlavan.wspetitions.comun.IAGenericJsonPetition;
import es.lorlavan.wspetitions.comun.IAPetition;
import es.lorlavan.wspetitions.comun.IAPetitionSign;
import es.lorlavan.wspetitions.comun.IAPetitionSignMessage;
import es.lorlavan.wspetitions.ssm.IAClientServicesSSM;
import es.lorlavan.wspetitions.ssm.IAConfigurationLibrary;
import es.lorlavan.wspetitions.utils.IAEncriptionUtils;
import es.lorlavan.wspetitions.utils.tasks.CVVPetitionTask;
import es.lorlavan.wspetitions.utils.tasks.PetitionTask;
import es.lorlavan.wspetitions.utils.tasks.PlanVentaTask;
import es.lorlavan.wspetitions.utils.tasks.SignPetitionTask;
import es.lorlavan.wspetitions.utils.tasks.SignatureCheckPetitionTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Declares no fields of its own; every value it sends is read through the inherited IAPetition
 * getters.
 */
public class IATPVVirtualPetition extends IAPetition {

    /**
     * Leaves the Handler unset, so setHandler must be called before any send method, because
     * errors and tasks both go through getHandler().
     */
    public IATPVVirtualPetition() {
    }

    /**
     * Constructor con los datos de la venta.
     *
     * @param merchantCode   Cód. comercio (FUC) o cód. comercio del grupo
     * @param terminal       Número de terminal
     * @param order          Número de operación, identificador del pedido
     * @param amount         Importe de la compra
     * @param currency       Tipo de moneda
     * @param pan            Número de tarjeta
     * @param expiryDate     Fecha de caducidad de la tarjeta
     * @param cvv2           CVV2 o CVC2 de la tarjeta
     */
    public IATPVVirtualPetition(Handler handler, String merchantCode, String terminal, String order, Double amount, String currency, String pan, String cvv2, String expiryDate, int environment) {

        // No constructor here sets the context, so setContext must be called before sendPetition,
        // createSignPetition or createSignValidationPetition, which read getContext().
        setHandler(handler);
        setMerchantCode(merchantCode);
        setTerminal(terminal);
        setOrder(order);
        setAmount(amount);
        setCurrency(currency);
        setPan(pan);
        setCvv2(cvv2);
        setExpiryDate(expiryDate);
        // The environment is stored here and later passed to whichever task sends the request.
        setEnvironment(environment);
    }

    /**
     * @param handler se encarga de actualizar la interfaz desde el hilo de trabajo.
     */
    public IATPVVirtualPetition(Handler handler) {
        setHandler(handler);
    }

    /**
     * Validates card or reference data, builds the signed sale request and starts a PetitionTask.
     * On bad input or a signing failure it posts an error message instead and returns early, so no
     * task is started.
     */
    public void sendPetition() {
        String petition = "";
        // Card data counts as missing when cvv2 is null, or when the expiry date or PAN is null or
        // empty. An empty cvv2 string passes this check.
        if (getCvv2() == null || getExpiryDate() == null || getExpiryDate().equals("") || getPan() == null || getPan().equals("")) {

            // With no card data, a payment by reference is required. For example, a null PAN with
            // identifier "REQUIRED" or null is rejected, while any other identifier lets the
            // request be built without card fields.
            if (getIdentifier() == null || getIdentifier().equals("REQUIRED")) {
                IAGenericException iaGenericException = new IAGenericException("Petition values are not valid, verify that if is a normal payment there is a CVV, CARD NUMBER and EXPIRY DATE or if it is a reference payment verify that the petition has the refence.", "ERR_INAPP_0020");
                Message msg = new Message();
                msg.what = IAConstants.WHAT_HANDLER_RESPONSE_ERROR;
                msg.obj = new IAErrReturnObject(iaGenericException);
                // Returning here keeps sendPetition from building or sending anything after the
                // error has been posted.
                getHandler().sendMessage(msg);
                return;
            } else {
                try {
                    // Signing errors from createNewPetition are turned into a Handler error
                    // message rather than being thrown to the caller.
                    petition = createNewPetition();
                } catch (IAGenericException e) {
                    getHandler().sendMessage(getHandler().obtainMessage(IAConstants.WHAT_HANDLER_RESPONSE_ERROR, new IAErrReturnObject(e)));
                    return;
                }
            }
        } else {
            try {
                petition = createNewPetition();
            } catch (IAGenericException e) {
                getHandler().sendMessage(getHandler().obtainMessage(IAConstants.WHAT_HANDLER_RESPONSE_ERROR, new IAErrReturnObject(e)));
                return;
            }
        }
        if (petition != null)
            new PetitionTask(petition, getEnvironment(), getContext(), getHandler()).execute();

    }

    /**
     * Sends the sale-plan query for the given merchant code and terminal. Whitespace-only values
     * such as "  " trim to "" and produce an error message with an empty error code.
     */
    public void sendPetitionPlanVenta(String fuc, String terminal, Context context, int enviroment) {
        if (fuc.trim().equals("") || terminal.trim().equalsIgnoreCase("")) {
            Message msg = new Message();
            msg.what = IAConstants.WHAT_HANDLER_RESPONSE_ERROR;
            IAGenericException genericException = new IAGenericException("Error datos de entrada", "");
            msg.obj = new IAErrReturnObject(genericException);
            getHandler().sendMessage(msg);
        } else {
            // The context is stored so that later calls that read getContext() can use it.
            setContext(context);
            // The environment is passed to the task directly and is also stored by
            // createPlanVentaPetition through setEnvironment.
            new PlanVentaTask(createPlanVentaPetition(fuc, terminal, context, enviroment), context, enviroment, getHandler()).execute();
        }
    }

    /**
     * Este método de la librería se encarga de montar la petición completa firmada.
     *
     * @return String con formato de la peticion JSON
     */
    private String createNewPetition() throws IAGenericException {

        IAGenericJsonPetition genericPetition = new IAGenericJsonPetition();
        genericPetition.setBundle(IAClientServicesSSM.getAppBundle(getContext()));
        genericPetition.setSo(IAClientServicesSSM.getOperativeSystem());
        genericPetition.setVersion(IAConfigurationLibrary.getVerSdk());
        // Merchant code, terminal, amount and order are always passed. Each optional field after
        // this is copied only when it is non-null, so an empty but non-null value, such as a PAN
        // of "", is still copied.
        DatosPeticion datosPeticion = new DatosPeticion(getMerchantCode(), getTerminal(), getAmount(), getOrder());
        if (null != getCurrency()) {
            datosPeticion.setDS_MERCHANT_CURRENCY(getCurrency());
        }
        if (null != getTransactionType()) {
            datosPeticion.setDS_MERCHANT_TRANSACTIONTYPE(getTransactionType());
        }
        if (null != getDirectPayment()) {
            datosPeticion.setDS_MERCHANT_DIRECTPAYMENT(getDirectPayment());
        }
        if (null != getMerchantURL()) {
            datosPeticion.setDS_MERCHANT_MERCHANTURL(getMerchantURL());
        }
        if (null != getPlanType()) {
            datosPeticion.setDS_MERCHANT_PLANTYPE(getPlanType());
        }
        if (null != getAccountType()) {
            datosPeticion.setDS_MERCHANT_ACCOUNTTYPE(getAccountType());
        }
        if (null != getPlaninstallmentNumber()) {
            datosPeticion.setDS_MERCHANT_PLANINSTALLMENTSNUMBER(getPlaninstallmentNumber());
        }
        if (null != getIdentifier()) {
            datosPeticion.setDS_MERCHANT_IDENTIFIER(getIdentifier());
        }
        if (null != getPan()) {
            datosPeticion.setDS_MERCHANT_PAN(getPan());
        }
        if (null != getExpiryDate()) {
            datosPeticion.setDS_MERCHANT_EXPIRYDATE(getExpiryDate());
        }
        if (null != getCvv2()) {
            datosPeticion.setDS_MERCHANT_CVV2(getCvv2());
        }
        if (null != getGroup()) {
            datosPeticion.setDS_MERCHANT_GROUP(getGroup());
        }
        // The sale data is nested inside the generic petition, which also carries the bundle,
        // operating system and SDK version set above.
        genericPetition.setDatosPeticion(datosPeticion);

        IAPetitionSign pet = new IAPetitionSign();
        Gson gson = new Gson();

        // The inner request is serialized to text first, because the signature must cover exactly
        // the string that is sent as the message.
        String genericPet = gson.toJson(genericPetition);

        pet.setMensaje(genericPet);
        // False selects the SHA-256 path of generateSign.
        pet.setFirma(generateSign(pet.getMensaje(), false));

        String json = gson.toJson(pet);

        return json;

    }

    /**
     * Builds the signed sale-plan query from the given merchant code and terminal. If signing
     * fails, it posts an error message and returns null.
     */
    private String createPlanVentaPetition(String fuc, String terminal, Context context, int enviroment) {
        String json = null;
        setEnvironment(enviroment);
        try {
            IACVVPetition petition = new IACVVPetition();
            petition.setSo(IAClientServicesSSM.getOperativeSystem());
            petition.setVersion(IAConfigurationLibrary.getVerSdk());
            petition.setBundle(IAClientServicesSSM.getAppBundle(context));
            petition.setFuc(fuc);
            petition.setTerminal(terminal);

            IAPetitionSign pet = new IAPetitionSign();
            Gson gson = new Gson();

            String genericPet = gson.toJson(petition);

            pet.setMensaje(genericPet);
            // The signature is computed over the same string stored as the message, so the
            // receiver can check it against that text.
            pet.setFirma(generateSign(pet.getMensaje(), false));

            json = gson.toJson(pet);

        } catch (IAGenericException iaGenericException) {
            //Se captura la excepcion y con el handle se actualiza la interfaz con el objeto correspondiente
            Message msg = new Message();
            msg.what = IAConstants.WHAT_HANDLER_RESPONSE_ERROR;
            msg.obj = new IAErrReturnObject(iaGenericException);
            getHandler().sendMessage(msg);
        }
        return json;
    }

    /**
     * Envía la consulta de CVV del comercio y devuelve la petición firmada.
     */
    public String sendCVVQueryPetition(Context context) throws IAGenericException {
        // Uses the stored merchant code and terminal. The bundle comes from the context argument,
        // but the task gets the stored getContext(). Signing errors are thrown to the caller
        // rather than posted to the Handler, and the signed JSON is returned after the
        // CVVPetitionTask is started.
        IACVVPetition petition = new IACVVPetition();
        petition.setBundle(IAClientServicesSSM.getAppBundle(context));
        petition.setSo(IAClientServicesSSM.getOperativeSystem());
        petition.setVersion(IAConfigurationLibrary.getVerSdk());
        petition.setFuc(getMerchantCode());
        petition.setTerminal(getTerminal());

        IAPetitionSign pet = new IAPetitionSign();
        Gson gson = new Gson();

        String message = gson.toJson(petition);

        pet.setMensaje(message);
        pet.setFirma(generateSign(pet.getMensaje(), false));

        String json = gson.toJson(pet);
        if (json != null) {
            new CVVPetitionTask(json, getEnvironment(), getContext(), getHandler()).execute();
        }
        return json;
    }

    /**
     * Monta la petición de firma con los parámetros informados (no nulos ni vacíos) y la envía.
     */
    public void createSignPetition() throws IAGenericException {
        // Collects only parameters that are neither null nor empty. For example, a currency of ""
        // is left out entirely, while a terminal of "1" is sent as Ds_Merchant_Terminal. A HashMap
        // keeps no key order, so the message text depends on how getJson renders the map.
        HashMap<String, String> paramsValues = new HashMap<String, String>();

        if (null != getShippingAddressPyp() && !getShippingAddressPyp().equals("")) {
            paramsValues.put("Ds_Merchant_ShippingAddressPyp", getShippingAddressPyp());
        }

        if (null != getIdentifier() && !getIdentifier().equals("")) {
            paramsValues.put("Ds_Merchant_Identifier", getIdentifier());
        }
        if (null != getTaxReference() && !getTaxReference().equals("")) {
            paramsValues.put("Ds_Merchant_Tax_Reference", getTaxReference());
        }
        if (null != getMerchantURL() && !getMerchantURL().equals("")) {
            paramsValues.put("Ds_Merchant_MerchantURL", getMerchantURL());
        }
        if (null != getGroup() && !getGroup().equals("")) {
            paramsValues.put("Ds_Merchant_Group", getGroup());
        }
        if (null != getCurrency() && !getCurrency().equals("")) {
            paramsValues.put("Ds_Merchant_Currency", getCurrency());
        }
        if (null != getMerchantCode() && !getMerchantCode().equals("")) {
            paramsValues.put("Ds_Merchant_MerchantCode", getMerchantCode());
        }
        if (null != getTransactionType() && !getTransactionType().equals("")) {
            paramsValues.put("Ds_Merchant_TransactionType", getTransactionType());
        }
        if (null != getAmount() && !getAmount().equals("")) {
            paramsValues.put("Ds_Merchant_Amount", getAmount());
        }

        if (null != getPartialPayment() && !getPartialPayment().equals("")) {
            paramsValues.put("Ds_Merchant_PartialPayment", getPartialPayment());
        }

        if (null != getSumTotal() && !getSumTotal().equals("")) {
            paramsValues.put("Ds_Merchant_SumTotal", getSumTotal());
        }

        if (null != getPrepaidCard() && !getPrepaidCard().equals("")) {
            paramsValues.put("Ds_Merchant_PrepaidCard", getPrepaidCard());
        }

        if (null != getDirectPayment() && !getDirectPayment().equals("")) {
            paramsValues.put("Ds_Merchant_DirectPayment", getDirectPayment());
        }

        if (null != getOrder() && !getOrder().equals("")) {
            paramsValues.put("Ds_Merchant_Order", getOrder());
        }

        if (null != getMerchantURLOK() && !getMerchantURLOK().equals("")) {
            paramsValues.put("Ds_Merchant_UrlOK", getMerchantURLOK());
        }
        if (null != getMerchantURLKO() && !getMerchantURLKO().equals("")) {
            paramsValues.put("Ds_Merchant_UrlKO", getMerchantURLKO());
        }

        if (null != getTerminal() && !getTerminal().equals("")) {
            paramsValues.put("Ds_Merchant_Terminal", getTerminal());
        }

        if (null != getData() && !getData().equals("")) {
            paramsValues.put("Ds_Merchant_MerchantData", getData());
        }

        // Merchant code and terminal are set as top-level fields whatever their value, and they
        // also appear among the params when they are non-empty.
        IAPetitionSignMessage petitionSignature = new IAPetitionSignMessage();
        petitionSignature.setBundle(IAClientServicesSSM.getAppBundle(getContext()));
        petitionSignature.setFuc(getMerchantCode());
        petitionSignature.setSo(IAClientServicesSSM.getOperativeSystem());
        petitionSignature.setTerminal(getTerminal());
        petitionSignature.setVersion(IAConfigurationLibrary.getVerSdk());
        petitionSignature.setParams(paramsValues);


        IAPetitionSign pet = new IAPetitionSign();
        Gson gson = new Gson();

        // The message text comes from getJson on the parameter map rather than from Gson, and that
        // exact text is what gets signed.
        String message = petitionSignature.getJson(paramsValues);

        pet.setMensaje(message);
        // Signing errors propagate to the caller as IAGenericException, and in that case no task
        // is started.
        pet.setFirma(generateSign(pet.getMensaje(), false));

        String json = gson.toJson(pet);
        if (json != null) {
            new SignPetitionTask(json, getEnvironment(), getContext(), getHandler()).execute();
        }

    }

    /**
     * Monta y envía la petición de validación de la firma con los parámetros recibidos.
     *
     * @param response mapa con los parametros de entrada.
     */
    public void createSignValidationPetition(Map<String, String> response) throws IAGenericException {

        // Sends the received parameters unfiltered for signature validation. The same map is also
        // handed to SignatureCheckPetitionTask so that the task has the original values available
        // alongside the server reply.
        IAPetitionSignMessage petitionSignature = new IAPetitionSignMessage();
        petitionSignature.setBundle(IAClientServicesSSM.getAppBundle(getContext()));
        petitionSignature.setFuc(getMerchantCode());
        petitionSignature.setSo(IAClientServicesSSM.getOperativeSystem());
        petitionSignature.setTerminal(getTerminal());
        petitionSignature.setVersion(IAConfigurationLibrary.getVerSdk());
        petitionSignature.setParams(response);

        IAPetitionSign pet = new IAPetitionSign();
        Gson gson = new Gson();

        pet.setMensaje(petitionSignature.getJson(response));
        pet.setFirma(generateSign(pet.getMensaje(),false));

        String json = gson.toJson(pet);
        if (json != null) {
            new SignatureCheckPetitionTask(json, getEnvironment(), getContext(), getHandler(), response).execute();
        }
    }


    /**
     * Este método genera la firma de los parámetros.
     *
     * @return String firma sha
     */
    private static String generateMerchantSignature(String firmaString) throws IACifradoException {
        // Delegates to IAEncriptionUtils with the algorithm name "SHA". It is reached only when
        // generateSign is called with useoldSignature set to true.
        return IAEncriptionUtils.SHA(firmaString, "SHA");
    }

    private static String generateMerchantSignatureSHA256(String firmaString) throws IACifradoException {
        return IAEncriptionUtils.SHA(firmaString, "SHA-256");
    }

    /**
     * Appends the app license to the message and hashes the result. For example, message M and
     * license L produce the SHA-256 of the string M followed directly by L. Every caller here
     * passes false.
     */
    private String generateSign(String message, boolean useoldSignature) throws IAGenericException {
        String firma = null;
        try {

            StringBuilder stringForSignature = new StringBuilder();
            stringForSignature.append(message).append(IAConfigurationLibrary.getAppLicense());
            if (useoldSignature) {
                firma = generateMerchantSignature(stringForSignature.toString());
            } else {
                firma = generateMerchantSignatureSHA256(stringForSignature.toString());
            }
        } catch (IACifradoException iaCifradoException) {
            // Hashing failures are rethrown as IAGenericException with code ERR_INAPP_0001.
            // Callers either post that error to the Handler or pass it on to their own caller.
            throw new IAGenericException(iaCifradoException
                    , "Error generating the signature for the petition IATPVVirtual"
                    , "ERR_INAPP_0001");
        }
        return firma;
    }

}
