/*
 * Serializable base record of ID, device token, client, zone, street and service strings, which
 * two subclasses extend with their own toString.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class ServizioSubscription implements Serializable {
	public String Id;
	public String DeviceToken;
	public String Cliente;
	public String Zona;
	public String Via;
	public String Servizio;
}
