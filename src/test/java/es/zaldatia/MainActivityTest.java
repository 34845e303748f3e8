/*
 * Drives the demo MainActivity under Robolectric, checking its form defaults, the exclusive
 * environment toggles, and how spinner choices become intent extras. It also covers the
 * extra-options panel, drawing a QR image of the reference, and the scanner round trip. The last
 * tests check how results from payment screens are toasted and which incomplete sales are refused
 * before any screen starts. Native graphics mode is needed because two tests read real pixels from
 * drawn bitmaps. Toasts and alert dialogs are kept in Robolectric's static shadow state, so
 * assertions read the latest one shown.
 */
package es.zaldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import es.lorlavan.redsyssdkinapp.IAManualEntryActivity;
import es.lorlavan.wspetitions.ssm.IAConfigurationLibrary;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Payment screens reached from this activity talk to the local gateway process, so it must be
     * listening before any test runs.
     */
    @BeforeClass
    public static void gateway() throws Exception {
        TestSupport.startGateway();
    }

    /**
     * Reads an EditText's current text; the id must belong to an EditText or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** The README's start command: the form opens with its defaults; its picture is saved. */
    @Test
    @Config(qualifiers = "w411dp-h1300dp")
    public void startShowsTheFormWithItsDefaults() throws Exception {
        // setup() takes the activity through create, start and resume, so its views hold their
        // start values when read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("https://sis-d.lorlavan.es/PruebasSDF_V2Web/reciboNotif.jsp", text(main, R.id.merchantURL));
        assertEquals("https://sis-d.lorlavan.es/PruebasSDF_V2Web/imode/ok.jsp", text(main, R.id.merchantURLOK));
        assertEquals("https://sis-d.lorlavan.es/PruebasSDF_V2Web/imode/ko.jsp", text(main, R.id.merchantURLKO));
        assertEquals("qwertyasdf0123456789", text(main, R.id.merchantKey));
        // Integration is the toggle checked at start, which matches selected environment 1 on the
        // next line.
        assertTrue(((ToggleButton) main.findViewById(R.id.toggleButtonIntegracion)).isChecked());
        assertEquals(1, main.getSelectedEnviroment());
        assertEquals("123456789a", IAConfigurationLibrary.getAppLicense());

        // Opening the extra options first puts them in the saved picture; the tall screen
        // qualifier on this test leaves room for them.
        main.findViewById(R.id.buttonMoreOptions).performClick();
        // Idling the main looper lets the layout pass that follows the click run before the view
        // is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The folder is created first because FileOutputStream does not create missing
        // directories.
        new File("target/screen").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen/main.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** One environment on turns the others off and resets the sale. */
    @Test
    public void environmentTogglesAreExclusiveAndResetTheSale() {
        // The sale starts with values unlike the defaults so that the reset on the next click can
        // be seen.
        MainActivity main = TestSupport.mainWithSale("123", "9", "50");
        Spinner coins = main.findViewById(R.id.coinSpinner);
        // Position 2 is chosen so that the reset back to 0 can be observed.
        coins.setSelection(2);
        // Clicking the development toggle switches the environment to 0 and refills merchant,
        // terminal, amount and currency with their defaults.
        main.findViewById(R.id.toggleButtonDesarrollo).performClick();

        assertEquals(0, main.getSelectedEnviroment());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggleButtonIntegracion)).isChecked());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggleButtonProduccion)).isChecked());
        assertEquals("999008881", text(main, R.id.fuc));
        assertEquals("1", text(main, R.id.terminal));
        assertEquals("1", text(main, R.id.amount));
        assertEquals(0, coins.getSelectedItemPosition());

        // Switching again to production selects environment 2 and unchecks development, so only
        // one toggle is ever on.
        main.findViewById(R.id.toggleButtonProduccion).performClick();
        assertEquals(2, main.getSelectedEnviroment());
        assertFalse(((ToggleButton) main.findViewById(R.id.toggleButtonDesarrollo)).isChecked());
    }

    /** The currency and operation type chosen travel in the payment intent. */
    @Test
    public void spinnerChoicesTravelInThePaymentIntent() {
        // A fractional amount checks that the amount travels as a double, not as a whole number.
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "12.5");
        ((Spinner) main.findViewById(R.id.coinSpinner)).setSelection(2);
        ((Spinner) main.findViewById(R.id.operationTypes)).setSelection(3);
        // Spinner selection callbacks are posted to the looper, so it is idled before the click
        // reads the choices.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.buttonbuyathingManualEntry).performClick();

        // The next intent started for a result is the payment screen's.
        Intent payment = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IAManualEntryActivity.class.getName(), payment.getComponent().getClassName());
        // Currency position 2 travels as the code "826" and operation type position 3 as "A".
        assertEquals("826", payment.getStringExtra("es.lorlavan.redsyssdkinapp.currency"));
        assertEquals("A", payment.getStringExtra("es.lorlavan.redsyssdkinapp.operationType"));
        assertEquals(12.5, payment.getDoubleExtra("es.lorlavan.redsyssdkinapp.amount", 0), 0);
        // No environment toggle was touched, so the default integration value 1 is sent.
        assertEquals(1, payment.getIntExtra("es.lorlavan.redsyssdkinapp.environment", -1));
    }

    /** The options button shows and hides the extra options and swaps its label. */
    @Test
    public void moreOptionsShowsAndHidesTheExtraOptions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button more = main.findViewById(R.id.buttonMoreOptions);
        View extra = main.findViewById(R.id.layoutExtraOptions);
        // The extra options start hidden.
        assertEquals(View.GONE, extra.getVisibility());

        // Each click flips the panel's visibility and swaps the button label between the
        // lessFilters and moreFilters strings.
        more.performClick();
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertEquals(main.getString(R.string.lessFilters), more.getText().toString());
        more.performClick();
        assertEquals(View.GONE, extra.getVisibility());
        assertEquals(main.getString(R.string.moreFilters), more.getText().toString());
    }

    /** The typed reference is drawn as a QR image; an empty one gives a toast. */
    @Test
    public void qrOfTheReference() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView qr = main.findViewById(R.id.qrImage);
        // With an empty reference no image is drawn and a reference_no_valid toast is shown
        // instead.
        main.findViewById(R.id.qrButtonWithReference).performClick();
        assertEquals(View.GONE, qr.getVisibility());
        assertEquals(main.getString(R.string.reference_no_valid), ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.paymentReference)).setText("ref-0001");
        main.findViewById(R.id.qrButtonWithReference).performClick();
        assertEquals(View.VISIBLE, qr.getVisibility());
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int black = 0;
        // One row a quarter of the way down must hold at least one black pixel, which shows a code
        // was drawn rather than a blank image.
        for (int x = 0; x < image.getWidth(); x++) {
            black += image.getPixel(x, image.getHeight() / 4) == Color.BLACK ? 1 : 0;
        }
        assertTrue(black > 0);
        // The pixel near the corner stays white, as the margin around the code.
        assertEquals(Color.WHITE, image.getPixel(1, 1));
    }

    /** The scanner app's answer becomes the reference, and a manual payment with it starts. */
    @Test
    public void scannedReferenceStartsAPaymentWithIt() {
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        // The scan intent must resolve in the shadow package manager for the click to start it, so
        // a matching scanner activity is registered first.
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "com.google.zxing.client.android.CaptureActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(scan, scanner);

        main.findViewById(R.id.readQrButtonWithReference).performClick();
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", started.getAction());
        // The scanner's answer comes back through onActivityResult with its text in the
        // SCAN_RESULT extra.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "ref-scanned"));

        // That result makes the activity start a manual payment right away, carrying the scanned
        // text as the identifier.
        Intent payment = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IAManualEntryActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals("ref-scanned", payment.getStringExtra("es.lorlavan.redsyssdkinapp.identifier"));
    }

    /** A payment screen that ends with no result, or with an error but no error object, is toasted. */
    @Test
    public void paymentScreensEndingWithoutTheirExtrasAreToasted() {
        // Three results come back in turn: manual entry cancelled with no data, web entry
        // cancelled with no data, and manual entry ending with code 3.
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "1");
        main.findViewById(R.id.buttonbuyathingManualEntry).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.buttobuyathingWithWebViewWithSignature).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.buttonbuyathingManualEntry).performClick();
        Intent manual = shadowOf(main).getNextStartedActivityForResult().intent;
        // Code 3 is returned with the launching intent as data, which has no error extra, so the
        // KO toast is shown instead of an error text.
        shadowOf(main).receiveResult(manual, 3, manual);

        // Each of the three results gives exactly one toast.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("Payment Finish KO ", ShadowToast.getTextOfLatestToast());
    }

    /** A payment needs amount, merchant and terminal, and a reference where it pays with one. */
    @Test
    public void incompleteSalesStartNoPayment() {
        // An empty amount is refused with a toast naming the amount field.
        MainActivity main = TestSupport.mainWithSale("999008881", "1", "");
        main.findViewById(R.id.buttonbuyathingManualEntry).performClick();
        assertEquals(main.getString(R.string.amount) + ": " + main.getString(R.string.field_with_value),
                ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.amount)).setText(" .");
        // Text that is not a usable number is refused as well, raising the toast count to 2.
        main.findViewById(R.id.buttonbuyathingManualEntry).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        ((EditText) main.findViewById(R.id.amount)).setText("1");
        ((EditText) main.findViewById(R.id.terminal)).setText("");
        // Once the amount is valid, an empty terminal is the next field refused.
        main.findViewById(R.id.buttonbuyathingManualEntry).performClick();
        assertEquals(main.getString(R.string.term) + ": " + main.getString(R.string.field_with_value),
                ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.terminal)).setText("1");

        // Buttons that pay with a reference check the reference field and report an empty one in a
        // dialog, not a toast.
        main.findViewById(R.id.buttonbuyathingManualEntryWithReference).performClick();
        assertEquals(main.getString(R.string.reference_no_valid),
                TestSupport.shownResult());
        // The dialog shadow is reset so that the next check reads a dialog raised by the second
        // button, not the one left from the first.
        ShadowAlertDialog.reset();
        main.findViewById(R.id.buttobuyathingWithWebViewWithSignatureWithReference).performClick();
        assertEquals(main.getString(R.string.reference_no_valid),
                TestSupport.shownResult());
        // None of the refused clicks started an activity.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
