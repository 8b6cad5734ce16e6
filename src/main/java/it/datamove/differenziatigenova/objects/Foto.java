/*
 * Holds a photo URL read from the JSON key "Url" with optString, so a missing key gives an empty
 * string.
 */
package it.datamove.differenziatigenova.objects;

import org.json.JSONObject;

public class Foto {

	private String Url;

	public Foto() {
	}

	public Foto(JSONObject jsonObject) {
		Url = jsonObject.optString("Url");
	}

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}
}
