/*
 * Groups the single calendar entries that share one date string. The list starts empty, so entries
 * can be appended without a null check.
 */
package it.datamove.differenziatigenova.objects;

import java.util.ArrayList;

public class CalendarioEcocarVanGiorno {
	public String data;
	public ArrayList<CalendarioEcocarVanGiornoSingolo> calendariSingoli = new ArrayList<>();

	@Override
	public String toString() {
		return "CalendarioGiorno{" +
				"data='" + data + '\'' +
				", calendariSingoli=" + calendariSingoli +
				'}';
	}
}
