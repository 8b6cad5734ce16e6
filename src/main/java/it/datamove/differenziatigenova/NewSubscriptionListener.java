/*
 * Callbacks for each subscription step, passing the ids chosen so far.
 */
package it.datamove.differenziatigenova;

public interface NewSubscriptionListener {
  void changeCliente();
  void changeVia(int idCliente);
  void changeCategoria();
  void changeServizio(int idCliente, int idVia);

}
