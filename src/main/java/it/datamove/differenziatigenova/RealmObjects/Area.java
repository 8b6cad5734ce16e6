/*
 * Persists one collection area as a Realm model, holding its contact details plus two to-many
 * links: Orari to Orario schedules and Contenitori to Contenitore bins. Loading an Area therefore
 * reaches its whole schedule and container tree. The client appears only as the integer IDCliente,
 * not as a link, so finding the matching Cliente needs a separate query on that number.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Area extends RealmObject {

    @PrimaryKey
    private int IDAreaRaccolta;
    private int IDCliente;
    private int IDTipologia;
    private String Descrizione;
    private String Via;
    private String Cap;
    private RealmList<Orario> Orari;
    private String Telefono;
    private String Note;
    private RealmList<Contenitore> Contenitori;

    /**
     * Realm needs this public no-argument constructor to build instances when it reads rows.
     */
    public Area() {

    }

    public int getIDAreaRaccolta() {
        return IDAreaRaccolta;
    }

    public void setIDAreaRaccolta(int IDAreaRaccolta) {
        this.IDAreaRaccolta = IDAreaRaccolta;
    }

    public int getIDCliente() {
        return IDCliente;
    }

    public void setIDCliente(int IDCliente) {
        this.IDCliente = IDCliente;
    }

    public int getIDTipologia() {
        return IDTipologia;
    }

    public void setIDTipologia(int IDTipologia) {
        this.IDTipologia = IDTipologia;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String Descrizione) {
        this.Descrizione = Descrizione;
    }

    public String getVia() {
        return Via;
    }

    public void setVia(String Via) {
        this.Via = Via;
    }

    public String getCap() {
        return Cap;
    }

    public void setCap(String Cap) {
        this.Cap = Cap;
    }

    public RealmList<Orario> getOrari() {
        return Orari;
    }

    public void setOrari(RealmList<Orario> Orari) {
        this.Orari = Orari;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String Telefono) {
        this.Telefono = Telefono;
    }

    public RealmList<Contenitore> getContenitori() {
        return Contenitori;
    }

    public String getNote() {
        return Note;
    }

    public void setContenitori(RealmList<Contenitore> Contenitori) {
        this.Contenitori = Contenitori;
    }
}
