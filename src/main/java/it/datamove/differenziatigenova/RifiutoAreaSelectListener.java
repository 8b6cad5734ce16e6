/*
 * Callback that passes a selected RifiutoArea to the listener.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.RifiutoArea;

public interface RifiutoAreaSelectListener {
    void onRifiutoChange( RifiutoArea rifiuti );
}
