/*
 * Serializable news item with text fields, numeric IDs and two lists, attachments and images,
 * which share the Allegato URL type.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;
import java.util.List;

public class News implements Serializable {
	public int IDNews;
	public String Titolo;
	public String Testo;
	public String Data;
	public String Servizio;
	public int IDServizio;
	public String Cliente;
	public int IDCliente;
	public String Categoria;
	public int IDCategoriaNews;
	public List<Allegato> Allegati;
	public List<Allegato> Immagini;

	/**
	 * This is an inner class, not a static one, so each Allegato holds a reference to its
	 * enclosing News.
	 */
	public class Allegato implements Serializable {
		public String Url;
	}
}
