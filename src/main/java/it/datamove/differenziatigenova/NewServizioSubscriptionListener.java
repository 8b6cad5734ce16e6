package it.datamove.differenziatigenova;

/**
 * Steps of the new service subscription flow.
 */
public interface NewServizioSubscriptionListener {
  void changeCliente();
  void changeZona(int put_id);
  void changeVia(int idzona, int[] indirizzi);
  void changeServizio(int servid, int servTipoID);

}
