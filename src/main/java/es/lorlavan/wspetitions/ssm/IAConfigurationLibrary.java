package es.lorlavan.wspetitions.ssm;

/**
 * Clase donde el desarrollador podrá configurar algunas propiedades de la librería SSM 
 */
public class IAConfigurationLibrary {
    /**
     * Returned unchanged by getVerSdk; nothing in this class can change it.
     */
    private static final String verSDK = "1.3";
    
    /**
     * Static, so one value is shared by the whole process. It stays 2 until setEnviroment is
     * called.
     */
    private static int enviroment = 2;
    
    /**
     * Licencia  de la aplicación
     */
    private static String appLicense = null;
    
    /**
     * Conocer el entorno sobre el que está ejecutándose la aplicación
     * 
     * @return entorno sobre el que se ejecuta la aplicación
     */
    public static int getEnviroment() {
	return enviroment;
    }
    
    /**
     * Establecer el entorno de la librería.
     * @param iEntorno
     */
    public static void setEnviroment(int iEntorno) {
	enviroment = iEntorno;
    }
    
    /**
     * Conocer el appLicense establecido
     */
    public static String getAppLicense() {
        return appLicense;
    }
    
    /**
     * Establecer el appLicense para la librería
     * @param appLicense
     */
    public static void setAppLicense(String appLicense) {
	// No validation is done, so null is accepted. Null is also the initial value.
	IAConfigurationLibrary.appLicense = appLicense;
    }
    
    /**
     * Obtener la versión del SDK
     */
    public static String getVerSdk() {
	return verSDK;
    }
}
