/*
 * Serializable subscription record holding an ID, a device token, and client, service and category
 * strings.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class NewsSubscription implements Serializable {

	public String Id;
	public String DeviceToken;
	public String Cliente;
	public String Servizio;
	public String Categoria;
}
