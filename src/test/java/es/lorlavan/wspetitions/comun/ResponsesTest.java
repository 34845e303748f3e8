/*
 * Checks IAGenericResponse, which flattens a gateway answer into a case-insensitive map and writes
 * it to a Parcel as a count followed by key/value strings. Also checks IAPetitionResponse's round
 * trip through CREATOR and its text form.
 */
package es.lorlavan.wspetitions.comun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gateway answers as a flat map, and the payment response that results travel in. */
@RunWith(RobolectricTestRunner.class)
public class ResponsesTest {

    @Test
    public void genericResponseIsAFlatCaseInsensitiveMapWrittenToAParcel() throws Exception {
        // The message is a JSON string holding code 0, desc and datosRespuesta, whose "Code" is
        // "7".
        JSONObject answer = new JSONObject().put("firma", "F1")
                .put("mensaje", "{\"code\":0,\"desc\":\"OK\",\"datosRespuesta\":{\"Ds_Amount\":\"100\",\"Code\":\"7\"}}");
        IAGenericResponse response = new IAGenericResponse(answer);

        Map<String, String> results = response.getResults();
        assertEquals("100", results.get("ds_amount"));
        // "CODE" gives "0": the message's top-level code wins over datosRespuesta's "Code", since
        // the two keys differ only by case. That leaves three entries, ds_amount, code and desc,
        // and firma is dropped because the message parses.
        assertEquals("0", results.get("CODE"));
        assertEquals("OK", results.get("desc"));
        assertFalse(results.containsKey("firma"));
        assertEquals(3, results.size());
        assertEquals(0, response.describeContents());

        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The Parcel holds an int count first, then each key followed by its value. The pairs are
        // read into a HashMap because their order is not checked.
        assertEquals(3, parcel.readInt());
        Map<String, String> read = new HashMap<String, String>();
        for (int i = 0; i < 3; i++) {
            read.put(parcel.readString(), parcel.readString());
        }
        assertEquals(new HashMap<String, String>(results), read);
    }

    @Test
    public void genericResponseWhoseMessageIsNotJsonKeepsTheTopLevelFields() throws Exception {
        // When the message is not JSON, the top-level fields are kept as they stand, firma
        // included.
        IAGenericResponse response = new IAGenericResponse(new JSONObject().put("mensaje", "not json").put("firma", "F1"));

        assertEquals("F1", response.getResults().get("firma"));
        assertEquals("not json", response.getResults().get("mensaje"));
    }

    @Test
    public void petitionResponseSurvivesAParcelAndIsShownAsText() {
        IAPetitionResponse response = new IAPetitionResponse("{}");
        response.setResponseCodigo("0");
        response.setResponseAmount("1250");
        response.setResponseOrder("000000000042");
        response.setResponseResponse("0000");
        response.setResponseCardNumber("************0004");
        response.setResponseIdentifier("ref-0001");
        // The date and hour are stored percent-encoded and are expected decoded in the text form
        // below.
        response.setResponseDate("15%2F12%2F2026");
        response.setResponseHour("18%3A02");
        response.setResponseDescription("Operación autorizada");
        response.setIsResponseSignatureCorrect(true);
        // mapResponse is reached directly because the test shares its package.
        response.mapResponse.put("Ds_Response", "0000");

        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        IAPetitionResponse copy = IAPetitionResponse.CREATOR.createFromParcel(parcel);
        // Equal toString output shows every printed field survived the Parcel.
        assertEquals(response.toString(), copy.toString());
        assertEquals("{}", copy.getResponse());
        assertTrue(copy.getIsResponseSignatureCorrect());
        assertEquals("0000", copy.getMapResponse().get("Ds_Response"));
        assertEquals("Operación autorizada", copy.getResponseDescription());
        assertEquals(0, copy.describeContents());

        String shown = copy.stringRepresentation().toString();
        // An amount of "1250" is shown as 12.5, the hundredths divided by 100. No currency was
        // set, so no MONEDA line is expected.
        assertTrue(shown, shown.contains("COD. RESP : 0") && shown.contains("FECHA : 15/12/2026")
                && shown.contains("HORA : 18:02") && shown.contains("REFERENCIA: ref-0001")
                && shown.contains("CANTIDAD : 12.5") && shown.contains("NUM. PEDIDO : 000000000042")
                && shown.contains("TARJETA : ************0004"));
        assertFalse(shown, shown.contains("MONEDA"));
    }
}
