/*
 * Holds one plan choice: a description, a number of cuotas and a plan type, with no validation on
 * either number.
 */
package es.lorlavan.wspetitions.comun;

public class IAPetitionPlan {
	private String descripcion="";
	/**
	 * Both numbers default to 1 and the description defaults to an empty string.
	 */
	private int numCuotas=1;
	private int tipoPlan = 1;
	
	
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public int getNumCuotas() {
		return numCuotas;
	}
	public void setNumCuotas(int numCuotas) {
		this.numCuotas = numCuotas;
	}
	public int getTipoPlan() {
		return tipoPlan;
	}
	public void setTipoPlan(int tipoPlan) {
		this.tipoPlan = tipoPlan;
	}
	
	
}
