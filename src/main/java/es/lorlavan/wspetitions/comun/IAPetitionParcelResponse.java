/*
 * Built from the plans answer's JSON. The raw text goes to the parent, the code and description
 * are copied, and each entry of "planes" becomes an IAPetitionPlan in array order.
 */
package es.lorlavan.wspetitions.comun;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the sale plans petition: its code and description, and the merchant's plans. A
 * refused answer reaches onResponseKO as the IAPetitionResponse it extends.
 */
public class IAPetitionParcelResponse extends IAPetitionResponse {

	private List<IAPetitionPlan> plans = new ArrayList<IAPetitionPlan>();

	public IAPetitionParcelResponse(JSONObject mensaje) throws JSONException {
		super(mensaje.toString());
		// optString turns a numeric 0 into "0" and gives null when "code" is absent.
		setResponseCodigo(mensaje.optString("code", null));
		if (mensaje.has("desc"))
			setResponseDescription(mensaje.getString("desc"));
		// A missing or non-array "planes" leaves the list empty. An entry lacking descripcion,
		// numCuotas or tipoPlan throws JSONException out of the constructor.
		JSONArray planes = mensaje.optJSONArray("planes");
		for (int i = 0; planes != null && i < planes.length(); i++) {
			JSONObject plan = planes.getJSONObject(i);
			IAPetitionPlan petitionPlan = new IAPetitionPlan();
			petitionPlan.setDescripcion(plan.getString("descripcion"));
			petitionPlan.setNumCuotas(plan.getInt("numCuotas"));
			petitionPlan.setTipoPlan(plan.getInt("tipoPlan"));
			plans.add(petitionPlan);
		}
	}

	public String getCode() {
		return getResponseCodigo();
	}

	public List<IAPetitionPlan> getPlans() {
		return plans;
	}
}
