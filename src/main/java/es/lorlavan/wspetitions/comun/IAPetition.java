/*
 * Carries one payment request: merchant and card data, the target environment, an Android Context
 * and a Handler, plus optional parameters. Core values start null until set, while the optional
 * ones start as empty strings, so they can be appended or compared without a null check. The
 * amount is stored as a string of minor units; setAmount(Double) converts into that form and
 * getAmountDouble converts back.
 */
package es.lorlavan.wspetitions.comun;

import android.content.Context;
import android.os.Handler;

public class IAPetition {
	/**
	 * Package-private like environment, so classes in this package can read it without the getter.
	 */
	Handler handler = null; 
	//Datos de la peticion
	/** Código del comercio*/
    private String merchantCode = null;
    /** Número de terminal del comercio*/
    private String terminal = null;
    /** Número pedido*/
    private String order = null;
    /** Importe del pago*/
    private String amount = null;
    /** Divisa: Europa (€ = 978)*/
    private String currency = null;
    /** Número de tarjeta*/
    private String pan = null;
    /** Clave de seguridad de la tarjeta: 3 ó 4 dígitos*/
    private String cvv2 = null;
    /** Código de caducidad de la tarjeta: mmAA*/
    private String expiryDate = null;
    /** Clave de servicio*/
    private String claveServicio = null;
    
   
    // Identificador del comercio
    private String identifier = "";
    
    /** Entorno*/
	int environment = -1;
	
	/** Contexto de la action*/
	private Context context;

	// Parametros extra o optionales
	private String shippingAddressPyp="";
	/**
	 * Like shippingAddressPyp above, every optional parameter here defaults to an empty string
	 * rather than null until a setter replaces it.
	 */
	private String taxReference = "";
	private String merchantURL="";
	private String merchantURLOK = "";
	private String merchantURLKO = "";
	private String group ="";
	private String data ="";
	private String transactionType="";
	private String partialPayment = "";
	private String sumTotal = "";
	private String prepaidCard= "";
	private String directPayment = "";
	
	// Parametros de la peticion de Pago
	private String accountType=null;
	/**
	 * The plan values stay null, like accountType, until set, which tells them apart from the
	 * empty-string optional parameters.
	 */
	private String planType = null;
	private String planinstallmentNumber = null;
	
	
	public Handler getHandler(){
		return handler;
	}
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	public String getMerchantCode() {
		return merchantCode;
	}
	public void setMerchantCode(String merchantCode) {
		this.merchantCode = merchantCode;
	}

	public String getTerminal() {
		return terminal;
	}
	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * Reads amount as minor units and divides by 100, so "1250" gives 12.5. A null amount throws
	 * NullPointerException and non-numeric text throws NumberFormatException.
	 */
	public Double getAmountDouble() {
		return Double.valueOf(amount)/100;
	}	
	public String getAmount() {
		return amount;
	}
	
	/**
	 * Converts to minor units, rounded to the nearest cent: 12.5 gives "1250" and 19.99 gives
	 * "1999". Values above about 21,474,836.47 cap at Integer.MAX_VALUE, NaN gives "0", and a
	 * null argument throws NullPointerException on unboxing.
	 */
	public void setAmount(Double amountDouble) {
		amount = Integer.toString((int) Math.rint(amountDouble*100));
	}
	
	public String getCurrency() {
		return currency;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}

	public String getCvv2() {
		return cvv2;
	}
	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}
	
	public String getExpiryDate() {
		return expiryDate;
	}
	public void setExpiryDate(String expiryDate) {
		this.expiryDate = expiryDate;
	}
	
	public String getClaveServicio() {
		return claveServicio;
	}
	public void setClaveServicio(String claveServicio) {
		this.claveServicio = claveServicio;
	}	
	
	public int getEnvironment(){
		return this.environment;
	}
	/**
	 * No range check is made; the default -1 matches none of the ENVIRONMENT_ values 0 to 3 in
	 * IAConstants, so an unset environment can be detected.
	 */
	public void setEnvironment(int environment){
		this.environment = environment;
	}
	public Context getContext(){
		return context;
	}
	/**
	 * Holds a strong reference to the Context for as long as this object lives.
	 */
	public void setContext(Context context){
		this.context=context;
	}
	public String getIdentifier() {
		return identifier;
	}
	/**
	 * Replaces the empty-string default; passing null makes getIdentifier return null.
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	public String getAccountType() {
		return accountType;
	}
	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}
	public String getPlaninstallmentNumber() {
		return planinstallmentNumber;
	}
	public void setPlaninstallmentNumber(String planinstallmentNumber) {
		this.planinstallmentNumber = planinstallmentNumber;
	}
	/**
	 * Stores the text unconverted, unlike setAmount(Double), so it must already be in minor units,
	 * such as "1999", for getAmountDouble to return 19.99.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPlanType() {
		return planType;
	}
	public void setPlanType(String planType) {
		this.planType = planType;
	}
	public String getShippingAddressPyp() {
		return shippingAddressPyp;
	}
	public void setShippingAddressPyp(String shippingAddressPyp) {
		this.shippingAddressPyp = shippingAddressPyp;
	}
	public String getTaxReference() {
		return taxReference;
	}
	public void setTaxReference(String taxReference) {
		this.taxReference = taxReference;
	}
	public String getMerchantURL() {
		return merchantURL;
	}
	public void setMerchantURL(String merchantURL) {
		this.merchantURL = merchantURL;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}
	public String getPartialPayment() {
		return partialPayment;
	}
	public void setPartialPayment(String partialPayment) {
		this.partialPayment = partialPayment;
	}
	public String getSumTotal() {
		return sumTotal;
	}
	public void setSumTotal(String sumTotal) {
		this.sumTotal = sumTotal;
	}
	public String getPrepaidCard() {
		return prepaidCard;
	}
	public void setPrepaidCard(String prepaidCard) {
		this.prepaidCard = prepaidCard;
	}
	public String getDirectPayment() {
		return directPayment;
	}
	public void setDirectPayment(String directPayment) {
		this.directPayment = directPayment;
	}
	public String getMerchantURLOK() {
		return merchantURLOK;
	}
	/**
	 * merchantURLOK and merchantURLKO are set independently of merchantURL, and setting one leaves
	 * the others unchanged.
	 */
	public void setMerchantURLOK(String merchantURLOK) {
		this.merchantURLOK = merchantURLOK;
	}
	public String getMerchantURLKO() {
		return merchantURLKO;
	}
	public void setMerchantURLKO(String merchantURLKO) {
		this.merchantURLKO = merchantURLKO;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
}
