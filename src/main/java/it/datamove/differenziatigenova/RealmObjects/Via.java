/*
 * Realm-persisted street record keyed by an integer ID, holding a name and a list of linked Zona
 * objects.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Via extends RealmObject {

	@PrimaryKey
	private int IDVia;
	private String Nome;
	/**
	 * Links to Zona rows. The getter hands out this list itself, so on a managed object it may
	 * only be changed inside a write transaction.
	 */
	private RealmList<Zona> Zone;

	public Via() {
	}

	public int getIDVia() {
		return IDVia;
	}

	public void setIDVia(int IDVia) {
		this.IDVia = IDVia;
	}

	public String getNome() {
		return Nome;
	}

	public void setNome(String nome) {
		Nome = nome;
	}

	public RealmList<Zona> getZone() {
		return Zone;
	}

	public void setZone(RealmList<Zona> zone) {
		Zone = zone;
	}
}
