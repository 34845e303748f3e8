/*
 * Runs manual card payments end to end. A MainActivity button starts IAManualEntryActivity, which
 * is built from the started intent and given card details; its tasks then talk to the local
 * gateway process until the form finishes. Each test checks the form's result code and the
 * IAPetitionResponse it returns, then hands that result back to MainActivity to check the dialog
 * text. A reference obtained in one payment is reused by a second payment that skips the card
 * form.
 */
package es.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import es.lorlavan.redsyssdkinapp.IAManualEntryActivity;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProgressDialog;

/** Manual card payments from MainActivity, through the card form and the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManualPaymentTest {

    /**
     * The form's requests go to the local gateway process, which must be up before the first test.
     */
    @BeforeClass
    public static void gateway() throws Exception {
        TestSupport.startGateway();
    }

    /**
     * Starts the payment with the given button and types the card into the form that MainActivity
     * launched. It then presses continue and returns the form once it is finishing. The wait
     * matters because the request runs on worker threads and the result is only set afterwards.
     */
    private static IAManualEntryActivity payWithCard(MainActivity main, int button, String pan, String month,
                                                     String year, String cvv) throws Exception {
        main.findViewById(button).performClick();
        // The form is built from the intent MainActivity just started, so it receives the sale's
        // extras.
        IAManualEntryActivity form = TestSupport.startedByMain(main, IAManualEntryActivity.class);
        ((EditText) form.findViewById(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.numerotarjeta)).setText(pan);
        ((EditText) form.findViewById(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.fechacaducidadmes)).setText(month);
        ((EditText) form.findViewById(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.fechacaducidadanho)).setText(year);
        ((EditText) form.findViewById(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.codigoseguridad)).setText(cvv);
        form.findViewById(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.continuebutton).performClick();
        TestSupport.waitUntilFinishing(form);
        return form;
    }

    @Test
    public void validCardPaysAndTheResultIsShown() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        IAManualEntryActivity form = payWithCard(main, R.id.buttonbuyathingManualEntry, "4548812049400004", "12", "49", "123");

        // A good card with a future expiry (month 12, year 49) is authorised with code 0000 and
        // the masked card number.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        IAPetitionResponse response = TestSupport.response(form);
        assertEquals("0000", response.getResponseResponse());
        assertEquals("************0004", response.getResponseCardNumber());
        // The form verifies the answer's signature and reports the outcome on the response.
        assertTrue(response.getIsResponseSignatureCorrect());

        TestSupport.returnResult(main, form);
        // The dialog text is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(TestSupport.shownResult(), TestSupport.shownResult().contains("RESPUESTA : 0000"));
    }

    @Test
    public void expiredCardIsRefusedAndTheRefusalShown() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        // Month 1 of year 10 is in the past, so the gateway refuses the card with 0101.
        IAManualEntryActivity form = payWithCard(main, R.id.buttonbuyathingManualEntry, "4548812049400004", "1", "10", "123");

        assertEquals("0101", TestSupport.response(form).getResponseResponse());
        TestSupport.returnResult(main, form);
        assertTrue(TestSupport.shownResult(), TestSupport.shownResult().contains("RESPUESTA : 0101"));
    }

    @Test
    public void emptyCardFieldsAreMarkedAndNothingIsSent() {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        main.findViewById(R.id.buttonbuyathingManualEntry).performClick();
        IAManualEntryActivity form = TestSupport.startedByMain(main, IAManualEntryActivity.class);
        // Continue is pressed with every field left empty.
        form.findViewById(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.continuebutton).performClick();

        String required = form.getString(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.string.ia_error_empty_edit_text);
        // The card number, month and year get the required error; the security code is not checked
        // here.
        for (int field : new int[] {com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.numerotarjeta,
                com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.fechacaducidadmes,
                com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.fechacaducidadanho}) {
            assertEquals(required, ((EditText) form.findViewById(field)).getError().toString());
        }
        // No progress dialog and no finishing show that no request was sent.
        assertNull(ShadowProgressDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }

    @Test
    public void unknownMerchantIsRefusedAndTheKoAnswerShown() throws Exception {
        // A merchant code the gateway does not know is refused.
        MainActivity main = TestSupport.mainWithSale("111111111", "1", "1");
        IAManualEntryActivity form = payWithCard(main, R.id.buttonbuyathingManualEntry, "4548812049400004", "12", "49", "123");

        // The refusal finishes the form with result code 2, not RESULT_OK.
        assertEquals(2, shadowOf(form).getResultCode());
        // An answer without payment data: its signature can't match the fields PetitionTask checks.
        assertFalse(TestSupport.response(form).getIsResponseSignatureCorrect());
        TestSupport.returnResult(main, form);
        // The dialog shows the gateway's 9001 code under the COD. RESP label rather than a
        // RESPUESTA line.
        assertTrue(TestSupport.shownResult(), TestSupport.shownResult().contains("COD. RESP : 9001"));
    }

    @Test
    public void requestedReferenceIsKeptCopiedAndPaysWithoutTheForm() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        // This button asks for a reference, sent as the identifier value "REQUIRED", and the
        // response carries the new reference.
        IAManualEntryActivity form = payWithCard(main, R.id.buttonbuyathingManualEntryRequestReference,
                "4548812049400004", "12", "49", "123");
        assertEquals("REQUIRED", form.getIntent().getStringExtra("es.lorlavan.redsyssdkinapp.identifier"));
        String reference = TestSupport.response(form).getResponseIdentifier();
        assertNotNull(reference);

        TestSupport.returnResult(main, form);
        // Pressing OK on the result dialog copies the reference to the clipboard.
        assertEquals(reference, TestSupport.acceptResult(main));

        // The next reference payment sends that same reference as its identifier.
        main.findViewById(R.id.buttonbuyathingManualEntryWithReference).performClick();
        IAManualEntryActivity byReference = TestSupport.startedByMain(main, IAManualEntryActivity.class);
        assertEquals(reference, byReference.getIntent().getStringExtra("es.lorlavan.redsyssdkinapp.identifier"));
        // With a known reference the card fields are hidden and the payment starts without any
        // typing, so only a wait is needed.
        assertEquals(View.GONE, byReference.findViewById(com.lorlavan.tpvtestlibrary.tpvvinapplibrary.R.id.layoutData).getVisibility());
        TestSupport.waitUntilFinishing(byReference);
        assertEquals("0000", TestSupport.response(byReference).getResponseResponse());
        // The reused reference pays with the card from the first payment, as its masked number
        // shows.
        assertEquals("************0004", TestSupport.response(byReference).getResponseCardNumber());
    }

    @Test
    public void unknownReferenceIsRefused() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        ((EditText) main.findViewById(R.id.paymentReference)).setText("no-such-reference");
        // A reference the gateway has never issued is still sent, and the refusal arrives as a
        // result.
        main.findViewById(R.id.buttonbuyathingManualEntryWithReference).performClick();
        IAManualEntryActivity byReference = TestSupport.startedByMain(main, IAManualEntryActivity.class);
        TestSupport.waitUntilFinishing(byReference);

        TestSupport.returnResult(main, byReference);
        // The gateway's answer for an unknown reference is 0180.
        assertTrue(TestSupport.shownResult(), TestSupport.shownResult().contains("RESPUESTA : 0180"));
    }
}
