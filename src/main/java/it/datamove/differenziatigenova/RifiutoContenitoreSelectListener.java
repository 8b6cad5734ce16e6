/*
 * Callback that passes a selected RifiutoContenitore to the listener.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.RifiutoContenitore;

public interface RifiutoContenitoreSelectListener {
    void onRifiutoChange( RifiutoContenitore rifiuto );
}
