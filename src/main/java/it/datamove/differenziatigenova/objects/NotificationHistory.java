/*
 * One past notification, made of a date string, a text and an integer type.
 */
package it.datamove.differenziatigenova.objects;

public class NotificationHistory {

	public String Data;
	public String Testo;
	public int Tipo;
}
