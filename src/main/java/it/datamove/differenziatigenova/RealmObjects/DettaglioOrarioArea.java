/*
 * Holds one day's opening times as a Realm model, with morning and afternoon windows, each an
 * opening and a closing string; Orario groups these rows through DettagliOrarioArea.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;

public class DettaglioOrarioArea extends RealmObject {

    /**
     * Giorno is free text, so the model never checks it against a fixed set of day names.
     */
    private String Giorno;
    /**
     * Times are plain strings with no format check; comparing or sorting them needs parsing first,
     * and null means the time was never set.
     */
    private String OraAperturaMattino;
    private String OraChiusuraMattino;
    private String OraAperturaPomeriggio;
    private String OraChiusuraPomeriggio;

    public DettaglioOrarioArea() {

    }

    public String getGiorno() {
        return Giorno;
    }

    public void setGiorno(String Giorno) {
        this.Giorno = Giorno;
    }

    public String getOraAperturaMattino() {
        return OraAperturaMattino;
    }

    public void setOraAperturaMattino(String OraAperturaMattino) {
        this.OraAperturaMattino = OraAperturaMattino;
    }

    public String getOraChiusuraMattino() {
        return OraChiusuraMattino;
    }

    public void setOraChiusuraMattino(String OraChiusuraMattino) {
        this.OraChiusuraMattino = OraChiusuraMattino;
    }

    public String getOraAperturaPomeriggio() {
        return OraAperturaPomeriggio;
    }

    public void setOraAperturaPomeriggio(String OraAperturaPomeriggio) {
        this.OraAperturaPomeriggio = OraAperturaPomeriggio;
    }

    public String getOraChiusuraPomeriggio() {
        return OraChiusuraPomeriggio;
    }

    public void setOraChiusuraPomeriggio(String OraChiusuraPomeriggio) {
        this.OraChiusuraPomeriggio = OraChiusuraPomeriggio;
    }
}
