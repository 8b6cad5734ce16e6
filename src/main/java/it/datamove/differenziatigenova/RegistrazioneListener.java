/*
 * Callbacks for the registration form's steps and its final save.
 */
package it.datamove.differenziatigenova;

public interface RegistrazioneListener {
  void changeCliente();
  void changeVia(int idCliente);
  void save();

}
