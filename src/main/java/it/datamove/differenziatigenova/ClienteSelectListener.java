/*
 * Callback through which a chosen Cliente is reported to a listener.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.Cliente;

public interface ClienteSelectListener {
    void onClienteChange(Cliente item);
}
