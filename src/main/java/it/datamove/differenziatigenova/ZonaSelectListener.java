package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.Zona;

/**
 * Implemented by hosts notified when the user picks a Zona.
 */
public interface ZonaSelectListener {
    void onZonaChange(Zona zona);
}
