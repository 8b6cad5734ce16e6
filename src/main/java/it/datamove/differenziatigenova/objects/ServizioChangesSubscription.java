/*
 * Subscription to changes whose toString prints municipality, street and service lines.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class ServizioChangesSubscription extends ServizioSubscription implements Serializable {

	/**
	 * Each line reads "Label: value", with "-" for a null or empty value, and trim drops the final
	 * newline. For example, Via null gives "Comune: X\nVia: -\nServizio: Y".
	 */
	@Override
	public String toString() {
		String extended = "";
		extended += "Comune: " + ((Cliente != null && Cliente.length() > 0) ? Cliente : "-") + "\n";
		extended += "Via: " + ((Via != null && Via.length() > 0) ? Via : "-") + "\n";
		extended += "Servizio: " + ((Servizio != null && Servizio.length() > 0) ? Servizio : "-") + "\n";
		extended = extended.trim();
		return extended;
	}
}
