/*
 * Serializable pair of a news-category ID and its description.
 */
package it.datamove.differenziatigenova.objects;

import java.io.Serializable;

public class NewsCategory implements Serializable {
	public int IDCategoriaNews;
	public String Descrizione;
}
