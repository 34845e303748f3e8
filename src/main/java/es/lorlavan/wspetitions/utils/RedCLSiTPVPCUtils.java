package es.lorlavan.wspetitions.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RedCLSiTPVPCUtils {

    private static final String TAG = "RedCLSiTPVPCUtils";

    public final static String MONEDA_LOCAL = "false";
    public final static String MONEDA_EXTRAJERA = "true";

    public static final int INICIALIZACION_CORRECTA = 1;
    public static final int ACTUALIZACION_PARAMETROS = 2;
    public static final int ACTUALIZACION_CLAVES_SIMETRICAS = 3;
    public static final int ACTUALIZACION_SOFTWARE = 4;
    public static final int OPERACION_EMV = 5;
    public static final int OPERACION_EMV_DCC_APLICACION = 7;
    public static final int OPERACION_BANDA = 8;
    public static final int OPERACION_BANDA_DCC_APLICACION = 11;
    public static final int OPERACION_MANUAL = 13;
    public static final int OPERACION_MANUAL_DCC_APLICACION = 15;
    public static final int OPERACION_EMV_CONTACTLESS = 16;
    public static final int OPERACION_EMV_PAGO_APLAZADO = 20;
    public static final int OPERACION_BANDA_PAGO_APLAZADO = 21;
    public static final int OPERACION_MANUAL_PAGO_APLAZADO = 22;

    /**
     *  Obtendremos la firma SHA256 calculada con el string pasado por parametro.
     * 
     * @param arrayCadenaCalculo Array que contiene el String sobre el que se calculara la firma
     * @return String hexadecimal con la firma SHA256
     */
    public static String generacionFirmaHexSHA(String arrayCadenaCalculo[]) {
	String cadenaCalculo = "";
	String firma;
	byte[] digest = null;

	// Concatenación de los elementos para la realizacion de la firma
	for (int i = 0; i < arrayCadenaCalculo.length; i++) {
	    // Elements are joined with no separator, so {"ab","c"} and {"a","bc"} give the same hash.
	    // A null element throws NullPointerException.
	    cadenaCalculo = cadenaCalculo.concat(arrayCadenaCalculo[i]);
	}

	try {
	    // Instancia del objeto MessageDigest con el value SHA-256
	    MessageDigest md = MessageDigest.getInstance("SHA-256");
	    // getBytes() encodes with the platform default charset.
	    md.update(cadenaCalculo.getBytes()); // Añadimos el String previamente calculado
	    digest = md.digest(); // Realizamos la firma
	} catch (NoSuchAlgorithmException e) {
	    Log.e("redCLSiTPVPCGeneration",
		    "Error: (NoSuchAlgorithmException) No se a completado la generacion de la firma.");
	}

	// Convertimos la firma en formato HEXADECIMAL.
	firma = bytetoHex(digest);

	return firma;
    }

    /**
     * Convertir en Hexadecimal los bytes de la firma.
     * 
     * @param bytes Bytes que componen la firma.
     * @return <code>String</code> Obtenemos la firma en formato hexadecimal.
     */
    public static String bytetoHex(byte[] bytes) {
	StringBuilder sb = new StringBuilder();
	for (byte b : bytes) {
	    // Two uppercase hex digits per byte, with negative bytes shown unsigned: (byte)-1 gives
	    // "FF". A SHA-256 digest yields 64 characters.
	    sb.append(String.format("%02X", b));
	}
	return sb.toString();
    }
    
    public static String hexToString(String hexString) {
       StringBuilder sb = new StringBuilder();
       // Reads character pairs, so a trailing odd character is dropped. "414243" becomes "ABC",
       // and each pair yields one char from 0 to 255.
       for (int i = 0; i < hexString.length() - 1; i += 2) {
          String output = hexString.substring(i, (i + 2));
          int decimal = Integer.parseInt(output, 16);
          sb.append((char)decimal);  
       }
       return sb.toString();
    }

    /**
     * Genera la fecha de la peticion.
     * 
     * @return String con la fecha actual.
     */
    public static String generacionFecha() {
	// Fourteen digits with no separators, in the device's default time zone.
	SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	Date fechaAhora = new Date();
	return formatoFecha.format(fechaAhora);
    }


    /**
     * Convierte una fecha con formato "yyyy-MM-dd HH:mm:ss" al formato "yyyyMMddHHmmss".
     * 
     * @param fecha fecha a convertir.
     * @return String con la fecha convertida, o null si no tiene ese formato.
     */
    public static String generacionFecha(String fecha) {
	SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	Date fechaDate = null;
	try {
	    fechaDate = formatoDelTexto.parse(fecha);
	} catch (ParseException e) {
	    Log.e("RedCLSiTPVPCUtils", "ParseException in \"generacionFecha\"" );
	    return null;
	}
	SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	return formatoFecha.format(fechaDate);
    }
    
    /**
     * Analiza la respuesta por si requiere firma posterior o no en funcion 
     * del CVM
     * 
     * @param bytesRespuesta respuesta.
     * @return Boolean firma, o null si no se encuentra el tag.
     */
    public static Boolean analizarTagEmv9F27(byte[] bytesRespuesta){
    	// The bytes are read as hex text, not raw TLV. "9F27" is searched as characters, the next
    	// two hex characters give the value length in bytes, and the value spans twice that many
    	// characters.
    	String respuesta = new String(bytesRespuesta);
	    String tag = "9F27"; //Hexadecimal
	    Boolean firma = null;
	    int caracteresLongitud = 2;//Hexadecimal
	    char respuestaST[] = respuesta.toCharArray();
	    char subcadenaBuscada[] = tag.toCharArray();
	    
	    int posicion = busquedaSubcadena(respuestaST, subcadenaBuscada);
	    if (posicion != -1){
	    	posicion = posicion + tag.length();
    		String longitud = respuesta.substring(posicion, posicion + caracteresLongitud);
    		posicion = posicion + caracteresLongitud;
    		String firmaAux = respuesta.substring(posicion, (posicion + Integer.parseInt(longitud,16)*2));
    		// Only the first hex digit is checked. For "...9F270140...", the length "01" gives
    		// value "40", which returns true. An absent tag returns null.
    		if (firmaAux.startsWith("4")){// Valor que empieza por 4: requiere firma
    			firma = true;
    		} else {
    			firma = false;
    		}
	    } 

	    return firma;
    }
    
    /**
     * Analiza la respuesta y obtiene el valor del tag 8A
     * 
     * @param respuestaHex respuesta en hexadecimal.
     * @return String respuesta, o null si no se encuentra.
     */
    public static String analizarTagEmv8AARC(String respuestaHex){
    	
    	// The input is hex-encoded text, decoded once here and once more for the value. The text
    	// "8A023030" gives length "02", value "3030" and result "00".
    	String respuestaSt = hexToString(respuestaHex);
    	
    	String tag = "8A"; //Hexadecimal
	    String longitud = null;
	    int caracteresLongitud = 2;//Hexadecimal   
	    String respuesta = null;
	    
	    char respuestaStArray[] = respuestaSt.toCharArray();
	    char subcadenaBuscada[] = tag.toCharArray();
	    
	    int posicion = busquedaSubcadena(respuestaStArray, subcadenaBuscada);
	    if (posicion != -1){
	    	posicion = posicion + tag.length();
	    	// These bounds checks return null rather than throw when the text is cut short. The
	    	// first byte-aligned occurrence of "8A" is used.
	    	if(respuestaSt.length() > (posicion + caracteresLongitud)){
				longitud = respuestaSt.substring(posicion, posicion + caracteresLongitud);
			
		    	posicion = posicion + caracteresLongitud;
		    	if(respuestaSt.length() >= (posicion + Integer.parseInt(longitud,16)*2)){
		    		respuesta = respuestaSt.substring(posicion, (posicion + Integer.parseInt(longitud,16)*2));
		    		respuesta = hexToString(respuesta);
				}
			}    	
	    } 

	    return respuesta;
    }
    
    /**
     * Metodo sin instanciacion para realizar la busqueda de una subcadena en una cadena
     * @param cadena Cadena dentro de la cual se realizara la busqueda.
     * @param subcadena Subcadena buscada en el interior de la cadena.
     * @return posicion de la subcadena, o -1 si no se encuentra.
     */
    private static int busquedaSubcadena(char cadena[],char subcadena[]){

        // The text is hex, so only even indexes, where a byte's two characters start, are tried.
        // Returns the start index of the first match found.
        for (int i = 0; i < cadena.length - subcadena.length; i += 2) {
            int k = i;
            for (int j = 0; j < subcadena.length; j++, k++) {
                if (cadena[k] != subcadena[j])
                    break;
                if (j == subcadena.length - 1)
                    return i;
            }
        }
        return -1;
    }
    
    /**
     * 	Metodo utilizado para añadir un campo en el XML de respuesta de la infraestructura
     * @param respuesta
     * @param tag
     * @param valor
     */
    public static String addValueToXMLiTPVPCResponse(String respuesta, String tag, String valor){
    	StringBuilder elemento = new StringBuilder();
    	
    	// The new element goes just before the first "</ResultadoOperacion>". Without that tag,
    	// indexOf returns -1 and substring throws StringIndexOutOfBoundsException. tag and valor
    	// are inserted without escaping.
    	elemento
    	.append(respuesta.substring(0, respuesta.indexOf("</ResultadoOperacion>")))
    	.append("<"+tag+">")
    	.append(valor)
    	.append("</"+tag+">")
    	.append(respuesta.substring(respuesta.indexOf("</ResultadoOperacion>")));
    	
    	return elemento.toString();
    }
    
    /**
     * Función utilizada para comprobar si el teléfono móvil tiene conexión a la red.
     * Actualmente siempre devuelve que estas conectado.
     * 
     * @param contexto Contexto de la aplicación.
     * 
     * @return boolean siempre <code>true</code>
     */
    public static boolean isConnected(Context contexto) {
        return true;
    }
}
