/*
 * Callbacks for each step of the report form. The last step receives the ids and the day chosen
 * earlier.
 */
package it.datamove.differenziatigenova;

import java.util.Date;

public interface SegnalazioneListener {
      void changeCliente();
      void changeGiorno();
      void changeZona(int idCliente);
      void changeVia(int idCliente);
      void changeServizio(int idCliente, int idVia, Date giorno);
}
