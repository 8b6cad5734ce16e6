/*
 * Holds the city and street found for a location.
 */
package it.datamove.differenziatigenova.objects;

public class ReverseGeocode {
	public String City;
	public String Street;

	@Override
	public String toString() {
		return "ReverseGeocode{" +
				"City='" + City + '\'' +
				", Street='" + Street + '\'' +
				'}';
	}

	/**
	 * Returns true when either field is null or has zero length; both must be non-empty for the
	 * result to be false.
	 */
	public boolean empty() {
		return City == null || City.length() <= 0 || Street == null || Street.length() <= 0;
	}
}
