/*
 * Stores one container as a Realm model: its id, description, waste category as both
 * IDCategoriaRifiuto and CategoriaRifiuto text, a Posizione string and a longitude and latitude
 * pair. Area reaches these rows through its Contenitori list.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;

public class Contenitore extends RealmObject {

    private int IDContenitore;
    private String Descrizione;
    private int IDCategoriaRifiuto;
    private String CategoriaRifiuto;
    private String Posizione;
    /**
     * Boxed Double, so Realm stores it as nullable; getLongitudine and getLatitudine unbox to
     * double and throw NullPointerException when the field is null.
     */
    private Double Longitudine;
    private Double Latitudine;

    public Contenitore() {

    }

    public int getIDContenitore() {
        return IDContenitore;
    }

    public void setIDContenitore(int IDContenitore) {
        this.IDContenitore = IDContenitore;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String Descrizione) {
        this.Descrizione = Descrizione;
    }

    public int getIDCategoriaRifiuto() {
        return IDCategoriaRifiuto;
    }

    public void setIDCategoriaRifiuto(int IDCategoriaRifiuto) {
        this.IDCategoriaRifiuto = IDCategoriaRifiuto;
    }

    public String getCategoriaRifiuto() {
        return CategoriaRifiuto;
    }

    public void setCategoriaRifiuto(String CategoriaRifiuto) {
        this.CategoriaRifiuto = CategoriaRifiuto;
    }

    public String getPosizione() {
        return Posizione;
    }

    public void setPosizione(String Posizione) {
        this.Posizione = Posizione;
    }

    public double getLongitudine() {
        return Longitudine;
    }

    /**
     * The primitive argument is autoboxed, so these setters can never store null.
     */
    public void setLongitudine(double Longitudine) {
        this.Longitudine = Longitudine;
    }

    public double getLatitudine() {
        return Latitudine;
    }

    public void setLatitudine(double Latitudine) {
        this.Latitudine = Latitudine;
    }
}
