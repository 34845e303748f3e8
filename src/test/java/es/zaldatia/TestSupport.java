/*
 * Shared helpers for the Robolectric tests, all static. They start the local gateway process once
 * and reuse it while it keeps listening. They build MainActivity with a sale typed in and create
 * the screen it launched from the recorded intent. They pump the main looper until a screen
 * finishes, then read that screen's result and hand it back to MainActivity. One helper points the
 * web service addresses at a host that never resolves, only for the length of a single step.
 */
package es.zaldatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import es.lorlavan.Exceptions.utils.IAErrReturnObject;
import es.lorlavan.wspetitions.comun.IAPetitionResponse;
import es.lorlavan.wspetitions.utils.tasks.IAConnectionData;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: the gateway stand-in's process, and running a payment screen for its result. */
public final class TestSupport {

    /**
     * The gateway process counts as running only when all three ports accept connections.
     */
    private static final int[] GATEWAY_PORTS = {443, 25443, 45443};

    /** Starts stubs/' gateway stand-in in its own JVM, once for the whole test run. */
    public static synchronized void startGateway() throws Exception {
        // A gateway left running by an earlier test class is reused, so only the first caller
        // starts a process; synchronized keeps two callers from starting two.
        if (listening(GATEWAY_PORTS)) {
            return;
        }
        // The gateway runs in a new JVM with the same java executable and class path as the tests,
        // taking its keystore and merchant list from system properties. Its combined output goes
        // to target/gateway.log.
        Process gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "gateway.GatewayStub",
                System.getProperty("gateway.keystore"), "changeit", System.getProperty("gateway.merchants"))
                .redirectErrorStream(true).redirectOutput(new File("target/gateway.log")).start();
        // The process is destroyed when the test JVM exits, not when a test class ends.
        Runtime.getRuntime().addShutdownHook(new Thread(gateway::destroy));
        long deadline = System.currentTimeMillis() + 30000;
        // The ports are polled every 100 ms for up to 30 s. The loop fails at once if the process
        // has already died, rather than waiting out the deadline.
        while (!listening(GATEWAY_PORTS)) {
            assertTrue("gateway stand-in did not start, see target/gateway.log",
                    gateway.isAlive() && System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    /**
     * Every port must accept a TCP connection on the loopback address within 500 ms; the first
     * failure gives false.
     */
    private static boolean listening(int... ports) {
        for (int port : ports) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /** Runs a step while the web service's integration addresses name a host that resolves nowhere. */
    public static <T> T unreachable(Callable<T> step) throws Exception {
        // Every declared field of IAConnectionData must be a static String, because each is read
        // with a null target and cast.
        Field[] fields = IAConnectionData.class.getDeclaredFields();
        String[] addresses = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            addresses[i] = (String) fields[i].get(null);
            // Only addresses containing the integration host change; the new name ends in
            // .invalid, which resolves nowhere, so any request to it fails.
            fields[i].set(null, addresses[i].replace("//ws-int.example", "//unreachable.invalid"));
        }
        try {
            return step.call();
        } finally {
            // The saved addresses are put back even when the step throws, so later tests reach the
            // real integration host again.
            for (int i = 0; i < fields.length; i++) {
                fields[i].set(null, addresses[i]);
            }
        }
    }

    /** The demo app, started, with the sale typed in: merchant, terminal and amount. */
    public static MainActivity mainWithSale(String merchant, String terminal, String amount) {
        // setup() runs the activity to its resumed state before the fields are overwritten.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.fuc)).setText(merchant);
        ((EditText) main.findViewById(R.id.terminal)).setText(terminal);
        ((EditText) main.findViewById(R.id.amount)).setText(amount);
        return main;
    }

    /** Lets the main looper and the tasks' worker threads run until done holds; fails with what after 20 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper so that work posted by tasks runs. It then sleeps 10 ms
        // so the tasks' worker threads can advance, and fails with the given message after 20 s.
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the main looper and the tasks' worker threads run until the activity finishes. */
    public static void waitUntilFinishing(Activity activity) throws InterruptedException {
        waitFor("activity did not finish", activity::isFinishing);
        // A last idle runs whatever was posted while the activity was finishing, such as setting
        // its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity that main started for a result. */
    public static <T extends Activity> T startedByMain(Activity main, Class<T> type) {
        // Consumes the next intent started for a result; it is null if none was started, and then
        // this line throws.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The activity is created with that intent and taken to its resumed state, which may start
        // its own work.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The payment response a screen returned. */
    public static IAPetitionResponse response(Activity screen) {
        // The response is read from the petition_response extra of the screen's result intent.
        return shadowOf(screen).getResultIntent().getParcelableExtra("es.lorlavan.redsyssdkinapp.petition_response");
    }

    /** The error a screen returned with result 3. */
    public static IAErrReturnObject error(Activity screen) {
        // The error is read from the petition_response_error extra and cast to IAErrReturnObject.
        return (IAErrReturnObject) shadowOf(screen).getResultIntent()
                .getSerializableExtra("es.lorlavan.redsyssdkinapp.petition_response_error");
    }

    /** The text of MainActivity's result dialog. */
    public static String shownResult() {
        // Reads the message of the most recent alert dialog, so the dialog must already be shown.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Presses OK on MainActivity's result dialog; gives back what is then on the clipboard. */
    public static String acceptResult(Activity main) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the click handler finishes before the clipboard is read.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is read.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Hands the finished screen's result back to main, as Android does. */
    public static void returnResult(Activity main, Activity screen) {
        // The screen's own launching intent is passed so the result reaches the request that
        // started it, with the screen's result code and data.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        // Idling runs onActivityResult's follow-up work, such as showing the dialog or toast,
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
