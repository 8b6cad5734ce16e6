/*
 * Persists one client as a Realm model keyed by IDCliente, with its RagioneSociale, locality and
 * province, a to-many link to its Via rows and another to RifiutoContenitore rows, plus the
 * ServizioIngombranti flag. Other models in this package, such as Area and ClienteConferimento,
 * carry an IDCliente as a plain int rather than a link to this class.
 */
package it.datamove.differenziatigenova.RealmObjects;

import android.content.Context;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.List;

@RealmClass
public class Cliente extends RealmObject {

    /**
     * Primary key: Realm rejects a second stored Cliente with the same value unless it is written
     * with an update-style copy.
     */
    @PrimaryKey
    private int IDCliente;
    private String RagioneSociale;
    private String Localita;
    private String Provincia;
    private RealmList<Via> Vie;
    private RealmList<RifiutoContenitore> RifiutiContenitori;
    /**
     * A primitive boolean, so it reads false until it is set.
     */
    private boolean ServizioIngombranti;

    public Cliente() {
    }

    public int getIDCliente() {
        return IDCliente;
    }

    public void setIDCliente(int IDCliente) {
        this.IDCliente = IDCliente;
    }

    public String getRagioneSociale() {
        return RagioneSociale;
    }

    public void setRagioneSociale(String RagioneSociale) {
        this.RagioneSociale = RagioneSociale;
    }

    public String getLocalita() {
        return Localita;
    }

    public void setLocalita(String Localita) {
        this.Localita = Localita;
    }

    public String getProvincia() {
        return Provincia;
    }

    public void setProvincia(String Provincia) {
        this.Provincia = Provincia;
    }

    /**
     * Returns the stored RealmList typed as a plain List, so callers see only List methods.
     */
    public List<Via> getVie(Context context) {
        return Vie;
    }

    public void setVie(RealmList<Via> vie) {
        this.Vie = vie;
    }

    public RealmList<RifiutoContenitore> getRifiutiContenitori() {
        return RifiutiContenitori;
    }

    public void setRifiutiContenitori(RealmList<RifiutoContenitore> RifiutiContenitori) {
        this.RifiutiContenitori = RifiutiContenitori;
    }

    public boolean getServizioIngombranti() {
        return ServizioIngombranti;
    }

    public void setServizioIngombranti(boolean ServizioIngombranti) {
        this.ServizioIngombranti = ServizioIngombranti;
    }
}
