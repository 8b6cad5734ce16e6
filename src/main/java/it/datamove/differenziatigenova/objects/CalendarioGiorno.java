/*
 * Collects CalendarioGiornoSingolo entries for one date string in a list that starts empty rather
 * than null.
 */
package it.datamove.differenziatigenova.objects;

import java.util.ArrayList;

public class CalendarioGiorno {
	public String data;
	public ArrayList<CalendarioGiornoSingolo> calendariSingoli = new ArrayList<>();

	@Override
	public String toString() {
		return "CalendarioGiorno{" +
				"data='" + data + '\'' +
				", calendariSingoli=" + calendariSingoli +
				'}';
	}
}
