/*
 * Serializable banner with an ID, a name, start and end date strings, an IDEnte and a list of
 * image URLs. toString prints every field, including each image.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;
import java.util.List;

public class Banner implements Serializable {
	public int IDBanner;
	public String Nome;
	public String DataInizio;
	public String DataFine;
	public int IDEnte;
	public List<Immagine> Immagini;

	/**
	 * This is an inner class, not a static one, so each Immagine keeps a reference to its
	 * enclosing Banner, and serializing one also serializes that Banner.
	 */
	public class Immagine implements Serializable {
		public String Url;

		@Override
		public String toString() {
			return "Immagine{" +
					"Url='" + Url + '\'' +
					'}';
		}
	}

	@Override
	public String toString() {
		return "Banner{" +
				"IDBanner=" + IDBanner +
				", Nome='" + Nome + '\'' +
				", DataInizio='" + DataInizio + '\'' +
				", DataFine='" + DataFine + '\'' +
				", IDEnte=" + IDEnte +
				", Immagini=" + Immagini +
				'}';
	}
}
