/*
 * Pairs a waste category id with its description as a plain Realm model with no primary key or
 * links, so rows with the same IDCategoriaRifiuto can coexist.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;

public class Rifiuto extends RealmObject {

    private int IDCategoriaRifiuto;
    private String Descrizione;

    public Rifiuto() {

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
