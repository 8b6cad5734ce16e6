/*
 * Serializable pair of a service ID and its description.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class Servizio implements Serializable {
	public int IDServizio;
	public String Descrizione;
}
