/*
 * Adds an integer Reminder to ServizioSubscription and a four-line toString.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class ServizioExecutionSubscription extends ServizioSubscription implements Serializable {
	public int Reminder;

	/**
	 * Uses the same "Label: value" rule, with "-" for null or empty, and adds a Zona line.
	 * Reminder, Id and DeviceToken are not printed, and trim strips whitespace at both ends.
	 */
	@Override
	public String toString() {
		String extended = "";
		extended += "Comune: " + ((Cliente != null && Cliente.length() > 0) ? Cliente : "-") + "\n";
		extended += "Zona: " + ((Zona != null && Zona.length() > 0) ? Zona : "-") + "\n";
		extended += "Via: " + ((Via != null && Via.length() > 0) ? Via : "-") + "\n";
		extended += "Servizio: " + ((Servizio != null && Servizio.length() > 0) ? Servizio : "-");
		extended = extended.trim();
		return extended;
	}
}
