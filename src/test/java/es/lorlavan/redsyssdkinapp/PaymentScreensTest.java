/*
 * Runs IADirectPurchaseActivity and IAManualEntryActivity under Robolectric, with
 * TestSupport.startGateway called once for the class. Each test builds a screen from an Intent of
 * extras, waits through TestSupport until it finishes, then reads the result code and the
 * parcelled response or error. Expected codes are RESULT_OK for a paid purchase, 2 for unusable
 * input, 3 for a gateway failure and RESULT_CANCELED for back.
 */
package es.lorlavan.redsyssdkinapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.zaldatia.MainActivity;
import es.zaldatia.R;
import es.zaldatia.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** IADirectPurchaseActivity for any calling app; and the error result of the payment screens. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    @BeforeClass
    public static void gateway() throws Exception {
        TestSupport.startGateway();
    }

    /**
     * The extra keys are spelled out literally, so these tests check the names a calling app
     * actually uses. The security code and expiry are the same for every purchase.
     */
    private static Intent purchase(String pan) {
        return new Intent().putExtra("es.lorlavan.redsyssdkinapp.merchant_code", "999008881")
                .putExtra("es.lorlavan.redsyssdkinapp.merchant_terminal", "1")
                .putExtra("es.lorlavan.redsyssdkinapp.order", "000000000042")
                .putExtra("es.lorlavan.redsyssdkinapp.amount", 19.99)
                .putExtra("es.lorlavan.redsyssdkinapp.environment", 1)
                .putExtra("es.lorlavan.redsyssdkinapp.pan_card", pan)
                .putExtra("es.lorlavan.redsyssdkinapp.month_card", "7")
                .putExtra("es.lorlavan.redsyssdkinapp.year_card", "49")
                .putExtra("es.lorlavan.redsyssdkinapp.securityCode", "123");
    }

    @Test
    public void directPurchaseWithCardExtrasPays() throws Exception {
        // setup() runs create, start and resume, so onCreate has already launched the petition
        // before the wait begins.
        Activity screen = Robolectric.buildActivity(IADirectPurchaseActivity.class, purchase("4548812049400004")).setup().get();
        TestSupport.waitUntilFinishing(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        IAPetitionResponse response = TestSupport.response(screen);
        assertEquals("0000", response.getResponseResponse());
        // The 19.99 from purchase() comes back as "1999", the amount in hundredths.
        assertEquals("1999", response.getResponseAmount());
        assertEquals("000000000042", response.getResponseOrder());
        // No operation type extra is given, and the gateway answers with type "0".
        assertEquals("0", response.getResponseTransactionType());
    }

    @Test
    public void directPurchaseByReferenceNeedsNoCardExtras() throws Exception {
        // Sending "REQUIRED" as identifier makes the first purchase's response carry a reference,
        // which the second purchase sends in place of the card extras.
        Activity first = Robolectric.buildActivity(IADirectPurchaseActivity.class,
                purchase("4548812049400004").putExtra("es.lorlavan.redsyssdkinapp.identifier", "REQUIRED")).setup().get();
        TestSupport.waitUntilFinishing(first);
        // The copied extras are edited so that only the merchant, order, amount and environment
        // remain, plus the reference added below.
        Intent byReference = new Intent().putExtras(purchase(""));
        for (String card : new String[] {"pan_card", "month_card", "year_card", "securityCode"}) {
            byReference.removeExtra("es.lorlavan.redsyssdkinapp." + card);
        }
        byReference.putExtra("es.lorlavan.redsyssdkinapp.identifier", TestSupport.response(first).getResponseIdentifier());
        Activity screen = Robolectric.buildActivity(IADirectPurchaseActivity.class, byReference).setup().get();
        TestSupport.waitUntilFinishing(screen);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The second purchase returns the first card's masked number, which shows the reference
        // points at that card.
        assertEquals("************0004", TestSupport.response(screen).getResponseCardNumber());
    }

    @Test
    public void directPurchaseWithoutCardNumberOrMerchantReturnsTwo() {
        // The code is asserted without waiting, so it must already be set by the time setup()
        // returns.
        Activity screen = Robolectric.buildActivity(IADirectPurchaseActivity.class, purchase("")).setup().get();
        assertEquals(2, shadowOf(screen).getResultCode());

        Intent noMerchant = purchase("4548812049400004");
        noMerchant.removeExtra("es.lorlavan.redsyssdkinapp.merchant_code");
        screen = Robolectric.buildActivity(IADirectPurchaseActivity.class, noMerchant).setup().get();
        assertEquals(2, shadowOf(screen).getResultCode());
    }

    @Test
    public void directPurchaseBackCancels() {
        // Replaces the AsyncTask executor with one that drops every command, so no AsyncTask work
        // runs and only the back press can set the result.
        ShadowPausedAsyncTask.overrideExecutor(command -> { });
        Activity screen = Robolectric.buildActivity(IADirectPurchaseActivity.class, purchase("4548812049400004")).setup().get();
        screen.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void unreachableGatewayReachesTheCallerUnderTheErrorExtra() throws Exception {
        // Starts the main screen with the merchant, terminal and environment extras passed as
        // strings.
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        ((EditText) main.findViewById(R.id.paymentReference)).setText("ref-0001");
        // The click starts IAManualEntryActivity from main, and startedByMain fetches that started
        // screen.
        main.findViewById(R.id.buttonbuyathingManualEntryWithReference).performClick();
        // Whatever the block returns is the finished screen checked below. The result expected
        // from it is code 3 with ERR_INAPP_0030.
        IAManualEntryActivity screen = TestSupport.unreachable(() -> {
            IAManualEntryActivity paying = TestSupport.startedByMain(main, IAManualEntryActivity.class);
            TestSupport.waitUntilFinishing(paying);
            return paying;
        });

        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("ERR_INAPP_0030", TestSupport.error(screen).getErrorCode());
        // The finished screen's result is handed back to main, whose toast adds the error code
        // after "No valid payment response".
        TestSupport.returnResult(main, screen);
        assertEquals("No valid payment response ERR_INAPP_0030", ShadowToast.getTextOfLatestToast());
    }
}
