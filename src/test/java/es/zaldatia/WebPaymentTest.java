/*
 * Runs web payments from MainActivity's web buttons, with the test acting as the browser. A
 * recording WebView shadow keeps the URL and body the screen posts, since Robolectric's WebView
 * loads nothing. The test sends that body over HTTPS to the local gateway process, fills in the
 * card page it serves, and reads the address of the 302 redirect. That address is handed to the
 * screen's WebViewClient, as a real page would do, and the test waits for the screen to finish.
 * The recorded post is static, so it is cleared before each test and again before a second payment
 * in the same test.
 */
package es.zaldatia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import es.lorlavan.redsyssdkinapp.IAWebViewEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Web payments from MainActivity's three web buttons; the test plays the WebView's browser. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPaymentTest.RecordingWebView.class)
public class WebPaymentTest {

    /** Keeps what the activity posted: under Robolectric the WebView loads nothing. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so that the test can read what any WebView instance posted.
         */
        static String postedUrl;
        static byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = data;
        }
    }

    @BeforeClass
    public static void gateway() throws Exception {
        TestSupport.startGateway();
    }

    @Before
    public void forgetPost() {
        // Only the URL is cleared, since open waits on it; the data is overwritten by the next
        // post.
        RecordingWebView.postedUrl = null;
    }

    /** Clicks a web button and waits for the screen to post the signed parameters to the page. */
    private static IAWebViewEntryActivity open(MainActivity main, int button) throws Exception {
        main.findViewById(button).performClick();
        // The screen built from MainActivity's intent posts the signed parameters on its own,
        // possibly after work on other threads.
        IAWebViewEntryActivity screen = TestSupport.startedByMain(main, IAWebViewEntryActivity.class);
        // Waiting on the recorded URL means the post has happened and its body can be replayed.
        TestSupport.waitFor("nothing posted", () -> RecordingWebView.postedUrl != null);
        return screen;
    }

    private static HttpsURLConnection post(String url, String body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the gateway's 302 and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Writing the body sends the request; the response is read later through getResponseCode.
        connection.getOutputStream().write(body.getBytes(UTF_8));
        return connection;
    }

    /** The browser's part: posts what the screen posted, fills the card form if one is served, and
     *  gives back the address the page redirects to. */
    private static String browse(String pan, String expiry, String cvv) throws Exception {
        // Replays exactly what the screen posted, as a browser loading the page would.
        HttpsURLConnection page = post(RecordingWebView.postedUrl, new String(RecordingWebView.postedData, UTF_8));
        // A null card means no card page is expected: the first answer must already be the
        // redirect, as with a known reference.
        if (pan != null) {
            assertEquals(200, page.getResponseCode());
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            try (InputStream in = page.getInputStream()) {
                in.transferTo(html);
            }
            // The card values are digits and go in unencoded.
            StringBuilder form = new StringBuilder("pan=" + pan + "&expiry=" + expiry + "&cvv=" + cvv);
            // Every hidden input whose name starts with Ds_ is copied back with its value
            // URL-encoded, so the second post carries the page's own parameters with the card.
            Matcher hidden = Pattern.compile("name=\"(Ds_\\w+)\" value=\"([^\"]*)\"").matcher(html.toString("UTF-8"));
            while (hidden.find()) {
                form.append('&').append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8"));
            }
            page = post(RecordingWebView.postedUrl, form.toString());
        }
        // Whichever post was last, the gateway must answer with a redirect; its Location is the
        // address the page would open.
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /** Hands the page's answer address to the screen's WebViewClient, and waits for the result. */
    private static void answer(IAWebViewEntryActivity screen, String location) throws Exception {
        // The screen's WebView is the first child of its content view.
        WebView webView = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The client must claim the answer address by returning true; handling it starts the
        // result work.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        // Finishing marks the end of that work, because the result is set before the screen
        // finishes.
        TestSupport.waitUntilFinishing(screen);
    }

    @Test
    public void validCardPaysOnThePageAndTheResultIsShown() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        IAWebViewEntryActivity screen = open(main, R.id.buttobuyathingWithWebViewWithSignature);
        // Expiry 4912 with this card is authorised.
        answer(screen, browse("4548812049400004", "4912", "123"));

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("0000", TestSupport.response(screen).getResponseResponse());
        // The sale amount 1 travels as "100", so the amount is sent in hundredths.
        assertEquals("100", TestSupport.response(screen).getResponseAmount());
        TestSupport.returnResult(main, screen);
        String shown = TestSupport.shownResult();
        // The result dialog shows the answer code, the masked card and a date line.
        assertTrue(shown, shown.contains("RESPUESTA : 0000") && shown.contains("TARJETA : ************0004")
                && shown.contains("FECHA : "));
    }

    @Test
    public void refusedCardReturnsTwoAndItsResponseIsToasted() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        IAWebViewEntryActivity screen = open(main, R.id.buttobuyathingWithWebViewWithSignature);
        // Expiry 1001 makes the gateway refuse the card with 0101.
        answer(screen, browse("4548812049400004", "1001", "123"));

        // A refusal finishes the screen with result code 2, and MainActivity toasts the answer
        // code.
        assertEquals(2, shadowOf(screen).getResultCode());
        TestSupport.returnResult(main, screen);
        assertEquals("No valid payment: 0101", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestedReferenceIsKeptAndThenPaysWithoutAForm() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        // This button asks for a reference, and the redirect goes to the default OK address.
        IAWebViewEntryActivity screen = open(main, R.id.buttobuyathingWithWebViewWithSignatureRequestingReference);
        String location = browse("4548812049400004", "4912", "123");
        assertTrue(location, location.startsWith("https://sis-d.lorlavan.es/PruebasSDF_V2Web/imode/ok.jsp?"));
        answer(screen, location);
        String reference = TestSupport.response(screen).getResponseIdentifier();
        assertNotNull(reference);

        TestSupport.returnResult(main, screen);
        // OK on the result dialog copies the reference to the clipboard.
        assertEquals(reference, TestSupport.acceptResult(main));

        // The old post is cleared so that the next open waits for the new screen's post, not the
        // first one.
        RecordingWebView.postedUrl = null;
        ((EditText) main.findViewById(R.id.paymentReference)).setText(reference);
        screen = open(main, R.id.buttobuyathingWithWebViewWithSignatureWithReference);
        // With a known reference the gateway serves no card page and redirects at once.
        answer(screen, browse(null, null, null));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("************0004", TestSupport.response(screen).getResponseCardNumber());
    }

    @Test
    public void alteredAnswerReturnsThree() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        IAWebViewEntryActivity screen = open(main, R.id.buttobuyathingWithWebViewWithSignature);
        String location = browse("4548812049400004", "1001", "123");
        // The merchant parameters in the answer address are Base64 text.
        String parameters = Uri.parse(location).getQueryParameter("Ds_MerchantParameters");
        // The refusal code inside is swapped for an approval and the text is re-encoded, which
        // leaves the signature no longer matching.
        String authorised = Base64.encodeToString(new String(Base64.decode(parameters, Base64.DEFAULT), UTF_8)
                .replace("0101", "0000").getBytes(UTF_8), Base64.NO_WRAP);
        // The swap works only when the parameters appear in the address in the same URL-encoded
        // form that URLEncoder produces.
        answer(screen, location.replace(URLEncoder.encode(parameters, "UTF-8"), URLEncoder.encode(authorised, "UTF-8")));

        // A signature mismatch finishes the screen with result code 3 and error ERR_INAPP_0001.
        assertEquals(3, shadowOf(screen).getResultCode());
        assertEquals("ERR_INAPP_0001", TestSupport.error(screen).getErrorCode());
        TestSupport.returnResult(main, screen);
        assertEquals("No valid payment: ERR_INAPP_0001", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableSignatureCheckReturnsThree() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        IAWebViewEntryActivity screen = open(main, R.id.buttobuyathingWithWebViewWithSignature);
        String location = browse("4548812049400004", "4912", "123");
        // The answer is handled while the web service addresses resolve nowhere, so the signature
        // check cannot reach the service; the addresses are restored once the screen has finished.
        TestSupport.unreachable(() -> {
            answer(screen, location);
            return null;
        });

        // A failed signature check also ends with code 3, here with error ERR_INAPP_0030.
        assertEquals(3, shadowOf(screen).getResultCode());
        TestSupport.returnResult(main, screen);
        assertEquals("No valid payment: ERR_INAPP_0030", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backCancels() throws Exception {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        IAWebViewEntryActivity screen = open(main, R.id.buttobuyathingWithWebViewWithSignature);
        // Going back before any answer arrives cancels the payment.
        screen.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        TestSupport.returnResult(main, screen);
        // MainActivity reports the cancel with its own toast.
        assertEquals("Canceled by user.", ShadowToast.getTextOfLatestToast());
    }
}
