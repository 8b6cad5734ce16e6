/*
 * Holds one progress entry of a ticket: its ID, ticket number, date string, numeric state and
 * description. getStatoDescription turns the state into a fixed label.
 */
package it.datamove.differenziatigenova.objects;

public class Avanzamento {
	public int IDTicketCittadini;
	public String TicketNumber;
	public String Data;
	public int Stato;
	public String Descrizione;

	public String getDescrizione() {
		return Descrizione;
	}

	public String getData() {
		return Data;
	}

	public String getTicketNumber() {
		return TicketNumber;
	}

	/**
	 * Codes 0 to 3 map to fixed Italian labels, and any other value, such as -1 or 4, yields "-".
	 * For example, Stato 2 returns "Scartata".
	 */
	public String getStatoDescription() {
		switch (Stato) {
			case 0: return "In attesa di accettazione";
			case 1: return "Accettata in lavorazione";
			case 2: return "Scartata";
			case 3: return "Chiusa";
			default: return "-";
		}
	}

	public int getStato() {
		return Stato;
	}

	public int getIDTicketCittadini() {
		return IDTicketCittadini;
	}

	public void setIDTicketCittadini(int IDTicketCittadini) {
		this.IDTicketCittadini = IDTicketCittadini;
	}
}
