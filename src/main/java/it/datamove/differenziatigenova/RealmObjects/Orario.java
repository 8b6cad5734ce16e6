/*
 * Stores one named schedule as a Realm model, valid between DataInizio and DataFine, with a
 * to-many link to DettaglioOrarioArea rows giving the daily times; Area holds a list of these in
 * Orari.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class Orario extends RealmObject {

    private String Descrizione;
    /**
     * Dates are kept as strings, so range checks against a given day need parsing by the caller.
     */
    private String DataInizio;
    private String DataFine;
    private RealmList<DettaglioOrarioArea> DettagliOrarioArea;

    public Orario() {

    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String Descrizione) {
        this.Descrizione = Descrizione;
    }

    public String getDataInizio() {
        return DataInizio;
    }

    public void setDataInizio(String DataInizio) {
        this.DataInizio = DataInizio;
    }

    public String getDataFine() {
        return DataFine;
    }

    public void setDataFine(String DataFine) {
        this.DataFine = DataFine;
    }

    public RealmList<DettaglioOrarioArea> getDettagliOrarioArea() {
        return DettagliOrarioArea;
    }

    public void setDettagliOrarioArea(RealmList<DettaglioOrarioArea> DettagliOrarioArea) {
        this.DettagliOrarioArea = DettagliOrarioArea;
    }
}
