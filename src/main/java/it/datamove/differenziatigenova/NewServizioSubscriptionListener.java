/*
 * Callbacks for each step of the subscription form, passing the ids chosen in earlier steps.
 */
package it.datamove.differenziatigenova;

public interface NewServizioSubscriptionListener {
  void changeCliente();
  void changeZona(int idCliente);
  void changeVia(int idCliente, int[] idZone);
  void changeServizio(int idCliente, int idVia);

}
