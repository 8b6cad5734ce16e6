/*
 * Callback through which a chosen Area is reported to a listener.
 */
package it.datamove.differenziatigenova;

import it.datamove.differenziatigenova.RealmObjects.Area;

public interface AreaSelectListener {
    void onAreaChange(Area item);
}
