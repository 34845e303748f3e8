/*
 * Starts an HTTPS server inside the JVM on a free loopback port, using a key from the keystore
 * named by the gateway.keystore property, and aims IAGenericSoapPetition.doPetition at it. Both
 * directions are checked. The request must carry the SOAPAction header and the payload escaped
 * inside the envelope. The answer must come back with the envelope removed and its entities turned
 * back into characters.
 */
package es.lorlavan.wspetitions.comun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A SOAP petition over HTTPS to the caller's address, answered by a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class IAGenericSoapPetitionTest {

    @Test
    public void answerComesBackWithoutItsEnvelopeAndWithEntitiesDecoded() throws Exception {
        // The same password opens the PKCS12 store and unlocks its key, so the file must have been
        // made with it.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("gateway.keystore"))) {
            keys.load(in, password);
        }
        // Null trust managers are fine here: the server only presents its own key and never checks
        // a client certificate.
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Robolectric puts Conscrypt first: a server in this JVM must use it for its TLS too.
        SSLContext tls = SSLContext.getInstance("TLS", "Conscrypt");
        tls.init(keyManagers.getKeyManagers(), null, null);

        // Port 0 lets the system pick a free port, read back later with getAddress().getPort().
        // Backlog 0 means the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The lambda cannot assign local variables, so it writes into this array: slot 0 holds the
        // SOAPAction header and slot 1 the request body.
        final String[] request = new String[2];
        server.createContext("/ws", exchange -> {
            request[0] = exchange.getRequestHeaders().getFirst("SOAPAction");
            request[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The answer carries escaped tags, &oacute; and &quot;, plus a line break after the
            // opening Body tag. The expected result has all of these decoded or trimmed.
            byte[] answer = ("<?xml version=\"1.0\"?>\n<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Body>\n<consultaResult>&lt;RETORNO&gt;Operaci&oacute;n &quot;aceptada&quot;&lt;/RETORNO&gt;"
                    + "</consultaResult></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            // The length is known in advance, so the answer is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            String answer = IAGenericSoapPetition.doPetition("consulta", "entrada", "<DATOS>1 & 2</DATOS>",
                    "https://localhost:" + server.getAddress().getPort() + "/ws");

            assertEquals("<consultaResult><RETORNO>Operación \"aceptada\"</RETORNO></consultaResult>", answer);
            // SOAPAction is the namespace followed by the operation type passed to doPetition.
            assertEquals("http://tempuri.org/consulta", request[0]);
            // "&" becomes "&amp;" before "<" and ">" are escaped, as addSoapHeaders does. The body
            // is passed as the failure message to show what was actually sent.
            assertTrue(request[1], request[1].contains("<soap:Body><consulta xmlns=\"http://tempuri.org/\">"
                    + "<entrada>&lt;DATOS&gt;1 &amp; 2&lt;/DATOS&gt;</entrada></consulta></soap:Body>"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
