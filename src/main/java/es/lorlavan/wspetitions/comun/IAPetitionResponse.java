/*
 * Holds the outcome of one payment transaction as text fields, a signature-check flag and a free
 * key-value map, so it can be passed between Android components and shown to the user. Each
 * constructor starts every field at null and gives the object its own empty map. The raw-response
 * constructor keeps only the raw text, and the setters fill in the rest. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order, and CREATOR connects
 * them to the platform. stringRepresentation turns the fields that are present into styled HTML
 * text for display.
 */
package es.lorlavan.wspetitions.comun;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Clase que encapsula los resultados de una transacci&oacute;n a Lorlavan desde una aplicaci&oacute;n
 * Android nativa.
 * 
 */

public class IAPetitionResponse implements Parcelable
{

	/**
	 * Every transaction value is kept as a string exactly as set, including the amount, which
	 * stringRepresentation reads as hundredths.
	 */
	private String response, responseCodigo, responseAmount, responseCurrency, responseOrder, responseSignature, responseMerchantCode, responseTerminal, responseResponse, 
				   responseAuthorisationCode, responseTransactionType, responseSecurePayment, responseLanguage, responseCardNumber, responseCardType,
				   responseMerchantData, responseCardCountry, responseDate, responseHour, responseIdentifier, responseNSU, rts, responseDescription;

	/**
	 * A Boolean object rather than a boolean, so null can mean the check was never set;
	 * writeToParcel flattens that state to a single byte.
	 */
	private Boolean isResponseSignatureCorrect;

	/**
	 * Public and also exposed through getMapResponse and setMapResponse, so outside code can
	 * change it directly; it crosses a Parcel after all the other fields.
	 */
	public Map<String,String> mapResponse;

	/**
	 * RESPONSE OK, correspondiente a una transacción correcta
	 */
	public static final String RESPONSE_CODE_OK = "0";

	/**
	 * Starts with every field null and an empty map; values arrive later through the setters.
	 */
	public IAPetitionResponse() {
		responseCodigo = null;
		responseAmount = null;
		responseCurrency = null;
		responseOrder = null;
		responseSignature = null;
		responseMerchantCode = null;
		responseTerminal = null;
		responseResponse = null;
		responseAuthorisationCode = null;
		responseTransactionType = null;
		responseSecurePayment = null;
		responseLanguage = null;
		responseCardNumber = null;
		responseCardType = null;
		responseMerchantData = null;
		responseCardCountry = null;
		responseDate = null;
		responseHour = null;
		responseIdentifier = null;
		responseNSU = null;
		rts = null;
		responseDescription = null;
		isResponseSignatureCorrect = null;
		mapResponse = new HashMap<String, String>();
	}


	/**
	 * Rebuilds an instance from a Parcel filled by writeToParcel: twenty strings, the signature
	 * flag as one byte, three more strings and then the map. Any field added, removed or moved
	 * here has to change the same way in writeToParcel, or every later read picks up the wrong
	 * value.
	 */
	public IAPetitionResponse(Parcel parcel) {
		responseCodigo = null;
		responseAmount = null;
		responseCurrency = null;
		responseOrder = null;
		responseSignature = null;
		responseMerchantCode = null;
		responseTerminal = null;
		responseResponse = null;
		responseAuthorisationCode = null;
		responseTransactionType = null;
		responseSecurePayment = null;
		responseLanguage = null;
		responseCardNumber = null;
		responseCardType = null;
		responseMerchantData = null;
		responseCardCountry = null;
		responseDate = null;
		responseHour = null;
		responseIdentifier = null;
		responseNSU = null;
		rts = null;
		responseDescription = null;
		isResponseSignatureCorrect = null;
		// The map must exist before readMap at the end, which adds entries into a given map rather
		// than creating one.
		mapResponse = new HashMap<String, String>();

		response = parcel.readString();
		responseCodigo = parcel.readString();
		responseAmount = parcel.readString();
		responseCurrency = parcel.readString();
		responseOrder = parcel.readString();
		responseSignature= parcel.readString();
		responseMerchantCode = parcel.readString();
		responseTerminal = parcel.readString();
		responseResponse = parcel.readString();
		responseAuthorisationCode = parcel.readString();
		responseTransactionType = parcel.readString();
		responseSecurePayment = parcel.readString();
		responseLanguage = parcel.readString();
		responseCardNumber = parcel.readString();
		responseCardType = parcel.readString();
		responseMerchantData = parcel.readString();
		responseCardCountry = parcel.readString();
		responseDate = parcel.readString();
		responseHour = parcel.readString();
		responseIdentifier = parcel.readString();
		// Only a byte of 1 gives true, so a flag that was null when written comes back as false,
		// never null.
		isResponseSignatureCorrect = parcel.readByte() == 1;
		responseDescription = parcel.readString();
		responseNSU = parcel.readString();
		rts = parcel.readString();
		// String's class loader is passed for unmarshalling the entries, which are all strings.
		parcel.readMap(mapResponse, String.class.getClassLoader());
	}


	/**
	 * Keeps the raw response text only; all parsed fields stay null until their setters are
	 * called.
	 */
	public IAPetitionResponse(String response) {
		super();
		responseCodigo = null;
		responseAmount = null;
		responseCurrency = null;
		responseOrder = null;
		responseSignature = null;
		responseMerchantCode = null;
		responseTerminal = null;
		responseResponse = null;
		responseAuthorisationCode = null;
		responseTransactionType = null;
		responseSecurePayment = null;
		responseLanguage = null;
		responseCardNumber = null;
		responseCardType = null;
		responseMerchantData = null;
		responseCardCountry = null;
		responseDate = null;
		responseHour = null;
		responseIdentifier = null;
		responseNSU = null;
		rts = null;
		responseDescription = null;
		isResponseSignatureCorrect = null;
		mapResponse = new HashMap<String, String>();
		this.response = response;
	}

	/**
	 * Obtiene el valor del campo rts
	 * 
	 * @return el valor del campo rts
	 */
	public String getRts() {
		return rts;
	}

	/**
	 * Establece el valor del campo rts.
	 * 
	 * @param rts el nuevo valor para el campo rts
	 */
	public void setRts(String rts) {
		this.rts = rts;
	}


	/**
	 * Obtiene el valor del campo responseNSU
	 * 
	 * @return el valor del campo responseNSU
	 */
	public String getResponseNSU() {
		return responseNSU;
	}

	/**
	 * Establece el valor del campo responseNSU.
	 * 
	 * @param responseNSU el nuevo valor para el campo responseNSU
	 */
	public void setResponseNSU(String responseNSU) {
		this.responseNSU = responseNSU;
	}

	/**
	 * Obtiene el valor del campo responseDescription
	 * 
	 * @return el valor del campo responseDescription
	 */
	public String getResponseDescription() {
		return responseDescription;
	}

	/**
	 * Obtiene el valor del campo mapResponse
	 * 
	 * @return el valor del campo mapResponse
	 */
	public Map<String, String> getMapResponse() {
		// The stored map itself is returned, not a copy, so changes made through it show up in
		// this object and in the next writeToParcel.
		return mapResponse;
	}

	/**
	 * Establece el valor del campo mapResponse.
	 * 
	 * @param mapRepresentation el nuevo valor para el campo mapResponse
	 */
	public void setMapResponse(Map<String, String> mapRepresentation) {
		// Keeps the caller's map instance, so later changes the caller makes to that map affect
		// this object.
		this.mapResponse = mapRepresentation;
	}

	/**
	 * Obtiene el valor del campo response
	 * 
	 * @return el valor del campo response
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * Establece el valor del campo response.
	 * 
	 * @param response el nuevo valor para el campo response
	 */
	public void setResponse(String response) {
		this.response = response;
	}

	/**
	 * Obtiene el valor del codigo de la transacción.
	 */
	public String getResponseCodigo() {	return responseCodigo;	}

	/**
	 * Establece el valor del codigo de la transacción.
	 * 
	 * @param responseCodigo String con el nuevo valor del codigo de la transacción.
	 */
	public void setResponseCodigo(String responseCodigo) {	this.responseCodigo = responseCodigo;		}

	/**
	 * Obtiene el importe de la transacción.
	 * 
	 * @return el importe de la transacción.
	 */
	public String getResponseAmount() {
		return responseAmount;
	}

	/**
	 * Establece el importe de la transacción.
	 * 
	 * @param responseAmount el nuevo valor del responseAmount 
	 */
	public void setResponseAmount(String responseAmount) {
		this.responseAmount = responseAmount;
	}

	public String getResponseCurrency() {
		return responseCurrency;
	}

	public void setResponseCurrency(String responseCurrency) {
		this.responseCurrency = responseCurrency;
	}

	public String getResponseOrder() {
		return responseOrder;
	}

	public void setResponseOrder(String responseOrder) {
		this.responseOrder = responseOrder;
	}

	public String getResponseSignature() {
		return responseSignature;
	}

	public void setResponseSignature(String responseSignature) {
		this.responseSignature = responseSignature;
	}

	public String getResponseMerchantCode() {
		return responseMerchantCode;
	}

	public void setResponseMerchantCode(String responseMerchantCode) {
		this.responseMerchantCode = responseMerchantCode;
	}

	public String getResponseTerminal() {
		return responseTerminal;
	}

	public void setResponseTerminal(String responseTerminal) {
		this.responseTerminal = responseTerminal;
	}

	public String getResponseResponse() {
		return responseResponse;
	}

	public void setResponseResponse(String responseResponse) {
		this.responseResponse = responseResponse;
	}

	public void setResponseDescription(String responseDesc) {

		try {
			// The text is encoded and read back as UTF-8, so "Operación" is stored as given. A null
			// argument throws NullPointerException, because only UnsupportedEncodingException is
			// caught.
			this.responseDescription = new String((responseDesc).getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Reached only if the platform rejects the UTF-8 encoding name; the description is
			// then stored as given.
			this.responseDescription = responseDesc;
		}

	}

	public String getResponseAuthorisationCode() {
		return responseAuthorisationCode;
	}

	public void setResponseAuthorisationCode(String responseAuthorisationCode) {
		this.responseAuthorisationCode = responseAuthorisationCode;
	}

	public String getResponseTransactionType() {
		return responseTransactionType;
	}

	public void setResponseTransactionType(String responseTransactionType) {
		this.responseTransactionType = responseTransactionType;
	}

	public String getResponseSecurePayment() {
		return responseSecurePayment;
	}

	public void setResponseSecurePayment(String responseSecurePayment) {
		this.responseSecurePayment = responseSecurePayment;
	}

	public String getResponseLanguage() {
		return responseLanguage;
	}

	public void setResponseLanguage(String responseLanguage) {
		this.responseLanguage = responseLanguage;
	}

	public String getResponseCardNumber() {
		return responseCardNumber;
	}

	public void setResponseCardNumber(String responseCardNumber) {
		this.responseCardNumber = responseCardNumber;
	}

	public String getResponseCardType() {
		return responseCardType;
	}

	public void setResponseCardType(String responseCardType) {
		this.responseCardType = responseCardType;
	}

	public String getResponseMerchantData() {
		return responseMerchantData;
	}

	public void setResponseMerchantData(String responseMerchantData) {
		this.responseMerchantData = responseMerchantData;
	}

	public String getResponseCardCountry() {
		return responseCardCountry;
	}

	public void setResponseCardCountry(String responseCardCountry) {
		this.responseCardCountry = responseCardCountry;
	}

	public Boolean getIsResponseSignatureCorrect() {
		return isResponseSignatureCorrect;
	}

	public void setIsResponseSignatureCorrect(Boolean isResponseSignatureCorrect) {
		this.isResponseSignatureCorrect = isResponseSignatureCorrect;
	}

	public String getResponseDate() {
		return responseDate;
	}

	public void setResponseDate(String responseDate) {
		this.responseDate = responseDate;
	}

	public String getResponseHour() {
		return responseHour;
	}

	public void setResponseHour(String responseHour) {
		this.responseHour = responseHour;
	}

	public String getResponseIdentifier() {
		return responseIdentifier;
	}

	public void setResponseIdentifier(String responseIdentifier) {
		// A null or empty identifier is ignored and the earlier value kept, so this setter cannot
		// clear the field.
		if (responseIdentifier != null && !responseIdentifier.equals("") )
			this.responseIdentifier = responseIdentifier;
	}

	/**
	 * No file descriptors are written into the Parcel, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the contract with the Parcel constructor and must stay in step with it,
	 * field by field.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(response);
		parcel.writeString(responseCodigo);
		parcel.writeString(responseAmount);
		parcel.writeString(responseCurrency);
		parcel.writeString(responseOrder);
		parcel.writeString(responseSignature);
		parcel.writeString(responseMerchantCode);
		parcel.writeString(responseTerminal);
		parcel.writeString(responseResponse);
		parcel.writeString(responseAuthorisationCode);
		parcel.writeString(responseTransactionType);
		parcel.writeString(responseSecurePayment);
		parcel.writeString(responseLanguage);
		parcel.writeString(responseCardNumber);
		parcel.writeString(responseCardType);
		parcel.writeString(responseMerchantData);
		parcel.writeString(responseCardCountry);
		parcel.writeString(responseDate);
		parcel.writeString(responseHour);
		parcel.writeString(responseIdentifier);
		// Boolean.TRUE becomes 1; both false and null become 0, so null does not survive the trip.
		parcel.writeByte((byte)((isResponseSignatureCorrect != null && isResponseSignatureCorrect)?1:0));
		parcel.writeString(responseDescription);
		parcel.writeString(responseNSU);
		parcel.writeString(rts);
		// The map goes last, matching the readMap call at the end of the Parcel constructor.
		parcel.writeMap(mapResponse);
	}

	/**
	 * The platform calls this to rebuild instances from a Parcel and to allocate arrays of them.
	 */
	public static final Parcelable.Creator<IAPetitionResponse> CREATOR = 
			new Parcelable.Creator<IAPetitionResponse>()
	{
		public IAPetitionResponse createFromParcel(Parcel parcel) {
			return new IAPetitionResponse(parcel);
		}

		public IAPetitionResponse[] newArray(int size) {
			return new IAPetitionResponse[size];
		}
	};

	/**
	 * Builds an HTML fragment with one bold-labelled paragraph per field that is present, then
	 * converts it to styled text with Html.fromHtml. Fields that are null or hold the literal text
	 * "null" are skipped. The date and reference paragraphs are the exception: they are always
	 * appended, even when empty.
	 */
	public Spanned stringRepresentation()
	{
		// The amount is read as hundredths, so "1250" gives 12.5. A value that is not a number
		// makes parseDouble throw NumberFormatException out of this method.
		double cantidad = 0;
		if (getResponseAmount() != null)
			cantidad = Double.parseDouble(getResponseAmount()) / 100;

		String fecha = "";
		try{
			// Date and hour are URL-decoded as UTF-8 before display; an hour of "10%3A30" is shown
			// as "10:30".
			fecha = (getResponseDate() != null && !getResponseDate().equals("null")? "<p><b>FECHA : </b>"+URLDecoder.decode(getResponseDate(),"UTF-8") : "") + (getResponseHour() != null &&  !getResponseHour().equals("null")? "  <b>HORA : </b>"+URLDecoder.decode(getResponseHour(),"UTF-8")+"</p>" : "");
		}catch(UnsupportedEncodingException ex){
			// If UTF-8 is refused, the same text is built from the undecoded values.
			fecha = (getResponseDate() != null && !getResponseDate().equals("null")? "<p><b>FECHA : </b>"+getResponseDate() : "") + (getResponseHour() != null &&  !getResponseHour().equals("null")? "  <b>HORA : </b>"+getResponseHour()+"</p>" : "");
		}
		// Unlike date and hour, the identifier is shown without URL decoding.
		String referencia = (this.getResponseIdentifier() != null &&  !this.getResponseIdentifier().equals("null")? "<p><b>REFERENCIA: </b>"+this.getResponseIdentifier()+"</p>" : "");

		StringBuilder builder = new StringBuilder();
		if (this.getResponseCodigo() != null && !this.getResponseCodigo().equals("null"))
				builder.append("<p><b>COD. RESP : </b>").append(this.getResponseCodigo()).append("</p>");
		if (this.getResponseDescription() != null && !this.getResponseDescription().equals("null"))
				builder.append("<p><b>DESC : </b>").append(this.getResponseDescription()).append("</p>");
		// These two wrappers are appended unconditionally, so an empty pair of paragraph tags
		// remains when no date, hour or identifier is set.
		builder.append("<p>").append(fecha).append("</p>");
		builder.append("<p>").append(referencia).append("</p>");
		// Only a positive amount is shown; zero, a missing amount and a negative amount all leave
		// this line out.
		if (cantidad > 0 )
				builder.append("<p><b>CANTIDAD : </b>").append(cantidad).append("</p>");
		if (this.getResponseCurrency() != null &&  !this.getResponseCurrency().equals("null"))
				builder.append("<p><b>MONEDA : </b>").append(this.getResponseCurrency()).append("</p>");
		if (this.getResponseOrder() != null &&  !this.getResponseOrder().equals("null"))
				builder.append("<p><b>NUM. PEDIDO :</b> ").append(this.getResponseOrder()).append("</p>");
		if (this.getResponseMerchantCode() != null && !this.getResponseMerchantCode().equals("null"))
				builder.append("<p><b>COMERCIO : </b>").append(this.getResponseMerchantCode()).append("</p>");
		if (this.getResponseTerminal() != null &&  !this.getResponseTerminal().equals("null"))
				builder.append("<p><b>TERMINAL : </b>").append(this.getResponseTerminal()).append("</p>");
		if(this.getResponseResponse() != null &&  !this.getResponseResponse().equals("null"))
			builder.append("<p><b>RESPUESTA : </b>").append(this.getResponseResponse()).append("</p>");
		if (this.getResponseAuthorisationCode() != null && !this.getResponseAuthorisationCode().equals("null"))
			builder.append("<p><b>COD. AUTORIZ. : </b>").append(this.getResponseAuthorisationCode()).append("</p>");
		if (this.getResponseSecurePayment() != null && !this.getResponseSecurePayment().equals("null"))
				builder.append("<p><b>PAGO SEGURO : </b>").append(this.getResponseSecurePayment()).append("</p>");
		if (this.getResponseLanguage() != null && !this.getResponseLanguage().equals("null"))
				builder.append("<p><b>IDIOMA : </b>").append(this.getResponseLanguage()).append("</p>");
		if (this.getResponseCardNumber() != null && !this.getResponseCardNumber().equals("null"))
			builder.append("<p><b>TARJETA : </b>").append(this.getResponseCardNumber()).append("</p>");
		if (this.getResponseCardType() != null && !this.getResponseCardType().equals("null"))
				builder.append("<p><b>TIPO TARJETA : </b>").append(this.getResponseCardType()).append("</p>");
		if (this.getResponseCardCountry() != null && !this.getResponseCardCountry().equals("null"))
				builder.append("<p><b>PAIS TARJETA : </b>").append(this.getResponseCardCountry()).append("</p>");
		if (this.getResponseNSU() != null && !this.getResponseNSU().equals("null"))
				builder.append("<p><b>NSU : </b>").append(this.getResponseNSU()).append("</p>");

		// Html.fromHtml parses the tags into styled spans. Field values are inserted as they are,
		// so any tags within them are also read as markup.
		return Html.fromHtml(builder.toString());
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("IAPetitionResponse [responseCodigo=")
				.append(getResponseCodigo())
				.append(", responseDescription =")
				.append(getResponseDescription())
				.append(", responseAmount=")
				.append(getResponseAmount())
				.append(", responseCurrency=")
				.append(getResponseCurrency())
				.append(", responseOrder=")
				.append(getResponseOrder())
				.append(", responseSignature=")
				.append(getResponseSignature())
				.append(", responseMerchantCode=")
				.append(getResponseMerchantCode())
				.append(", responseTerminal=")
				.append(getResponseTerminal())
				.append(", responseResponse=")
				.append(getResponseResponse())
				.append(", responseAuthorisationCode=")
				.append(getResponseAuthorisationCode())
				.append(", responseTransactionType=")
				.append(getResponseTransactionType())
				.append(", responseSecurePayment=")
				.append(getResponseSecurePayment())
				.append(", responseLanguage=")
				.append(getResponseLanguage())
				.append(", responseCardNumber=")
				.append(getResponseCardNumber())
				.append(", responseCardType=")
				.append(getResponseCardType())
				.append(", responseMerchantData=")
				.append(getResponseMerchantData())
				.append(", responseCardCountry=")
				.append(getResponseCardCountry())
				.append(", responseDate=")
				.append(getResponseDate())
				.append(", responseHour=")
				.append(getResponseHour())
				.append(", responseIdentifier=")
				.append(getResponseIdentifier())
				.append(", isResponseSignatureCorrect=")
				.append(getIsResponseSignatureCorrect())
				.append(", responseNSU=")
				.append(getResponseNSU())
				.append("]");
		return builder.toString();
	}


}
