/*
 * Serializable carrier for a version number, a type, an int for mandatory update, a message and a
 * link.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class LastVersion implements Serializable {
	public int Versione;
	public int Tipo;
	public int AggiornamentoObbligatorio;
	public String Messaggio;
	public String Link;
}
