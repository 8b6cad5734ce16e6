/*
 * Holds the same IDCategoriaRifiuto and Descrizione pair as Rifiuto but in its own Realm table, so
 * queries on one type never return rows of the other.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;

public class RifiutoArea extends RealmObject {

    private int IDCategoriaRifiuto;
    private String Descrizione;

    public RifiutoArea() {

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

    public void setDescrizione(String Descrizione) {
        this.Descrizione = Descrizione;
    }
}
