/*
 * Both values are read afresh on each call: the package name from the given Context, and the
 * system as "Android", a space, then Build.VERSION.RELEASE.
 */
package es.lorlavan.wspetitions.ssm;

import android.content.Context;
import android.os.Build;

/**
 * Identifies the calling app and its system in every petition.
 */
public class IAClientServicesSSM {

	public static String getAppBundle(Context context) {
		return context.getPackageName();
	}

	public static String getOperativeSystem() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
