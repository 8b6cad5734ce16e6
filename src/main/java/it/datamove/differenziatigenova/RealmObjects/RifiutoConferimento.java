/*
 * Realm-persisted record that holds an integer ID, a description, an icon URL and a note, each
 * read and written through plain getters and setters.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;

public class RifiutoConferimento extends RealmObject {

	private int IDRifiuto;
	private String Descrizione;
	private String UrlIcona;
	private String Note;

	public RifiutoConferimento() {
	}

	public int getIDRifiuto() {
		return IDRifiuto;
	}

	public void setIDRifiuto(int IDRifiuto) {
		this.IDRifiuto = IDRifiuto;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	public String getUrlIcona() {
		return UrlIcona;
	}

	public void setUrlIcona(String urlIcona) {
		UrlIcona = urlIcona;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}
}
