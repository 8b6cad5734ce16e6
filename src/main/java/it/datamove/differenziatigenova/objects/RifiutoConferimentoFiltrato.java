/*
 * Joins two descriptions, a method ID, two icon URLs and a note into one object filled by its
 * constructor. The icon URLs are private and can only be set through the constructor.
 */
package it.datamove.differenziatigenova.objects;

public class RifiutoConferimentoFiltrato {

	public String DescrizioneConferimento;
	public String DescrizioneRifiuto;
	public int IDModalitaConferimento;
	private String UrlIcona;
	private String UrlIconaRifiuto;
	public String Note;

	/**
	 * Takes descrizioneRifiuto first and descrizioneConferimento second, the reverse of the field
	 * order, so callers must pass the arguments in this order.
	 */
	public RifiutoConferimentoFiltrato(String descrizioneRifiuto, String descrizioneConferimento, int IDModalitaConferimento, String urlIcona, String urlIconaRifiuto, String note) {
		this.DescrizioneConferimento = descrizioneConferimento;
		this.DescrizioneRifiuto = descrizioneRifiuto;
		this.IDModalitaConferimento = IDModalitaConferimento;
		this.UrlIcona = urlIcona;
		this.UrlIconaRifiuto = urlIconaRifiuto;
		this.Note = note;
	}

	public String getDescrizioneRifiuto() {
		return DescrizioneRifiuto;
	}

	public String getDescrizioneConferimento() {
		return DescrizioneConferimento;
	}

	public int getIDModalitaConferimento() {
		return IDModalitaConferimento;
	}

	public String getUrlIcona() {
		return UrlIcona;
	}

	/**
	 * Hands back the String note typed as CharSequence.
	 */
	public CharSequence getNote() {
		return Note;
	}

	public CharSequence getUrlIconaRifiuto() {
		return UrlIconaRifiuto;
	}
}
