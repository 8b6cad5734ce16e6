/*
 * Holds a client id and name pair as a Realm model with no primary key, serving as the element
 * type of Conferimento.Clienti, so identical pairs can be stored more than once.
 */
package it.datamove.differenziatigenova.RealmObjects;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class ClienteConferimento extends RealmObject {

    private int IDCliente;
    private String RagioneSociale;

    public ClienteConferimento() {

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
}
