package it.datamove.differenziatigenova;

/**
 * Steps of the subscription flow, one per stage.
 */
public interface NewSubscriptionListener {
  void changeCliente();
  void changeVia(int put_id);
  void changeCategoria();
  void changeServizio(int servid, int servTipoID);

}
