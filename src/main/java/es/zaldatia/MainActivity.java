/*
 * Collects payment details in a form and starts one of two payment library screens: manual card
 * entry or a web view, either one with or without a reference. Every payment button runs
 * validateFields first. getDefaultIntent then builds the shared extras, the handler adds its own
 * optional extras and calls startActivityForResult. The handlers share fields for the chosen
 * environment, currency, operation type and the last reference. The reference can come from the
 * typed field, a scanned QR code or a payment response. onActivityResult routes results by request
 * code, shows responses in a dialog and keeps returned values for later payments.
 */
package es.zaldatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.redsyssdkinapp.IAManualEntryActivity;
import es.lorlavan.redsyssdkinapp.IAWebViewEntryActivity;
import es.lorlavan.wspetitions.comun.IAConstants;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.lorlavan.wspetitions.ssm.IAConfigurationLibrary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {

	/**
	 * Passed to startActivityForResult so that onActivityResult can tell a manual entry result
	 * from a web view result.
	 */
	private static final int REQUESTCODE_MANUAL_ENTRY = 0;
	private static final int REQUESTCODE_WEBVIEW_ENTRY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// initComponents must run before setDefaultData, because setDefaultData writes into
		// EditText fields that are only looked up in initComponents, and both need the layout set
		// just above.
		initComponents();
		setDefaultData();

		// Set during creation, so the license is in place before any button click can start a
		// payment screen.
		IAConfigurationLibrary
				.setAppLicense("123456789a");
	}

	// VIEWS
	private ToggleButton toggleButtonDesarrollo;
	private ToggleButton toggleButtonIntegracion;
	private ToggleButton toggleButtonProduccion;

	/**
	 * Bound in initComponents; merchantData, merchantGroup and the URL fields only feed the
	 * optional extras added by the reference and web view builders.
	 */
	private EditText merchant;
	private EditText terminal;
	private EditText amount;
	private EditText merchantData;
	private EditText merchantGroup;
	private EditText merchantURL;
	private EditText merchantURLOK;
	private EditText merchantURLKO;
	private EditText merchantKey;
	private EditText paymentReference;
	private CheckBox directPayment;
	private LinearLayout layoutExtraOptions;
	protected Button readQrButtonWithReference;
	private ImageView qrImage;
	protected Spinner coinSpinner;

	/**
	 * getDefaultIntent reads these fields rather than the views, so the toggle and spinner
	 * listeners must keep them in step with what is shown; these are the values used before the
	 * user touches either.
	 */
	private int enviroment = IAConstants.ENVIRONMENT_INTEGRATION;
	private String currency = "978";
	private String operationType = IAConstants.NORMAL_PAY;
	/**
	 * Loaded in initComponents; its indexes must line up with the currency spinner positions,
	 * since both the spinner listener and the toggles index into it.
	 */
	private String[] coinsArrayValues;
	/**
	 * Stays null until set by the QR button, a reference button, a scanned code or a payment
	 * result; the manual entry with reference button can use it when the reference field is empty.
	 */
	private String reference = null;
	/**
	 * Holds the card number from the last successful manual entry response; nothing shown here
	 * reads it.
	 */
	private String panNumberAsterisk = null;
	// ENTORNOS

	CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {

		// Makes the three toggles act as a radio group: checking one unchecks each of the others,
		// and the branch for the checked one sets the environment and resets currency, spinner,
		// merchant, terminal and amount. Unchecking calls back in with isChecked false, which does
		// nothing, so there is no loop. It also means that unchecking the active toggle leaves the
		// environment as it was.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (!toggleButtonDesarrollo.equals(buttonView)) {
					toggleButtonDesarrollo.setChecked(false);
				} else {
					enviroment = IAConstants.ENVIRONMENT_DEVELOPMENT;
					currency = coinsArrayValues[0];
					coinSpinner.setSelection(0);
					merchant.setText("999008881");
					terminal.setText("1");
					amount.setText("1");
				}
				if (!toggleButtonIntegracion.equals(buttonView)) {
					toggleButtonIntegracion.setChecked(false);
				} else {
					enviroment = IAConstants.ENVIRONMENT_INTEGRATION;
					currency = coinsArrayValues[0];
					coinSpinner.setSelection(0);
					merchant.setText("999008881");
					terminal.setText("1");
					amount.setText("1");
				}
				if (!toggleButtonProduccion.equals(buttonView)) {
					toggleButtonProduccion.setChecked(false);
				} else {
					enviroment = IAConstants.ENVIRONMENT_REAL;
					currency = coinsArrayValues[0];
					coinSpinner.setSelection(0);
					merchant.setText("999008881");
					terminal.setText("1");
					amount.setText("1");
				}

			}
		}
	};

	/**
	 * Read by getDefaultIntent for the environment extra.
	 */
	public int getSelectedEnviroment() { // metodo que devuelve el entorno seleccionado
		return enviroment;
	}

	public boolean validateFields() {
		// validamos campos que introdujo el usuario.
		boolean valid = false;
		// Only the first empty field is reported, checked in the order amount, merchant, terminal.
		// An amount without a digit counts as empty; for merchant and terminal, text made only of
		// spaces counts as filled in.
		if (!amount.getText().toString().matches(".*\\d.*")) { // si el usuario no ingreso
																										// valor
			Toast.makeText(this, getString(R.string.amount) + ": " + getString(R.string.field_with_value), Toast.LENGTH_LONG)
					.show();
		} else if (merchant.getText().toString().equals("")) {
			// si el usuario no ingreso valor
			Toast.makeText(this, getString(R.string.merchant) + ": " + getString(R.string.field_with_value),
					Toast.LENGTH_LONG).show();
		} else if (terminal.getText().toString().equals("")) {
			// si el usuario no ingreso valor
			Toast.makeText(this, getString(R.string.term) + ": " + getString(R.string.field_with_value), Toast.LENGTH_LONG)
					.show();
		} else {
			valid = true;
		}
		return valid;
	}

	private void initComponents() {
		// escuchamos a los sucesos probocados por el usuario en los botones
		toggleButtonDesarrollo = findViewById(R.id.toggleButtonDesarrollo);
		toggleButtonIntegracion = findViewById(R.id.toggleButtonIntegracion);
		toggleButtonProduccion = findViewById(R.id.toggleButtonProduccion);
		// seteamos todosl os onChangeListener
		toggleButtonDesarrollo.setOnCheckedChangeListener(onCheckedChange);
		toggleButtonIntegracion.setOnCheckedChangeListener(onCheckedChange);
		toggleButtonProduccion.setOnCheckedChangeListener(onCheckedChange);

		// obtenemos las views mendiante los ids
		merchant = findViewById(R.id.fuc);
		terminal = findViewById(R.id.terminal);
		amount = findViewById(R.id.amount);
		merchantData = findViewById(R.id.merchantData);
		merchantGroup = findViewById(R.id.merchantGroup);
		merchantURL = findViewById(R.id.merchantURL);
		merchantURLOK = findViewById(R.id.merchantURLOK);
		merchantURLKO = findViewById(R.id.merchantURLKO);
		merchantKey = findViewById(R.id.merchantKey);
		paymentReference = findViewById(R.id.paymentReference);
		directPayment = findViewById(R.id.merchantDirectPayment);
		layoutExtraOptions = findViewById(R.id.layoutExtraOptions);
		Button qrButtonWithReference = findViewById(R.id.qrButtonWithReference);
		readQrButtonWithReference = findViewById(R.id.readQrButtonWithReference);
		qrImage = findViewById(R.id.qrImage);
		
		// Must be loaded before the spinner listener or a toggle can fire, as both index into this
		// array.
		coinsArrayValues = getResources().getStringArray(R.array.coinsArrayValues);
		coinSpinner = findViewById(R.id.coinSpinner);

		// Eventos de botones
		qrButtonWithReference.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				// Text made only of whitespace counts as empty. The trimmed text is stored as the
				// reference so that other buttons can reuse it, and with no text the QR image is
				// hidden again.
				if (paymentReference.getText().toString().trim().length() > 0) {
					reference = paymentReference.getText().toString().trim();
					Bitmap qr = Utils.generateQR(reference);
					qrImage.setVisibility(View.VISIBLE);
					qrImage.setImageBitmap(qr);
				} else {
					qrImage.setVisibility(View.GONE);
					Toast.makeText(MainActivity.this, getResources().getString(R.string.reference_no_valid),
							Toast.LENGTH_LONG).show();
				}
			}

		});

		readQrButtonWithReference.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The scan result does not come back to this listener; the scanner reports through
				// onActivityResult, where parseActivityResult picks it out.
				IntentIntegrator integrator = new IntentIntegrator(MainActivity.this);
				integrator.initiateScan();
			}
			});

		// Eventos de Spinner
		coinSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index, so the third entry selects
				// coinsArrayValues[2].
				currency = coinsArrayValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Position 0 is a select prompt, so this list and the switch below must keep the same
		// order.
		Spinner operationTypes = findViewById(R.id.operationTypes);
		String[] opTypes = { getString(R.string.selectPayment), getString(R.string.normalPay),
				getString(R.string.preauthorization), getString(R.string.traditionalPay)};
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, opTypes);

		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// attaching data adapter to spinner
		operationTypes.setAdapter(dataAdapter);

		operationTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				// Positions 1 to 3 map to the three operation types; the prompt at position 0 sets
				// operationType to null, and that null is still sent as the operationType extra.
				switch (position) {
				case 1:
					operationType = IAConstants.NORMAL_PAY;
					break;
				case 2:
					operationType = IAConstants.PREAUTHORIZATION;
					break;
				case 3:
					operationType = IAConstants.TRADITIONAL_PAY;
					break;
				default:
					operationType = null;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		Button buttonManualEntry = findViewById(R.id.buttonbuyathingManualEntry);
		Button buttonManualEntryRequestReference = findViewById(R.id.buttonbuyathingManualEntryRequestReference);
		Button buttonManualEntryWithReference = findViewById(R.id.buttonbuyathingManualEntryWithReference);
		Button buttonWebEntryWithSignature = findViewById(R.id.buttobuyathingWithWebViewWithSignature);
		
		buttonWebEntryWithSignature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickWebEntryWithSignature();
			}

		});
		findViewById(R.id.buttobuyathingWithWebViewWithSignatureRequestingReference)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Unlike the manual request button, this one also overwrites the stored
						// reference with the literal REQUIRED.
						reference = "REQUIRED";
						clickWebEntryWithSignatureReference(reference);
					}

				});

		findViewById(R.id.buttobuyathingWithWebViewWithSignatureWithReference).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the typed field counts here, and a stored reference from a scan or an
				// earlier payment is ignored; the manual entry with reference button does use a
				// stored one.
				if (paymentReference.getText().toString().trim().length() > 0){
					reference = paymentReference.getText().toString().trim();
					clickWebEntryWithSignatureReference(reference);
				} else {
					showNoReferenceDialog();
				}
			}
		});

		buttonManualEntry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickManualEntryButton();
			}
		});

		buttonManualEntryRequestReference.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickManualEntryReferenceButton("REQUIRED");
			}
		});

		buttonManualEntryWithReference.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A stored reference alone is enough, so after a successful payment this button
				// can be pressed with the reference field empty.
				if ((reference != null && !reference.equals(""))
						|| paymentReference.getText().toString().trim().length() > 0) {
					// the typed reference takes precedence over the stored one
					if (paymentReference.getText().toString().trim().length() > 0) {
						reference = paymentReference.getText().toString().trim();
					}
					clickManualEntryReferenceButton(reference);
				} else {
					showNoReferenceDialog();
				}
			}
		});

	}

	/**
	 * Not cancellable, so the dialog can only be closed with its OK button.
	 */
	private void showNoReferenceDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Error");
		// set dialog message
		alertDialogBuilder
				.setMessage(getString(R.string.reference_no_valid)).setCancelable(false)
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Prefills the URL and key fields; it runs once from onCreate, after the views are found.
	 */
	private void setDefaultData() {
		merchantURL.setText("https://sis-d.lorlavan.es/PruebasSDF_V2Web/reciboNotif.jsp");
		merchantURLOK.setText("https://sis-d.lorlavan.es/PruebasSDF_V2Web/imode/ok.jsp");
		merchantURLKO.setText("https://sis-d.lorlavan.es/PruebasSDF_V2Web/imode/ko.jsp");
		merchantKey.setText("qwertyasdf0123456789");
	}

	/**
	 * Builds a 12-digit order code from day, month, two-digit year, hour, minute and second, two
	 * digits each; two orders built within the same second get the same code.
	 */
	private String getCurrentTimeForOrderCode() {
		// generar una hora para el codigo de orden
		String order = null;
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyHHmmss", Locale.getDefault());
		Date date = new Date();
		order = sdf.format(date);

		return order;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checked first on every result. A scan with content stores it as the reference and starts
		// a manual entry with it right away, and the request code checks below still run
		// afterwards.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (scanResult != null) {
			//we have a result
			String contents = scanResult.getContents();
			// Null contents leave the reference and screen unchanged; the scanner library returns
			// null contents for a cancelled scan.
			if (contents != null) {
				reference = contents;
				clickManualEntryReferenceButton(reference);
			}
		}
		
		if (requestCode == REQUESTCODE_MANUAL_ENTRY) {
			// Get the complete response dictionary; a screen that ends without a result gives none

			Bundle bundle = data != null ? data.getExtras() : new Bundle();
			// Both payment screens use the same key, and getParcelable gives null when the
			// response is absent.
			String paymentKey = "es.lorlavan.redsyssdkinapp.petition_response";
			IAPetitionResponse petitionResponse = bundle.getParcelable(paymentKey);
			// ACTION: controlar el resultado correcto del pago

			// Comprobamos el resultado
			if (resultCode == RESULT_OK) {
				// IAManualEntryPayment finish with OK!
				Toast.makeText(getApplicationContext(), "Payment finish OK", Toast.LENGTH_LONG).show();				
				showResult(petitionResponse);
				
				// This local shadows the field, hence this.reference below; a null identifier or
				// card number keeps the earlier value.
				String reference = petitionResponse.getResponseIdentifier();
				String pan = petitionResponse.getResponseCardNumber();
				
				if(reference != null){
					this.reference = reference;
				}
				
				if(pan != null){
					this.panNumberAsterisk = pan;
				}
			}
			// ACTION: controlar el resultado de pago cancel
			if (resultCode == RESULT_CANCELED) {
				// IAManualEntryPayment canceled by user
				Toast.makeText(getApplicationContext(), "Canceled by user.", Toast.LENGTH_LONG).show();
			}

			// ACTION: controlar el resultado de pago ko
			if (resultCode == IAConstants.ACTIVITY_RESULT_NO_VALID_PAYMENT) {
				// IAManualEntryPayment finish with KO
				if (petitionResponse != null) {
					showResult(petitionResponse);
				} else {
					Toast.makeText(getApplicationContext(), "No valid payment response null", Toast.LENGTH_LONG).show();
				}
			}

			// ACTION: controlar el resultado de pago error
			if (resultCode == IAConstants.ACTIVITY_RESULT_ERR) {
				// Errors come as a Serializable under their own key, not inside the petition
				// response, so petitionResponse may be null in this branch.
				IAErrReturnObject err = (IAErrReturnObject) bundle
						.getSerializable("es.lorlavan.redsyssdkinapp.petition_response_error");
				// IAManualEntryPayment finish with error
				if (err != null) {
					Log.i("PaymentResult", "ERROR in Payment: " + err.getErrorCode());
					Toast.makeText(getApplicationContext(), "No valid payment response " + err.getErrorCode(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), "Payment Finish KO ", Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * Control de la respuesta de la pasarela de pago. Aqui se recibe el
		 * resultado de la petición obtenida en la actividad de pago.
		 */
		
		if (requestCode == REQUESTCODE_WEBVIEW_ENTRY) { // Get the complete
																										// response dictionary
			Bundle bundle = data != null ? data.getExtras() : new Bundle();
			String paymentKey = "es.lorlavan.redsyssdkinapp.petition_response";

			// Get the payment response if exist.
			IAPetitionResponse petitionResponse = bundle.getParcelable(paymentKey);

			// The payment ends successfully (withput errors)
			if (resultCode == RESULT_OK) {
				// IAWebviewEntryPayment finish with OK!
				Log.i("PaymentResult", "Payment finish OK");
				Toast.makeText(getApplicationContext(), "Payment finish OK", Toast.LENGTH_LONG).show();

				// Comprobar la respuesta de petición al servidor, la respues
				// puede ser de éxito o fallida
				if (petitionResponse != null) {
						// Unlike the manual branch, no identifier or card number is kept here,
						// apart from what showResult stores when its OK is pressed.
						showResult(petitionResponse);
				}

			}

			// ACTION: controlar el resultado de pago cancel
			if (resultCode == RESULT_CANCELED) {
				// IAWebviewEntryPayment Canceled by user
				Log.i("PaymentResult", "Canceled by user.");
				Toast.makeText(getApplicationContext(), "Canceled by user.", Toast.LENGTH_LONG).show();
			}

			// ACTION: controlar el resultado de pago ko
			if (resultCode == IAConstants.ACTIVITY_RESULT_NO_VALID_PAYMENT) {
				// IAWebviewEntryPayment finish with KO
				if (petitionResponse != null) {
					Log.i("PaymentResult", "No valid payment: " + petitionResponse.getResponseResponse());
					Toast.makeText(getApplicationContext(),
							"No valid payment: " + petitionResponse.getResponseResponse(), Toast.LENGTH_LONG).show();

					showResult(petitionResponse);
				} else {
					Toast.makeText(getApplicationContext(), "Payment Finish KO ", Toast.LENGTH_LONG).show();
				}
			}

			// ACTION: controlar el resultado de pago error
			if (resultCode == IAConstants.ACTIVITY_RESULT_ERR) {
				IAErrReturnObject err = (IAErrReturnObject) bundle
						.getSerializable("es.lorlavan.redsyssdkinapp.petition_response_error");

				// IAWebviewEntryPayment finish with error
				if (err != null) {
					Log.i("PaymentResult", "ERROR in Payment: " + err.getErrorCode());
					Toast.makeText(getApplicationContext(), "No valid payment: " + err.getErrorCode(), Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getApplicationContext(), "Payment Finish KO ", Toast.LENGTH_LONG).show();
					Log.i("PaymentResult", "ERROR in Payment");
				}
			}
		}
	}

	/**
	 * Callers run validateFields first, so amount holds a digit before it is parsed. For example,
	 * "1" is sent as 1.0. Environment, currency and operation type are taken from the current
	 * state, not from the views.
	 */
	private Intent getDefaultIntent(Class<?> openedClass) {
		Intent i = new Intent(this, openedClass);
		// Entorno Pruebas, Integración o Producción
		i.putExtra("es.lorlavan.redsyssdkinapp.environment", getSelectedEnviroment());

		// Identificador FUC
		i.putExtra("es.lorlavan.redsyssdkinapp.merchant_code", merchant.getText().toString());

		// Identificador terminal, TPV
		i.putExtra("es.lorlavan.redsyssdkinapp.merchant_terminal", terminal.getText().toString());

		// Número pedido. En el ejemplo se
		// utiliza la hora para asegurarnos de un código unico de orden
		i.putExtra("es.lorlavan.redsyssdkinapp.order", getCurrentTimeForOrderCode());

		// Moneda, por defecto Euro
		i.putExtra("es.lorlavan.redsyssdkinapp.currency", currency);

		i.putExtra("es.lorlavan.redsyssdkinapp.operationType", operationType);

		// importe de la operacion
		double amountD = Double.valueOf(amount.getText().toString());
		i.putExtra("es.lorlavan.redsyssdkinapp.amount", amountD);

		return i;
	}

	/**
	 * Starts manual entry with only the shared extras: no identifier, group, URL or direct payment
	 * flag.
	 */
	private void clickManualEntryButton() {
		// Make sure fields are not empty
		if (validateFields()) {
			Intent i = getDefaultIntent(IAManualEntryActivity.class);
			startActivityForResult(i, REQUESTCODE_MANUAL_ENTRY);
		}
	}

	/**
	 * The parameter is sent, not the reference field, so a caller may pass REQUIRED without
	 * storing it. Group and URL are added only when they have text. Direct payment always goes as
	 * the text true or false rather than as a boolean.
	 */
	private void clickManualEntryReferenceButton(String reference) {
		// Make sure fields are not empty
		if (validateFields()) {

			Intent i = getDefaultIntent(IAManualEntryActivity.class);
			i.putExtra("es.lorlavan.redsyssdkinapp.identifier", reference);
			if (merchantGroup.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.group", merchantGroup.getText().toString());
			}
			if (merchantURL.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.url", merchantURL.getText().toString());
			}

			i.putExtra("es.lorlavan.redsyssdkinapp.directPayment", directPayment.isChecked() ? "true" : "false");

			startActivityForResult(i, REQUESTCODE_MANUAL_ENTRY);
		}
	}
	
	/**
	 * Web view entry with no identifier; data and group are added only when filled in, and no URL,
	 * OK or KO URL is sent.
	 */
	private void clickWebEntryWithSignature() {
		// Make sure fields are not empty
		if (validateFields()) {

			Intent i = getDefaultIntent(IAWebViewEntryActivity.class);

			if (merchantData.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.data", merchantData.getText().toString());
			}
			if (merchantGroup.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.group", merchantGroup.getText().toString());
			}
			
			i.putExtra("es.lorlavan.redsyssdkinapp.directPayment", directPayment.isChecked() ? "true" : "false");

			startActivityForResult(i, REQUESTCODE_WEBVIEW_ENTRY);
		}
	}

	/**
	 * The fullest request: the identifier plus data, group, notification, OK and KO URLs, each
	 * added only when its field has any text. These lengths are untrimmed, so a field of spaces is
	 * still sent.
	 */
	private void clickWebEntryWithSignatureReference(String reference) {
		// Make sure fields are not empty
		if (validateFields()) {

			Intent i = getDefaultIntent(IAWebViewEntryActivity.class);
			i.putExtra("es.lorlavan.redsyssdkinapp.identifier", reference);

			if (merchantData.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.data", merchantData.getText().toString());
			}
			if (merchantGroup.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.group", merchantGroup.getText().toString());
			}
			if (merchantURL.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.url", merchantURL.getText().toString());
			}
			if (merchantURLOK.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.urlOk", merchantURLOK.getText().toString());
			}
			if (merchantURLKO.getText().toString().length() > 0) {
				i.putExtra("es.lorlavan.redsyssdkinapp.urlKO", merchantURLKO.getText().toString());
			}

			i.putExtra("es.lorlavan.redsyssdkinapp.directPayment", directPayment.isChecked() ? "true" : "false");

			startActivityForResult(i, REQUESTCODE_WEBVIEW_ENTRY);
		}

	}

	/**
	 * Toggles the extra options panel and relabels the clicked view, which must be a Button. The
	 * label is chosen from the visibility just set, so it shows the fewer-filters text while the
	 * panel is open.
	 */
	public void showMoreOptions(View v) {
		layoutExtraOptions.setVisibility(layoutExtraOptions.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		((Button) v).setText(layoutExtraOptions.getVisibility() == View.VISIBLE
				? getResources().getString(R.string.lessFilters) : getResources().getString(R.string.moreFilters));
	}

	/**
	 * Shows the response text. Pressing OK also stores the response identifier as the reference
	 * and copies it to the clipboard, so that a later reference payment can reuse it. Closing the
	 * dialog with back or an outside tap does neither.
	 */
	private void showResult(final IAPetitionResponse petitionResponse) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Result");
		// set dialog message
		alertDialogBuilder.setMessage(petitionResponse.stringRepresentation()).setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Skips a null identifier, an empty one and the four-letter text null, so
						// none of these replaces the stored reference.
						if (petitionResponse.getResponseIdentifier() != null && !petitionResponse.getResponseIdentifier().equals("") && !petitionResponse.getResponseIdentifier().equals("null")) {
							reference = petitionResponse.getResponseIdentifier();
							
							// getSystemService returns Object, hence the cast; the clip label is
							// left empty and only the identifier is copied.
							ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
							ClipData clip = ClipData.newPlainText("",
									petitionResponse.getResponseIdentifier());
							clipboard.setPrimaryClip(clip);
							Toast.makeText(getApplicationContext(), "Referencia copiada", Toast.LENGTH_LONG).show();
						}
						
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
