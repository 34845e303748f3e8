/*
 * Base for the petition tasks. It holds the context, environment and handler that each subclass
 * reads in doInBackground, and gives one shared way to report that the server gave no usable
 * answer. The Handler passed in must really be an IAGenericHandler.
 */
package es.lorlavan.wspetitions.utils.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import es.lorlavan.Exceptions.IAGenericException;
import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.Exceptions.utils.IAErrorCodes;
import es.lorlavan.wspetitions.handlers.IAGenericHandler;

public abstract class DefaultTask extends AsyncTask<Void, Void, Void> 
                                                                
{
	/** The context of the application **/
	public Context context   = null;
	/** Stablish the environment **/
	public int     enviroment;
	
	/** The handler to work with multithreading **/
	public IAGenericHandler handler =null;

	/**
	 * Constructor
	 * 
	 * @param _context The context of application
	 * @param environ The environment
	 * @param handl The multy-threading handler
	 */
	public DefaultTask(Context _context, int environ, Handler handl)
	{
		context    = _context;
		enviroment = environ;
		// The cast throws ClassCastException during construction if the Handler is any other type,
		// so a wrong handler fails before the task runs.
		handler    = (IAGenericHandler) handl;
	}

	/**
	 * Tells the handler that the server could not be reached or did not answer with a 200.
	 */
	protected void reportNoAnswer()
	{
		// Wraps a generic exception carrying SERVER_ERROR_RESPONSE in an IAErrReturnObject. The
		// handler's error path therefore gets the same wrapper type that PlanVentaTask sends for
		// its errors.
		handler.onResponseError(new IAErrReturnObject(new IAGenericException("No answer from the server", IAErrorCodes.SERVER_ERROR_RESPONSE)));
	}
}
