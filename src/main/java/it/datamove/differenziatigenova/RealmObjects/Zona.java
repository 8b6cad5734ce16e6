/*
 * Realm-persisted zone with an integer ID and a description. The two-argument constructor fills
 * both fields at once when building an unmanaged instance.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class Zona extends RealmObject {

	private int IDZona;
	private String Descrizione;

	/**
	 * Realm creates instances through this empty constructor.
	 */
	public Zona() {
	}

	public Zona(int IDZona, String descrizione) {
		this.IDZona = IDZona;
		Descrizione = descrizione;
	}

	public int getIDZona() {
		return IDZona;
	}

	public void setIDZona(int IDZona) {
		this.IDZona = IDZona;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}
}
