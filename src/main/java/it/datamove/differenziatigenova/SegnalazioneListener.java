package it.datamove.differenziatigenova;

import java.util.Date;

/**
 * Steps of the report-creation flow.
 */
public interface SegnalazioneListener {
      void changeCliente();
      void changeGiorno();
      void changeZona(int put_id);
      void changeVia(int put_id);
      void changeServizio(int servid, int servTipoID, Date addOnDate);
}
