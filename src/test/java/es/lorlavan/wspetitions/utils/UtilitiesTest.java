/*
 * Checks the library's static helpers directly, with no activity and no network. It covers EMV tag
 * parsing, hex and digest helpers, timestamp formatting, card masking and HTML entity decoding. It
 * also covers the JSON getters with their fallback values, and how an HTTP response becomes a JSON
 * object plus status fields on a ResponseData.
 */
package es.lorlavan.wspetitions.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library's utilities. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void emvTags() {
        // The input is passed as the ASCII bytes of hex text, not as decoded bytes. The answer has
        // three states: true, false, or null when no such tag is found, so a caller has to handle
        // null apart from false.
        assertTrue(RedCLSiTPVPCUtils.analizarTagEmv9F27("95050000009F270140".getBytes()));
        assertFalse(RedCLSiTPVPCUtils.analizarTagEmv9F27("9F270180FF".getBytes()));
        assertNull(RedCLSiTPVPCUtils.analizarTagEmv9F27("950500000000".getBytes()));
        // "9F02" + "8A023030", hex-encoded as text
        assertEquals("00", RedCLSiTPVPCUtils.analizarTagEmv8AARC("394630323841303233303330"));
        // This shorter input yields null rather than a partial or empty code.
        assertNull(RedCLSiTPVPCUtils.analizarTagEmv8AARC("3841303233"));
        // "58A1" + "8A023030": the first "8A" straddles two bytes and is not the tag
        assertEquals("00", RedCLSiTPVPCUtils.analizarTagEmv8AARC("353841313841303233303330"));
    }

    @Test
    public void hexDigestsAndDates() throws Exception {
        // An odd count of hex digits is accepted and the lone trailing digit is ignored, so seven
        // digits give three characters.
        assertEquals("ABC", RedCLSiTPVPCUtils.hexToString("4142434"));
        String sha256OfAbc = "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD";
        // The signature hashes the parts joined in order, so "ab" followed by "c" gives the same
        // uppercase hex SHA-256 as the single string "abc".
        assertEquals(sha256OfAbc, RedCLSiTPVPCUtils.generacionFirmaHexSHA(new String[] {"ab", "c"}));
        assertEquals(sha256OfAbc, IAEncriptionUtils.SHA("abc", "SHA-256"));
        // The bare algorithm name "SHA" yields the 40-digit SHA-1 digest, not SHA-256.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", IAEncriptionUtils.SHA("abc", "SHA"));
        // The timestamp text is reduced to its digits in year, month, day, hour, minute, second
        // order, always fourteen characters.
        assertEquals("20261215180205", RedCLSiTPVPCUtils.generacionFecha("2026-12-15 18:02:05"));
        // With no argument the current time is formatted the same way, so only its length can be
        // checked.
        assertEquals(14, RedCLSiTPVPCUtils.generacionFecha().length());
    }

    @Test
    public void textConversions() {
        // The new element goes in as the last child of ResultadoOperacion, after the children
        // already there.
        assertEquals("<R><ResultadoOperacion><a>1</a><b>2</b></ResultadoOperacion></R>",
                RedCLSiTPVPCUtils.addValueToXMLiTPVPCResponse("<R><ResultadoOperacion><a>1</a></ResultadoOperacion></R>", "b", "2"));
        // A 16-digit number keeps only its last four digits; the 15-digit one on the next line
        // gives null instead of a shorter mask.
        assertEquals("************0004", IACardUtils.asteriskCardNumber("4548812049400004"));
        assertNull(IACardUtils.asteriskCardNumber("454881204940004"));
        // Both named entities and markup escapes are decoded, accented letters included.
        assertEquals("Operación añadida & <ok> \"sí\"",
                IAConversionHTML.realizarConversionDeHtml("Operaci&oacute;n a&ntilde;adida &amp; &lt;ok&gt; &quot;s&iacute;&quot;"));
    }

    @Test
    public void jsonGettersFallBackOnMissingOrWrongValues() throws Exception {
        JSONObject json = new JSONObject("{\"n\":5,\"s\":\"x\",\"list\":[1,2,\"z\",4],\"o\":{\"k\":1}}");
        assertEquals(5, RedCLSJSONParser.getJsonInt(json, "n"));
        // A key holding a non-number gives -1 instead of throwing.
        assertEquals(-1, RedCLSJSONParser.getJsonInt(json, "s"));
        assertEquals("x", RedCLSJSONParser.getJsonString(json, "s"));
        // A missing key gives an empty string, never null.
        assertEquals("", RedCLSJSONParser.getJsonString(json, "missing"));
        // The integer list stops at the first element that isn't an integer, so the 4 after "z" is
        // left out.
        assertEquals(Arrays.asList(1, 2), RedCLSJSONParser.getJsonArrayListInteger(json, "list"));
        // The string list converts every element, numbers included, so all four come back.
        assertEquals(Arrays.asList("1", "2", "z", "4"), RedCLSJSONParser.getJsonArrayListString(json, "list"));
        // A key holding an object where an array is expected gives an empty array rather than
        // null.
        assertEquals(0, RedCLSJSONParser.getJsonArray(json, "o").length());
        assertEquals(1, RedCLSJSONParser.getJsonObject(json, "o").getInt("k"));
        // A missing key gives an empty object, so callers can chain getters without a null check.
        assertEquals(0, RedCLSJSONParser.getJsonObject(json, "missing").length());
    }

    @Test
    public void httpAnswersAreParsedOnlyWhenOk() throws Exception {
        BasicHttpResponse ok = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        ok.addHeader("status_code", "7");
        ok.addHeader("status_msg", "seven");
        ok.setEntity(new StringEntity("{\"mensaje\":\"m\"}"));
        ResponseData data = new ResponseData();
        // Only with status 200 is the body parsed as JSON, and the status_code and status_msg
        // headers are copied onto the ResponseData.
        assertEquals("m", RedCLSJSONParser.proccessComonResponse(ok, data).getString("mensaje"));
        assertEquals(7, data.getStatusCode());
        assertEquals("seven", data.getStatusMsg());

        ResponseData failed = new ResponseData();
        // Any other status gives null, and the ResponseData is filled from the HTTP status line
        // instead of from headers.
        assertNull(RedCLSJSONParser.proccessComonResponse(new BasicHttpResponse(HttpVersion.HTTP_1_1, 503, "Unavailable"), failed));
        assertEquals(503, failed.getStatusCode());
        // For a failed answer the HTTP status is stored twice, as the status code and as the HTTP
        // answer.
        assertEquals(503, failed.getRespuestaHttp());
        assertEquals("Unavailable", failed.getStatusMsg());
    }
}
