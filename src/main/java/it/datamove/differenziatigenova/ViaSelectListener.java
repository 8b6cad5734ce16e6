package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.Via;

/**
 * Implemented by hosts notified when the user picks a Via.
 */
public interface ViaSelectListener {
    void onViaChange(Via via);
}
