/*
 * One calendar entry whose date, from and to times, street, municipality and type are all kept as
 * strings and printed by toString.
 */
package it.datamove.differenziatigenova.objects;

public class CalendarioEcocarVanGiornoSingolo {
	public String Data;
	public String Dalle;
	public String Alle;
	public String Via;
	public String Comune;
	public String Tipo;

	@Override
	public String toString() {
		return "CalendarioEcocarVanGiornoSingolo{" +
				"Data='" + Data + '\'' +
				", Dalle='" + Dalle + '\'' +
				", Alle='" + Alle + '\'' +
				", Alle='" + Alle + '\'' +
				", Via='" + Via + '\'' +
				", Comune='" + Comune + '\'' +
				", Tipo='" + Tipo + '\'' +
				'}';
	}
}
