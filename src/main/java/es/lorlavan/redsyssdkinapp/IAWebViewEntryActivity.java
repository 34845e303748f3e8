/*
 * Drives a payment from sign to verify on one IATPVVirtualPetition. onCreate checks the extras,
 * fills the petition and starts the signing petition. responseHandler then posts the signed fields
 * to the payment page. webViewClient catches the redirect that carries the three answer fields and
 * hands them to the same petition for checking. onResponseSignVerify turns the checked answer into
 * the activity result. webView, tpvVirtualPetition and environment are set in onCreate and read
 * later by those callbacks, so onCreate must run first. Every exit path calls setResult before
 * finish.
 */
package es.lorlavan.redsyssdkinapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import es.lorlavan.Exceptions.IAGenericException;
import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.Exceptions.utils.IAErrorCodes;
import es.lorlavan.wspetitions.IATPVVirtualPetition;
import es.lorlavan.wspetitions.comun.IAConstants;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.lorlavan.wspetitions.handlers.IAGenericHandler;
import es.lorlavan.wspetitions.utils.tasks.IAConnectionData;
import es.lorlavan.wspetitions.utils.tasks.PetitionTask;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that makes a payment on the gateway's payment page, shown in a WebView. The merchant
 * parameters are signed through a Tpv Virtual Petition and posted to the page; the signed answer
 * the page sends back is checked the same way before it is returned. Start this Activity with a
 * call to startActivityForResult().
 */
@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled"})
public class IAWebViewEntryActivity extends Activity {

	// An address counts as the page's answer only when it carries all three of these query
	// parameters. They are also the keys of the map handed to createSignValidationPetition.
	private static final String[] ANSWER_FIELDS = { "Ds_SignatureVersion", "Ds_MerchantParameters", "Ds_Signature" };

	private WebView webView;
	private IATPVVirtualPetition tpvVirtualPetition;
	// Kept in a field because onResponseOKSign picks the posting address from it long after
	// onCreate has returned.
	private int environment;

	/**
	 * Finishes at once with result code 2 when the amount, merchant or terminal are unusable.
	 * The caller can receive RESULT_OK, 2 (invalid input or refused payment), 3 (error or an
	 * answer whose signature is not correct) or RESULT_CANCELED (back key).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which the framework requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is installed before any page loads, so the answer redirect can never slip
		// past it.
		webView.setWebViewClient(webViewClient);
		setContentView(webView);

		Bundle bundle = getIntent().getExtras();
		// Bundle.getDouble gives 0.0 for an absent key, so a missing amount passes the check below
		// as zero.
		Double amount = bundle.getDouble(IAConstants.EXTRA_AMOUNT);
		String merchantCode = bundle.getString(IAConstants.EXTRA_MERCHANT_CODE);
		String merchantTerminal = bundle.getString(IAConstants.EXTRA_MERCHANT_TERMINAL);
		// Only a negative amount is rejected, so zero is allowed. The result Intent is the
		// starting Intent, so the caller gets its own extras back with code 2.
		if (amount < 0 || merchantCode.length() <= 0 || merchantTerminal.length() <= 0) {
			setResult(IAConstants.ACTIVITY_RESULT_NO_VALID_PAYMENT, getIntent());
			finish();
			return;
		}
		// getInt gives 0 when the extra is absent.
		environment = bundle.getInt(IAConstants.EXTRA_ENVIRONMENT);

		tpvVirtualPetition = new IATPVVirtualPetition(responseHandler);
		tpvVirtualPetition.setContext(this);
		tpvVirtualPetition.setEnvironment(environment);
		tpvVirtualPetition.setMerchantCode(merchantCode);
		tpvVirtualPetition.setTerminal(merchantTerminal);
		tpvVirtualPetition.setOrder(bundle.getString(IAConstants.EXTRA_ORDER_CODE));
		tpvVirtualPetition.setAmount(amount);
		// "978" is sent whenever the caller gives no currency.
		tpvVirtualPetition.setCurrency(bundle.getString(IAConstants.EXTRA_MERCHANT_CURRENCY, "978"));
		tpvVirtualPetition.setTransactionType(bundle.getString(IAConstants.EXTRA_OPERATION_TYPE));
		tpvVirtualPetition.setIdentifier(bundle.getString(IAConstants.EXTRA_MERCHANT_IDENTIFIER));
		tpvVirtualPetition.setData(bundle.getString(IAConstants.EXTRA_DS_MERCHANT_DATA));
		tpvVirtualPetition.setGroup(bundle.getString(IAConstants.EXTRA_DS_MERCHANT_GROUP));
		tpvVirtualPetition.setMerchantURL(bundle.getString(IAConstants.EXTRA_DS_MERCHANT_URL));
		tpvVirtualPetition.setMerchantURLOK(bundle.getString(IAConstants.EXTRA_DS_MERCHANT_URL_OK));
		tpvVirtualPetition.setMerchantURLKO(bundle.getString(IAConstants.EXTRA_DS_MERCHANT_URL_KO));
		tpvVirtualPetition.setDirectPayment(bundle.getString(IAConstants.EXTRA_DS_MERCHANT_DIRECT_PAYMENT));
		try {
			// The signed fields arrive later through responseHandler. An exception thrown here
			// ends the activity at once with code 3.
			tpvVirtualPetition.createSignPetition();
		} catch (IAGenericException e) {
			finishWithError(new IAErrReturnObject(e));
		}
	}

	/**
	 * The page's answer comes back as an address whose query holds the three signed fields: it is
	 * not loaded, and the fields go to the signature check. Any other address loads as usual.
	 */
	private final WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the address. For example,
			// ?Ds_SignatureVersion=a&Ds_MerchantParameters=b&Ds_Signature=c becomes a three-entry
			// map, while an address missing any one of the three fields returns false and loads
			// normally.
			Uri address = Uri.parse(url);
			Map<String, String> answer = new HashMap<String, String>();
			for (String field : ANSWER_FIELDS) {
				// getQueryParameter throws on opaque URIs such as mailto:, so non-hierarchical
				// addresses are let through before it is called. Values come back percent-decoded.
				if (!address.isHierarchical() || address.getQueryParameter(field) == null)
					return false;
				answer.put(field, address.getQueryParameter(field));
			}
			try {
				tpvVirtualPetition.createSignValidationPetition(answer);
			} catch (IAGenericException e) {
				finishWithError(new IAErrReturnObject(e));
			}
			// Still true when validation could not start, because the activity is already
			// finishing then and the address must not load.
			return true;
		}
	};

	/**
	 * Callbacks come from the petition tasks' worker thread; the WebView is only touched on the UI
	 * thread.
	 */
	IAGenericHandler responseHandler = new IAGenericHandler() {
		@Override
		public void onResponseOKSign(final Map<String, String> resultado) {
			// The values come URL-encoded from the signing petition, ready for the form body.
			final StringBuilder postData = new StringBuilder();
			// Pairs are joined in the map's iteration order, so {A=1, B=2} gives "A=1&B=2".
			for (Map.Entry<String, String> param : resultado.entrySet()) {
				if (postData.length() > 0)
					postData.append('&');
				postData.append(param.getKey()).append('=').append(param.getValue());
			}
			// This callback runs on a worker thread, and a WebView may only be used from the UI
			// thread, so the post is queued there.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The WebView POSTs the form to the payment address for the chosen
					// environment, and the returned page is what the user sees.
					webView.postUrl(IAConnectionData.giveMeUrlRealizarPago(environment),
							postData.toString().getBytes());
				}
			});
		}

		@Override
		public void onResponseKO(String code) {
			// The gateway's code becomes the error code that reaches the caller under the error
			// extra.
			finishWithError(new IAErrReturnObject(new IAGenericException(
					"The signature petition was refused", code)));
		}

		@Override
		public void onResponseError(IAErrReturnObject err) {
			finishWithError(err);
		}

		@Override
		public void onResponseSignVerify(boolean correct, Map<String, String> mapa) {
			// A failed check returns code 3 with the signature error code, and no part of the
			// answer is returned.
			if (!correct) {
				finishWithError(new IAErrReturnObject(new IAGenericException(
						"The signature of the answer is not correct",
						IAErrorCodes.ENCRYPTION_DESENCRYPTION_SIGNATURE_ERROR)));
				return;
			}
			IAPetitionResponse response = new IAPetitionResponse();
			int dsResponse;
			try {
				// Base64.decode throws IllegalArgumentException on malformed input, and that
				// exception is caught below.
				JSONObject parametros = new JSONObject(new String(Base64.decode(
						mapa.get("Ds_MerchantParameters"), Base64.DEFAULT), "UTF-8"));
				PetitionTask.parseResponseFields(parametros, response);
				response.setResponseDate(parametros.optString("Ds_Date", null));
				response.setResponseHour(parametros.optString("Ds_Hour", null));
				// Keys are case-insensitive, so "ds_response" and "Ds_Response" find the same
				// entry. Every value is stored as text through getString.
				Map<String, String> mapResponse = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
				Iterator<String> keys = parametros.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					mapResponse.put(key, parametros.getString(key));
				}
				response.setMapResponse(mapResponse);
				// "0000" gives 0 and "0190" gives 190. A non-numeric value throws
				// NumberFormatException, which is an IllegalArgumentException and so lands in the
				// catch.
				dsResponse = Integer.parseInt(response.getResponseResponse());
			} catch (JSONException | UnsupportedEncodingException | IllegalArgumentException e) {
				finishWithError(new IAErrReturnObject(new IAGenericException(e,
						"The answer's merchant parameters are not valid", IAErrorCodes.NO_FIELDS_IN_RESPONSE)));
				return;
			}
			response.setResponseSignature(mapa.get("Ds_Signature"));
			// Reached only after the check has reported the signature correct.
			response.setIsResponseSignatureCorrect(true);

			Intent i = getIntent();
			// The response travels inside the starting Intent, next to the caller's original
			// extras.
			i.putExtra(IAConstants.EXTRA_PETITION_RESPONSE, response);
			// Ds_Response from 0000 to 0099 is an authorised payment.
			setResult(dsResponse < 100 ? Activity.RESULT_OK : IAConstants.ACTIVITY_RESULT_NO_VALID_PAYMENT, i);
			finish();
		}
	};

	// Every failure path ends here with code 3 and the error under EXTRA_PETITION_RESPONSE_ERROR,
	// reusing the starting Intent like the other results.
	private void finishWithError(IAErrReturnObject err) {
		Intent i = getIntent();
		i.putExtra(IAConstants.EXTRA_PETITION_RESPONSE_ERROR, err);
		setResult(IAConstants.ACTIVITY_RESULT_ERR, i);
		finish();
	}

	/**
	 * The result must be set before super.onBackPressed(), which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, getIntent());
		super.onBackPressed();
	}

}
