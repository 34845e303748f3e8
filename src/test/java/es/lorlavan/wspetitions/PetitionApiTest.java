/*
 * Calls IATPVVirtualPetition the way a calling app would, with one Caller per petition, and checks
 * which callback arrives first and what it carries. Callbacks come from other threads, so Caller
 * keeps them in volatile fields and await polls through TestSupport.waitFor until one appears. The
 * tests cover sale plans, the CVV query, signing then verifying, a gateway that cannot be reached,
 * and a reference payment with no card.
 */
package es.lorlavan.wspetitions;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.wspetitions.comun.IAPetitionParcelResponse;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.lorlavan.wspetitions.handlers.IAGenericHandler;
import es.zaldatia.TestSupport;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The petition API as a calling app uses it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PetitionApiTest {

    /** A caller's handler: keeps the first callback it gets. */
    static class Caller extends IAGenericHandler {
        /**
         * Volatile so the test thread sees what a worker thread wrote.
         */
        volatile String callback;
        volatile Object value;

        void got(String name, Object answer) {
            // value is written before callback, so a reader that sees callback set through the
            // volatile read also sees value. Any later callback is ignored, so an error following
            // a plan cannot replace it.
            if (callback == null) {
                value = answer;
                callback = name;
            }
        }

        @Override public void onResponseOKPlan(IAPetitionParcelResponse response) { got("plan", response); }
        @Override public void onResponseKO(IAPetitionResponse response) { got("ko", response); }
        @Override public void onResponseError(IAErrReturnObject error) { got("error", error); }
        @Override public void onResponseCVV(boolean cvv) { got("cvv", cvv); }
        @Override public void onResponseOKSign(Map<String, String> params) { got("sign", params); }
        /**
         * Only the verdict is kept; the verified parameters are dropped.
         */
        @Override public void onResponseSignVerify(boolean correct, Map<String, String> params) { got("verify", correct); }

        /**
         * Fails with the expected name if no callback ever arrives, and fails if the first
         * callback was a different one.
         */
        Object await(String expected) throws InterruptedException {
            TestSupport.waitFor("no callback, expected " + expected, () -> callback != null);
            assertEquals(expected, callback);
            return value;
        }
    }

    /**
     * JUnit makes a new test instance per test, so each test gets a fresh Activity to use as
     * Context.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void gateway() throws Exception {
        TestSupport.startGateway();
    }

    /**
     * Sets only context, environment 1, merchant and terminal "1". Amount, order and the rest are
     * left to each test.
     */
    private IATPVVirtualPetition petition(Caller caller, String merchant) {
        IATPVVirtualPetition petition = new IATPVVirtualPetition(caller);
        petition.setContext(app);
        petition.setEnvironment(1);
        petition.setMerchantCode(merchant);
        petition.setTerminal("1");
        return petition;
    }

    @Test
    public void salePlansOfTheMerchant() throws Exception {
        Caller caller = new Caller();
        // This petition takes its merchant, terminal, context and environment as arguments instead
        // of through setters.
        new IATPVVirtualPetition(caller).sendPetitionPlanVenta("999008881", "1", app, 1);

        IAPetitionParcelResponse plans = (IAPetitionParcelResponse) caller.await("plan");
        assertEquals(3, plans.getPlans().size());
        // Index 1 is the second plan, because IAPetitionParcelResponse keeps the order of the
        // "planes" array.
        assertEquals("Pago en 3 cuotas", plans.getPlans().get(1).getDescripcion());
        assertEquals(3, plans.getPlans().get(1).getNumCuotas());
        assertEquals(2, plans.getPlans().get(1).getTipoPlan());
    }

    @Test
    public void salePlansOfAnUnknownMerchantAreRefused() throws Exception {
        Caller caller = new Caller();
        new IATPVVirtualPetition(caller).sendPetitionPlanVenta("111111111", "1", app, 1);

        // The refused answer arrives through onResponseKO as an IAPetitionResponse, its code taken
        // from the answer's "code".
        assertEquals("9001", ((IAPetitionResponse) caller.await("ko")).getResponseCodigo());
    }

    @Test
    public void salePlansWithoutMerchantAreAnError() throws Exception {
        Caller caller = new Caller();
        // A blank merchant code ends in onResponseError, not onResponseKO.
        new IATPVVirtualPetition(caller).sendPetitionPlanVenta(" ", "1", app, 1);

        caller.await("error");
    }

    @Test
    public void cvvSettingOfTheMerchant() throws Exception {
        Caller caller = new Caller();
        petition(caller, "999008882").sendCVVQueryPetition(app);

        // This merchant's setting comes back as false.
        assertEquals(false, caller.await("cvv"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void signedParametersVerifyUntilAltered() throws Exception {
        Caller signer = new Caller();
        IATPVVirtualPetition petition = petition(signer, "999008881");
        petition.setAmount(12.5);
        petition.setOrder("000000000042");
        petition.setCurrency("978");
        // Signs the amount, order and currency set just above.
        petition.createSignPetition();
        Map<String, String> posted = (Map<String, String>) signer.await("sign");
        // These are the same three fields the WebView activity posts to the page and expects back.
        assertEquals(3, posted.size());

        Map<String, String> answer = new HashMap<String, String>();
        // Values are decoded here just as Uri.getQueryParameter decodes them in the WebView
        // activity before validation.
        for (Map.Entry<String, String> field : posted.entrySet()) {
            answer.put(field.getKey(), URLDecoder.decode(field.getValue(), "UTF-8"));
        }
        Caller verifier = new Caller();
        petition(verifier, "999008881").createSignValidationPetition(answer);
        assertEquals(true, verifier.await("verify"));

        // Prefixing "x" changes the parameters while the signature stays the same, so the check
        // must now fail.
        answer.put("Ds_MerchantParameters", "x" + answer.get("Ds_MerchantParameters"));
        Caller altered = new Caller();
        petition(altered, "999008881").createSignValidationPetition(answer);
        assertEquals(false, altered.await("verify"));
    }

    @Test
    public void unreachableGatewayIsAnError() throws Exception {
        Caller signer = new Caller();
        Caller cvv = new Caller();
        // Both petitions start inside the block, and only cvv's error is returned. Both errors are
        // read afterwards through the Callers' value fields.
        TestSupport.unreachable(() -> {
            petition(signer, "999008881").createSignPetition();
            petition(cvv, "999008881").sendCVVQueryPetition(app);
            signer.await("error");
            return cvv.await("error");
        });

        assertEquals("ERR_INAPP_0030", ((IAErrReturnObject) signer.value).getErrorCode());
        assertEquals("ERR_INAPP_0030", ((IAErrReturnObject) cvv.value).getErrorCode());
    }

    @Test
    public void paymentAskingForAReferenceWithoutACardIsAnError() throws Exception {
        Caller caller = new Caller();
        IATPVVirtualPetition petition = petition(caller, "999008881");
        // Sends a petition that asks for a reference without setting any card data, which is
        // expected to end in onResponseError with ERR_INAPP_0020.
        petition.setIdentifier("REQUIRED");
        petition.setAmount(1.0);
        petition.sendPetition();

        assertEquals("ERR_INAPP_0020", ((IAErrReturnObject) caller.await("error")).getErrorCode());
    }
}
