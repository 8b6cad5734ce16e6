/*
 * Latitude and longitude pair as doubles, both 0.0 until assigned.
 */
package it.datamove.differenziatigenova.objects;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Geocode {
	public double Latitude;
	public double Longitude;
}
