/*
 * Callback through which a chosen day reaches the listener.
 */
package it.datamove.differenziatigenova;

import java.util.Date;

public interface GiornoSelectListener {
      void onGiornoChange(Date giorno);
}
