/*
 * One calendar entry with date, service, time and time-on-street strings, all of which toString
 * prints.
 */
package it.datamove.differenziatigenova.objects;

public class CalendarioGiornoSingolo {
	public String Data;
	public String Servizio;
	public String Orario;
	public String OrarioSullaVia;

	@Override
	public String toString() {
		return "CalendarioGiornoSingolo{" +
				"Data='" + Data + '\'' +
				", Servizio='" + Servizio + '\'' +
				", Orario='" + Orario + '\'' +
				", OrarioSullaVia='" + OrarioSullaVia + '\'' +
				'}';
	}
}
