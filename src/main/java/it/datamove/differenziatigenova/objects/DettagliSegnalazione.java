/*
 * Builds the details of a report from a JSONObject. String fields are read with optString, and
 * photos are gathered into a Foto list whether the JSON holds an array or a single object. After
 * that, getters and setters read or replace each field one by one. The empty constructor leaves
 * every field null, while the JSON constructor always leaves a non-null Foto list.
 */
package it.datamove.differenziatigenova.objects;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DettagliSegnalazione {

	private String Via;
	private String Data;
	private String NumeroCivico;
	private String TicketNumber;
	private String Nome;
	private String Note;
	private ArrayList<Foto> Foto;
	private String Stato;
	private String Descrizione;
	private String Cognome;
	private String Email;
	private String Cellulare;

	public DettagliSegnalazione() {
	}

	/**
	 * optString returns an empty string when a key is absent, so a missing key never leaves one of
	 * these string fields null.
	 */
	public DettagliSegnalazione(JSONObject jsonObject) {
		Via = jsonObject.optString("Via");
		Data = jsonObject.optString("Data");
		NumeroCivico = jsonObject.optString("NumeroCivico");
		TicketNumber = jsonObject.optString("TicketNumber");
		Nome = jsonObject.optString("Nome");
		Note = jsonObject.optString("Note");
		Foto = new ArrayList<>();
		// optJSONArray returns null both when the key is missing and when it holds something other
		// than an array, which sends control to the single-object branch.
		JSONArray arr = jsonObject.optJSONArray("Foto");
		if (arr != null) {
			for (int i = 0, len = arr.length(); i < len; i++) {
				// Elements that are not objects come back as null and are skipped, so an array
				// holding one object and one number yields one Foto.
				JSONObject fotoJson = arr.optJSONObject(i);
				if (fotoJson != null) {
					Foto.add(new Foto(fotoJson));
				}
			}
		} else {
			// A lone object under the same key becomes a one-element list. A missing key or a
			// value of any other type leaves the list empty.
			JSONObject fotoJson = jsonObject.optJSONObject("Foto");
			if (fotoJson != null) {
				Foto.add(new Foto(fotoJson));
			}
		}
		Stato = jsonObject.optString("Stato");
		Descrizione = jsonObject.optString("Descrizione");
		Cognome = jsonObject.optString("Cognome");
		Email = jsonObject.optString("Email");
		Cellulare = jsonObject.optString("Cellulare");
	}

	public String getVia() {
		return Via;
	}

	public void setVia(String via) {
		Via = via;
	}

	public String getData() {
		return Data;
	}

	public void setData(String data) {
		Data = data;
	}

	public String getNumeroCivico() {
		return NumeroCivico;
	}

	public void setNumeroCivico(String numeroCivico) {
		NumeroCivico = numeroCivico;
	}

	public String getTicketNumber() {
		return TicketNumber;
	}

	public void setTicketNumber(String ticketNumber) {
		TicketNumber = ticketNumber;
	}

	public String getNome() {
		return Nome;
	}

	public void setNome(String nome) {
		Nome = nome;
	}

	public String getNote() {
		return Note;
	}

	public void setNote(String note) {
		Note = note;
	}

	public ArrayList<Foto> getFoto() {
		return Foto;
	}

	public void setFoto(ArrayList<Foto> foto) {
		Foto = foto;
	}

	public String getStato() {
		return Stato;
	}

	public void setStato(String stato) {
		Stato = stato;
	}

	public String getDescrizione() {
		return Descrizione;
	}

	public void setDescrizione(String descrizione) {
		Descrizione = descrizione;
	}

	public String getCognome() {
		return Cognome;
	}

	public void setCognome(String cognome) {
		Cognome = cognome;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getCellulare() {
		return Cellulare;
	}

	public void setCellulare(String cellulare) {
		Cellulare = cellulare;
	}
}
