/*
 * Takes payment and card details from the launching Intent's extras, checks them and sends one TPV
 * virtual petition without showing a form. onCreate reads the extras into fields, directPurchase
 * builds the expiry date when paying by card, and sendTpvVirtualPetition shows a blocking progress
 * dialog and hands the fields to the petition. The anonymous handler closes the dialog and
 * finishes the activity with a result code, putting the response or error onto the same Intent
 * that started it. Card data is used only when the identifier is null, empty or "REQUIRED"; any
 * other identifier replaces the card.
 */
package es.lorlavan.redsyssdkinapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R;

import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.wspetitions.IATPVVirtualPetition;
import es.lorlavan.wspetitions.comun.IAConstants;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.lorlavan.wspetitions.handlers.IAGenericHandler;

/**
 * Activity that makes a payment with the card data received in the intent
 * extras, sending a Tpv Virtual Petition. Start this Activity with a call to
 * startActivityForResult().
 */
@SuppressLint("HandlerLeak")
public class IADirectPurchaseActivity extends Activity {

	String merchantCode;
	String orderNumber;
	Double amount;
	String currency;
	/**
	 * Starts empty; onCreate replaces it with the extra, or with an empty string when that extra
	 * is absent.
	 */
	String transactionType = "";

	String merchantKey;
	int environment;

	String merchantIdentifier;

	/**
	 * These optional values start empty and are overwritten only by non-null extras, so the
	 * petition gets empty strings rather than null for absent keys.
	 */
	String plantype = "";
	String accounttype = "";
	String planInstallmentsNumber = "";
	String group = "";
	String directPayment = "";
	String merchantUrl = "";

	/**
	 * Card data, used only when there is no usable identifier; expiryDate is built by
	 * directPurchase as year followed by month.
	 */
	String pan, cvv2, expiryDate;
	String expiryMonth, expiryYear;

	String merchantTerminal;

	/**
	 * Shown while the petition runs; the handler checks isShowing, so only the first callback
	 * delivers a result.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Finishes at once with result code 2 when the amount, merchant or terminal are unusable, or
	 * the card fields when there is no usable identifier; otherwise it sends the payment. The
	 * caller can receive RESULT_OK, 2 (invalid input or KO response), 3 (error) or RESULT_CANCELED
	 * (back key).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		merchantCode = bundle.getString("es.lorlavan.redsyssdkinapp.merchant_code");
		merchantTerminal = bundle.getString("es.lorlavan.redsyssdkinapp.merchant_terminal");
		orderNumber = bundle.getString("es.lorlavan.redsyssdkinapp.order");
		// getDouble yields 0.0 for a missing key, so an absent amount reads as zero and passes the
		// amount check below.
		amount = bundle.getDouble("es.lorlavan.redsyssdkinapp.amount");
		transactionType = bundle
				.getString("es.lorlavan.redsyssdkinapp.operationType", "");
		// Currency falls back to "978" when the extra is absent.
		currency = bundle.getString("es.lorlavan.redsyssdkinapp.currency") != null ? bundle
				.getString("es.lorlavan.redsyssdkinapp.currency") : "978";

		merchantKey = bundle.getString("es.lorlavan.redsyssdkinapp.key");
		// getInt yields 0 when the environment extra is absent.
		environment = bundle.getInt("es.lorlavan.redsyssdkinapp.environment");

		merchantIdentifier = bundle
				.getString("es.lorlavan.redsyssdkinapp.identifier");

		pan = bundle.getString("es.lorlavan.redsyssdkinapp.pan_card");

		if (bundle
				.getString("es.lorlavan.redsyssdkinapp.plantype") != null)
			plantype = bundle
					.getString("es.lorlavan.redsyssdkinapp.plantype");
		if (bundle
				.getString("es.lorlavan.redsyssdkinapp.accounttype") != null)
			accounttype = bundle
					.getString("es.lorlavan.redsyssdkinapp.accounttype");
		if (bundle
				.getString("es.lorlavan.redsyssdkinapp.planinstallnumber") != null)
			planInstallmentsNumber = bundle
					.getString("es.lorlavan.redsyssdkinapp.planinstallnumber");
		if (bundle.getString("es.lorlavan.redsyssdkinapp.url") != null)
			merchantUrl = bundle
					.getString("es.lorlavan.redsyssdkinapp.url");
		if (bundle.getString("es.lorlavan.redsyssdkinapp.group") != null)
			group = bundle.getString("es.lorlavan.redsyssdkinapp.group");

		if (bundle.getString("es.lorlavan.redsyssdkinapp.directPayment") != null)
			directPayment = bundle
					.getString("es.lorlavan.redsyssdkinapp.directPayment");

		pan = bundle.getString("es.lorlavan.redsyssdkinapp.pan_card");

		expiryMonth = bundle.getString("es.lorlavan.redsyssdkinapp.month_card");
		expiryYear = bundle.getString("es.lorlavan.redsyssdkinapp.year_card");

		cvv2 = bundle.getString("es.lorlavan.redsyssdkinapp.securityCode");

		// A null, empty or "REQUIRED" identifier means all four card extras must be present; any
		// other identifier lets them be empty.
		boolean byCard = merchantIdentifier == null || merchantIdentifier.equals("")
				|| merchantIdentifier.equals("REQUIRED");
		if (amount == null || amount < 0 || TextUtils.isEmpty(merchantCode)
				|| TextUtils.isEmpty(merchantTerminal) || byCard && (TextUtils.isEmpty(pan)
				|| TextUtils.isEmpty(expiryMonth) || TextUtils.isEmpty(expiryYear)
				|| TextUtils.isEmpty(cvv2))) {
			// The launching Intent is returned as result data, so the caller sees its own extras
			// back.
			Intent returnIntent = getIntent();
			setResult(IAConstants.ACTIVITY_RESULT_NO_VALID_PAYMENT, returnIntent);
			finish();
		} else {
			directPurchase();

		}
	}

	private void directPurchase() {
		boolean sendPetition = true;
		// Same identifier test as onCreate; outside card mode no card step runs and expiryDate
		// stays null.
		if (merchantIdentifier == null || merchantIdentifier.equals("")
				|| merchantIdentifier.equals("REQUIRED")) {
			if (pan.equalsIgnoreCase("") || cvv2.equalsIgnoreCase(""))
				sendPetition = false;
			// A one-digit month or year is zero-padded, then joined year first: month "5" and year
			// "7" give "05", "07" and expiryDate "0705". A one-character value that is not a digit
			// makes Integer.parseInt throw NumberFormatException.
			if (!expiryYear.equalsIgnoreCase("")
					&& !expiryMonth.equalsIgnoreCase("")) {
				if (expiryMonth.trim().length() < 2) {
					expiryMonth = String.format("%02d",
							Integer.parseInt(expiryMonth.trim()));
				}
				if (expiryYear.trim().length() < 2) {
					expiryYear = String.format("%02d",
							Integer.parseInt(expiryYear.trim()));
				}
				expiryDate = expiryYear + expiryMonth;
			} else {
				sendPetition = false;
			}
		}

		// When a card check fails nothing is sent, and the activity stays open without setting a
		// result.
		if (sendPetition) {
			sendTpvVirtualPetition();
		}

	}

	private void sendTpvVirtualPetition() {
		// The dialog cannot be cancelled, so it stays up until a handler callback dismisses it.
		this.progressDialog = new ProgressDialog(new ContextThemeWrapper(
				this, android.R.style.Theme_Holo_Light_Dialog));
		progressDialog.setMessage(getString(R.string.ia_processing_request));
		progressDialog.setCancelable(false);
		progressDialog.show();

		IATPVVirtualPetition tpvVirtualPetition = new IATPVVirtualPetition();
		// The handler is attached before sending so that the outcome reaches responseHandler.
		tpvVirtualPetition.setHandler(responseHandler);

		tpvVirtualPetition.setMerchantCode(merchantCode);
		tpvVirtualPetition.setTerminal(merchantTerminal);
		tpvVirtualPetition.setOrder(orderNumber);
		tpvVirtualPetition.setAmount(amount);
		tpvVirtualPetition.setCurrency(currency);
		tpvVirtualPetition.setClaveServicio(this.merchantKey);
		tpvVirtualPetition.setEnvironment(environment);
		tpvVirtualPetition.setIdentifier(merchantIdentifier);
		tpvVirtualPetition.setContext(this);

		tpvVirtualPetition.setPlanType(plantype);
		tpvVirtualPetition.setAccountType(accounttype);
		tpvVirtualPetition.setPlaninstallmentNumber(planInstallmentsNumber);
		tpvVirtualPetition.setGroup(group);
		tpvVirtualPetition.setMerchantURL(merchantUrl);
		tpvVirtualPetition.setDirectPayment(directPayment);
		tpvVirtualPetition.setTransactionType(transactionType);
		// In card mode pan, cvv2 and expiry are added; otherwise only the identifier set above
		// goes with the petition.
		if (merchantIdentifier == null || merchantIdentifier.equals("")
				|| merchantIdentifier.equals("REQUIRED")) {
			tpvVirtualPetition.setPan(pan);
			tpvVirtualPetition.setCvv2(cvv2);
			tpvVirtualPetition.setExpiryDate(expiryDate);
		}
		tpvVirtualPetition.sendPetition();


	}

	/**
	 * Each callback acts only while the dialog is showing: it dismisses it, attaches the outcome
	 * to the launching Intent and finishes, so a later callback finds the dialog hidden and does
	 * nothing.
	 */
	IAGenericHandler responseHandler = new IAGenericHandler() {
		public void onResponseOK(IAPetitionResponse response) {
			Intent i = getIntent();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();

				i.putExtra("es.lorlavan.redsyssdkinapp.petition_response", response);
				setResult(Activity.RESULT_OK, i);
				finish();

			}
		}

		// A KO response uses the same extra key as OK but ACTIVITY_RESULT_NO_VALID_PAYMENT, the
		// code onCreate also returns for invalid input.
		public void onResponseKO(IAPetitionResponse response) {
			Intent i = getIntent();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();

				i.putExtra("es.lorlavan.redsyssdkinapp.petition_response", response);
				setResult(IAConstants.ACTIVITY_RESULT_NO_VALID_PAYMENT, i);
				finish();

			}
		}

		public void onResponseError(IAErrReturnObject err) {
			Intent i = getIntent();
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();

				// The error object goes under its own extra key, with result code 3.
				i.putExtra("es.lorlavan.redsyssdkinapp.petition_response_error", err);

				setResult(IAConstants.ACTIVITY_RESULT_ERR, i);
				finish();

			}

		}

	};

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_CANCELED along with its original Intent.
		Intent returnIntent = getIntent();
		setResult(RESULT_CANCELED, returnIntent);
		super.onBackPressed();
	}

}
