package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.objects.Servizio;

/**
 * Implemented by hosts notified when the user picks a Servizio.
 */
public interface ServizioSelectListener {
    /**
     * Receives the Servizio the user has just picked.
     */
    void onServizioChange(Servizio servizio);
}
