/*
 * Holds the DS_MERCHANT_ request values as nullable strings behind getters and setters, with no
 * validation or conversion. Every field starts null. The merchant code, terminal, amount and order
 * can be filled only through the constructors, because this class has no setters for them, while
 * every other field is set only through its own setter. A caller picks the constructor by how many
 * of those four values it knows, then fills the rest one by one.
 */
package es.lorlavan.wspetitions.comun;

public class DatosPeticion
{
    /**
     * Every field defaults to null, so the getter for a value that was never set returns null
     * rather than an empty string, and callers must check for null before using it.
     */
    private String DS_MERCHANT_TERMINAL = null;
    private String DS_MERCHANT_MERCHANTCODE = null;
    private String DS_MERCHANT_AMOUNT = null;
    private String DS_MERCHANT_ORDER = null;
    private String DS_MERCHANT_DIRECTPAYMENT = null;
    private String DS_MERCHANT_MERCHANTURL = null;
    private String DS_MERCHANT_ACCOUNTTYPE = null;
    private String DS_MERCHANT_CURRENCY = null;
    private String DS_MERCHANT_EXPIRYDATE = null;
    private String DS_MERCHANT_PLANTYPE = null;
    private String DS_MERCHANT_IDENTIFIER = null;
    private String DS_MERCHANT_CVV2 = null;
    private String DS_MERCHANT_PLANINSTALLMENTSNUMBER = null;
    private String DS_MERCHANT_PAN = null;
    private String DS_MERCHANT_GROUP = null;
    private String DS_MERCHANT_TRANSACTIONTYPE = null;
    
    /**
     * Leaves all sixteen fields null, including code, terminal, amount and order, which nothing
     * else in this class can set afterwards.
     */
    public DatosPeticion(){
    }

    /**
     * Sets only the merchant code and terminal; amount and order stay null for the life of the
     * object because no setter reaches them.
     */
    public DatosPeticion(String merchantCode,
        String merchantTerminal){
        this.DS_MERCHANT_MERCHANTCODE = merchantCode;
        this.DS_MERCHANT_TERMINAL = merchantTerminal;
    }
    
    /**
     * Sets the same two values plus amount and order, each stored exactly as given with no
     * parsing, so a badly formed amount is not caught here.
     */
    public DatosPeticion(String merchantCode,
            String merchantTerminal,
            String amount,
            String order){
        this.DS_MERCHANT_MERCHANTCODE = merchantCode;
        this.DS_MERCHANT_TERMINAL = merchantTerminal;
        this.DS_MERCHANT_AMOUNT = amount;
        this.DS_MERCHANT_ORDER = order;
    }  
    

    /**
     * Each getter returns the stored reference unchanged, or null when nothing has set it.
     */
    public String getDS_MERCHANT_ORDER() {
        return DS_MERCHANT_ORDER;
    }
    public String getDS_MERCHANT_DIRECTPAYMENT() {
        return DS_MERCHANT_DIRECTPAYMENT;
    }
    public String getDS_MERCHANT_MERCHANTURL() {
        return DS_MERCHANT_MERCHANTURL;
    }
    public String getDS_MERCHANT_ACCOUNTTYPE() {
        return DS_MERCHANT_ACCOUNTTYPE;
    }
    public String getDS_MERCHANT_CURRENCY() {
        return DS_MERCHANT_CURRENCY;
    }
    
    public String getDS_MERCHANT_EXPIRYDATE() {
        return DS_MERCHANT_EXPIRYDATE;
    } 
    
    public String getDS_MERCHANT_PLANTYPE() {
        return this.DS_MERCHANT_PLANTYPE;
    }
    
    public String getDS_MERCHANT_MERCHANTCODE() {
        return this.DS_MERCHANT_MERCHANTCODE;
    }
      
    public String getDS_MERCHANT_IDENTIFIER() {
            return DS_MERCHANT_IDENTIFIER;
    } 

    public String getDS_MERCHANT_CVV2() {
        return DS_MERCHANT_CVV2;
    } 

    public String getDS_MERCHANT_AMOUNT() {
        return DS_MERCHANT_AMOUNT;
    } 

    public String getDS_MERCHANT_PLANINSTALLMENTSNUMBER() {
        return DS_MERCHANT_PLANINSTALLMENTSNUMBER;
    } 
    
    public String getDS_MERCHANT_PAN() {
        return DS_MERCHANT_PAN;
    } 
      
    public String getDS_MERCHANT_GROUP() {
        return DS_MERCHANT_GROUP;
    } 
      
    public String getDS_MERCHANT_TRANSACTIONTYPE() {
        return DS_MERCHANT_TRANSACTIONTYPE;
    } 
    
    public String getDS_MERCHANT_TERMINAL() {
        return DS_MERCHANT_TERMINAL;
    } 
    
    /**
     * Each setter below assigns the value as given, null included, so passing null clears a value
     * set earlier.
     */
    public void setDS_MERCHANT_DIRECTPAYMENT(String DS_MERCHANT_DIRECTPAYMENT) {
        this.DS_MERCHANT_DIRECTPAYMENT = DS_MERCHANT_DIRECTPAYMENT;
    } 
    
    public void setDS_MERCHANT_MERCHANTURL(String DS_MERCHANT_MERCHANTURL) {
        this.DS_MERCHANT_MERCHANTURL = DS_MERCHANT_MERCHANTURL;
    } 
    
    public void setDS_MERCHANT_ACCOUNTTYPE(String DS_MERCHANT_ACCOUNTTYPE) {
        this.DS_MERCHANT_ACCOUNTTYPE = DS_MERCHANT_ACCOUNTTYPE;
    } 
    
    public void setDS_MERCHANT_CURRENCY(String DS_MERCHANT_CURRENCY) {
        this.DS_MERCHANT_CURRENCY = DS_MERCHANT_CURRENCY;
    } 
    
    public void setDS_MERCHANT_EXPIRYDATE(String DS_MERCHANT_EXPIRYDATE) {
        this.DS_MERCHANT_EXPIRYDATE= DS_MERCHANT_EXPIRYDATE;
    } 
    
    public void setDS_MERCHANT_PLANTYPE(String DS_MERCHANT_PLANTYPE) {
        this.DS_MERCHANT_PLANTYPE= DS_MERCHANT_PLANTYPE;
    }
    
    public void setDS_MERCHANT_IDENTIFIER(String DS_MERCHANT_IDENTIFIER) {
        this.DS_MERCHANT_IDENTIFIER= DS_MERCHANT_IDENTIFIER;
    }

    public void setDS_MERCHANT_CVV2(String DS_MERCHANT_CVV2) {
        this.DS_MERCHANT_CVV2= DS_MERCHANT_CVV2;
    }
    
    public void setDS_MERCHANT_PLANINSTALLMENTSNUMBER(String DS_MERCHANT_PLANINSTALLMENTSNUMBER) {
        this.DS_MERCHANT_PLANINSTALLMENTSNUMBER= DS_MERCHANT_PLANINSTALLMENTSNUMBER;
    }

    public void setDS_MERCHANT_PAN(String DS_MERCHANT_PAN) {
        this.DS_MERCHANT_PAN = DS_MERCHANT_PAN;
    }    

    
    public void setDS_MERCHANT_GROUP(String DS_MERCHANT_GROUP) {
        this.DS_MERCHANT_GROUP = DS_MERCHANT_GROUP;
    }     
    
    public void setDS_MERCHANT_TRANSACTIONTYPE(String DS_MERCHANT_TRANSACTIONTYPE) {
        this.DS_MERCHANT_TRANSACTIONTYPE = DS_MERCHANT_TRANSACTIONTYPE;
    }   

}
