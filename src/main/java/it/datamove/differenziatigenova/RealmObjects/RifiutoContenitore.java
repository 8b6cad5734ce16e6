/*
 * Realm-persisted pair of an integer category ID and a description, read and written through
 * getters and setters, with no primary key.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;

public class RifiutoContenitore extends RealmObject {

	private int IDCategoriaRifiuto;
	private String Descrizione;

	/**
	 * Realm builds instances through this public no-argument constructor.
	 */
	public RifiutoContenitore() {
	}

	public int getIDCategoriaRifiuto() {
		return IDCategoriaRifiuto;
	}

	public void setIDCategoriaRifiuto(int IDCategoriaRifiuto) {
		this.IDCategoriaRifiuto = IDCategoriaRifiuto;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}
}
