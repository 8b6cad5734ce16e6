/*
 * Realm-persisted lookup row that pairs an integer ID with a description, read and written through
 * getters and setters.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class TipologiaSegnalazione extends RealmObject {

	/**
	 * As the primary key, a second object with the same ID cannot be inserted as new; Realm
	 * matches on it when updating instead.
	 */
	@PrimaryKey
	private int IDTipologiaTicket;

	private String Descrizione;

	public TipologiaSegnalazione() {
	}

	public int getIDTipologiaTicket() {
		return IDTipologiaTicket;
	}

	public void setIDTipologiaTicket(int IDTipologiaTicket) {
		this.IDTipologiaTicket = IDTipologiaTicket;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}
}
