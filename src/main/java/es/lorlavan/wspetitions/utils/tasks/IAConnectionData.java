/*
 * Maps an environment number to the service address of each remote operation, with one getter per
 * operation. Every getter is the same switch over the three IAConstants environment values, and
 * each falls back to the production address for any other number, so none returns null. The
 * addresses are full static strings grouped by environment. Adding an operation means adding three
 * fields and one more getter with the same switch.
 */
package es.lorlavan.wspetitions.utils.tasks;

import es.lorlavan.wspetitions.comun.IAConstants;

public class IAConnectionData 
{
	
	/** URL of WS used in development phase **/
	private static String URL_WS_SERCLSWSENTRADA_DEVELOPMENT = "https://ws-dev.example:45443/PaysysWebService/virtualControllerV2/pagoVirtual";
	/**
	 * This address uses a different host and path from the rest of the group, which is why every
	 * field holds a full address instead of sharing a base.
	 */
	private static String URL_WS_REALIZARPAGO_DEVELOPMENT = "https://pay-dev.example/sis/realizarPago"; 
	private static String URL_WS_GENERAFIRMA_DEVELOPMENT =  "https://ws-dev.example:45443/PaysysWebService/virtualControllerV2/generaFirmaPagoVirtual"; 
	private static String URL_WS_PLAN_VENTA_DEVELOPMENT = "https://ws-dev.example:45443/PaysysWebService/virtualControllerV2/obtenerPlanVentas"; 
	private static String URL_WS_NUEVA_FIRMA_DEVELOPMENT = "https://ws-dev.example:45443/PaysysWebService/virtualControllerV2/generaFirmaPagoVirtualSHA256";
	private static String URL_WS_CONSULTA_CVV_DEVELOPMENT = "https://ws-dev.example:45443/PaysysWebService/virtualControllerV2/consultaCVVObligatorio";
	private static String URL_WS_COMPRUEBAFIRMA_DEVELOPMENT = "https://ws-dev.example:45443/PaysysWebService/virtualControllerV2/compruebaFirmaPagoVirtualSHA256";
	
	/** URL of WS used in integration phase **/
	private static String URL_WS_SERCLSWSENTRADA_INTEGRATION = "https://ws-int.example:45443/PaysysWebService/virtualControllerV2/pagoVirtual";
	private static String URL_WS_REALIZARPAGO_INTEGRATION = "https://pay-int.example:25443/sis/realizarPago";
	private static String URL_WS_GENERAFIRMA_INTEGRATION  = "https://ws-int.example:45443/PaysysWebService/virtualControllerV2/generaFirmaPagoVirtual"; 
	private static String URL_WS_PLAN_VENTA_INTEGRATION   = "https://ws-int.example:45443/PaysysWebService/virtualControllerV2/obtenerPlanVentas"; 
	private static String URL_WS_NUEVA_FIRMA_INTEGRATION = "https://ws-int.example:45443/PaysysWebService/virtualControllerV2/generaFirmaPagoVirtualSHA256";
	private static String URL_WS_CONSULTA_CVV_INTEGRATION = "https://ws-int.example:45443/PaysysWebService/virtualControllerV2/consultaCVVObligatorio";
	private static String URL_WS_COMPRUEBAFIRMA_INTEGRATION = "https://ws-int.example:45443/PaysysWebService/virtualControllerV2/compruebaFirmaPagoVirtualSHA256";
	
	/** URL of WS used in production phase **/
	private static String URL_WS_SERCLSWSENTRADA_REAL = "https://ws.example/PaysysWebService/virtualControllerV2/pagoVirtual";
	private static String URL_WS_REALIZARPAGO_REAL = "https://pay.example/sis/realizarPago";
	private static String URL_WS_GENERAFIRMA_REAL = "https://ws.example/PaysysWebService/virtualControllerV2/generaFirmaPagoVirtual"; 
	private static String URL_WS_PLAN_VENTA_REAL = "https://ws.example/PaysysWebService/virtualControllerV2/obtenerPlanVentas"; 
	private static String URL_WS_NUEVA_FIRMA_REAL = "https://ws.example/PaysysWebService/virtualControllerV2/generaFirmaPagoVirtualSHA256";
	private static String URL_WS_CONSULTA_CVV_REAL = "https://ws.example/PaysysWebService/virtualControllerV2/consultaCVVObligatorio";
	private static String URL_WS_COMPRUEBAFIRMA_REAL = "https://ws.example/PaysysWebService/virtualControllerV2/compruebaFirmaPagoVirtualSHA256";
	
	/**
	 * This function gives back the servlet used to create the petition
	 * depending in the environment used
	 * 
	 * @param environment The environment (0 development, 1 integration, 2 production)
	 * @return The servlet url that attends the petition
	 */
	static String giveMeUrlSerClsWSEntrada(int environment)
	{
		// Holds null only until the switch runs. The default branch assigns a value, so a non-null
		// address is always returned.
		String servlet = null;
		
		/** Decide the environment **/
		switch(environment)
		{
			// Case labels must be compile-time constants, so IAConstants' environment values have
			// to be distinct constant ints for this switch to compile.
			case IAConstants.ENVIRONMENT_DEVELOPMENT:
				
				servlet = URL_WS_SERCLSWSENTRADA_DEVELOPMENT;
				break;
				
			case IAConstants.ENVIRONMENT_INTEGRATION:
				
				servlet = URL_WS_SERCLSWSENTRADA_INTEGRATION;
				break;
				
			case IAConstants.ENVIRONMENT_REAL:
				
				servlet = URL_WS_SERCLSWSENTRADA_REAL;
				break;
				
			// Any number other than the three constants, for example -1 or 7, gets the production
			// address instead of an error.
			default:
				
				servlet = URL_WS_SERCLSWSENTRADA_REAL;
				break;
		}
		
		return servlet;
	}
	
	/**
	 * This function gives back the servlet used to create the petition
	 * depending in the environment used
	 * 
	 * @param environment The environment (0 development, 1 integration, 2 production)
	 * @return The servlet url that attends the petition
	 */
	public static String giveMeUrlRealizarPago(int environment)
	{
		// This getter alone is public, so code outside this package can reach the address. The
		// others are package-private and serve the tasks beside them.
		String servlet = null;
		
		/** Decide the environment **/
		switch(environment)
		{
			case IAConstants.ENVIRONMENT_DEVELOPMENT:
				
				servlet = URL_WS_REALIZARPAGO_DEVELOPMENT;
				break;
				
			case IAConstants.ENVIRONMENT_INTEGRATION:
				
				servlet = URL_WS_REALIZARPAGO_INTEGRATION;
				break;
				
			case IAConstants.ENVIRONMENT_REAL:
				
				servlet = URL_WS_REALIZARPAGO_REAL;
				break;
				
			default:
				
				servlet = URL_WS_REALIZARPAGO_REAL;
				break;
		}
		
		return servlet;
	}
	
	/**
	 * This function gives back the servlet used to create the petition
	 * depending in the environment used
	 * 
	 * @param environment The environment (0 development, 1 integration, 2 production)
	 * @return The servlet url that attends the petition
	 */
	static String giveMeUrlObtenerFirma(int environment)
	{
		// Gives the GENERAFIRMA address. It follows the same rule as the other getters: an unknown
		// number gives production.
		String servlet = null;
		
		/** Decide the environment **/
		switch(environment)
		{
			case IAConstants.ENVIRONMENT_DEVELOPMENT:
				
				servlet = URL_WS_GENERAFIRMA_DEVELOPMENT;
				break;
				
			case IAConstants.ENVIRONMENT_INTEGRATION:
				
				servlet = URL_WS_GENERAFIRMA_INTEGRATION;
				break;
				
			case IAConstants.ENVIRONMENT_REAL:
				
				servlet = URL_WS_GENERAFIRMA_REAL;
				break;
				
			default:
				
				servlet = URL_WS_GENERAFIRMA_REAL;
				break;
		}
		
		return servlet;
	}
	
	/**
	 * This function gives back the servlet used to create the petition
	 * depending in the environment used
	 * 
	 * @param enviroment The environment (0 development, 1 integration, 2 production)
	 * @return The servlet url that attends the petition
	 */
	static String giveMeUrlPlanVenta(int enviroment)
	{
		// Read by PlanVentaTask to choose where the sales-plan petition is posted.
		String servlet = null;
		
		/** Decide the environment **/
		switch(enviroment)
		{
			case IAConstants.ENVIRONMENT_DEVELOPMENT:
				
				servlet = URL_WS_PLAN_VENTA_DEVELOPMENT;
				break;
				
			case IAConstants.ENVIRONMENT_INTEGRATION:
				
				servlet = URL_WS_PLAN_VENTA_INTEGRATION;
				break;
				
			case IAConstants.ENVIRONMENT_REAL:
				
				servlet = URL_WS_PLAN_VENTA_REAL;
				break;
				
			default:
				
				servlet = URL_WS_PLAN_VENTA_REAL;
				break;
		}
		
		return servlet;
	}
	
	/**
	 * Same switch as the other getters, here over the NUEVA_FIRMA addresses, with production as
	 * the fallback.
	 */
	static String giveMeUrlNuevaFirma(int environment)
	{
		String servlet = null;
		
		/** Decide the environment **/
		switch(environment)
		{
			case IAConstants.ENVIRONMENT_DEVELOPMENT:
				
				servlet = URL_WS_NUEVA_FIRMA_DEVELOPMENT;
				break;
				
			case IAConstants.ENVIRONMENT_INTEGRATION:
				
				servlet = URL_WS_NUEVA_FIRMA_INTEGRATION;
				break;
				
			case IAConstants.ENVIRONMENT_REAL:
				
				servlet = URL_WS_NUEVA_FIRMA_REAL;
				break;
				
			default:
				
				servlet = URL_WS_NUEVA_FIRMA_REAL;
				break;
		}
		
		return servlet;
	}
	
	/**
	 * Read by CVVPetitionTask. Returns the CONSULTA_CVV address for the environment, or production
	 * by default.
	 */
	static String giveMeUrlConsultaCVV(int environment)
	{
		String servlet = null;
		
		/** Decide the environment **/
		switch(environment)
		{
			case IAConstants.ENVIRONMENT_DEVELOPMENT:
				
				servlet = URL_WS_CONSULTA_CVV_DEVELOPMENT;
				break;
				
			case IAConstants.ENVIRONMENT_INTEGRATION:
				
				servlet = URL_WS_CONSULTA_CVV_INTEGRATION;
				break;
				
			case IAConstants.ENVIRONMENT_REAL:
				
				servlet = URL_WS_CONSULTA_CVV_REAL;
				break;
				
			default:
				
				servlet = URL_WS_CONSULTA_CVV_REAL;
				break;
		}
		
		return servlet;
	}
	
	/**
	 * Returns the COMPRUEBAFIRMA address. Like every getter here, it falls back to production for
	 * unknown numbers.
	 */
	static String giveMeUrlCompruebaFirma(int environment)
	{
		String servlet = null;
		
		/** Decide the environment **/
		switch(environment)
		{
			case IAConstants.ENVIRONMENT_DEVELOPMENT:
				
				servlet = URL_WS_COMPRUEBAFIRMA_DEVELOPMENT;
				break;
				
			case IAConstants.ENVIRONMENT_INTEGRATION:
				
				servlet = URL_WS_COMPRUEBAFIRMA_INTEGRATION;
				break;
				
			case IAConstants.ENVIRONMENT_REAL:
				
				servlet = URL_WS_COMPRUEBAFIRMA_REAL;
				break;
				
			default:
				
				servlet = URL_WS_COMPRUEBAFIRMA_REAL;
				break;
		}
		
		return servlet;
	}
}
