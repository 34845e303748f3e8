/*
 * Collects card number, expiry and security code on a form, or skips the form when a usable
 * identifier is supplied, and sends one TPV virtual petition with the Intent's payment extras.
 * onCreate checks amount, merchant and terminal, reads the other extras, and then either wires the
 * continue button to clickContinue or calls it at once. clickContinue checks and normalises the
 * typed fields, and sendTpvVirtualPetition shows a blocking progress dialog and passes the
 * non-null values on. responseHandler closes the dialog and finishes with a result code, putting
 * the response or error onto the launching Intent. Card data is used only when the identifier is
 * null, empty or "REQUIRED".
 */
package es.lorlavan.redsyssdkinapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R;

import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.wspetitions.IATPVVirtualPetition;
import es.lorlavan.wspetitions.comun.IAConstants;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.lorlavan.wspetitions.handlers.IAGenericHandler;

/**
 * Activity that manages the introduction de payment data through the screen.
 * Data captured are sent through a Tpv Virtual Petition. Start this Activity
 * with a call to startActivityForResult().
 */
@SuppressLint("HandlerLeak")
public class IAManualEntryActivity extends Activity {

	private String merchantCode;
	private String orderNumber;
	private Double amount;
	private String currency;
	/**
	 * Empty here, but onCreate sets it to the extra, or to "A" when that extra is absent.
	 */
	private String transactionType = "";
	private String merchantKey;
	private String merchantIdentifier;
	private String merchantTerminal;
	/**
	 * Optional values start empty and are replaced only by non-null extras; in card mode
	 * clickContinue may swap all three plan fields for defaults.
	 */
	private String plantype = "";
	private String accounttype = "";
	private String planInstallmentsNumber = "";
	private String group = "";
	private String directPayment = "";
	private String merchantUrl = "";
	/**
	 * The form fields are looked up only in card mode; with an identifier they stay null and are
	 * never read.
	 */
	private EditText panCardEditText;
	private EditText monthCardEditText;
	private EditText yearCardEditText;
	private EditText cvv2CardEditText;
	private ProgressDialog progressDialog;
	private Button button;
	private String pan;
	int environment;
	/**
	 * Built by clickContinue as year then month, after zero-padding.
	 */
	private String expiryDate;
	private String cvv2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ia_activity_manualentry_c);

		Bundle bundle = this.getIntent().getExtras();
		// getDouble yields 0.0 for a missing key, so an absent amount passes the check below as
		// zero.
		amount = bundle.getDouble("es.lorlavan.redsyssdkinapp.amount");
		merchantCode = bundle.getString("es.lorlavan.redsyssdkinapp.merchant_code");
		merchantTerminal = bundle.getString("es.lorlavan.redsyssdkinapp.merchant_terminal");
		transactionType = bundle
				.getString("es.lorlavan.redsyssdkinapp.operationType");
		// Unlike the direct-purchase activity, a missing operation type becomes "A" rather than an
		// empty string.
		if (transactionType == null)
			transactionType = "A";

		// Only amount, merchant code and terminal are checked here; the card fields are checked
		// when the user continues.
		if (amount == null || amount < 0 || TextUtils.isEmpty(merchantCode)
				|| TextUtils.isEmpty(merchantTerminal)) {
			Intent returnIntent = getIntent();
			setResult(IAConstants.ACTIVITY_RESULT_NO_VALID_PAYMENT, returnIntent);
			finish();

		} else {
			// The remaining extras are read only after validation passes; currency falls back to
			// "978" and environment to 0 when absent.
			orderNumber = bundle.getString("es.lorlavan.redsyssdkinapp.order");
			currency = bundle.getString("es.lorlavan.redsyssdkinapp.currency") != null ? bundle
					.getString("es.lorlavan.redsyssdkinapp.currency") : "978";
			merchantKey = bundle.getString("es.lorlavan.redsyssdkinapp.key");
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

			RelativeLayout layoutData = findViewById(R.id.layoutData);

			// Card mode shows the form and waits for the button; otherwise the form is hidden and
			// the petition goes out straight from onCreate, with no user input.
			if (merchantIdentifier == null || merchantIdentifier.equals("")
					|| merchantIdentifier.equals("REQUIRED")) {
				button = findViewById(R.id.continuebutton);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickContinue();
					}
				});

				panCardEditText = findViewById(R.id.numerotarjeta);
				monthCardEditText = findViewById(R.id.fechacaducidadmes);
				yearCardEditText = findViewById(R.id.fechacaducidadanho);
				cvv2CardEditText = findViewById(R.id.codigoseguridad);
			} else {
				layoutData.setVisibility(View.GONE);
				// clickContinue skips its card block in this mode, so the unset EditTexts are not
				// touched.
				clickContinue();
			}
		}
	}

	private void clickContinue() {
		boolean sendPetition = true;
		// The card block runs only in card mode; in identifier mode sendPetition stays true and
		// the petition is sent.
		if (merchantIdentifier == null || merchantIdentifier.equals("")
				|| merchantIdentifier.equals("REQUIRED")) {
			// Each empty field gets an error marker and blocks sending, but every check still
			// runs, so all empty fields are flagged in one pass.
			if (panCardEditText.getText().toString().equals("")) {
				panCardEditText
						.setError(getString(R.string.ia_error_empty_edit_text));
				sendPetition = false;
			} else {
				pan = panCardEditText.getText().toString();
			}
			// If any of the three plan values is null or empty, all three are reset together to
			// plantype "01", accounttype "01" and installments "1". This reset is not applied with
			// an identifier.
			if (accounttype == null || accounttype.equalsIgnoreCase("")
					|| planInstallmentsNumber == null
					|| planInstallmentsNumber.equalsIgnoreCase("")
					|| plantype == null || plantype.equalsIgnoreCase("")) {
				plantype = "01";
				accounttype = "01";
				planInstallmentsNumber = "1";
			}

			if (!yearCardEditText.getText().toString().equals("")
					&& !monthCardEditText.getText().toString().equals("")) {

				// Padding is written back into the EditText, so the user sees it: month "3" and
				// year "9" become "03" and "09", giving expiryDate "0903". A one-character value
				// that is not a digit makes Integer.parseInt throw NumberFormatException.
				if (monthCardEditText.getText().toString().trim().length() < 2) {
					monthCardEditText
							.setText(String.format("%02d", Integer
									.parseInt(monthCardEditText.getText()
											.toString().trim())));

				}
				if (yearCardEditText.getText().toString().trim().length() < 2) {
					yearCardEditText.setText(String.format("%02d", Integer
							.parseInt(yearCardEditText.getText().toString()
									.trim())));

				}
				expiryDate = yearCardEditText.getText().toString()
						+ monthCardEditText.getText().toString();

			} else {
				// Reached when either expiry field is empty; each empty one is flagged separately.
				if (yearCardEditText.getText().toString().equals("")) {
					yearCardEditText
							.setError(getString(R.string.ia_error_empty_edit_text));
					sendPetition = false;
				}
				if (monthCardEditText.getText().toString().equals("")) {
					monthCardEditText
							.setError(getString(R.string.ia_error_empty_edit_text));
					sendPetition = false;
				}
			}
			// The security code is read on every pass, even when another field has blocked
			// sending.
			cvv2 = cvv2CardEditText.getText().toString();

		}
		// On failure the form stays open, and pressing continue again repeats every check.
		if (sendPetition) {
			sendTpvVirtualPetition();
		}
	}

	private void sendTpvVirtualPetition() {
		// The dialog cannot be cancelled and stays until a handler callback dismisses it; each
		// successful continue creates a new dialog and petition.
		this.progressDialog = new ProgressDialog(this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage(getString(R.string.ia_processing_request));
		progressDialog.setCancelable(false);
		progressDialog.show();

		IATPVVirtualPetition tpvVirtualPetition = new IATPVVirtualPetition();
		tpvVirtualPetition.setContext(this);
		tpvVirtualPetition.setHandler(responseHandler);
		// Se añaden valores a la petición como parámetros
		tpvVirtualPetition.setMerchantCode(merchantCode);
		tpvVirtualPetition.setTerminal(merchantTerminal);
		tpvVirtualPetition.setOrder(orderNumber);
		tpvVirtualPetition.setAmount(amount);
		tpvVirtualPetition.setCurrency(currency);
		tpvVirtualPetition.setEnvironment(environment);
		// Optional values are passed only when non-null, so the setter is not called for a missing
		// key or identifier.
		if (transactionType != null)
			tpvVirtualPetition.setTransactionType(transactionType);
		if (merchantKey != null)
			tpvVirtualPetition.setClaveServicio(merchantKey);
		if (merchantIdentifier != null)
			tpvVirtualPetition.setIdentifier(merchantIdentifier);
		if (plantype != null)
			tpvVirtualPetition.setPlanType(plantype);
		if (accounttype != null)
			tpvVirtualPetition.setAccountType(accounttype);
		if (planInstallmentsNumber != null)
			tpvVirtualPetition
					.setPlaninstallmentNumber(planInstallmentsNumber);
		if (group != null)
			tpvVirtualPetition.setGroup(group);
		if (merchantUrl != null)
			tpvVirtualPetition.setMerchantURL(merchantUrl);
		if (directPayment != null)
			tpvVirtualPetition.setDirectPayment(directPayment);

		// Card fields are set only in card mode, using the values that clickContinue stored.
		if (merchantIdentifier == null || merchantIdentifier.equals("")
				|| merchantIdentifier.equals("REQUIRED")) {
			tpvVirtualPetition.setPan(pan);
			tpvVirtualPetition.setCvv2(cvv2);
			tpvVirtualPetition.setExpiryDate(expiryDate);
		}

		// Se ejecuta la petición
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

		// KO uses the same extra key as OK but ACTIVITY_RESULT_NO_VALID_PAYMENT, the code onCreate
		// also returns for invalid input.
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
		// RESULT_CANCELED is set before super.onBackPressed finishes the activity, so the caller
		// gets it along with the original Intent.
		Intent returnIntent = getIntent();
		setResult(RESULT_CANCELED, returnIntent);
		super.onBackPressed();
	}

}
