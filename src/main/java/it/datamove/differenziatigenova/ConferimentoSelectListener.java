/*
 * Callback through which a chosen Conferimento is reported to a listener.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.Conferimento;

public interface ConferimentoSelectListener {
    void onConferimentoChange(Conferimento item);
}
