package es.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import es.lorlavan.redsyssdkinapp.IAManualEntryActivity;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManualPaymentTest {

    @BeforeClass
    public static void gateway() throws Exception {
        TestSupport.startGateway();
    }

    private static IAManualEntryActivity payWithCard(MainActivity main, int button, String pan, String month,
                                                     String year, String cvv) throws Exception {
        main.findViewById(button).performClick();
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

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        IAPetitionResponse response = shadowOf(form).getResultIntent()
                .getParcelableExtra("es.lorlavan.redsyssdkinapp.petition_response");
        assertEquals("0000", response.getResponseResponse());
        assertEquals("************0004", response.getResponseCardNumber());
        assertTrue(response.getIsResponseSignatureCorrect());

        TestSupport.returnResult(main, form);
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        System.out.println(shown);
        assertTrue(shown, shown.contains("RESPUESTA : 0000"));
    }
}
