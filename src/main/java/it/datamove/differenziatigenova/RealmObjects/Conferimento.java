/*
 * Stores one disposal mode as a Realm model: its IDModalitaConferimento and description, an icon
 * URL, the ClienteConferimento entries it applies to, and two RifiutoConferimento lists. Both
 * lists share one element type, so the field a row sits in, not the row itself, marks it as
 * admitted or not admitted.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Conferimento extends RealmObject {

    private RealmList<ClienteConferimento> Clienti;
    private int IDModalitaConferimento;
    private String Descrizione;
    private RealmList<RifiutoConferimento> RifiutiAmmessi;
    private RealmList<RifiutoConferimento> RifiutiNonAmmessi;
    private String UrlIcona;

    public Conferimento() {

    }

    public RealmList<ClienteConferimento> getClienti() {
        return Clienti;
    }

    public void setClienti(RealmList<ClienteConferimento> Clienti) {
        this.Clienti = Clienti;
    }

    public int getIDModalitaConferimento() {
        return IDModalitaConferimento;
    }

    public void setIDModalitaConferimento(int IDModalitaConferimento) {
        this.IDModalitaConferimento = IDModalitaConferimento;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String Descrizione) {
        this.Descrizione = Descrizione;
    }

    public RealmList<RifiutoConferimento> getRifiutiAmmessi() {
        return RifiutiAmmessi;
    }

    public void setRifiutiAmmessi(RealmList<RifiutoConferimento> RifiutiAmmessi) {
        this.RifiutiAmmessi = RifiutiAmmessi;
    }

    public RealmList<RifiutoConferimento> getRifiutiNonAmmessi() {
        return RifiutiNonAmmessi;
    }

    public void setRifiutiNonAmmessi(RealmList<RifiutoConferimento> RifiutiNonAmmessi) {
        this.RifiutiNonAmmessi = RifiutiNonAmmessi;
    }

    public String getUrlIcona() {
        return UrlIcona;
    }

    public void setUrlIcona(String UrlIcona) {
        this.UrlIcona = UrlIcona;
    }
}
